// Stand-in for the POS host: the till's master data.
package hr.taltalix.pos.data;

import java.util.List;

public class MaticniPodaciFinder {
    private List<String> naciniPotrosnjeZaPopustGosta;

    public void setNaciniPotrosnjeZaPopustGosta(List<String> naciniPotrosnjeZaPopustGosta) {
        this.naciniPotrosnjeZaPopustGosta = naciniPotrosnjeZaPopustGosta;
    }

    /**
     * The price-list codes in which a guest's second discount applies.
     */
    public List<String> findNacinePotrosnjeZaPopustGosta(Kasa kasa) {
        return naciniPotrosnjeZaPopustGosta;
    }
}
