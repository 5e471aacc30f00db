// Stand-in for the POS host: an error whose message is shown to the user.
package hr.taltalix.common;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class UserException extends RuntimeException {
    public UserException(String message) {
        super(message);
    }

    public UserException(String message, Throwable cause) {
        super(message, cause);
    }

    public UserException(ResourceBundle bundle, String key, Object... args) {
        super(MessageFormat.format(bundle.getString(key), args));
    }
}
