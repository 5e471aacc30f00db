// Stand-in for the Orderman handheld's card reader device; the dialogs take typed input instead.
package hr.taltalix.pos.orderman;

public class OrdermanCardReader {
}
