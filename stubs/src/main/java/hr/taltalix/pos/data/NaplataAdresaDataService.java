// Stand-in for the POS host: the addresses (companies) of each organisational unit.
package hr.taltalix.pos.data;

import java.util.List;
import java.util.Objects;

public class NaplataAdresaDataService {
    private List<NaplataAdresa> adrese;

    public void setAdrese(List<NaplataAdresa> adrese) {
        this.adrese = adrese;
    }

    public NaplataAdresa findNaplataAdresaById(Long organizacijskaJedinicaId, Long id) {
        return adrese.stream().filter(a -> Objects.equals(a.getId(), id) && Objects.equals(a.getOrganizacijskaJedinicaId(), organizacijskaJedinicaId))
                .findFirst().orElse(null);
    }
}
