// Stand-in for the POS host: what a flexi card check found.
package hr.taltalix.pos.invoice_preview;

public class FlexiCardStatus {
    private final boolean cardActive;
    private final boolean mishPrepaidActive;
    private final boolean flexiActive;

    public FlexiCardStatus(boolean cardActive, boolean mishPrepaidActive, boolean flexiActive) {
        this.cardActive = cardActive;
        this.mishPrepaidActive = mishPrepaidActive;
        this.flexiActive = flexiActive;
    }

    public boolean isCardActive() {
        return cardActive;
    }

    public boolean isMishPrepaidActive() {
        return mishPrepaidActive;
    }

    public boolean isFlexiActive() {
        return flexiActive;
    }
}
