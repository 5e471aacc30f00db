// Stand-in for the POS host: builds a function's arguments.
package hr.taltalix.pos.model.functionarguments.builders;

import hr.taltalix.pos.model.functionarguments.FunctionArguments;

public interface FunctionArgumentsBuilder<A extends FunctionArguments, B extends FunctionArgumentsBuilder<A, B>> {
    B withMenuParameter(String parameter);

    A createArguments();
}
