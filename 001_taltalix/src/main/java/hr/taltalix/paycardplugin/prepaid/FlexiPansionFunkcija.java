/*
 * Implements a point-of-sale function that reads a guest card and then either checks the card's
 * flexi status through the invoice preview service or charges the configured flexi-pansion article
 * and prints the bill. execute picks the path: the async path opens a FlexiCitanjeKarticePanel
 * whose commit runs readCard, and the sync path opens a CitanjeKarticePanel whose commit runs
 * doFlexiNaplata. doFlexiNaplata fills a processor supplied by the subclass, runs it
 * synchronously, takes the bill it created, prints it unless it is digital, and updates the status
 * text. All services arrive through setters and must be set before execute, because execute
 * already calls invoicePreviewService.
 */
package hr.taltalix.paycardplugin.prepaid;

import hr.taltalix.common.ParserProvider;
import hr.taltalix.common.processor.SyncProcessorExecutor;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.paycardplugin.model.PaycardNaplataCancelException;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.invoice_preview.FlexiCardCheckRequest;
import hr.taltalix.pos.invoice_preview.FlexiCardStatus;
import hr.taltalix.pos.model.PrintanjeRacunaProcessor;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.functionarguments.builders.impl.FlexiPansionFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.FlexiPansionFunkcijaArguments;
import hr.taltalix.pos.nfc.NfcReader;
import hr.taltalix.pos.orderman.OrdermanCardReader;
import hr.taltalix.pos.orderspanel.InvoicePreviewService;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.ui.CitanjeKarticePanel;
import hr.taltalix.pos.ui.FlexiCitanjeKarticePanel;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import javax.swing.JDialog;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Abstract because subclasses supply the charging and printing processors through the two abstract
 * getters, which are called on every charge and every print.
 */
public abstract class FlexiPansionFunkcija extends Funkcija<FlexiPansionFunkcijaArguments, FlexiPansionFunkcijaArgumentsBuilder> implements ApplicationContextAware {

    //<editor-fold defaultstate="collapsed" desc="Data members">
    private InvoicePreviewService invoicePreviewService;
    /**
     * The two readers and the parser provider are passed into every card-reading panel this class
     * builds, on both the sync and the async path.
     */
    private OrdermanCardReader ordermanCardReader;
    private NfcReader nfcReader;
    private ParserProvider parserProvider;
    /**
     * Used only by print, to load the payments recorded against the freshly created bill.
     */
    private NaplataRacunaService naplataRacunaService;
    /**
     * Runs the flexi-pansion processor in doFlexiNaplata; the bill is read from the processor only
     * after this call returns.
     */
    private SyncProcessorExecutor syncProcessorExecutor;
    /**
     * Used only to show the success message in the main window's status bar.
     */
    private KagApplication application;
    //</editor-fold>

