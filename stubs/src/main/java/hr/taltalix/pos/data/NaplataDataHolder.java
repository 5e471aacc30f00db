// Stand-in for the POS host: a payment with its payment type, as handed to the payment.
package hr.taltalix.pos.data;

import java.math.BigDecimal;

public class NaplataDataHolder {
    private NaplataRacuna naplataRacuna;
    private VrstaNaplate vrstaNaplate;
    private boolean consumed;

    public NaplataRacuna getNaplataRacuna() {
        return naplataRacuna;
    }

    public void setNaplataRacuna(NaplataRacuna naplataRacuna) {
        this.naplataRacuna = naplataRacuna;
    }

    public VrstaNaplate getVrstaNaplate() {
        return vrstaNaplate;
    }

    public void setVrstaNaplate(VrstaNaplate vrstaNaplate) {
        this.vrstaNaplate = vrstaNaplate;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }
    public NaplataDataHolder(NaplataRacuna naplataRacuna, VrstaNaplate vrstaNaplate) {
        this.naplataRacuna = naplataRacuna;
        this.vrstaNaplate = vrstaNaplate;
    }

    public static NaplataDataHolder create(NaplataRacuna naplataRacuna, VrstaNaplate vrstaNaplate) {
        return new NaplataDataHolder(naplataRacuna, vrstaNaplate);
    }

    /**
     * True when the payment type has a positive maximum and the payment is above it.
     */
    public boolean isPrekoracenMaxTotal() {
        BigDecimal max = null == vrstaNaplate ? null : vrstaNaplate.getMaksimalniIznos();
        return null != max && max.signum() > 0 && naplataRacuna.getTotal().compareTo(max) > 0;
    }

    @Override
    public String toString() {
        return (null == vrstaNaplate ? "?" : vrstaNaplate.getNaziv()) + " " + naplataRacuna.getTotal() + " " + naplataRacuna.getDetalji();
    }
}
