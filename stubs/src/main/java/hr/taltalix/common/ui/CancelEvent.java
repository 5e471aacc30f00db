// Stand-in for the POS host: a dialog was cancelled.
package hr.taltalix.common.ui;

import java.util.EventObject;

public class CancelEvent extends EventObject {
    public CancelEvent(Object source) {
        super(source);
    }
}
