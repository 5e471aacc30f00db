// Stand-in for the POS host: a request refused with an HTTP code.
package hr.taltalix.pos.remote.requesthandlers.basic;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class RequestProcessingException extends RuntimeException {
    private final int code;

    public RequestProcessingException(int code, ResourceBundle bundle, String key) {
        super(bundle.getString(key));
        this.code = code;
    }

    public RequestProcessingException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public RequestProcessingException(int code, ResourceBundle bundle, String key, Throwable cause, Object[] args) {
        super(MessageFormat.format(bundle.getString(key), args), cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
