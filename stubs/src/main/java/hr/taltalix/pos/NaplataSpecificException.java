// Stand-in for the POS host: a payment refused for a reason of its own.
package hr.taltalix.pos;

import hr.taltalix.common.UserException;

import java.util.ResourceBundle;

public class NaplataSpecificException extends UserException {
    public NaplataSpecificException(ResourceBundle bundle, String key, Object[] args) {
        super(bundle, key, args);
    }
}
