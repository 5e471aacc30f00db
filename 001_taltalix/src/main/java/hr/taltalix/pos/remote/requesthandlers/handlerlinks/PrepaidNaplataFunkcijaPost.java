/*
 * Prepaid charge variant that, instead of adding an item itself, builds prepaid function arguments
 * for the card and runs the MISH_PREPAID function through the receipts controller on its POST
 * path.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.paycardplugin.prepaid.PrepaidNaplataFunkcija;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.functionarguments.builders.impl.PrepaidFunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PrepaidFunctionArguments;

import java.math.BigDecimal;

public class PrepaidNaplataFunkcijaPost extends PrepaidNaplataFunkcija {


    protected PrepaidNaplataFunkcijaPost(String naziv, ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    @Override
    protected BigDecimal addPrepaidStavka(BigDecimal dopunjeno, Racun racun, String cardNumber, RacuniController racuniController) {
        // Action type 4 with no refund of funds; the receipt is taken from this function's own
        // arguments rather than from the racun parameter.
        PrepaidFunctionArguments prepaidFunctionArguments = PrepaidFunctionArgumentsBuilder.getInstance()
                .setPrepaidActionType(4)
                .setPovratSredstava(false)
                .withCardNumber(cardNumber)
                .setRacun(this.getFunctionArguments().getRacun())
                .createArguments();
        racuniController.canExecuteFunkcija("MISH_PREPAID", "POST", prepaidFunctionArguments);
        racuniController.executeFunkcija("MISH_PREPAID", "POST", prepaidFunctionArguments);
        // The result is the receipt total after execution, not the dopunjeno amount passed in.
        return racun.getTotal();
    }
}
