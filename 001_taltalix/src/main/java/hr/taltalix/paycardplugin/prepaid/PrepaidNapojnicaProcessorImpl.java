/*
 * Adds a tip (napojnica) to an existing bill (racun) from the inherited processor state (kasa,
 * konobar, racun) and the card number and tip amount set through the setters. doProcessorStuff
 * loads the card through a PayCardNaplataProcessor bean, then dodajNapojnicu picks a path. The
 * prepaid path creates a second bill linked both ways to the old one, adds a negative prepaid
 * item, and pays it from the card, or falls back to a flexi charge on the Opera PMS guest found by
 * the card's key card. The pratec-document path instead reloads the bill's existing payments,
 * checks that the card's guest holds the same reservation, and appends a tip payment to them.
 * Concrete subclasses supply the four sub-processors through the abstract factory methods, and
 * noviRacun holds the new bill for callers after the prepaid path.
 */
package hr.taltalix.paycardplugin.prepaid;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.paycardplugin.model.PayCardNaplataProcessor;
import hr.taltalix.paycardplugin.model.PaycardNaplataCancelException;
import hr.taltalix.paycardplugin.model.PrepaidNapojnicaProcessor;
import hr.taltalix.paycardplugin.ui.SwingPinProvider;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.BasicStolBuilder;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.CjenikVrstaNaplateService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.OrganizacijskaJedinicaDataService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;
import hr.taltalix.pos.model.AddRacunProcessor;
import hr.taltalix.pos.model.AddStavkaProcessor;
import hr.taltalix.pos.model.NaplataRacunaProcessor;
import hr.taltalix.pos.model.NapomenaProcessor;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.model.impl.AbstractRacunProcessor;
import hr.taltalix.pos.pms.PmsRequestException;
import hr.taltalix.pos.pms.opera.OperaPMSPostList;
import hr.taltalix.pos.pms.opera.OperaPMSPostListItem;
import hr.taltalix.pos.pms.opera.client.OperaPmsService;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import org.apache.http.ConnectionClosedException;

/**
 * Holds per-run state filled by the setters, so one instance serves one tip request; the
 * configuration fields must be set before the processor runs.
 */
public abstract class PrepaidNapojnicaProcessorImpl extends AbstractRacunProcessor implements PrepaidNapojnicaProcessor {
    private KagApplication application;
    private RacunService racunService;
    private CjenikService cjenikService;
    private ArtikalCjenikaService artikalCjenikaService;
    private OperaPmsService operaPmsService;
    private OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService;
    private CjenikVrstaNaplateService cjenikVrstaNaplateService;
    private NaplataRacunaService naplataRacunaService;
    /**
     * Set only on the prepaid path, when the new tip bill is re-read; getNoviRacun exposes it and
     * dodajNapomenu reads its sequence number.
     */
    private Racun noviRacun;
    /**
     * Payment type used for the card payment holder in createPaycardNaplataHolder; it is never
     * looked up here, only injected.
     */
    private VrstaNaplate vrstaNaplata;
    private BigDecimal iznosNapojnice;
    private String brojKartice;
    /**
     * Payment-type code shared by three steps: the Opera guest lookup, the price-list payment type
     * search, and the check that flexi charging is enabled at all.
     */
    private String sifraFlexiNaplate;
    /**
     * Together with a non-empty sifraFlexiNaplate, this decides whether a short prepaid balance
     * may fall back to charging the guest.
     */
    private boolean isIrnPrepaidEnabled;

    @Override
    protected void checkFinish() throws ProcessorException {
        super.checkFinish();
        if (!kasa.isDozvoljenUnos()) {
            throw new ProcessorException(BUNDLE, "error.kasa.nijeDozvoljenUnos");
        }
        // napojnica vec postoji, fiskalizirana ili nefiskalizirana
        if (racun.hasFiskaliziranaNapojnica() || racun.hasNefiskaliziranaNapojnica()) {
            throw new ProcessorException(BUNDLE, "error.nijeViseMoguceIzraditiNapojnicu");
        }
        // Cjenik nedozvoljen
        if (application.getKasaController().isNedozvoljenoDodavanjeNapojniceZaCjenik(racun.getCjenikId())) {
            throw new ProcessorException(BUNDLE, "error.cjenik.napojnica");
        }
    }

