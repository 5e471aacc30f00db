// Stand-in for the POS host: the payment types of the tills.
package hr.taltalix.pos.data;

import java.util.List;
import java.util.Objects;

public class VrstaNaplateService {
    private List<VrstaNaplate> vrsteNaplate;

    public void setVrsteNaplate(List<VrstaNaplate> vrsteNaplate) {
        this.vrsteNaplate = vrsteNaplate;
    }

    private CjenikVrstaNaplateService cjenikVrstaNaplateService;

    public void setCjenikVrstaNaplateService(CjenikVrstaNaplateService cjenikVrstaNaplateService) {
        this.cjenikVrstaNaplateService = cjenikVrstaNaplateService;
    }


    public VrstaNaplate findByKasaSifra(Long kasaId, String sifra) {
        return vrsteNaplate.stream().filter(v -> Objects.equals(v.getKasaId(), kasaId) && Objects.equals(v.getSifra(), sifra)).findFirst().orElse(null);
    }

    public CjenikVrstaNaplate findCjenikVrstaNaplate(Long cjenikId, VrstaNaplate vrstaNaplate) {
        return cjenikVrstaNaplateService.findByCjenikAndVrstaNaplate(cjenikId, vrstaNaplate);
    }
}
