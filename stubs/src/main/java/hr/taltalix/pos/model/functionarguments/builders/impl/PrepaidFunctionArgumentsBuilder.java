// Stand-in for the POS host: builds PrepaidFunctionArguments.
package hr.taltalix.pos.model.functionarguments.builders.impl;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PrepaidFunctionArguments;

public class PrepaidFunctionArgumentsBuilder implements FunctionArgumentsBuilder<PrepaidFunctionArguments, PrepaidFunctionArgumentsBuilder> {
    private int prepaidActionType;
    private boolean povratSredstava;
    private String cardNumber;
    private boolean dodavanjeNaPredracun;
    private Racun racun;

    public static PrepaidFunctionArgumentsBuilder getInstance() {
        return new PrepaidFunctionArgumentsBuilder();
    }

    public PrepaidFunctionArgumentsBuilder setPrepaidActionType(int prepaidActionType) {
        this.prepaidActionType = prepaidActionType;
        return this;
    }

    public PrepaidFunctionArgumentsBuilder setPovratSredstava(boolean povratSredstava) {
        this.povratSredstava = povratSredstava;
        return this;
    }

    public PrepaidFunctionArgumentsBuilder withCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
        return this;
    }

    public PrepaidFunctionArgumentsBuilder withDodavanjeNaPredracun(boolean dodavanjeNaPredracun) {
        this.dodavanjeNaPredracun = dodavanjeNaPredracun;
        return this;
    }

    public PrepaidFunctionArgumentsBuilder setRacun(Racun racun) {
        this.racun = racun;
        return this;
    }

    /**
     * These arguments take nothing from a menu button.
     */
    @Override
    public PrepaidFunctionArgumentsBuilder withMenuParameter(String parameter) {
        return this;
    }

    @Override
    public PrepaidFunctionArguments createArguments() {
        return new PrepaidFunctionArguments(prepaidActionType, povratSredstava, cardNumber, dodavanjeNaPredracun, racun);
    }
}
