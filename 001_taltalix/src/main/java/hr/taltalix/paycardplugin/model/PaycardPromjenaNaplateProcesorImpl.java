/*
 * Replaces a paid bill with a copy that is paid again from a new list of payments, then cancels
 * the original under the PAYCARD storno type. doProcessorStuff runs three sub-processors in order
 * (copy, payment, removal), each built by an abstract factory method that a subclass supplies.
 * Afterwards getRacun returns the new bill and getStorno the cancellation bill. Callers set the
 * konobar, the payment list and both permission actions before running, since the permission check
 * and the payment step read them.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.persistence.AkcijaKonobaraService;
import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.BasicStolBuilder;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.StornoTip;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.CopyRacunProcessor;
import hr.taltalix.pos.model.NaplataRacunaProcessor;
import hr.taltalix.pos.model.PrintRacunProcessor;
import hr.taltalix.pos.model.PrintanjeRacunaProcessor;
import hr.taltalix.pos.model.RemoveRacuniProcessor;
import hr.taltalix.pos.model.impl.AbstractRacunProcessor;
import hr.taltalix.pos.print.RacunPrinter;

import java.util.List;
import java.util.ResourceBundle;

public abstract class PaycardPromjenaNaplateProcesorImpl extends AbstractRacunProcessor implements PaycardPromjenaNaplateProcesor {
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Paycard");
    private CjenikService cjenikService;
    private RacunService racunService;
    private AkcijaKonobaraService akcijaKonobaraService;
    private RacunPrinter racunPrinter;
    private NaplataRacuna naplataRacuna;
    private VrstaNaplate vrstaNaplate;
    private List<NaplataDataHolder> naplataDataHolderList;
    /**
     * Either this action or the one below is enough to allow the change; see checkEnabled.
     */
    private AkcijaKase stornoRacunaAkcija;

    private AkcijaKase stornoPaycardAkcija;
    private Racun storno;

    /**
     * @param racunPrinter the racunPrinter to set
     */
    @Override
    public void setRacunPrinter(final RacunPrinter racunPrinter) {
        checkProcessorState();
        this.racunPrinter = racunPrinter;
    }

    /**
     * @param naplataRacuna the naplataRacuna to set
     */
    @Override
    public void setNaplataRacuna(final NaplataRacuna naplataRacuna) {
        checkProcessorState();
        this.naplataRacuna = naplataRacuna;
    }

    /**
     * @param vrstaNaplate the vrstaNaplate to set
     */
    @Override
    public void setVrstaNaplate(final VrstaNaplate vrstaNaplate) {
        checkProcessorState();
        this.vrstaNaplate = vrstaNaplate;
    }

    /**
     * Checks if akcija storno <BR>
     * is available <BR>
     * for current konobar.
     */
    private void checkEnabled() {
        // Passes if the konobar may do either action, and throws only when both lookups deny.
        if (!(akcijaKonobaraService.findCanDo(konobar, stornoRacunaAkcija) || akcijaKonobaraService.findCanDo(konobar, stornoPaycardAkcija))) {
            throw new ProcessorException(BUNDLE, "error.stornoDozvola");
        }
    }

    protected void doProcessorStuff() throws ProcessorException {
        // Runs before the try block, so a missing permission reaches the caller as this
        // bundle-based ProcessorException rather than a wrapped one.
        checkEnabled();
        try {
            CopyRacunProcessor copyRacunProcessor = createCopyRacunProcessor();
            copyRacunProcessor.setKasa(kasa);
            copyRacunProcessor.setKonobar(konobar);
            copyRacunProcessor.setRacun(racun);
            copyRacunProcessor.setBasicStol(BasicStolBuilder.getInstance().withBroj(racun.getStol()).withStolica(racun.getStolica()).createBasicStol());
            copyRacunProcessor.setIgnoreNarudzbe(true);
            copyRacunProcessor.setNapomena(racun.getNapomena());
            // The copy is told to keep the source bill's prices, so the payments in the list apply
            // to a bill priced as the original.
            copyRacunProcessor.keepPrices(true);
            copyRacunProcessor.finish();
            Racun noviRacun = copyRacunProcessor.getRacun();
            // The paycard link moves to the copy and is cleared on the original before the
            // original is cancelled, so the cancelled bill no longer carries it.
            noviRacun.setPaycardId(racun.getPaycardId());
            racun.setPaycardId(null);
            NaplataRacunaProcessor naplataRacunaProcessor = createNaplataRacunaProcessor();
            naplataRacunaProcessor.setKasa(kasa);
            naplataRacunaProcessor.setKonobar(konobar);
            naplataRacunaProcessor.setRacun(noviRacun);
            // The pricelist comes from the original bill's cjenik id; racun still refers to the
            // source bill at this point, because the field is swapped only at the end.
            naplataRacunaProcessor.setCjenik(cjenikService.findById(racun.getCjenikId()));
            // The payments come from setNaplataRacunaList; if that was never called, null is
            // passed through.
            naplataRacunaProcessor.setNaplateRacuna(naplataDataHolderList);
            naplataRacunaProcessor.finish();
            RemoveRacuniProcessor removeRacuniProcessor = createRemoveRacuniProcessor();
            removeRacuniProcessor.setIgnoreNarudzbe(true);
            removeRacuniProcessor.setKasa(kasa);
            removeRacuniProcessor.setKonobar(konobar);
            removeRacuniProcessor.setRacun(racun);
            removeRacuniProcessor.setStornoTip(StornoTip.PAYCARD);
            // The storno note joins the PAYCARD type, a bundle label and the new bill's sequence
            // number, so the cancellation names its replacement.
            removeRacuniProcessor.setStornoNapomena(StornoTip.PAYCARD + " " + BUNDLE.getString("title.noviRBR") + " " + noviRacun.getRedniBrojRacuna());
            removeRacuniProcessor.finish();
            storno = removeRacuniProcessor.getStornoRacun();
            // From here the racun field, and so getRacun, holds the replacement bill instead of
            // the cancelled one.
            racun = noviRacun;
        } catch (Exception e) {
            // Any failure in the three steps is wrapped here, and steps already finished before
            // the failure are not undone in this method.
            throw new ProcessorException(e);
        }
    }

    /* (non-Javadoc)
     * @see hr.taltalix.pos.model.RacunProcessor#getRacun()
     */
    @Override
    public Racun getRacun() {
        return racun;
    }

    @Override
    public Racun getStorno() {
        // Null until doProcessorStuff has finished the removal step.
        return storno;
    }

    /**
     * Subclasses choose the processor implementation that runs each step through these factory
     * methods.
     */
    protected abstract CopyRacunProcessor createCopyRacunProcessor();

    protected abstract NaplataRacunaProcessor createNaplataRacunaProcessor();

    protected abstract RemoveRacuniProcessor createRemoveRacuniProcessor();

    protected abstract PrintanjeRacunaProcessor createPrintanjeRacunaProcessor();

    protected abstract PrintRacunProcessor createPrintStornoRacunaProcessor();

    /**
     * @param cjenikService the cjenikService to set
     */
    public void setCjenikService(CjenikService cjenikService) {
        this.cjenikService = cjenikService;
    }

    /**
     * @param racunService the racunService to set
     */
    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
    }

    /**
     * @param akcijaKonobaraService the akcijaKonobaraService to set
     */
    public void setAkcijaKonobaraService(AkcijaKonobaraService akcijaKonobaraService) {
        this.akcijaKonobaraService = akcijaKonobaraService;
    }

    /* (non-Javadoc)
     * @see hr.taltalix.paycardplugin.model.PaycardPromjenaNaplateProcesor#setNaplataRacunaList(java.util.List)
     */
    @Override
    public void setNaplataRacunaList(List<NaplataDataHolder> naplataRacunaList) {
        naplataDataHolderList = naplataRacunaList;
    }

    /**
     * @param stornoRacunaAkcija the stornoRacunaAkcija to set
     */
    public void setStornoRacunaAkcija(AkcijaKase stornoRacunaAkcija) {
        this.stornoRacunaAkcija = stornoRacunaAkcija;
    }

    /**
     * @param stornoPaycardAkcija the stornoPaycardAkcija to set
     */
    public void setStornoPaycardAkcija(AkcijaKase stornoPaycardAkcija) {
        this.stornoPaycardAkcija = stornoPaycardAkcija;
    }

}
