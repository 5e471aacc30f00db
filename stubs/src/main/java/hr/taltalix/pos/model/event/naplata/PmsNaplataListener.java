// Stand-in for the POS host: charges a payment to the hotel's guest, agency or address account; the paycard listener
// hands its payments on to it.
package hr.taltalix.pos.model.event.naplata;

import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;

public class PmsNaplataListener extends NaplataListener {
    /**
     * Takes no payment by itself: it is reached only when another listener hands one on.
     */
    @Override
    public boolean canAddNaplata(Racun racun, NaplataRacuna naplataRacuna) {
        return false;
    }

    @Override
    public boolean consumeEvent(NaplataPluginEvent event) {
        event.getNaplataRacuna().setPoslanoVanjskiSustav(true);
        return true;
    }
}
