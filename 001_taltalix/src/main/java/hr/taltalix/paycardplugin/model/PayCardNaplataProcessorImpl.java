/*
 * Checks a paycard against a bill and, for non-prepaid cards, writes the card's data onto the
 * payment record. Callers fill its state through the setters, most of which go through
 * checkProcessorState. When the processor runs, doProcessorStuff first turns a non-blank NFC guest
 * code into a card number. It then looks the card up through PaycardService unless a card was
 * preset, and checks the balance, the consumption-mode card match and the PIN. A prepaid card then
 * only needs a prepaid item in the price list; any other card gets DetaljNaplate entries and its
 * number stamped on the bill.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.nfc.PaycardNfcProcessor;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.ResourceBundle;

public class PayCardNaplataProcessorImpl extends AbstractProcessor implements PayCardNaplataProcessor {
    /**
     * Message keys for every UserException and ProcessorException thrown here come from the
     * Paycard bundle.
     */
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Paycard");

    /**
     * A card balance of -1 means unlimited: the overdraw check and the remaining-balance detail
     * are skipped for it. The check uses compareTo, so -1.00 counts too.
     */
    private final BigDecimal MISH_NEOGRANICEN_IZNOS = BigDecimal.valueOf(-1L);

    private PaycardService paycardService;
    private String cardNumber;
    /**
     * When true, a failed lookup throws a UserException saying why; when false, getPaycardData
     * returns null and the run ends without touching the payment record.
     */
    private boolean throwExceptionOnFailed = true;
    private Kasa kasa;
    private BigDecimal iznos;
    private PinProvider pinProvider;
    private NaplataRacuna naplataRacuna;
    /**
     * A non-blank value makes resolveNfc replace cardNumber before the lookup.
     */
    private String nfcGuestCode;
    private PaycardNfcProcessor paycardNfcProcessor;
    private Racun racun;
    /**
     * If set before the run, the service lookup is skipped and this card is checked as given.
     */
    private PayCard payCard;
    private ArtikalCjenikaService artikalCjenikaService;

    @Override
    public void setCardNumber(String cardNumber) {
        checkProcessorState();
        this.cardNumber = cardNumber;
    }

    @Override
    public void nfcGuestCode(String nfcGuestCode) {
        checkProcessorState();
        this.nfcGuestCode = nfcGuestCode;
    }

    /**
     * setRacun, setPayCard and setThrowExceptionOnFailed store their value without calling
     * checkProcessorState.
     */
    @Override public void setRacun(Racun racun) {
        this.racun = racun;
    }

    @Override
    public void setKasa(Kasa kasa) {
        checkProcessorState();
        this.kasa = kasa;
    }

    @Override
    public void setPayCard(PayCard payCard) {
        this.payCard = payCard;
    }

    @Override
    public void setTotal(BigDecimal iznos) {
        checkProcessorState();
        this.iznos = iznos;
    }

    @Override
    public void setPinProvider(PinProvider pinProvider) {
        checkProcessorState();
        this.pinProvider = pinProvider;
    }

    @Override
    public void setNaplataRacuna(NaplataRacuna naplataRacuna) {
        checkProcessorState();
        this.naplataRacuna = naplataRacuna;
    }

    /**
     * Needs kasa to be set, because it copies the kasa id. The id and version are both -1000 and
     * the plugin type comes from PaycardNaplataListener.
     */
    @Override
    public VrstaNaplate getDummyVrstaNaplate() {
        VrstaNaplate vn = new VrstaNaplate();
        vn.setId(-1000L);
        vn.setKasaId(kasa.getId());
        vn.setPluginTip(PaycardNaplataListener.TIP);
        vn.setVerzija(-1000);

        return vn;
    }

    /**
     * First looks the card up with the required amount. If that finds nothing, a second lookup
     * with amount zero tells a card that does not exist ("karticaNijeValjana") from one whose
     * balance is too low. A ServiceException from the first lookup becomes a UserException with
     * the same message.
     */
    private PayCard getPaycardData() {
        try {
            PayCard payCard = paycardService.findPayCard(kasa, cardNumber, null, iznos);

            if (Objects.nonNull(payCard)) {
                return payCard;
            }

        } catch (ServiceException e) {
            throw new UserException(e.getMessage());
        }

        if (!throwExceptionOnFailed)
            return null;

        PayCard payCard = paycardService.findPayCard(kasa, cardNumber, null, BigDecimal.ZERO);

        if (Objects.isNull(payCard))
            throw new UserException(BUNDLE, "error.karticaNijeValjana");
        else
            throw new UserException(BUNDLE, "error.nedovoljanIznosPotrebanIznosIznosNaKartici", iznos.setScale(2), payCard.getIznosNaKarticiString());
    }

    @Override
    protected void doProcessorStuff() throws ProcessorException {
        // Runs first so that the lookup below uses the NFC-resolved number.
        resolveNfc();

        if (Objects.isNull(payCard)) {
            payCard = getPaycardData();
        }

        // Null here only when a lookup failed with throwExceptionOnFailed off; the bill and
        // payment record are left untouched.
        if (Objects.isNull(payCard)) {
            return;
        }

        // Only postpaid cards are checked against the payment total. A balance of 20.00 against a
        // total of 25.00 throws; a balance of -1 (unlimited) passes.
        if (!payCard.isPrepaid() && isPrekoracenIznosNaKartici()) {
            throw new UserException(BUNDLE, "error.nedovoljanIznosPotrebanIznosIznosNaKartici", iznos.setScale(2), payCard.getIznosNaKarticiString());
        }

        // When the bill has a consumption-mode card set, the paycard number must equal it,
        // ignoring case.
        if (racun.isNacinPotrosnjeCardSet() && !npCardAndPaycardAreValid(payCard.getBrojKartice())){
            throw new UserException(BUNDLE, "error.artikal.prepaidNpCardNisuJednaki");
        }

        char[] pin = null;

        // The PIN is asked for only when the service says the card needs one. A wrong PIN throws
        // before any detail is written, and pin stays null otherwise, so the PIN detail below
        // appears only when one was entered.
        if (paycardService.isPotrebanPin(kasa, payCard.getId(), payCard.getCvor())) {
            pin = pinProvider.getPin();

            if (!paycardService.isPinIspravan(kasa, payCard.getId(), payCard.getCvor(), pin)) {
                throw new UserException(BUNDLE, "error.pinNeispravan");
            }
        }

        //uvjet za prepaid dummy promjenu naplate
        if (payCard.isPrepaid()) {
            // A prepaid card ends here once the price-list check passes. No details are written
            // and the bill's paycard id is not set.
            checkNacinPotrosnjeSadrziPrepaid(kasa, racun);
            return;
        }

        // Writes the plugin name first, followed by card data. The card number recorded is the
        // cardNumber field, which may be the NFC-resolved value, not payCard's own number.
        naplataRacuna.addDetalj(
                new DetaljNaplate(DetaljiNaplateEnum.NAPLATA_PLUGIN_NAME.getName(), "PayCardPlugin")
        );

        // Paycard data
        naplataRacuna.addDetalj(
                new DetaljNaplate(DetaljiNaplateEnum.PAYCARD_BROJ_KARTICE.getName(), cardNumber)
        );

        naplataRacuna.addDetalj(
                new DetaljNaplate(DetaljiNaplateEnum.PAYCARD_BASIC_NUMBER.getName(), payCard.getBasicPaycardNumber())
        );

        naplataRacuna.addDetalj(
                new DetaljNaplate(DetaljiNaplateEnum.PAYCARD_ID.getName(), payCard.getId().toString())
        );

        naplataRacuna.addDetalj(
                new DetaljNaplate(DetaljiNaplateEnum.PAYCARD_CVOR.getName(), payCard.getCvor())
        );

        // Optional card attributes are written only when present.
        if (null != payCard.getCjenikGasId()) {
            naplataRacuna.addDetalj(
                    new DetaljNaplate(DetaljiNaplateEnum.PAY_CARD_CJENIK_GAS_ID.getName(), payCard.getCjenikGasId().toString())
            );
        }

        if (null != payCard.getStopaPopusta1()) {
            naplataRacuna.addDetalj(
                    new DetaljNaplate(DetaljiNaplateEnum.PAY_CARD_STOPA_POPUSTA_1.getName(), payCard.getStopaPopusta1().toString())
            );
        }

        if (null != payCard.getStopaPopusta2()) {
            naplataRacuna.addDetalj(
                    new DetaljNaplate(DetaljiNaplateEnum.PAY_CARD_STOPA_POPUSTA_2.getName(), payCard.getStopaPopusta2().toString())
            );
        }

        if (null != pin) {
            naplataRacuna.addDetalj(
                    new DetaljNaplate(DetaljiNaplateEnum.PAYCARD_PIN.getName(), new String(pin))
            );
        }

        if (null != payCard.getGostId()) {
            naplataRacuna.addDetalj(
                    new DetaljNaplate(DetaljiNaplateEnum.PAY_CARD_GOST_ID.getName(), Long.toString(payCard.getGostId()))
            );
        }

        if (null != payCard.getAgencijaId()) {
            naplataRacuna.addDetalj(
                    new DetaljNaplate(DetaljiNaplateEnum.PAY_CARD_AGENCIJA_ID.getName(), Long.toString(payCard.getAgencijaId()))
            );
        }

        if (null != payCard.getAdresaId()) {
            naplataRacuna.addDetalj(
                    new DetaljNaplate(DetaljiNaplateEnum.PAY_CARD_ADRESA_ID.getName(), Long.toString(payCard.getAdresaId()))
            );
        }

        // Always records the balance as it was before this payment.
        naplataRacuna.addDetalj(
                new DetaljNaplate(DetaljiNaplateEnum.IZNOS_NA_KARTICI.getName(), payCard.getIznosNaKartici().toString())
        );

        // Skipped for an unlimited card. Otherwise, with a balance of 50.00 and a payment total of
        // 12.50, the remaining balance recorded is 37.50.
        if (payCard.getIznosNaKartici().compareTo(MISH_NEOGRANICEN_IZNOS) != 0) {
            naplataRacuna.addDetalj(
                    new DetaljNaplate(DetaljiNaplateEnum.PREOSTALI_IZNOS_NA_KARTICI.getName(), getIznosNaKartici().toString())
            );
        }

        naplataRacuna.addDetalj(
                new DetaljNaplate(DetaljiNaplateEnum.NEPOVRATNI_IZNOS.getName(), payCard.getNepovratniIznos().toString())
        );
        // Marks the bill with the card number; only the non-prepaid path reaches this line.
        racun.setPaycardId(cardNumber);
    }

    /**
     * Looks up the first item of type Stavka.PREPAID in the bill's price list for this kasa and
     * throws if there is none.
     */
    private void checkNacinPotrosnjeSadrziPrepaid(Kasa kasa, Racun racun) {
        Long cjenikId = racun.getCjenikId();

        ArtikalCjenika prepaidArtikal = artikalCjenikaService.findFirstPrepaidInCjenikByTip(kasa.getId(), cjenikId, Stavka.PREPAID);
        if (Objects.isNull(prepaidArtikal)) {
            throw new UserException(BUNDLE, "error.prepaidProzivodCjenik");
        }
    }

    /**
     * BigDecimal.equals also compares scale, so only a zero of scale 0 is returned unchanged; 0.00
     * goes through the subtraction. Any other balance, say 50.00 with a total of 12.50, gives
     * 37.50.
     */
    private BigDecimal getIznosNaKartici() {
        BigDecimal iznosNaKartici = payCard.getIznosNaKartici();
        if (!iznosNaKartici.equals(BigDecimal.ZERO)) {
            return iznosNaKartici.subtract(getNaplataRacuna().getTotal());
        }
        return iznosNaKartici;
    }

    /**
     * True when the balance is limited and smaller than the payment record's total.
     */
    private boolean isPrekoracenIznosNaKartici() {
        return payCard.getIznosNaKartici().compareTo(MISH_NEOGRANICEN_IZNOS) != 0
                && payCard.getIznosNaKartici().compareTo(naplataRacuna.getTotal()) < 0;
    }

    @Override
    public PayCard getPayCard() {
        return payCard;
    }

    private boolean npCardAndPaycardAreValid(String brojKartice){
        return racun.getNacinPotrosnjeCard().equalsIgnoreCase(brojKartice);
    }

    /**
     * Skips blank or null codes, so "  " does nothing. The code must parse as an Integer: "123"
     * passes, while "12a" throws ProcessorException "error.payload" naming the code, and any other
     * failure while setting it gives "error.pka". The current card number is then handed over as
     * the UUID before the NFC processor runs.
     */
    private void resolveNfc() {
        if (null != nfcGuestCode && nfcGuestCode.trim().length() != 0) {
            try {
                paycardNfcProcessor.setSifra(new Integer(nfcGuestCode));
            } catch (NumberFormatException e) {
                System.out.println("NFC ERROR -- " + e.getMessage());
                throw new ProcessorException(BUNDLE, "error.payload", nfcGuestCode);
            } catch (Exception e) {
                System.out.println("NFC ERROR -- " + e.getMessage());
                throw new ProcessorException(BUNDLE, "error.pka", e);
            }

            paycardNfcProcessor.setUUID(cardNumber);

            paycardNfcProcessor.finish();

            // the NFC code resolved by the processor replaces the card number
            cardNumber = paycardNfcProcessor.getPaycardNFCSifra();
        }
    }

    @Override
    public void setThrowExceptionOnFailed(boolean throwExceptionOnFailed) {
        this.throwExceptionOnFailed = throwExceptionOnFailed;
    }

    @Override
    public NaplataRacuna getNaplataRacuna() {
        return naplataRacuna;
    }

    /**
     * The three services are injected through these setters and must be set before the processor
     * runs.
     */
    public void setPaycardService(PaycardService paycardService) {
        this.paycardService = paycardService;
    }

    public void setPaycardNfcProcessor(PaycardNfcProcessor paycardNfcProcessor) {
        this.paycardNfcProcessor = paycardNfcProcessor;
    }

    public void setArtikalCjenikaService(ArtikalCjenikaService artikalCjenikaService) {
        this.artikalCjenikaService = artikalCjenikaService;
    }
}
