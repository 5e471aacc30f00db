/*
 * Contract for the step that checks a paycard against a bill total and records the payment.
 * Callers set the card number, kasa, total, PIN provider, payment record and bill, run the
 * processor with finish, then read getPayCard.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.data.PayCard;

import java.math.BigDecimal;

/**
 * Processor that handles the paycard payment processing, separate from the action.
 */
public interface PayCardNaplataProcessor extends Processor {
    void setCardNumber(String cardNumber);
    void setKasa(Kasa kasa);
    void setTotal(BigDecimal iznos);
    void setPinProvider(PinProvider pinProvider);
    void setNaplataRacuna(NaplataRacuna naplataRacuna);

    /**
     * Builds a placeholder payment type rather than one loaded for the kasa.
     */
    VrstaNaplate getDummyVrstaNaplate();

    NaplataRacuna getNaplataRacuna();
    void nfcGuestCode(String nfcCode);
    void setRacun(Racun racun);

    PayCard getPayCard();
    void setPayCard(PayCard payCard);
    void setThrowExceptionOnFailed(boolean throwExceptionOnFailed);

}
