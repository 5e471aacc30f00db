/*
 * Fluent builder for PrepaidNaplataFunctionArguments. Each with* call stores one value and returns
 * the same builder so calls can be chained, and createArguments passes the stored values to the
 * arguments constructor. A value that was never set is passed on as null.
 */
package hr.taltalix.paycardplugin.function_arguments.builders;

import hr.taltalix.paycardplugin.function_arguments.PrepaidNaplataFunctionArguments;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.model.functionarguments.builders.FunctionArgumentsBuilder;

public class PrepaidNaplataFunctionArgumentsBuilder
        implements FunctionArgumentsBuilder<PrepaidNaplataFunctionArguments, PrepaidNaplataFunctionArgumentsBuilder> {

    private PayCard payCard;
    private Racun racun;
    private NaplataRacuna naplataRacuna;

    public PrepaidNaplataFunctionArgumentsBuilder withPayCard(PayCard payCard) {
        this.payCard = payCard;
        return this;
    }

    public PrepaidNaplataFunctionArgumentsBuilder withRacun(Racun racun) {
        this.racun = racun;
        return this;
    }

    public PrepaidNaplataFunctionArgumentsBuilder withNaplataRacuna(NaplataRacuna naplataRacuna) {
        this.naplataRacuna = naplataRacuna;
        return this;
    }

    /**
     * Returns a new builder on every call, so builders never share collected values.
     */
    public static PrepaidNaplataFunctionArgumentsBuilder getInstance() {
        return new PrepaidNaplataFunctionArgumentsBuilder();
    }

    /**
     * Menu parameters are accepted for the interface but not stored, so they have no effect on the
     * created arguments.
     */
    @Override
    public PrepaidNaplataFunctionArgumentsBuilder withMenuParameter(String parameter) {
        return this;
    }

    @Override
    public PrepaidNaplataFunctionArguments createArguments() {
        return new PrepaidNaplataFunctionArguments(payCard, racun, naplataRacuna);
    }
}
