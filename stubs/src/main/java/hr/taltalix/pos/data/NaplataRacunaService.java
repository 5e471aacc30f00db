// Stand-in for the POS host: the payments of the bills.
package hr.taltalix.pos.data;

import java.util.ArrayList;
import java.util.List;

public class NaplataRacunaService {
    private RacunService racunService;

    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
    }

    public List<NaplataDataHolder> findNaplataDataHoldersByRacunId(Long racunId) {
        Racun racun = racunService.findById(racunId);
        return null == racun ? new ArrayList<>() : new ArrayList<>(racun.getNaplate());
    }
}
