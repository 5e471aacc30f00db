// Stand-in for the POS host: a device did not answer.
package hr.taltalix.pos.communication;

public class CommunicationException extends Exception {
    public CommunicationException(String message) {
        super(message);
    }
}
