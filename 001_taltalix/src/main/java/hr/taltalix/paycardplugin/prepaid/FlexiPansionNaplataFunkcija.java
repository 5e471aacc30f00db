/*
 * Charges an open bill from a card read at the till. A modal dialog reads the card number, and the
 * prepaid paycard processor tries to pay the whole total. If that step signals cancellation, the
 * bill is posted instead to a hotel guest found in Opera PMS by the same card. Both routes build
 * one NaplataDataHolder carrying the bill total, pick a price list, and finish through the
 * inherited doNaplata with a printer chosen by getPrinter. The card number lives in the
 * brojKartice field, so ucitajKarticu must run before either charging route, and execute keeps
 * that order. Card readers and the Opera and organisational-unit services arrive through setters
 * and are used without null checks, while prepaid beans are looked up by name from the application
 * context.
 */
package hr.taltalix.paycardplugin.prepaid;

import hr.taltalix.common.ParserProvider;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.utilities.UtilitiesConfiguration;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.paycardplugin.model.PayCardNaplataProcessor;
import hr.taltalix.paycardplugin.model.PaycardNaplataCancelException;
import hr.taltalix.paycardplugin.model.PaycardPluginService;
import hr.taltalix.paycardplugin.ui.SwingPinProvider;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.OrganizacijskaJedinicaDataService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.NaplataFunkcija;
import hr.taltalix.pos.model.PrintanjeRacunaProcessor;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.nfc.NfcReader;
import hr.taltalix.pos.orderman.OrdermanCardReader;
import hr.taltalix.pos.pms.opera.OperaPMSPostList;
import hr.taltalix.pos.pms.opera.OperaPMSPostListItem;
import hr.taltalix.pos.pms.opera.client.OperaPmsHttpServiceImp;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.ui.CitanjeKarticePanel;
import hr.taltalix.pos.ui.konfiguracija.KonfiguracijaPrintera;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.prefs.Preferences;

import javax.swing.JDialog;

import org.springframework.context.ApplicationContext;

public abstract class FlexiPansionNaplataFunkcija extends NaplataFunkcija {

    /**
     * Card readers handed to the card-reading panel built in ucitajKarticu.
     */
    private OrdermanCardReader ordermanCardReader;
    private NfcReader nfcReader;
    /**
     * Queried for guests by key card and for the charge details attached to each payment entry.
     */
    private OperaPmsHttpServiceImp operaPmsService;
    /**
     * Resolves a guest's organisational unit from the code in reference2 when the payment is not a
     * linked one.
     */
    private OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService;
    /**
     * Preferences node of the KonfiguracijaPrintera class, read by getPrinter.
     */
    private static final Preferences printerPrefs = UtilitiesConfiguration.getClassPreferences(KonfiguracijaPrintera.class);
    /**
     * Card number from the last read. ucitajKarticu resets and fills it and execute passes it on,
     * but the guest lookup in doNaplataNaGosta reads this field directly rather than the parameter
     * of naplataFlexi.
     */
    protected String brojKartice;
    /**
     * getVrstaNaplate accepts a payment type only when its plugin type equals this value.
     */
    private static final int OPERA_NAPLATA = 7;

