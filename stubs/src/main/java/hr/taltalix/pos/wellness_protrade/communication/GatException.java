// Stand-in for the GAT wristband reader: its error.
package hr.taltalix.pos.wellness_protrade.communication;

public class GatException extends Exception {
    public GatException(String message) {
        super(message);
    }
}
