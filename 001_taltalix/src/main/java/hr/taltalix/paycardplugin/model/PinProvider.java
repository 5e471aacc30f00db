package hr.taltalix.paycardplugin.model;

/**
 * Asks for the PIN of a pay card that needs one.
 */
public interface PinProvider {
    char[] getPin();
}
