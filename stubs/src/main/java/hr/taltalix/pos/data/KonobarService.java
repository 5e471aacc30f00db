// Stand-in for the POS host: the waiters.
package hr.taltalix.pos.data;

import java.util.List;
import java.util.Objects;

public class KonobarService {
    private List<Konobar> konobari;

    public void setKonobari(List<Konobar> konobari) {
        this.konobari = konobari;
    }

    public Konobar findById(Long id) {
        return konobari.stream().filter(k -> Objects.equals(k.getId(), id)).findFirst().orElse(null);
    }
}
