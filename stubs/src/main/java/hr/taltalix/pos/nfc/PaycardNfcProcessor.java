// Stand-in for the POS host: resolves a guest's NFC code to the pay card registered for it.
package hr.taltalix.pos.nfc;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;

import java.util.Map;

public class PaycardNfcProcessor extends AbstractProcessor {
    private Map<Integer, String> kartice;
    private Integer sifra;
    private String uuid;
    private String paycardNFCSifra;

    public void setSifra(Integer sifra) {
        checkProcessorState();
        this.sifra = sifra;
    }

    public void setUUID(String uuid) {
        checkProcessorState();
        this.uuid = uuid;
    }

    @Override
    protected void doProcessorStuff() throws ProcessorException {
        paycardNFCSifra = kartice.get(sifra);
        if (null == paycardNFCSifra) {
            throw new ProcessorException("NFC " + sifra + " / " + uuid);
        }
    }

    public String getPaycardNFCSifra() {
        return paycardNFCSifra;
    }

    public void setKartice(Map<Integer, String> kartice) {
        this.kartice = kartice;
    }
}
