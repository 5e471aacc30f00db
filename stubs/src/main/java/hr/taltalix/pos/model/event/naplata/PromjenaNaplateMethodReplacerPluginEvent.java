// Stand-in for the POS host: a change of a paid bill's payment; the listener answers the new bill and the storno.
package hr.taltalix.pos.model.event.naplata;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.print.RacunPrinter;

import java.util.List;

public class PromjenaNaplateMethodReplacerPluginEvent {
    private final Kasa kasa;
    private final Konobar konobar;
    private final List<NaplataDataHolder> naplataDataHolderList;
    private final RacunPrinter racunPrinter;
    private Racun racun;
    private Racun storno;

    public PromjenaNaplateMethodReplacerPluginEvent(Kasa kasa, Konobar konobar, Racun racun, List<NaplataDataHolder> naplataDataHolderList,
            RacunPrinter racunPrinter) {
        this.kasa = kasa;
        this.konobar = konobar;
        this.racun = racun;
        this.naplataDataHolderList = naplataDataHolderList;
        this.racunPrinter = racunPrinter;
    }

    public Kasa getKasa() {
        return kasa;
    }

    public Konobar getKonobar() {
        return konobar;
    }

    public List<NaplataDataHolder> getNaplataDataHolderList() {
        return naplataDataHolderList;
    }

    public RacunPrinter getRacunPrinter() {
        return racunPrinter;
    }

    public Racun getRacun() {
        return racun;
    }

    public void setRacun(Racun racun) {
        this.racun = racun;
    }

    public Racun getStorno() {
        return storno;
    }

    public void setStorno(Racun storno) {
        this.storno = storno;
    }
}
