// Stand-in for the POS host: the tax lines of a printed bill.
package hr.taltalix.pos.print;

import hr.taltalix.pos.data.Racun;

import java.math.BigDecimal;

public class RacunPorezDataSource {
    private final Racun racun;

    public RacunPorezDataSource(Racun racun) {
        this.racun = racun;
    }

    public BigDecimal getUkupno() {
        return racun.getTotal();
    }
}
