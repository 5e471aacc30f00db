// Stand-in for the POS host: the tills.
package hr.taltalix.pos.data;

import java.util.List;
import java.util.Objects;

public class KasaService {
    private List<Kasa> kase;

    public void setKase(List<Kasa> kase) {
        this.kase = kase;
    }

    public Kasa findById(Long id) {
        return kase.stream().filter(k -> Objects.equals(k.getId(), id)).findFirst().orElse(null);
    }
}
