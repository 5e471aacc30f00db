// Stand-in for the POS host: a card and a quantity as a handheld sends them.
package hr.taltalix.pos.remote.requesthandlers.model;

import java.math.BigDecimal;

public class CardDataWithQuantityDTO {
    private String track2;
    private BigDecimal quantity;
    private boolean digitalniRacun;

    public String getTrack2() {
        return track2;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public boolean isDigitalniRacun() {
        return digitalniRacun;
    }
}
