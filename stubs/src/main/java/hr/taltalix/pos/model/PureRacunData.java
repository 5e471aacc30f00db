// Stand-in for the POS host: a printed bill with all its payments.
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;

import java.util.List;

public class PureRacunData {
    private final Racun racun;
    private final List<NaplataRacuna> sveNaplateRacuna;

    public PureRacunData(Racun racun, List<NaplataRacuna> sveNaplateRacuna) {
        this.racun = racun;
        this.sveNaplateRacuna = sveNaplateRacuna;
    }

    public Racun getRacun() {
        return racun;
    }

    public List<NaplataRacuna> getSveNaplateRacuna() {
        return sveNaplateRacuna;
    }
}
