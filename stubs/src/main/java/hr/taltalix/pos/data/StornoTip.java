// Stand-in for the POS host: why a bill was cancelled.
package hr.taltalix.pos.data;

public enum StornoTip {
    PAYCARD
}
