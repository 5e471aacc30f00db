// Stand-in for the POS host: builds PromjenaSredstvaNaplateFunkcijaArguments.
package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PromjenaSredstvaNaplateFunkcijaArguments;
import hr.taltalix.pos.print.RacunPrinter;
import java.util.List;

public class PromjenaSredstvaNaplateFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<PromjenaSredstvaNaplateFunkcijaArguments, PromjenaSredstvaNaplateFunkcijaArgumentsBuilder> {
    private List<NaplataDataHolder> naplataDataHolderList;
    private Racun narudzba;
    private Cjenik cjenik;
    private RacunPrinter racunPrinter;

    public static PromjenaSredstvaNaplateFunkcijaArgumentsBuilder getInstance() {
        return new PromjenaSredstvaNaplateFunkcijaArgumentsBuilder();
    }

    public PromjenaSredstvaNaplateFunkcijaArgumentsBuilder withNaplataDataHolderList(List<NaplataDataHolder> naplataDataHolderList) {
        this.naplataDataHolderList = naplataDataHolderList;
        return this;
    }

    public PromjenaSredstvaNaplateFunkcijaArgumentsBuilder withNarudzba(Racun narudzba) {
        this.narudzba = narudzba;
        return this;
    }

    public PromjenaSredstvaNaplateFunkcijaArgumentsBuilder withCjenik(Cjenik cjenik) {
        this.cjenik = cjenik;
        return this;
    }

    public PromjenaSredstvaNaplateFunkcijaArgumentsBuilder withRacunPrinter(RacunPrinter racunPrinter) {
        this.racunPrinter = racunPrinter;
        return this;
    }

    /**
     * These arguments take nothing from a menu button.
     */
    @Override
    public PromjenaSredstvaNaplateFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
        return this;
    }

    @Override
    public PromjenaSredstvaNaplateFunkcijaArguments createArguments() {
        return new PromjenaSredstvaNaplateFunkcijaArguments(naplataDataHolderList, narudzba, cjenik, racunPrinter);
    }
}
