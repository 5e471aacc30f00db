// Stand-in for the POS host: the price-list payment types of the sample till.
package hr.taltalix.pos.data;

import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class CjenikVrstaNaplateService {
    private List<CjenikVrstaNaplate> cjenikVrsteNaplate;

    public void setCjenikVrsteNaplate(List<CjenikVrstaNaplate> cjenikVrsteNaplate) {
        this.cjenikVrsteNaplate = cjenikVrsteNaplate;
    }

    private CjenikVrstaNaplate findFirst(Predicate<CjenikVrstaNaplate> uvjet) {
        return cjenikVrsteNaplate.stream().filter(uvjet).findFirst().orElse(null);
    }

    public CjenikVrstaNaplate findById(Long id) {
        return findFirst(c -> Objects.equals(c.getId(), id));
    }

    public CjenikVrstaNaplate findFirstCjenikVrstaNaplateByKasaAndPluginTip(Long cjenikId, Long kasaId, int pluginTip) {
        return findFirst(c -> Objects.equals(c.getCjenik().getId(), cjenikId) && Objects.equals(c.getVrstaNaplate().getKasaId(), kasaId)
                && c.getVrstaNaplate().getPluginTip() == pluginTip);
    }

    public CjenikVrstaNaplate findByKasaCjenikSifraAndVrstaNaplateSifra(Long kasaId, String cjenikSifra, String vrstaNaplateSifra) {
        return findFirst(c -> Objects.equals(c.getCjenik().getSifra(), cjenikSifra) && Objects.equals(c.getVrstaNaplate().getKasaId(), kasaId)
                && Objects.equals(c.getVrstaNaplate().getSifra(), vrstaNaplateSifra));
    }

    public CjenikVrstaNaplate findByCjenikAndVrstaNaplate(Long cjenikId, VrstaNaplate vrstaNaplate) {
        return findFirst(c -> Objects.equals(c.getCjenik().getId(), cjenikId) && c.getVrstaNaplate() == vrstaNaplate);
    }
}
