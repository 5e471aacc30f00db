// Stand-in for the POS host: the organisational units.
package hr.taltalix.pos.data;

import java.util.List;
import java.util.Objects;

public class OrganizacijskaJedinicaDataService {
    private List<OrganizacijskaJedinica> jedinice;

    public void setJedinice(List<OrganizacijskaJedinica> jedinice) {
        this.jedinice = jedinice;
    }

    public OrganizacijskaJedinica findById(Long id) {
        return jedinice.stream().filter(o -> Objects.equals(o.getId(), id)).findFirst().orElse(null);
    }

    public OrganizacijskaJedinica findByCode(String sifra) {
        return jedinice.stream().filter(o -> Objects.equals(o.getSifra(), sifra)).findFirst().orElse(null);
    }
}
