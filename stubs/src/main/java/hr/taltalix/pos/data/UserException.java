// Stand-in for the POS host: an error whose message is shown to the user.
package hr.taltalix.pos.data;

import java.util.ResourceBundle;

public class UserException extends hr.taltalix.common.UserException {
    public UserException(String message) {
        super(message);
    }

    public UserException(String message, Throwable cause) {
        super(message, cause);
    }

    public UserException(ResourceBundle bundle, String key, Object... args) {
        super(bundle, key, args);
    }
}
