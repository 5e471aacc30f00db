// Stand-in for the POS host: a payment handed to a naplata listener.
package hr.taltalix.pos.model.event.naplata;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;

public class NaplataPluginEvent {
    private final Kasa kasa;
    private final Racun racun;
    private final NaplataDataHolder naplataDataHolder;

    public NaplataPluginEvent(Kasa kasa, Racun racun, NaplataDataHolder naplataDataHolder) {
        this.kasa = kasa;
        this.racun = racun;
        this.naplataDataHolder = naplataDataHolder;
    }

    public Kasa getKasa() {
        return kasa;
    }

    public Racun getRacun() {
        return racun;
    }

    public NaplataDataHolder getNaplataDataHolder() {
        return naplataDataHolder;
    }

    public NaplataRacuna getNaplataRacuna() {
        return naplataDataHolder.getNaplataRacuna();
    }

    public void setVrstaNaplate(VrstaNaplate vrstaNaplate) {
        naplataDataHolder.setVrstaNaplate(vrstaNaplate);
    }
}
