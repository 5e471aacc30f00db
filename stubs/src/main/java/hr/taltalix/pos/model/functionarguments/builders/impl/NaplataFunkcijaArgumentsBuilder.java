// Stand-in for the POS host: builds NaplataFunkcijaArguments.
package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.NaplataFunkcijaArguments;
import hr.taltalix.pos.print.RacunPrinter;
import java.util.List;

public class NaplataFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<NaplataFunkcijaArguments, NaplataFunkcijaArgumentsBuilder> {
    private Racun racun;
    private Cjenik cjenik;
    private RacunPrinter racunPrinter;
    private List<NaplataDataHolder> naplataDataHolderList;
    private boolean paycardNaplata;
    private String brojKartice;

    public static NaplataFunkcijaArgumentsBuilder getInstance() {
        return new NaplataFunkcijaArgumentsBuilder();
    }

    public NaplataFunkcijaArgumentsBuilder withRacun(Racun racun) {
        this.racun = racun;
        return this;
    }

    public NaplataFunkcijaArgumentsBuilder withCjenik(Cjenik cjenik) {
        this.cjenik = cjenik;
        return this;
    }

    public NaplataFunkcijaArgumentsBuilder withRacunPrinter(RacunPrinter racunPrinter) {
        this.racunPrinter = racunPrinter;
        return this;
    }

    public NaplataFunkcijaArgumentsBuilder withNaplataDataHolderList(List<NaplataDataHolder> naplataDataHolderList) {
        this.naplataDataHolderList = naplataDataHolderList;
        return this;
    }

    public NaplataFunkcijaArgumentsBuilder withIsPaycardNaplata(boolean paycardNaplata) {
        this.paycardNaplata = paycardNaplata;
        return this;
    }

    public NaplataFunkcijaArgumentsBuilder withBrojKartice(String brojKartice) {
        this.brojKartice = brojKartice;
        return this;
    }

    /**
     * These arguments take nothing from a menu button.
     */
    @Override
    public NaplataFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
        return this;
    }

    @Override
    public NaplataFunkcijaArguments createArguments() {
        return new NaplataFunkcijaArguments(racun, cjenik, racunPrinter, naplataDataHolderList, paycardNaplata, brojKartice);
    }
}