    protected FlexiPansionFunkcija(String naziv, ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    /**
     * Enabled only when a controller is given, the controller allows the NOVI_RACUN function, and
     * a non-empty flexi-pansion product code is configured, which is the same code doFlexiNaplata
     * uses to look up the article.
     */
    @Override
    public boolean isEnabled(RacuniController controller) {
        if (null == controller) {
            return false;
        }

        if (!controller.canExecuteFunkcija("NOVI_RACUN", "FUNKCIJA")) {
            return false;
        }

        String sifraFlexiPansionProizvoda = controller.getKasaController().getSifraFlexiPansionProizvoda();
        if (UtilitiesText.isNullOrEmpty(sifraFlexiPansionProizvoda)) {
            return false;
        }

        return true;
    }

    /**
     * Unlike isEnabled, a null controller here is treated as a programming error and throws
     * instead of returning false.
     */
    @Override
    public void execute(RacuniController controller) throws UserException {
        if (null == controller) {
            throw new IllegalStateException();
        }

        // async citanje samo ako je postavljen konobar za async i ukljucen invoice preview
        String sifraKonobaraForAsync = controller.getKasaController().getSifraKonobaraForAsync();
        boolean invoicePreviewEnabled = invoicePreviewService.isEnabled();
        // Both conditions are needed: an async waiter code of, say, "K1" with invoice preview
        // disabled still takes the sync path.
        boolean asyncEnabled = !UtilitiesText.isNullOrEmpty(sifraKonobaraForAsync) && invoicePreviewEnabled;

        if (asyncEnabled) {
            ucitajKarticuAsync(controller);
        } else {
            ucitajKarticu(controller);
        }
    }

    /**
     * The dialog is modal, so setVisible blocks until onCancel disposes it; a commit does not
     * close it, which lets several cards be read in one session.
     */
    private void ucitajKarticuAsync(RacuniController controller) {
        final FlexiCitanjeKarticePanel panel = new FlexiCitanjeKarticePanel(parserProvider, ordermanCardReader, nfcReader);
        final JDialog dialog = panel.getDialog(BUNDLE.getString("title.citanjeKartice"), true);

        panel.addCommitCancelListener(new CommitCancelListener<Object>() {

            @Override
            public void onCommit(CommitEvent<Object> evt) {
                try {
                    String konobar = controller.getKonobar().getKonobarPodaci();
                    // The controller's date is converted to a LocalDate in the system default time
                    // zone before it goes into the card check request.
                    LocalDate datumBlagajne = controller.getDatum().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();

                    readCard(panel, false, konobar, datumBlagajne);

                    // Runs only when readCard did not throw, re-initializing the panel after the
                    // check.
                    panel.initialize();
                } catch (PaycardNaplataCancelException | UserException | ServiceException exception) {
                    // Any failure marks the panel as a validation error, cancels it and shows the
                    // exception message in a touchscreen dialog.
                    panel.setErrorValidationState();
                    panel.cancel();
                    TouchscreenOptionDialog.showMessageDialog(exception.getMessage());
                }

            }

            @Override
            public void onCancel(CancelEvent cancelEvt) {
                dialog.dispose();
            }
        });

        // The async panel gets a larger dialog (500x300) than the sync one (270x150).
        UtilitiesSwing.safeSetSize(dialog, 500, 300);
        UtilitiesSwing.centerOnScreen(dialog);

        // Show dijalog
        dialog.setVisible(true);
    }

    /**
     * Sync path: a commit charges the parsed card immediately through doFlexiNaplata with
     * asyncEnabled false, so the printed bill is also sent to invoice preview.
     */
    private void ucitajKarticu(RacuniController controller) {
        final CitanjeKarticePanel panel = new CitanjeKarticePanel(parserProvider, ordermanCardReader, nfcReader);
        final JDialog dialog = panel.getDialog(BUNDLE.getString("title.citanjeKartice"), true);

        panel.addCommitCancelListener(new CommitCancelListener<Object>() {

            @Override
            public void onCommit(CommitEvent<Object> evt) {
                try {
                    // The panel is cancelled before charging, and again in the catch block if the
                    // charge fails.
                    panel.cancel();

                    // Uses the register's default printer and the raw parsed card number as the
                    // card number for the processor.
                    doFlexiNaplata(controller, controller.getKasaController().getDefaultRacunPrinter(), panel.getParser().getParsed(), false);

                } catch (PaycardNaplataCancelException | UserException | ServiceException exception) {
                    panel.cancel();
                    TouchscreenOptionDialog.showMessageDialog(exception.getMessage());
                }

            }

            @Override
            public void onCancel(CancelEvent cancelEvt) {
                dialog.dispose();
            }
        });

        UtilitiesSwing.safeSetSize(dialog, 270, 150);
        UtilitiesSwing.centerOnScreen(dialog);

        // Show dijalog
        dialog.setVisible(true);
    }

    /**
     * Builds a check request from the parsed card number, the function's quantity, the ignore
     * flag, the waiter, the register date and the current time, then maps the returned status to a
     * panel state. The checks run in a fixed order: an active flexi wins outright, an inactive
     * card stops with an error, and only then is the Mish prepaid flag considered.
     */
    private void readCard(FlexiCitanjeKarticePanel panel, boolean ignoreMishPrepaid, String konobar, LocalDate datum) {
        String brojKartice = panel.getParser().getParsed();

        FlexiCardCheckRequest flexiCardCheckRequest = new FlexiCardCheckRequest(
                brojKartice,
                getFunctionArguments().getKolicina(),
                ignoreMishPrepaid,
                konobar,
                datum,
                LocalDateTime.now(),
                true
        );

        // The panel shows its waiting state while the service call runs on the calling thread.
        panel.setWaitingState();

        FlexiCardStatus flexiCardStatus = invoicePreviewService.checkFlexiCardStatus(flexiCardCheckRequest);

        System.out.println(flexiCardStatus.isCardActive());
        if (flexiCardStatus.isFlexiActive()) {
            panel.setSuccessState();
            return;
        }

        if (!flexiCardStatus.isCardActive()) {
            panel.setErrorOperaState();
            return;
        }

        // Reached only when flexi is inactive but the card itself is active.
        if (!flexiCardStatus.isMishPrepaidActive()) {
            panel.setErrorMishState();

            int confirm = TouchscreenOptionDialog.showConfirmationDialog(
                    BUNDLE.getString("flexi.error.mishPrepaidNotFound")
            );

            // na potvrdu ponovi provjeru bez Mish prepaida
            if (confirm == 1) {
                // The repeated check reuses the same panel, waiter and date and changes only the
                // ignore flag to true.
                readCard(panel, true, konobar, datum);
            } else {
                // Any answer other than 1 abandons the read.
                panel.cancel();
            }
        }
    }

    /**
     * Looks up the flexi-pansion article by the configured code and the prepaid article by type
     * Stavka.PREPAID in the controller's current price list, then fills the processor with them
     * and with register, waiter, quantity, card number, controller and digital flag. The order
     * matters: print needs the bill id that exists only after the processor has run. Returns that
     * bill to the caller.
     */
    protected Racun doFlexiNaplata(RacuniController controller, RacunPrinter racunPrinter, String brojKartice, boolean asyncEnabled) {
        String sifraProizvoda = controller.getKasaController().getSifraFlexiPansionProizvoda();
        Cjenik cjenik = controller.getCjenik();
        ArtikalCjenika artikalCjenika = controller.getKasaController().getArtikalCjenikaByArtikalSifra(cjenik, sifraProizvoda);
        ArtikalCjenika prepaidArtiklCjenika = controller.getKasaController().getArtiklCjenikaByTip(cjenik, Stavka.PREPAID);

        FlexiPansionProcessor flexiPansionProcessor = this.getFlexiPansionProcessor();
        flexiPansionProcessor.setKasa(controller.getKasa());
        flexiPansionProcessor.setKonobar(controller.getKonobar());
        flexiPansionProcessor.setKolicina(getFunctionArguments().getKolicina());
        flexiPansionProcessor.setBrojKartice(brojKartice);
        flexiPansionProcessor.setCjenik(cjenik);
        flexiPansionProcessor.setArtikalCjenika(artikalCjenika);
        flexiPansionProcessor.setPrepaidArtikalCjenika(prepaidArtiklCjenika);
        flexiPansionProcessor.setRacuniController(controller);
        flexiPansionProcessor.setDigitalniRacun(getFunctionArguments().isDigitalniRacun());

        syncProcessorExecutor.executeProcessor(flexiPansionProcessor);

        // racun nastaje u processoru
        Racun racun = flexiPansionProcessor.getRacun();

        print(controller, racun, controller.getKasa(), controller.getKonobar(), racunPrinter, getFunctionArguments().isDigitalniRacun(), asyncEnabled);

        // The status message is set only after printing; an exception from the processor or from
        // printing skips it.
        notifyForSuccessPayment();

        return racun;
    }

    /**
     * Protected so that subclasses can replace how a successful payment is announced.
     */
    protected void notifyForSuccessPayment() {
        application.getPosFrameWindow().setStatusText(BUNDLE.getString("message.remote.uspjesnoNaplaceno"));
    }

    /**
     * Does nothing for a digital bill. Otherwise loads the bill's payments, asks the controller
     * whether a signature is required, and hands everything to the printing processor, whose
     * finish call does the actual output.
     */
    private void print(RacuniController controller, Racun racun, Kasa kasa, Konobar konobar, RacunPrinter racunPrinter, boolean digitalniRacun, boolean asyncEnabled) {
        if (!digitalniRacun) {
            PrintanjeRacunaProcessor printanjeRacunaProcessor = getPrintanjeRacunaProcessor();
            List<NaplataDataHolder> naplataDataHolderList = naplataRacunaService.findNaplataDataHoldersByRacunId(racun.getId());

            boolean isPotpisRequired = controller.isPotpisRequired(racun, naplataDataHolderList);
            printanjeRacunaProcessor.setKasa(kasa);
            printanjeRacunaProcessor.setKonobar(konobar);
            printanjeRacunaProcessor.setRacun(racun);
            printanjeRacunaProcessor.setRacunPrinter(racunPrinter);
            printanjeRacunaProcessor.setNaplateRacuna(naplataDataHolderList);
            printanjeRacunaProcessor.setPotpisRequired(isPotpisRequired);
            // Sending to invoice preview is turned off on the async path and on for the sync path,
            // which always passes false here.
            printanjeRacunaProcessor.hasToBeSendToInvoicePreview(!asyncEnabled);

            // Printing is forced to go ahead without a signature, even when isPotpisRequired was
            // computed as true above.
            printanjeRacunaProcessor.forcePrintWithoutSignature(true);

            printanjeRacunaProcessor.finish();
        }

    }

    /**
     * The context is not stored; every dependency this class uses arrives through the setters
     * below.
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    }

    @Override
    protected FlexiPansionFunkcijaArgumentsBuilder createBuilderInstance() {
        // Returns the builder through its static getInstance call instead of constructing a new
        // one.
        return FlexiPansionFunkcijaArgumentsBuilder.getInstance();
    }

    public abstract FlexiPansionProcessor getFlexiPansionProcessor();

    public abstract PrintanjeRacunaProcessor getPrintanjeRacunaProcessor();

    /**
     * Each setter only stores its argument without a null check, so an unset service fails with a
     * NullPointerException at its first use.
     */
    public void setInvoicePreviewService(InvoicePreviewService invoicePreviewService) {
        this.invoicePreviewService = invoicePreviewService;
    }

    public void setOrdermanCardReader(OrdermanCardReader ordermanCardReader) {
        this.ordermanCardReader = ordermanCardReader;
    }

    public void setNfcReader(NfcReader nfcReader) {
        this.nfcReader = nfcReader;
    }

    public void setParserProvider(ParserProvider parserProvider) {
        this.parserProvider = parserProvider;
    }

    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }

    public void setApplication(KagApplication application) {
        this.application = application;
    }

    public void setSyncProcessorExecutor(SyncProcessorExecutor syncProcessorExecutor) {
        this.syncProcessorExecutor = syncProcessorExecutor;
    }

}
