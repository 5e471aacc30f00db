// Stand-in for the POS host: the price lists of the sample till.
package hr.taltalix.pos.data;

import java.util.List;
import java.util.Objects;

public class CjenikService {
    private List<Cjenik> cjenici;

    public void setCjenici(List<Cjenik> cjenici) {
        this.cjenici = cjenici;
    }

    public Cjenik findById(Long id) {
        return cjenici.stream().filter(c -> Objects.equals(c.getId(), id)).findFirst().orElse(null);
    }

    public Cjenik findByGasId(Kasa kasa, Long gasId) {
        return cjenici.stream().filter(c -> Objects.equals(c.getGasId(), gasId)).findFirst().orElse(null);
    }

    public Cjenik findByKasaSifra(Kasa kasa, String sifra) {
        return cjenici.stream().filter(c -> Objects.equals(c.getSifra(), sifra)).findFirst().orElse(null);
    }

    public Long findGasId(Long cjenikId) {
        Cjenik cjenik = findById(cjenikId);
        return null == cjenik ? null : cjenik.getGasId();
    }
}
