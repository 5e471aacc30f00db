// Stand-in for the POS host: prints a paid bill on a printer.
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.model.impl.AbstractRacunProcessor;
import hr.taltalix.pos.print.RacunPrinter;

import java.util.List;

public class PrintanjeRacunaProcessor extends AbstractRacunProcessor {
    private RacunPrinter racunPrinter;
    private List<NaplataDataHolder> naplateRacuna;
    private boolean potpisRequired;
    private boolean sendToInvoicePreview;
    private boolean printWithoutSignature;

    @Override
    protected void doProcessorStuff() throws ProcessorException {
        racunPrinter.setPotpisRequired(potpisRequired && !printWithoutSignature);
        racunPrinter.print(racun, naplateRacuna, kasa);
        racun.setBrojIspisa(null == racun.getBrojIspisa() ? 1 : racun.getBrojIspisa() + 1);
    }

    public void setRacunPrinter(RacunPrinter racunPrinter) {
        this.racunPrinter = racunPrinter;
    }

    public void setNaplateRacuna(List<NaplataDataHolder> naplateRacuna) {
        this.naplateRacuna = naplateRacuna;
    }

    public void setPotpisRequired(boolean potpisRequired) {
        this.potpisRequired = potpisRequired;
    }

    public void hasToBeSendToInvoicePreview(boolean sendToInvoicePreview) {
        this.sendToInvoicePreview = sendToInvoicePreview;
    }

    public void forcePrintWithoutSignature(boolean printWithoutSignature) {
        this.printWithoutSignature = printWithoutSignature;
    }
}
