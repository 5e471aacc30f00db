// Stand-in for the POS host: base of the processors that work on a bill.
package hr.taltalix.pos.model.impl;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.RacunProcessor;

public abstract class AbstractRacunProcessor extends AbstractKasaKonobarProcessor implements RacunProcessor {
    protected Racun racun;

    @Override
    public void setRacun(Racun racun) {
        checkProcessorState();
        this.racun = racun;
    }
}
