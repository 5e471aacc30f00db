// Stand-in for the POS host: a dialog was committed.
package hr.taltalix.common.ui;

import java.util.EventObject;

public class CommitEvent<T> extends EventObject {
    public CommitEvent(Object source) {
        super(source);
    }
}
