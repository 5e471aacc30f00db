// Stand-in for the POS host: a processor that works on a bill.
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Racun;

public interface RacunProcessor extends KasaKonobarProcessor {
    void setRacun(Racun racun);
}
