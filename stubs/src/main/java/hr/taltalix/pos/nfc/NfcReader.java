// Stand-in for the NFC card reader device; the dialogs take typed input instead.
package hr.taltalix.pos.nfc;

public class NfcReader {
}
