/*
 * Unchecked exception a payment service can throw to stop a paycard payment. The action catches
 * it, restores the bill and shows its message. The reason stays null unless it is given.
 */
package hr.taltalix.paycardplugin.model;

public class PaycardNaplataCancelException extends RuntimeException {
    private PAYCARD_NAPLATE_CANCEL_REASON reason;

    public PaycardNaplataCancelException() {
    }

    public PaycardNaplataCancelException(String message, PAYCARD_NAPLATE_CANCEL_REASON reason) {
        super(message);
        this.reason = reason;
    }

    public PaycardNaplataCancelException(String message) {
        super(message);
    }

    public static enum PAYCARD_NAPLATE_CANCEL_REASON {
        NEDOVOLJAN_IZNOS,
        NEMA_SREDSTAVA;
    }
}
