// Stand-in for the POS host: the agencies.
package hr.taltalix.pos.data;

import java.util.List;
import java.util.Objects;

public class NaplataAgencijaDataService {
    private List<NaplataAgencija> agencije;

    public void setAgencije(List<NaplataAgencija> agencije) {
        this.agencije = agencije;
    }

    public NaplataAgencija findAgencijaById(Long id) {
        return agencije.stream().filter(a -> Objects.equals(a.getId(), id)).findFirst().orElse(null);
    }
}
