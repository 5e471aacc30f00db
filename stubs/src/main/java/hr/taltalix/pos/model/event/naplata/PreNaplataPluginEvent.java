// Stand-in for the POS host: a payment handed to a pre-naplata listener.
package hr.taltalix.pos.model.event.naplata;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;

public class PreNaplataPluginEvent {
    private final Kasa kasa;
    private final Racun racun;
    private final NaplataRacuna naplataRacuna;

    public PreNaplataPluginEvent(Kasa kasa, Racun racun, NaplataRacuna naplataRacuna) {
        this.kasa = kasa;
        this.racun = racun;
        this.naplataRacuna = naplataRacuna;
    }

    public Kasa getKasa() {
        return kasa;
    }

    public Racun getRacun() {
        return racun;
    }

    public NaplataRacuna getNaplataRacuna() {
        return naplataRacuna;
    }
}
