// Stand-in for the POS host: the arguments of the payment of a bill.
package hr.taltalix.pos.model.functionarguments.impl;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;
import java.util.List;

public class NaplataFunkcijaArguments implements FunctionArguments {
    private Racun racun;
    private Cjenik cjenik;
    private RacunPrinter racunPrinter;
    private List<NaplataDataHolder> naplataDataHolderList;
    private boolean paycardNaplata;
    private String brojKartice;
    private RemoteKonobar konobar;

    public NaplataFunkcijaArguments(Racun racun, Cjenik cjenik, RacunPrinter racunPrinter, List<NaplataDataHolder> naplataDataHolderList, boolean paycardNaplata, String brojKartice) {
        this.racun = racun;
        this.cjenik = cjenik;
        this.racunPrinter = racunPrinter;
        this.naplataDataHolderList = naplataDataHolderList;
        this.paycardNaplata = paycardNaplata;
        this.brojKartice = brojKartice;
    }

    public Racun getRacun() {
        return racun;
    }

    public Cjenik getCjenik() {
        return cjenik;
    }

    public RacunPrinter getRacunPrinter() {
        return racunPrinter;
    }

    public List<NaplataDataHolder> getNaplataDataHolderList() {
        return naplataDataHolderList;
    }

    public String getBrojKartice() {
        return brojKartice;
    }

    public RemoteKonobar getKonobar() {
        return konobar;
    }

    @Override
    public void setKonobar(RemoteKonobar konobar) {
        this.konobar = konobar;
    }
}