    protected FlexiPansionNaplataFunkcija(String naziv, ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    /**
     * Disabled when there is no controller or bill, or when the bill already contains an Opera
     * loyalty entry; execute rechecks this before charging.
     */
    @Override
    public boolean isEnabled(RacuniController controller) {
        if (Objects.isNull(controller)) {
            return false;
        }
        Racun racun = controller.getRacun();
        if (Objects.isNull(racun)) {
            return false;
        }
        if (racun.containsOperaLoyalty()) {
            return false;
        }
        return true;
    }

    /**
     * A null controller throws IllegalStateException, while a disabled function is reported to the
     * user as a UserException. The card is read first because both charging routes depend on
     * brojKartice.
     */
    @Override
    public void execute(RacuniController controller) throws UserException {
        if (null == controller) {
            throw new IllegalStateException();
        }
        if (!isEnabled(controller)) {
            throw new UserException(BUNDLE,
                    "error.nijeMoguceIzvrsitiFunkciju");
        }
        ucitajKarticu();
        Racun racun = controller.getRacun();
        naplataFlexi(controller, racun, brojKartice);
    }

    /**
     * Pays on the prepaid card first. A PaycardNaplataCancelException from processing or charging
     * switches to charging the guest, which can itself end in a ServiceException when the till
     * does not allow it. Other exceptions propagate unchanged.
     */
    protected void naplataFlexi(RacuniController controller, Racun racun, String brojKartice) {
        try {
            PayCardNaplataProcessor payCardNaplataProcessor = doPaycard(brojKartice, racun, controller.getKasa());
            naplatiNaPaycard(
                    controller,
                    racun,
                    payCardNaplataProcessor.getPayCard(),
                    payCardNaplataProcessor.getNaplataRacuna()
            );
        } catch (PaycardNaplataCancelException e){
            naplatiNaGosta(controller, racun);
        }
    }

    /**
     * The plugin service records the card payment first, passing the literal "FUNKCIJA", and only
     * then is the bill closed through doNaplata with a single payment entry. The price list comes
     * from the card's own code, and getCjenik falls back to the bill's price list when that code
     * is null.
     */
    protected void naplatiNaPaycard(RacuniController controller,
                                    Racun racun,
                                    PayCard payCard,
                                    NaplataRacuna naplataRacuna)
            throws PaycardNaplataCancelException {
        final PaycardPluginService paycardPluginService = (PaycardPluginService) application
                .getBean("prepaidPluginService");
        paycardPluginService.doNaplata(payCard, controller, racun, naplataRacuna, "FUNKCIJA");
        List<NaplataDataHolder> naplataDataHolderList = new ArrayList<>();
        NaplataDataHolder naplataDataHolder = createPaycardNaplataHolder(paycardPluginService, naplataRacuna, racun, controller);
        naplataDataHolderList.add(naplataDataHolder);
        Cjenik cjenik = getCjenik(controller,racun, payCard.getCjenikSifra());
        doNaplata(
                racun,
                cjenik,
                naplataDataHolderList,
                getPrinter(),
                controller,
                controller.getKonobar(),
                new HashMap<>(),
                controller.getKasa()
        );
    }

    /**
     * Wraps the processor's payment record with the plugin's payment type and overwrites its total
     * with the full bill total, so the single entry covers the whole bill.
     */
    protected NaplataDataHolder createPaycardNaplataHolder(PaycardPluginService paycardPluginService,
                                                           NaplataRacuna naplataRacuna,
                                                           Racun racun,
                                                           RacuniController controller) {
        VrstaNaplate vrstaNaplate = paycardPluginService.getVrstaNaplate(
                controller.getKasaController());
        NaplataDataHolder naplataDataHolder = NaplataDataHolder.create(
                naplataRacuna,
                vrstaNaplate);
        naplataDataHolder.getNaplataRacuna().setTotal(racun.getTotal());
        return naplataDataHolder;
    }

    /**
     * Builds a fresh payment record for the bill under the flexi payment type of the default price
     * list; getVrstaNaplate throws a UserException if no suitable type is configured.
     */
    protected NaplataDataHolder createNaplataNaGostaHolder(RacuniController controller, Racun racun) {
        VrstaNaplate vrstaNaplate = getVrstaNaplate(controller.getKasaController(), controller.getDefaultCjenik());
        NaplataRacuna naplataRacuna = new NaplataRacuna(racun);
        NaplataDataHolder naplataDataHolder = NaplataDataHolder.create(naplataRacuna, vrstaNaplate);
        naplataDataHolder.getNaplataRacuna().setTotal(racun.getTotal());
        return naplataDataHolder;
    }

    /**
     * The guest route, like the card route, uses exactly one payment entry, and
     * fetchOperaGostByPaycard reads the payment type from the first element.
     */
    protected List<NaplataDataHolder> createNaplataNaGostaDataHolderList(RacuniController controller, Racun racun) {
        NaplataDataHolder naplataDataHolder = createNaplataNaGostaHolder(controller, racun);
        List<NaplataDataHolder> naplataDataHolderList = new ArrayList<>();
        naplataDataHolderList.add(naplataDataHolder);
        return naplataDataHolderList;
    }

    /**
     * Falling back to the guest is allowed only when the till has IRN enabled for prepaid;
     * otherwise a ServiceException with the error.nemaSredstava message ends the charge.
     */
    protected void naplatiNaGosta(RacuniController controller,
                               Racun racun) {
        if (!controller.getKasaController().isIrnEnabledForPrepaid()) {
            throw new ServiceException(BUNDLE.getString("error.nemaSredstava"));
        }
        List<NaplataDataHolder> naplataDataHolderList = createNaplataNaGostaDataHolderList(controller, racun);
        doNaplataNaGosta(controller, racun, naplataDataHolderList);
    }

    /**
     * Finds the guest, attaches guest data and charge details to each payment entry, then closes
     * the bill with the price list named in the guest's reference1. A UserException is rethrown
     * with its message only, and any other failure is wrapped with the
     * error.nijeUspijelaNaplataNaGosta message and its cause.
     */
    protected void doNaplataNaGosta(RacuniController controller,
                                    Racun racun,
                                    List<NaplataDataHolder> naplataDataHolderList) {
        try {
            OperaPMSPostListItem odabraniGost = fetchOperaGostByPaycard(
                    controller,
                    brojKartice,
                    racun,
                    naplataDataHolderList
            );
            Cjenik cjenik = getCjenik(controller, racun, odabraniGost.getReference1());
            doNaplata(
                    racun,
                    cjenik,
                    naplataDataHolderList,
                    getPrinter(),
                    controller,
                    controller.getKonobar(),
                    new HashMap<>(),
                    controller.getKasa()
            );
        } catch (UserException e) {
            throw new UserException(e.getMessage());
        } catch (Exception e) {
            throw new UserException(
                    BUNDLE,
                    "error.nijeUspijelaNaplataNaGosta",
                    e
            );
        }
    }

    /**
     * Looks up the till's flexi-product payment code for the given price list. For example, a type
     * found with plugin type 7 is returned, while a missing type or a type with any other plugin
     * type raises message.nijeDefiniranaVrstaNaplateZaFlexiPansion.
     */
    protected VrstaNaplate getVrstaNaplate(KasaController kasaController, Cjenik cjenik) {
        VrstaNaplate vrstaNaplate = kasaController.getVrstaNaplateBySifraForCjenik(
                kasaController.getSifraNaplateZaFlexiProizvod(),
                cjenik
        );
        if (!Objects.isNull(vrstaNaplate) && vrstaNaplate.getPluginTip() == OPERA_NAPLATA) {
            return vrstaNaplate;
        } else {
            throw new UserException(BUNDLE,
                    "message.nijeDefiniranaVrstaNaplateZaFlexiPansion");
        }
    }

    /**
     * Asks Opera for guests matching the card, passing the first entry's payment code, the till
     * and its default organisational unit. Only a single match is accepted. A null result, an
     * empty list, more than one guest or a negative index each end in a UserException.
     */
    private OperaPMSPostListItem fetchOperaGostByPaycard(
            RacuniController controller,
            String brojKartice,
            Racun racun,
            List<NaplataDataHolder> naplataDataHolderList) throws Exception {
        VrstaNaplate vrstaNaplate = naplataDataHolderList.get(0).getVrstaNaplate();
        String sifraVrsteNaplate = vrstaNaplate.getSifra();
        Kasa kasa = controller.getKasa();
        OperaPMSPostList gosti = operaPmsService.getGuestsByKeyCard(
                brojKartice,
                sifraVrsteNaplate,
                kasa.getDefaultOrganizacijskaJedinica(),
                racun,
                kasa
        );
        if (null == gosti) {
            throw new UserException(BUNDLE, "message.notFound.gost");
        }
        OperaPMSPostListItem odabraniGost = getOdabraniGost(gosti);
        racun.setPaycardId(brojKartice);
        // No single guest, or a negative index, means the guest was not found. The card number has
        // already been stored on the bill at this point.
        if (null == odabraniGost || odabraniGost.getIndex() < 0) {
            throw new UserException(BUNDLE, "message.notFound.gost");
        }
        OrganizacijskaJedinica izabraniOj;
        // For a linked payment, judged from the payment type and the guest's reference3, an
        // external-guest unit is built from reference2. Otherwise reference2 is looked up as a
        // stored unit code. On either path a null unit stops the charge.
        if (controller.getKasaController().isZaVezanuNaplatu(vrstaNaplate, odabraniGost.getReference3())) {
            izabraniOj = OrganizacijskaJedinica.vanjskiGostOrganizacijskaJedinica(odabraniGost.getReference2());
        } else {
            izabraniOj = organizacijskaJedinicaDataService.findByCode(
                    odabraniGost.getReference2()
            );
        }
        if (Objects.isNull(izabraniOj)) {
            throw new UserException(BUNDLE,
                    "message.naplataFailed.nijePostavljenaOrganizacijskaJedinica");
        }
        // Every entry gets the guest and its reference1 as external-system data, plus the details
        // Opera returns for that guest and unit.
        for (NaplataDataHolder naplataDataHolder : naplataDataHolderList) {
            NaplataRacuna naplataRacuna = naplataDataHolder.getNaplataRacuna();
            naplataRacuna.setVanjskiSustavDataObj(odabraniGost, odabraniGost.getReference1());
            collectDetalji(naplataRacuna, izabraniOj, odabraniGost);

        }
        return odabraniGost;
    }

    /**
     * Returns null rather than throwing when more than one guest matches, and the caller reports
     * that as not found. A null or empty list throws message.notFound.gostSoba.
     */
    private OperaPMSPostListItem getOdabraniGost(OperaPMSPostList gosti) {
        if (null == gosti || gosti.getListItems().isEmpty()) {
            throw new UserException(BUNDLE, "message.notFound.gostSoba");
        }
        if (gosti.getListItems().size() == 1) {
            return gosti.getListItems().iterator().next();
        }
        return null;
    }

    /**
     * A null code means the bill's own price list, found by its id; any other code is looked up
     * for the current till. The codes come from the card's price-list code or the guest's
     * reference1.
     */
    protected Cjenik getCjenik(RacuniController controller,
                               Racun racun,
                               String sifraCjenika) {
        if (Objects.isNull(sifraCjenika)) {
            return controller.getCjenikService().findById(
                    racun.getCjenikId());
        }
        return controller.getCjenikService().findByKasaSifra(
                controller.getKasa(),
                sifraCjenika);
    }

    /**
     * Fills the payCardNaplataProcessor bean with the card, the till, the bill total, a Swing PIN
     * prompt, a new payment record for the bill and the bill itself. finish is called only after
     * every setter has run. The caller reads the card and the payment record back from the
     * returned processor.
     */
    protected PayCardNaplataProcessor doPaycard(String cardNumber, Racun narudzba, Kasa kasa) {
        PayCardNaplataProcessor processor = (PayCardNaplataProcessor) application
                .getBean("payCardNaplataProcessor");

        processor.setCardNumber(cardNumber);
        processor.setKasa(kasa);
        processor.setTotal(narudzba.getTotal());
        processor.setPinProvider(new SwingPinProvider());
        processor.setNaplataRacuna(new NaplataRacuna(narudzba));
        processor.setRacun(narudzba);
        processor.finish();
        return processor;
    }

    /**
     * execute reads brojKartice as soon as this returns, so the dialog has to block here until
     * commit or cancel disposes it. A cancel leaves it null, never a card read before.
     */
    protected void ucitajKarticu() {
        brojKartice = null;
        final ParserProvider parserProvider = (ParserProvider) application
                .getBean("parserProvider");
        final CitanjeKarticePanel panel = new CitanjeKarticePanel(
                parserProvider,
                ordermanCardReader,
                nfcReader
        );
        final JDialog dialog = panel
                .getDialog(BUNDLE.getString("title.citanjeKartice"), true);
        // Commit closes the dialog before reading the parsed number. A parsing failure is printed
        // and shown in a touchscreen message, which leaves brojKartice null.
        panel.addCommitCancelListener(new CommitCancelListener<Object>() {
            @Override
            public void onCommit(
                    CommitEvent<Object> event) {
                try {
                    dialog.dispose();
                    brojKartice = panel.getParser().getParsed();
                } catch (PaycardNaplataCancelException | UserException e) {
                    e.printStackTrace();
                    TouchscreenOptionDialog.showMessageDialog(e.getMessage());
                }
            }

            @Override
            public void onCancel(CancelEvent event) {
                dialog.dispose();
            }
        });
        // Size and position are set before setVisible, which is the call that blocks.
        UtilitiesSwing.safeSetSize(dialog, 270, 150);
        UtilitiesSwing.centerOnScreen(dialog);
        dialog.setVisible(true);
    }

    /**
     * Only printers flagged for payment that also have a "racun" + naziv preference qualify. For
     * example, naziv "Sank" needs the key "racunSank". The first match in bean-name order is used;
     * with none, the till's own printer.
     */
    @Override
    protected RacunPrinter getPrinter() {
        // Every RacunPrinter bean is fetched and checked, in the order in which the context lists
        // their names.
        ApplicationContext applicationContext = application.getApplicationContext();
        String[] beanDefinitionNames = applicationContext.getBeanNamesForType(RacunPrinter.class);
        List<RacunPrinter> printeri = new LinkedList<RacunPrinter>();
        for (String bean : beanDefinitionNames) {
            RacunPrinter racunPrinter = (RacunPrinter) applicationContext.getBean(bean);
            if (racunPrinter.isNaplataPrinter()) {
                final String naziv = racunPrinter.getNaziv();
                if (null != naziv && null != printerPrefs.get("racun" + naziv, null)) {
                    printeri.add(racunPrinter);
                }
            }
        }
        // vracam prvi konfigurirani printer za naplatu
        return printeri.isEmpty() ? super.getPrinter() : printeri.get(0);
    }

    /**
     * Appends Opera's charge details for the guest and unit to the payment record; a null guest
     * adds nothing.
     */
    private void collectDetalji(
            NaplataRacuna naplataRacuna,
            OrganizacijskaJedinica izabraniOj,
            OperaPMSPostListItem odabraniGost) {
        if (Objects.isNull(odabraniGost)) {
            return;
        }
        for (DetaljNaplate detaljNaplate : operaPmsService.getDetaljiNaplateList(odabraniGost, izabraniOj, false)) {
            naplataRacuna.addDetalj(detaljNaplate);
        }
    }

    /**
     * The readers set here go to the card panel, and the Opera and unit services set below go to
     * the guest lookup.
     */
    public void setOrdermanCardReader(OrdermanCardReader ordermanCardReader) {
        this.ordermanCardReader = ordermanCardReader;
    }

    public void setNfcReader(NfcReader nfcReader) {
        this.nfcReader = nfcReader;
    }

    public void setOperaPmsService(
            OperaPmsHttpServiceImp operaPmsService) {
        this.operaPmsService = operaPmsService;
    }

    public void setOrganizacijskaJedinicaDataService(
            OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService) {
        this.organizacijskaJedinicaDataService = organizacijskaJedinicaDataService;
    }

    abstract public FlexiPansionProcessor getFlexiPansionProcessor();

    abstract public PrintanjeRacunaProcessor getPrintanjeRacunaProcessor();
}
