/*
 * Runs a payment-method change for a bill through a processor on the Swing event thread and copies
 * the processor's resulting bill and cancellation bill back into the event. isConsumable accepts
 * only bills that are not orders and that have a payment entry whose payment type has no code.
 * consumeEvent runs the work directly on the event thread; from any other thread it schedules the
 * work there, blocks until it ends and rethrows any failure wrapped. Subclasses supply the
 * processor, and printNarudzbaController must be set before an event is consumed.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.ExceptionUtils;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.PrintNarudzbaController;
import hr.taltalix.pos.model.event.naplata.PromjenaNaplateMethodReplacerListener;
import hr.taltalix.pos.model.event.naplata.PromjenaNaplateMethodReplacerPluginEvent;

import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class PaycardPromjenaNaplateMethodReplacerListener extends PromjenaNaplateMethodReplacerListener {

    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Paycard");

    private static final Log LOG = LogFactory.getLog(PaycardPromjenaNaplateMethodReplacerListener.class);

    private CjenikService cjenikService;
    protected PrintNarudzbaController printNarudzbaController;

    @Override
    protected boolean isConsumable(PromjenaNaplateMethodReplacerPluginEvent pluginEvent) {
        Racun racun = pluginEvent.getRacun();
        if (LOG.isDebugEnabled()) {
            LOG.debug("Checking permissions ...");
        }
        // A null bill or an order is rejected with an exception rather than false. For example,
        // with two entries where only the second has a null code, the loop returns true at the
        // second.
        if ((null != racun) && (!racun.isNarudzba())) {
            for (NaplataDataHolder naplataDataHolder : pluginEvent.getNaplataDataHolderList()) {
                if (null == naplataDataHolder.getVrstaNaplate().getSifra()) {
                    // can be consumed if a vrsta naplate has no sifra

                    return true;
                }
            }
            // if all vrste naplate have a sifra, false is returned
            return false;
        }
        throw new IllegalStateException(BUNDLE.getString("error.nedozvoljenoStanje"));
    }

    @Override
    public void consumeEvent(final PromjenaNaplateMethodReplacerPluginEvent pluginEvent) {
        if (isSwingThread()) {
            syncPromjena(pluginEvent);
        } else {
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            // The one-element array carries an exception out of the anonymous Runnable, since a
            // captured local cannot be reassigned.
            final Exception[] thrown = {null};
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    try {
                        syncPromjena(pluginEvent);
                    } catch (Exception e) {
                        thrown[0] = e;
                    }
                    // The count-down comes after the catch, so the waiting thread is released even
                    // when the change fails.
                    countDownLatch.countDown();
                }

            });
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                // If the wait is interrupted, the scheduled work is not cancelled and may still
                // run.
                throw ExceptionUtils.wrap(e);
            }
            if (null != thrown[0]) {
                throw ExceptionUtils.wrap(thrown[0]);
            }
        }
    }

    private void syncPromjena(PromjenaNaplateMethodReplacerPluginEvent pluginEvent) {
        // The till and waiter's current print mode is saved and forced to 1 for the processing.
        // The finally block restores it even if the processor throws.
        int printMode = printNarudzbaController.getPrintMode(pluginEvent.getKasa(), pluginEvent.getKonobar().getId());
        printNarudzbaController.setPrintMode(pluginEvent.getKasa(), pluginEvent.getKonobar().getId(), 1);
        try {
            PaycardPromjenaNaplateProcesor procesor = createPaycardPromjenaNaplateProcesor();
            procesor.setKasa(pluginEvent.getKasa());
            procesor.setKonobar(pluginEvent.getKonobar());

            procesor.setNaplataRacunaList(pluginEvent.getNaplataDataHolderList());
            procesor.setRacun(pluginEvent.getRacun());
            procesor.setRacunPrinter(pluginEvent.getRacunPrinter());
            // finish runs only after every input is set, and its results are read back into the
            // event below.
            procesor.finish();
            pluginEvent.setRacun(procesor.getRacun());
            pluginEvent.setStorno(procesor.getStorno());
        } finally {
            printNarudzbaController.setPrintMode(pluginEvent.getKasa(), pluginEvent.getKonobar().getId(), printMode);
        }
    }

    private boolean isSwingThread() {
        // The Swing event thread is detected only by its thread name containing "AWT-EventQueue".
        return Thread.currentThread().getName().contains("AWT-EventQueue");
    }

    /**
     * Called once per consumed event, so each change gets a fresh processor.
     */
    protected abstract PaycardPromjenaNaplateProcesor createPaycardPromjenaNaplateProcesor();

    public void setCjenikService(CjenikService cjenikService) {
        this.cjenikService = cjenikService;
    }

    public void setPrintNarudzbaController(PrintNarudzbaController printNarudzbaController) {
        this.printNarudzbaController = printNarudzbaController;
    }

}
