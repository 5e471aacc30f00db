/*
 * Payment-screen button for paying a bill with a paycard. A click on a bill holding an Opera
 * loyalty entry only shows a message. Otherwise it opens a modal card-reading dialog, and a commit
 * sends the parsed card number through a processor supplied by the subclass. The prepaid flag of
 * the card that comes back picks either the prepaid or the postpaid service, which carries out the
 * payment, and then listeners are notified. The last chosen service is kept and decides
 * getVrstaNaplate.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.ParserProvider;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.ui.ImageCache;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.paycardplugin.ui.SwingPinProvider;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.NaplataPluginAction;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.nfc.NfcReader;
import hr.taltalix.pos.orderman.OrdermanCardReader;
import hr.taltalix.pos.ui.CitanjeKarticePanel;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JDialog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The abstract action that should do the pluggin button part.
 *
 * Fires a panel that handles the input from the card reader.
 */
public abstract class PayCardPluginAction extends NaplataPluginAction {
    private static final Log LOG = LogFactory.getLog(PayCardPluginAction.class);

    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Panels");

    private OrdermanCardReader ordermanCardReader;
    private NfcReader nfcReader;
    private PostpaidPluginService postpaidPluginService;
    private PrepaidPluginService prepaidPluginService;
    /**
     * Stays null until a card has been looked up, and then keeps the last service chosen across
     * later clicks. It is assigned before doNaplata runs, so it is set even when the payment then
     * fails.
     */
    private PaycardPluginService paycardPluginService = null;
    private KagApplication application;
    private ParserProvider parserProvider;

    public PayCardPluginAction() {
        super("Paycard", ImageCache.getInstance().getIcon("images/paycard.png"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Loyalty bills are refused before any card is read.
        if (racuniController.getRacun().containsOperaLoyalty()) {
            TouchscreenOptionDialog.createMessageForDialog(BUNDLE, "message.racunSadrziLoyalty");

            return;
        }

        final CitanjeKarticePanel panel = new CitanjeKarticePanel(parserProvider, ordermanCardReader, nfcReader);
        final JDialog dialog = panel.getDialog(BUNDLE.getString("title.citanjeKartice"), true);
        panel.addCommitCancelListener(new CommitCancelListener<Object>() {
            @Override
            public void onCommit(CommitEvent<Object> e) {
                try {
                    dialog.dispose();
                    // The dialog is disposed before the payment runs, so messages from a failed
                    // payment appear with the reader dialog already closed.
                    doActionPerform(panel.getParser().getParsed());
                }catch (PaycardNaplataCancelException | UserException exception){
                    naplataRacunaContainer.updateStavke(racuniController.getStavke()); // da racun vrati na staro stanje
                    racuniController.refreshRacun();

                    naplataRacunaContainer.refreshRacun(racuniController.getRacun()); //da kada korisnik odabra drugi nacin naplate ima apdejtani nacin naplate
                    exception.printStackTrace();
                    TouchscreenOptionDialog.showMessageDialog(exception.getMessage());
                }
            }

            @Override
            public void onCancel(CancelEvent e) {
                dialog.dispose();
            }
        });
        UtilitiesSwing.safeSetSize(dialog, 270, 150);
        UtilitiesSwing.centerOnScreen(dialog);
        // The dialog was created modal, so this call blocks until commit or cancel disposes it.
        dialog.setVisible(true);
    }

    /**
     * Creates a new processor for each card. The total comes from the price container and the bill
     * and payment record from the payment container, and the PIN is asked through Swing. finish
     * runs the checks, which throw UserException on failure.
     */
    private PayCard doPaycard(String cardNumber) {
        PayCardNaplataProcessor processor = createPayCardNaplataProcessor();

        processor.setCardNumber(cardNumber);
        processor.setKasa(kasa);
        processor.setTotal(cijenaContainer.getCijena());
        processor.setPinProvider(new SwingPinProvider());
        processor.setNaplataRacuna(naplataRacunaContainer.getNaplataRacuna());
        processor.setRacun(naplataRacunaContainer.getRacun());
        processor.finish();

        return processor.getPayCard();

    }

    /**
     * Order matters: the card is checked first, the service is then picked by its prepaid flag,
     * the tip message is shown, and listeners are fired only after doNaplata returns.
     */
    private void doActionPerform(String cardNumber) throws UserException {
        PayCard payCard = doPaycard(cardNumber);

        paycardPluginService = getPaycardPluginService(payCard);

        showMessagePrepaidNapojnicaIfNeeded();

        paycardPluginService.doNaplata(payCard, racuniController, naplataRacunaContainer.getRacun(), naplataRacunaContainer.getNaplataRacuna(), "FUNKCIJA");

        fireActionPerformed();
    }

    /**
     * Shows the bundle's tip message whenever a tip was entered, for prepaid and postpaid cards
     * alike.
     */
    private void showMessagePrepaidNapojnicaIfNeeded() {
        if (naplataRacunaContainer.isUnesenaNapojnica()) {
            TouchscreenOptionDialog.showMessageDialog(UtilitiesText.getResourceBundleForNameBase(BUNDLE, "message.napojnica.potrebnoNapojnicuDodatiNaknadno"));
        }
    }

    private PaycardPluginService getPaycardPluginService(PayCard payCard) {
        if (payCard.isPrepaid())
            return prepaidPluginService;

        return postpaidPluginService;
    }

    /**
     * Called once per card read; subclasses decide which processor implementation is used.
     */
    protected abstract PayCardNaplataProcessor createPayCardNaplataProcessor();

    @Override
    public VrstaNaplate getVrstaNaplate() {
        if (paycardPluginService == null)
            return null;

        return paycardPluginService.getVrstaNaplate(kasaController);
    }

    public void setOrdermanCardReader(OrdermanCardReader ordermanCardReader) {
        this.ordermanCardReader = ordermanCardReader;
    }

    public void setNfcReader(NfcReader nfcReader) {
        this.nfcReader = nfcReader;
    }

    public void setPostpaidPluginService(PostpaidPluginService postpaidPluginService) {
        this.postpaidPluginService = postpaidPluginService;
    }

    public void setPrepaidPluginService(PrepaidPluginService prepaidPluginService) {
        this.prepaidPluginService = prepaidPluginService;
    }

    public void setApplication(KagApplication application) {
        this.application = application;
    }

    /**
     * The button is enabled only while the application reports a Mish connection.
     */
    @Override
    public boolean isEnabled() {
        return application.hasMishConnection();
    }

    public void setParserProvider(ParserProvider parserProvider) {
        this.parserProvider = parserProvider;
    }
}
