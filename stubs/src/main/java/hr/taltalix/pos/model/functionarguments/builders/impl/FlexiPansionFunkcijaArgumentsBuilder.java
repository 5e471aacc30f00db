// Stand-in for the POS host: builds FlexiPansionFunkcijaArguments.
package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.FlexiPansionFunkcijaArguments;
import hr.taltalix.pos.print.RacunPrinter;
import java.math.BigDecimal;

public class FlexiPansionFunkcijaArgumentsBuilder implements FunctionArgumentsBuilder<FlexiPansionFunkcijaArguments, FlexiPansionFunkcijaArgumentsBuilder> {
    private String cardNumber;
    private BigDecimal kolicina;
    private boolean digitalniRacun;
    private RacunPrinter racunPrinter;
    private boolean asyncFlexiPansion;
    private String sifraProizvoda;

    public static FlexiPansionFunkcijaArgumentsBuilder getInstance() {
        return new FlexiPansionFunkcijaArgumentsBuilder();
    }

    public FlexiPansionFunkcijaArgumentsBuilder withCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
        return this;
    }

    public FlexiPansionFunkcijaArgumentsBuilder withKolicina(BigDecimal kolicina) {
        this.kolicina = kolicina;
        return this;
    }

    public FlexiPansionFunkcijaArgumentsBuilder withDigitalniRacun(boolean digitalniRacun) {
        this.digitalniRacun = digitalniRacun;
        return this;
    }

    public FlexiPansionFunkcijaArgumentsBuilder withRacunPrinter(RacunPrinter racunPrinter) {
        this.racunPrinter = racunPrinter;
        return this;
    }

    public FlexiPansionFunkcijaArgumentsBuilder setAsyncFlexiPansion(boolean asyncFlexiPansion) {
        this.asyncFlexiPansion = asyncFlexiPansion;
        return this;
    }

    public FlexiPansionFunkcijaArgumentsBuilder withSifraProizvoda(String sifraProizvoda) {
        this.sifraProizvoda = sifraProizvoda;
        return this;
    }

    /**
     * The menu button's parameter is the quantity to sell.
     */
    @Override
    public FlexiPansionFunkcijaArgumentsBuilder withMenuParameter(String parameter) {
        kolicina = new BigDecimal(parameter);
        return this;
    }

    @Override
    public FlexiPansionFunkcijaArguments createArguments() {
        return new FlexiPansionFunkcijaArguments(cardNumber, kolicina, digitalniRacun, racunPrinter, asyncFlexiPansion, sifraProizvoda);
    }
}
