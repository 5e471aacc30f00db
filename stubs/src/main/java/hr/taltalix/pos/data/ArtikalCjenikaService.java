// Stand-in for the POS host: the price-list articles of the sample till.
package hr.taltalix.pos.data;

import java.util.List;
import java.util.Objects;

public class ArtikalCjenikaService {
    private List<ArtikalCjenika> artikli;


    public void setArtikli(List<ArtikalCjenika> artikli) {
        this.artikli = artikli;
    }

    public ArtikalCjenika findFirstPrepaidInCjenikByTip(Long kasaId, Long cjenikId, int tip) {
        return artikli.stream().filter(a -> Objects.equals(a.getCjenikId(), cjenikId) && a.getTip() == tip).findFirst().orElse(null);
    }

    public ArtikalCjenika findByCjenikSifra(Long cjenikId, String sifra) {
        return artikli.stream().filter(a -> Objects.equals(a.getCjenikId(), cjenikId) && Objects.equals(a.getSifra(), sifra)).findFirst().orElse(null);
    }
}
