/*
 * Validates a card number for a till. After setCardNumber, setKasa and setPaycardService, finish
 * runs doProcessorStuff, which asks PaycardService for the card and keeps it for getPaycard.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.model.data.PayCard;

import java.math.BigDecimal;
import java.util.ResourceBundle;

/**
 * Looks the card up with amount zero, so only an unknown or voided card fails.
 */
public class PaycardProvjeraProcessorImpl extends AbstractProcessor implements PaycardProvjeraProcessor {
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Paycard");

    private PaycardService paycardService;
    private String cardNumber;
    private Kasa kasa;
    private PayCard paycard;

    @Override
    protected void doProcessorStuff() throws ProcessorException {
        // BigDecimal.ZERO is the amount to cover and null is the cvor, so any cvor matches and a
        // limited postpaid card passes when it holds at least zero.
        paycard = paycardService.findPayCard(kasa, cardNumber, null, BigDecimal.ZERO);
        // A null result becomes a ProcessorException with the bundle key, and paycard stays null
        // for getPaycard.
        if (null == paycard) {
            throw new ProcessorException(BUNDLE, "error.karticaNijeValjana");
        }
    }

    @Override
    public void setCardNumber(String cardNumber) {
        checkProcessorState();
        this.cardNumber = cardNumber;
    }

    @Override
    public void setKasa(Kasa kasa) {
        checkProcessorState();
        this.kasa = kasa;
    }

    @Override
    public PayCard getPaycard() {
        return paycard;
    }

    public void setPaycardService(PaycardService paycardService) {
        this.paycardService = paycardService;
    }
}
