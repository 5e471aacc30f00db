// Stand-in for the POS host: a closed bill with its payments.
package hr.taltalix.pos.data;

import java.util.List;

public class RacunSNaplatom {
    private final Racun racun;

    public RacunSNaplatom(Racun racun) {
        this.racun = racun;
    }

    public Racun getRacun() {
        return racun;
    }

    public List<NaplataDataHolder> getNaplate() {
        return racun.getNaplate();
    }
}
