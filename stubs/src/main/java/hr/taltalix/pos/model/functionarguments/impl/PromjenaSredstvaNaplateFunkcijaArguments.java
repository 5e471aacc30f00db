// Stand-in for the POS host: the arguments of a change of a paid bill's payment.
package hr.taltalix.pos.model.functionarguments.impl;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;
import java.util.List;

public class PromjenaSredstvaNaplateFunkcijaArguments implements FunctionArguments {
    private List<NaplataDataHolder> naplataDataHolderList;
    private Racun narudzba;
    private Cjenik cjenik;
    private RacunPrinter racunPrinter;
    private RemoteKonobar konobar;

    public PromjenaSredstvaNaplateFunkcijaArguments(List<NaplataDataHolder> naplataDataHolderList, Racun narudzba, Cjenik cjenik, RacunPrinter racunPrinter) {
        this.naplataDataHolderList = naplataDataHolderList;
        this.narudzba = narudzba;
        this.cjenik = cjenik;
        this.racunPrinter = racunPrinter;
    }

    public List<NaplataDataHolder> getNaplataDataHolderList() {
        return naplataDataHolderList;
    }

    public Racun getNarudzba() {
        return narudzba;
    }

    public Cjenik getCjenik() {
        return cjenik;
    }

    public RacunPrinter getRacunPrinter() {
        return racunPrinter;
    }

    public RemoteKonobar getKonobar() {
        return konobar;
    }

    @Override
    public void setKonobar(RemoteKonobar konobar) {
        this.konobar = konobar;
    }
}