    /**
     * Resolves the card against the current bill and loads that bill's price list. When neither
     * tip path applies, it turns the false result into the generic no-prepaid error.
     */
    protected void doProcessorStuff() throws ProcessorException {
        final PayCard payCard = getPaycard(brojKartice, racun);
        Cjenik cjenik = cjenikService.findById(racun.getCjenikId());

        boolean napojnicaDodana = dodajNapojnicu(racun, cjenik, iznosNapojnice, payCard);
        if (!napojnicaDodana) {
            throw new ProcessorException(BUNDLE, "error.naplataNapojniceBezPrepaida");
        }
    }

    /**
     * The prepaid path wins whenever the card qualifies. Only otherwise is a pratec-document bill
     * tried on its existing guest payment. Any other bill yields false.
     */
    private boolean dodajNapojnicu(Racun oldRacun, Cjenik cjenik, BigDecimal iznosNapojnice, PayCard payCard) {
        if (isPrepaidNapojnicaPossible(payCard)) {
            return addPrepaidNapojnica(oldRacun, cjenik, iznosNapojnice, payCard);
        } else if (oldRacun.isPrateciDokument()) {
            return addIrnNapojnica(oldRacun, cjenik, iznosNapojnice);
        } else {
            return false;
        }
    }

    /**
     * A null card or a non-prepaid card never qualifies. For a prepaid card, any non-zero balance
     * counts; for example, 0.00 gives false and 12.50 gives true.
     */
    private boolean isPrepaidNapojnicaPossible(PayCard payCard) {
        if (Objects.isNull(payCard)) {
            return false;
        }
        if (!payCard.isPrepaid()) {
            return false;
        }
        // ima stanje na prepaid kartici
        if (payCard.getIznosNaKartici().compareTo(BigDecimal.ZERO) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Runs on the field racun's state but receives the bill as a parameter. The konobar passed
     * down is the inherited waiter field.
     */
    private boolean addPrepaidNapojnica(Racun oldRacun, Cjenik cjenik, BigDecimal iznosNapojnice, PayCard payCard) {
        // 1. NOVI RACUN
        Racun racunForNapojnica = createRacunForNapojnica(oldRacun, cjenik, konobar);
        // 2. PREPAID STAVKA
        Stavka prepaidStavka = createPrepaidStavka(konobar, racunForNapojnica, payCard, iznosNapojnice);
        // 3. NAPLATA PrePAIDA
        NaplataRacuna naplataRacuna = getNaplataRacunaForPrepaid(racunForNapojnica);
        // 4. NAPLATA NAPOJNICE PREPAIDOM
        noviRacun = racunService.find(racunForNapojnica);
        // The new bill was saved in createRacunForNapojnica, before naplataFlexi runs. That call
        // can still throw for missing funds or a missing guest, so the old bill gets its link only
        // once the tip is paid.
        naplataFlexi(noviRacun, cjenik, payCard, naplataRacuna, prepaidStavka, iznosNapojnice);
        // OLD RACUN LINK NA NOVI
        oldRacun.setNapojnicaVeza(noviRacun.getId());
        racunService.save(oldRacun);
        // 5. save noviRACUN
        racunService.save(noviRacun);
        // 6. dodaj napomenu
        dodajNapomenu();
        return true;
    }

    /**
     * Builds the tip bill with the same till, waiter, price list, table, chair and guest count as
     * the old bill, then copies the revenue-place code, discount type and prepaid card from the
     * current racun field. It points napojnicaVeza back at that bill, giving the reverse of the
     * link set in addPrepaidNapojnica.
     */
    private Racun createRacunForNapojnica(Racun oldRacun, Cjenik cjenik, Konobar konobar) {
        AddRacunProcessor addRacunProcessor = createAddRacunProcessor();
        addRacunProcessor.setKasa(kasa);
        addRacunProcessor.setKonobar(konobar);
        addRacunProcessor.setCjenik(cjenik);
        BasicStol basicStol = BasicStolBuilder.getInstance()
                .withBroj(oldRacun.getStol())
                .withStolica(oldRacun.getStolica())
                .createBasicStol();
        addRacunProcessor.setBasicStol(basicStol);
        addRacunProcessor.setBrojGostiju(oldRacun.getBrojGostiju());
        // AddRacunProcessor must finish before getRacun returns the created bill.
        addRacunProcessor.finish();
        Racun racunForNapojnica = addRacunProcessor.getRacun();
        racunForNapojnica.setSifraMjestaPrihoda(racun.getSifraMjestaPrihoda());
        // set nove atribute
        racunForNapojnica.setPopustTip(racun.getPopustTip());
        racunForNapojnica.setPrepaidCard(racun.getPrepaidCard());
        racunForNapojnica.setNapojnicaVeza(racun.getId());

        racunService.save(racunForNapojnica);
        return racunForNapojnica;
    }

    /**
     * Adds one unit of the first prepaid article found for the bill's till and price list. The
     * amount is the tip negated, for example -5.00 for a 5.00 tip, and the product marking is
     * overridden to PREPAID_NAPOJNICA. A price list without a prepaid article throws.
     */
    private Stavka createPrepaidStavka(Konobar konobar, Racun racun, PayCard payCard, BigDecimal iznosNapojnice) {
        AddStavkaProcessor addStavkaProcessor = createAddStavkaProcessor();
        addStavkaProcessor.setPoslanaNarudzba(true);
        addStavkaProcessor.setKasa(kasa);
        addStavkaProcessor.setKonobar(konobar);
        addStavkaProcessor.setRacun(racun);
        addStavkaProcessor.setPaycard(payCard);
        ArtikalCjenika artikalCjenika = findPrepaidArtikalCjenika(racun.getKasaId(), racun.getCjenikId(), Stavka.PREPAID);

        if (Objects.isNull(artikalCjenika)) {
            throw new ProcessorException(BUNDLE, "error.prepaidProzivodCjenik");
        }
        addStavkaProcessor.setArtikalCjenika(artikalCjenika);
        addStavkaProcessor.setKolicina(BigDecimal.ONE);
        addStavkaProcessor.setPrepaidNapojnicaIznos(iznosNapojnice.negate());
        addStavkaProcessor.setOznakaProizvodaOverride(Stavka.PREPAID_NAPOJNICA);

        addStavkaProcessor.finish();
        return addStavkaProcessor.getStavka();
    }

    /**
     * Starts the payment for the tip bill, carrying over only that bill's discount rate and
     * discount amount.
     */
    private NaplataRacuna getNaplataRacunaForPrepaid(Racun racunForNapojnica) {
        NaplataRacuna naplataRacuna = new NaplataRacuna(racunForNapojnica);
        naplataRacuna.setStopaPopust(racunForNapojnica.getStopaPopust());
        naplataRacuna.setIznosPopust(racunForNapojnica.getIznosPopust());
        return naplataRacuna;
    }

    /**
     * If the prepaid item exactly offsets the tip, the card pays. Otherwise the guest is charged,
     * but only when flexi charging is enabled; if it is not, the missing funds are refused with
     * error.nemaSredstava.
     */
    private void naplataFlexi(Racun racun, Cjenik cjenik, PayCard payCard, NaplataRacuna naplataRacuna, Stavka prepaidStavka, BigDecimal iznosNapojnice) {
        // ako ima dovoljno na prepaidu traziti PIN - i naplata na PayCard
        if (isPrepaidBalanceValid(iznosNapojnice, prepaidStavka)) {
            naplatiNaPaycard(racun, payCard, naplataRacuna, iznosNapojnice);
        } else {
            //flexi dozvoljen
            if (!isIrnFlexiNaplataEnabled()) {
                // ako flexi nije dozvoljen naplata bez sredstava se odbija
                throw new ProcessorException(BUNDLE, "error.nemaSredstava");
            }
            flexiNaplataNaGosta(racun, cjenik, payCard.getBrojKartice(), iznosNapojnice);
        }
    }

    /**
     * Runs only on tills whose fiscal system is HR; everywhere else the original bill gets no
     * note.
     */
    private void dodajNapomenu() {
        if (!kasa.getFiskalniSustav().equals(OznakaFiskalnogSustava.HR)) {
            return;
        }
        String napomena = createNapomena(kasa, racun, noviRacun.getRedniBrojRacuna(), iznosNapojnice);
        NapomenaProcessor napomenaProcessor = createNapomenaProcessor();
        napomenaProcessor.setKasa(kasa);
        napomenaProcessor.setKonobar(konobar);
        napomenaProcessor.setRacun(racun);
        napomenaProcessor.setNapomena(napomena);
        // The note is set on the in-memory bill only; NapomenaProcessor is told not to write it to
        // the database.
        napomenaProcessor.setSaveTodatabase(false);//nema potrebe spremati bazu nakon dodavanja napomene
        napomenaProcessor.finish();
    }

    /**
     * Reads the message in the language of the till's fiscal system, filled with the tip as
     * currency to 2 decimals and the tip bill's sequence number. Any existing note is kept,
     * followed by a line break. For example, note "A" and tip 5 give "A\n" plus the message, while
     * an empty note gives the message alone.
     */
    private String createNapomena(Kasa kasa, Racun racun, Integer redniBrojRacuna, BigDecimal iznosNapojnice) {
        ResourceBundle BUNDLE_JEZIK = UtilitiesText.getResourceBundleForName("Funkcije", kasa.getFiskalniSustav().getJezik());
        String oldNapomena = UtilitiesText.isNullOrEmpty(racun.getNapomena()) ? "" : racun.getNapomena() + "\n";
        String novaNapomena = MessageFormat.format(BUNDLE_JEZIK.getString("racun.prepaid.napojnica"),
                TextFormatter.getCurrency(iznosNapojnice, 2), redniBrojRacuna.toString()
        );
        return oldNapomena + novaNapomena;
    }

    /**
     * Charges two payments in one run: the guest charge for the bill's total, and the tip payment
     * numbered 2 that copies the guest data from the first.
     */
    private void flexiNaplataNaGosta(Racun racun, Cjenik cjenik, String brojKartice, BigDecimal iznosNapojnice) {
        final NaplataDataHolder naplataHolder = prepareNaplataNaGosta(racun, cjenik, brojKartice, iznosNapojnice);
        final NaplataDataHolder napojnicaHolder = prepareNaplataNapojnice(racun, naplataHolder, iznosNapojnice, 2);
        final List<NaplataDataHolder> naplataDataHolders = Arrays.asList(naplataHolder, napojnicaHolder);
        // Stores the card number on the bill so that the flexi charge keeps a reference to the
        // card it came from.
        racun.setPaycardId(brojKartice);//za flexi kada nije dobar paycard
        naplata(racun, cjenik, naplataDataHolders);
    }

    // napojnica na postojecu naplatu racuna na gosta (prateci dokument)
    private boolean addIrnNapojnica(Racun racun, Cjenik cjenik, BigDecimal iznosNapojnice) {
        List<NaplataDataHolder> naplataDataHolders = getExistingNaplataDataHolderForRacun(racun);
        if (naplataDataHolders.isEmpty()) {
            return false;
        }
        NaplataDataHolder holderNaplate = naplataDataHolders.get(0);
        NaplataRacuna naplataRacuna = holderNaplate.getNaplataRacuna();

        // gost preko kartice
        OperaPMSPostListItem odabraniGost = fetchOperaGostByPaycard(brojKartice, racun);
        // gost s kartice mora biti gost postojece naplate
        if (!checkIfSameGuest(naplataRacuna, odabraniGost)) {
            return false;
        }

        //set vanjski sustav podatke (odabraniGost)
        naplataRacuna.setVanjskiSustavDataObj(odabraniGost, odabraniGost.getReference1());
        // The tip payment is numbered after the existing ones; for example, two existing payments
        // make it number 3.
        NaplataDataHolder holderNapojnice = prepareNaplataNapojnice(racun, holderNaplate, iznosNapojnice, naplataDataHolders.size() + 1);
        final NaplataRacuna naplataNapojnice = holderNapojnice.getNaplataRacuna();
        // The existing holders were all marked consumed. This one is left unconsumed, so it stands
        // out as the new payment in the list passed to naplata.
        holderNapojnice.setConsumed(false);
        // Throws a UserException when the guest's references resolve to no organisational unit.
        OrganizacijskaJedinica izabranaOJ = getOrganizacijskaJedinica(odabraniGost);
        collectDetalji(naplataNapojnice, izabranaOJ, odabraniGost);
        naplataDataHolders.add(holderNapojnice);
        racun.setPaycardId(brojKartice);
        naplata(racun, cjenik, naplataDataHolders);
        return true;
    }

    /**
     * Loads the bill's stored payment holders and marks every one consumed. A null or empty
     * result, or a first holder with no payment type, gives an empty list.
     */
    private List<NaplataDataHolder> getExistingNaplataDataHolderForRacun(Racun racun) {
        List<NaplataDataHolder> naplataDataHolderList = naplataRacunaService.findNaplataDataHoldersByRacunId(racun.getId());
        if (Objects.isNull(naplataDataHolderList) || naplataDataHolderList.isEmpty()) {
            return Collections.emptyList();
        }
        // mark consumed
        for (NaplataDataHolder naplataDataHolder : naplataDataHolderList) {
            naplataDataHolder.setConsumed(true);
        }
        NaplataDataHolder naplataDataHolder = naplataDataHolderList.get(0);
        VrstaNaplate vrstaNaplate = naplataDataHolder.getVrstaNaplate();
        if (Objects.isNull(vrstaNaplate)) {
            return Collections.emptyList();
        }
        return naplataDataHolderList;
    }

    /**
     * Matches on the RESERVATION_ID detail of the existing payment. Any missing piece (the guest,
     * the payment, the detail or its value) gives false. A non-numeric value makes Integer.valueOf
     * throw NumberFormatException.
     */
    private boolean checkIfSameGuest(NaplataRacuna naplataRacuna, OperaPMSPostListItem odabraniGost) {
        if (Objects.isNull(odabraniGost)) {
            return false;
        }
        if (Objects.isNull(naplataRacuna)) {
            return false;
        }
        DetaljNaplate reservationDetalj = naplataRacuna.getDetaljById(DetaljiNaplateEnum.RESERVATION_ID.getName());
        if (Objects.isNull(reservationDetalj)) {
            return false;
        }
        if (UtilitiesText.isNullOrEmpty(reservationDetalj.getVrijednost())) {
            return false;
        }
        Integer reservationId = Integer.valueOf(reservationDetalj.getVrijednost());
        // Integer.equals compares values, so a detail "1234" matches a guest reservation id of
        // 1234.
        return reservationId.equals(odabraniGost.getReservationId());
    }

    /**
     * Pays the tip bill from the card. The price list comes from the card's price-list code when
     * it has one, otherwise from the bill's own price list.
     */
    private void naplatiNaPaycard(Racun racun, PayCard payCard, NaplataRacuna naplataRacuna, BigDecimal iznosNapojnice) throws PaycardNaplataCancelException {
        List<NaplataDataHolder> naplataDataHolderList = new ArrayList<>();
        Cjenik cjenik = getCjenik(racun, payCard.getCjenikSifra());
        NaplataDataHolder naplataDataHolder = createPaycardNaplataHolder(naplataRacuna, racun);
        naplataDataHolderList.add(naplataDataHolder);
        //ako je hrvatska naplati i napojnicu
        if (kasa.getOznakaFiskalnogSustava().equals(OznakaFiskalnogSustava.HR.toString())) {
            NaplataDataHolder naplataDataHolderNapojnica = prepareNaplataNapojnice(racun, naplataDataHolder, iznosNapojnice, 2);
            naplataDataHolderList.add(naplataDataHolderNapojnica);
        }
        naplata(racun, cjenik, naplataDataHolderList);
    }

    /**
     * Builds a separate payment for the tip on the given bill by copying the base payment. It is
     * marked as not counted in the bill total and as not yet sent to an external system. It keeps
     * the base holder's payment type and, when the base came from an external system, its external
     * data and price-list change code.
     */
    private NaplataDataHolder prepareNaplataNapojnice(Racun racunForNapojnica, NaplataDataHolder naplataDataHolder, BigDecimal iznosNapojnice, Integer redniBroj) {
        NaplataRacuna naplataRacuna = naplataDataHolder.getNaplataRacuna();
        NaplataRacuna naplataNapojnice = new NaplataRacuna(racunForNapojnica);
        naplataNapojnice.syncronizeNaplata(naplataRacuna);
        naplataNapojnice.setRedniBroj(redniBroj);
        naplataNapojnice.setIznosUkljucenUTotal(false);
        naplataNapojnice.setTotal(iznosNapojnice);
        naplataNapojnice.setPoslanoVanjskiSustav(false);
        if (naplataRacuna.isFromVanjskiSustav()) {
            naplataNapojnice.setVanjskiSustavDataObj(naplataRacuna.getVanjskiSustavDataObj(), naplataRacuna.getSifraCjenikaZapromjenu());
        }
        return new NaplataDataHolder(naplataNapojnice, naplataDataHolder.getVrstaNaplate());
    }

    /**
     * Each call creates a new NaplataRacunaProcessor from the subclass and finishes it with the
     * whole list, so that all holders in the list are handled in one payment run.
     */
    private void naplata(Racun racun, Cjenik cjenik, List<NaplataDataHolder> naplataDataHolderList) {
        NaplataRacunaProcessor naplataRacunaProcessor = createNaplataRacunaProcessor();
        naplataRacunaProcessor.setKasa(kasa);
        naplataRacunaProcessor.setKonobar(konobar);
        naplataRacunaProcessor.setRacun(racun);
        naplataRacunaProcessor.setCjenik(cjenik);
        naplataRacunaProcessor.setNaplateRacuna(naplataDataHolderList);

        naplataRacunaProcessor.finish();
    }

    /**
     * The card payment always covers the full bill total, not just the tip.
     */
    private NaplataDataHolder createPaycardNaplataHolder(NaplataRacuna naplataRacuna, Racun racun) {
        NaplataDataHolder naplataDataHolder = NaplataDataHolder.create(naplataRacuna, vrstaNaplata);
        naplataDataHolder.getNaplataRacuna().setTotal(racun.getTotal());
        return naplataDataHolder;
    }

    /**
     * Builds the guest charge for the bill total, tagged with the Opera guest and its first
     * reference. It throws when the price list has no usable flexi payment type.
     */
    private NaplataDataHolder createNaplataNaGostaHolder(Racun racun, String cjenik, OperaPMSPostListItem odabraniGost) {
        VrstaNaplate vrstaNaplate = getVrstaNaplate(cjenik);
        if (Objects.isNull(vrstaNaplate)) {
            throw new UserException(BUNDLE, "message.nijeDefiniranaVrstaNaplateZaFlexiPansion");
        }
        NaplataRacuna naplataRacuna = new NaplataRacuna(racun);
        naplataRacuna.setVanjskiSustavDataObj(odabraniGost, odabraniGost.getReference1());
        naplataRacuna.setTotal(racun.getTotal());
        return NaplataDataHolder.create(naplataRacuna, vrstaNaplate);
    }

    /**
     * A null guest reaches here only when no PMS is enabled, because the fetch throws in every
     * other failure; it is reported as guest not found.
     */
    private NaplataDataHolder prepareNaplataNaGosta(Racun racun, Cjenik cjenik, String brojKartice, BigDecimal iznosNapojnice) {
        // gost preko kartice
        OperaPMSPostListItem odabraniGost = fetchOperaGostByPaycard(brojKartice, racun);
        if (Objects.isNull(odabraniGost)) {
            throw new UserException(BUNDLE, "error.nijeMogucePronaciGosta");
        }
        return createNaplataNaGostaHolder(racun, cjenik.getSifra(), odabraniGost);
    }

    /**
     * Appends every payment detail that the Opera service returns for this guest and
     * organisational unit. A null guest adds nothing.
     */
    private void collectDetalji(final NaplataRacuna naplataRacuna, final OrganizacijskaJedinica izabraniOj, final OperaPMSPostListItem odabraniGost) {
        if (Objects.isNull(odabraniGost)) {
            return;
        }
        for (DetaljNaplate detaljNaplate : operaPmsService.getDetaljiNaplateList(odabraniGost, izabraniOj, false)) {
            naplataRacuna.addDetalj(detaljNaplate);
        }
    }

    /**
     * Looks up the payment type by till id, price-list code and the flexi payment code. It returns
     * null when there is no such pairing or when the type's plugin type is not 7.
     */
    private VrstaNaplate getVrstaNaplate(final String cjenikSifra) {
        CjenikVrstaNaplate cjenikVrstaNaplate = cjenikVrstaNaplateService.findByKasaCjenikSifraAndVrstaNaplateSifra(kasa.getId(), cjenikSifra, sifraFlexiNaplate);
        if (Objects.isNull(cjenikVrstaNaplate)) {
            return null;
        }
        VrstaNaplate vrstaNaplate = cjenikVrstaNaplate.getVrstaNaplate();
        // vrsta naplate mora koristiti plugin tipa 7
        if (vrstaNaplate.getPluginTip() != 7) {
            return null;
        }
        return vrstaNaplate;
    }

    private OrganizacijskaJedinica getOrganizacijskaJedinica(final OperaPMSPostListItem odabraniGost) {
        OrganizacijskaJedinica izabraniOj = getIzabranaOJ(odabraniGost.getReference2(), odabraniGost.getReference3());
        if (Objects.isNull(izabraniOj)) {
            throw new UserException(BUNDLE, "message.naplataFailed.nijePostavljenaOrganizacijskaJedinica");
        }

        return izabraniOj;
    }

    /**
     * Returns null only when no PMS is enabled at all. A missing guest list, an empty or ambiguous
     * list, or a guest with a negative index throws guest not found.
     */
    private OperaPMSPostListItem fetchOperaGostByPaycard(String brojKartice, Racun racun) {
        if (!application.isAnyPMSEnabled()) {
            return null;
        }
        OperaPMSPostList gosti = callOperaServiceForGuest(brojKartice, racun);
        if (null == gosti) {
            throw new UserException(BUNDLE, "error.nijeMogucePronaciGosta");
        }
        OperaPMSPostListItem odabraniGost = getOdabraniGost(gosti);
        if (null == odabraniGost || odabraniGost.getIndex() < 0) {
            throw new UserException(BUNDLE, "error.nijeMogucePronaciGosta");
        }
        return odabraniGost;
    }

    /**
     * PMS request failures and closed connections are rethrown as a UserException that carries the
     * original message.
     */
    private OperaPMSPostList callOperaServiceForGuest(String brojKartice, final Racun racun) {
        try {
            return operaPmsService.getGuestsByKeyCard(brojKartice, sifraFlexiNaplate, kasa.getDefaultOrganizacijskaJedinica(), racun, kasa);
        } catch (PmsRequestException | ConnectionClosedException e) {
            throw new UserException(e.getMessage());
        }
    }

    /**
     * When reference3 is empty or equals the till's OIB, the guest belongs to this taxpayer and
     * the unit is looked up by the reference2 code. Any other reference3 gives an external-guest
     * unit built from reference2.
     */
    private OrganizacijskaJedinica getIzabranaOJ(String reference2, String reference3) {
        if (UtilitiesText.isNullOrEmpty(reference3) || kasa.getOibObveznika().equals(reference3)) {
            return organizacijskaJedinicaDataService.findByCode(reference2);
        } else {// vanjski gost s reference3
            return OrganizacijskaJedinica.vanjskiGostOrganizacijskaJedinica(reference2);
        }
    }

    /**
     * An empty list throws. Exactly one guest is selected. More than one returns null, which the
     * caller turns into guest not found, because the card does not identify a single guest.
     */
    private OperaPMSPostListItem getOdabraniGost(OperaPMSPostList gosti) {
        if (null == gosti || gosti.getListItems().isEmpty()) {
            throw new UserException(BUNDLE, "error.nijeMogucePronaciGosta");
        } else if (gosti.getListItems().size() == 1) {
            return gosti.getListItems().iterator().next();
        } else {
            // vise gostiju na kartici - nema jednoznacnog odabira
            return null;
        }
    }

    /**
     * A null code falls back to the bill's price list. Otherwise the lookup is scoped to the
     * current till.
     */
    private Cjenik getCjenik(Racun racun, String sifraCjenika) {
        if (Objects.isNull(sifraCjenika)) {//ako nema sifre cjenika ide se na cjenik od racuna
            return cjenikService.findById(racun.getCjenikId());
        }
        return cjenikService.findByKasaSifra(kasa, sifraCjenika);
    }

    /**
     * Resolves the card through the application's payCardNaplataProcessor bean, set up with the
     * till, a Swing PIN provider, and a payment for the bill's full total. The resulting PayCard
     * is read after finish completes.
     */
    private PayCard getPaycard(String cardNumber, final Racun narudzba) {
        PayCardNaplataProcessor processor = (PayCardNaplataProcessor) application.getBean("payCardNaplataProcessor");
        processor.setCardNumber(cardNumber);
        processor.setKasa(kasa);
        processor.setTotal(narudzba.getTotal());
        processor.setPinProvider(new SwingPinProvider());
        processor.setNaplataRacuna(new NaplataRacuna(narudzba));

        processor.setRacun(narudzba);
        processor.finish();
        return processor.getPayCard();
    }

    /**
     * The card pays only when the prepaid item exactly offsets the tip. For example, tip 5.00 and
     * item -5.00 give 0, so the card pays. An item of -3.00 gives 2.00, so the flexi path is
     * taken. A null item never qualifies.
     */
    private boolean isPrepaidBalanceValid(BigDecimal iznosNapojnice, Stavka prepaidStavka) {
        if (Objects.isNull(prepaidStavka)) {
            return false;
        }
        return iznosNapojnice.add(prepaidStavka.getIznos()).compareTo(BigDecimal.ZERO) == 0;
    }

    /**
     * Both the flag and a non-empty flexi payment code are required.
     */
    private boolean isIrnFlexiNaplataEnabled() {
        if (!isIrnPrepaidEnabled) {
            return false;
        }
        if (UtilitiesText.isNullOrEmpty(sifraFlexiNaplate)) {
            return false;
        }
        return true;
    }

    private ArtikalCjenika findPrepaidArtikalCjenika(Long kasaId, Long cjenikId, int prepaidTip) {
        return artikalCjenikaService.findFirstPrepaidInCjenikByTip(kasaId, cjenikId, prepaidTip);
    }

    public void setIznosNapojnice(BigDecimal iznosNapojnice) {
        this.iznosNapojnice = iznosNapojnice;
    }

    public Racun getNoviRacun() {
        return noviRacun;
    }

    public void setIrnPrepaidEnabled(boolean irnPrepaidEnabled) {
        isIrnPrepaidEnabled = irnPrepaidEnabled;
    }

    public void setBrojKartice(String brojKartice) {
        this.brojKartice = brojKartice;
    }

    public void setSifraFlexiNaplate(String sifraFlexiNaplate) {
        this.sifraFlexiNaplate = sifraFlexiNaplate;
    }

    public void setVrstaNaplata(VrstaNaplate vrstaNaplata) {
        this.vrstaNaplata = vrstaNaplata;
    }

    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
    }

    public void setApplication(KagApplication application) {
        this.application = application;
    }

    public void setCjenikService(CjenikService cjenikService) {
        this.cjenikService = cjenikService;
    }

    public void setArtikalCjenikaService(ArtikalCjenikaService artikalCjenikaService) {
        this.artikalCjenikaService = artikalCjenikaService;
    }

    public void setOperaPmsService(OperaPmsService operaPmsService) {
        this.operaPmsService = operaPmsService;
    }

    public void setOrganizacijskaJedinicaDataService(OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService) {
        this.organizacijskaJedinicaDataService = organizacijskaJedinicaDataService;
    }

    public void setCjenikVrstaNaplateService(CjenikVrstaNaplateService cjenikVrstaNaplateService) {
        this.cjenikVrstaNaplateService = cjenikVrstaNaplateService;
    }

    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }

    /**
     * Each factory must return a fresh, unconfigured processor, because every call site sets its
     * own till, waiter and bill on it and finishes it immediately.
     */
    public abstract NaplataRacunaProcessor createNaplataRacunaProcessor();

    public abstract AddRacunProcessor createAddRacunProcessor();

    public abstract AddStavkaProcessor createAddStavkaProcessor();

    public abstract NapomenaProcessor createNapomenaProcessor();
}
