package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.model.data.PayCard;

/**
 * Checks that a pay card is known; getPaycard answers it after finish().
 */
public interface PaycardProvjeraProcessor extends Processor {
    void setCardNumber(String cardNumber);

    void setKasa(Kasa kasa);

    PayCard getPaycard();
}
