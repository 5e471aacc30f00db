// Stand-in for Opera PMS: a request the PMS refused.
package hr.taltalix.pos.pms;

public class PmsRequestException extends Exception {
    public PmsRequestException(String message) {
        super(message);
    }
}
