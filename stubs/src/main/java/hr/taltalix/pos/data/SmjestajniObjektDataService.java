// Stand-in for the POS host: the accommodation objects.
package hr.taltalix.pos.data;

import java.util.List;
import java.util.Objects;

public class SmjestajniObjektDataService {
    private List<SmjestajniObjekt> objekti;

    public void setObjekti(List<SmjestajniObjekt> objekti) {
        this.objekti = objekti;
    }

    public SmjestajniObjekt findSOById(Long id) {
        return objekti.stream().filter(o -> Objects.equals(o.getId(), id)).findFirst().orElse(null);
    }
}
