package hr.taltalix.paycardplugin.model;

import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.model.data.PayCard;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Access to the pay cards and their charges in MISH. A card amount of -1 means unlimited.
 */
public interface PaycardService {

    /**
     * Finds a valid (not voided) card by number, or null. A null cvor is not filtered on. A limited
     * postpaid card whose amount is below iznos gives null; prepaid cards are not checked here.
     */
    PayCard findPayCard(Kasa kasa, String brojKartice, String cvor, BigDecimal iznos) throws ServiceException;

    /**
     * True when the card has a PIN.
     */
    boolean isPotrebanPin(Kasa kasa, Long paycardId, String cvor);

    /**
     * True when the given PIN equals the card's PIN. A null PIN is never correct.
     */
    boolean isPinIspravan(Kasa kasa, Long paycardId, String cvor, char[] pin);

    /**
     * Records the charge of the payment's total on the card and lowers a limited card's amount.
     * Answers the PKA_KAR_RN_ID, PAY_CARD_ORGANIZACIJSKA_JEDINICA_ID and PAY_CARD_SMJESTAJNI_OBJEKT_ID
     * details.
     */
    DetaljNaplate[] saveNaplataRacuna(NaplataRacuna naplataRacuna, Long paycardId, String cvor, char[] pin, Long cjenikGasId) throws ServiceException;

    /**
     * Reverses the card's charge for the bill that racun cancels and gives a limited card its amount
     * back. Answers the STORNO_PKA_KAR_RN_ID detail.
     */
    DetaljNaplate[] stornoRacun(Racun racun, String brojKartice, Long ojId, Long cjenikGasId) throws ServiceException;

    /**
     * Address rbr prefix (two characters) to payment type code. Empty when nothing is configured.
     */
    Map<String, String> getVezaVnNpAdresa();

    /**
     * Voids the wristband with the given number, so it can no longer pay.
     */
    void ponistiGantnerNarukvicu(Kasa kasa, String brojKartice);
}
