// Stand-in for the POS host: the hotel guests staying now.
package hr.taltalix.pos.data;

import java.util.Date;
import java.util.List;
import java.util.Objects;

public class NaplataGostDataService {
    private List<NaplataGost> gosti;

    public void setGosti(List<NaplataGost> gosti) {
        this.gosti = gosti;
    }

    /**
     * The guest of the accommodation object; a guest who has left is no longer in the list.
     */
    public NaplataGost findById(Kasa kasa, Long smjestajniObjektId, Long gostId, Date datum) {
        return gosti.stream().filter(g -> Objects.equals(g.getId(), gostId) && Objects.equals(g.getSmjestajniObjektId(), smjestajniObjektId))
                .findFirst().orElse(null);
    }
}
