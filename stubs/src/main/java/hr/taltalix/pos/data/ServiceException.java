// Stand-in for the POS host: a failure of a data service.
package hr.taltalix.pos.data;

public class ServiceException extends RuntimeException {
    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
