// Stand-in for the POS host: the bills of the session, kept in memory.
package hr.taltalix.pos.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RacunService {
    private final Map<Long, Racun> racuni = new LinkedHashMap<>();
    private final Map<Long, Racun> spremljeni = new LinkedHashMap<>();
    private long zadnjiId;
    private int zadnjiRedniBroj;

    /**
     * Gives a new bill its id and number, and keeps it.
     */
    public synchronized void save(Racun racun) {
        if (null == racun.getId()) {
            racun.setId(++zadnjiId);
            racun.setRedniBrojRacuna(++zadnjiRedniBroj);
        }
        racuni.put(racun.getId(), racun);
        spremljeni.put(racun.getId(), racun.copy());
    }

    public Racun find(Racun racun) {
        return findById(racun.getId());
    }

    public synchronized Racun findById(Long id) {
        return racuni.get(id);
    }

    public synchronized List<Racun> findAll() {
        return new ArrayList<>(racuni.values());
    }

    public RacunSNaplatom findZatvoreniSNaplatomByRacunId(Long id) {
        Racun racun = findById(id);
        return null == racun || racun.isNarudzba() ? null : new RacunSNaplatom(racun);
    }

    /**
     * Gives the bill back the lines and amounts it had when it was last saved.
     */
    public synchronized void refresh(Racun racun) {
        Racun spremljen = spremljeni.get(racun.getId());
        racun.setStavke(spremljen.copy().getStavke());
        racun.setTotal(spremljen.getTotal());
        racun.setIznosPopust(spremljen.getIznosPopust());
        racun.setStopaPopust(spremljen.getStopaPopust());
        racun.setPopustTip(spremljen.getPopustTip());
        racun.setCjenikId(spremljen.getCjenikId());
    }
}
