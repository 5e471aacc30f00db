// Stand-in for the POS host: a processor's failure.
package hr.taltalix.common.processor;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class ProcessorException extends RuntimeException {
    public ProcessorException(String message) {
        super(message);
    }

    public ProcessorException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public ProcessorException(ResourceBundle bundle, String key, Object... args) {
        super(MessageFormat.format(bundle.getString(key), args));
    }
}
