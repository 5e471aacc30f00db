// Stand-in for the POS host: an address (company) payments can be charged to.
package hr.taltalix.pos.data;

public class NaplataAdresa {
    private Long id;
    private Long organizacijskaJedinicaId;
    private String rbr;
    private String naziv;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOrganizacijskaJedinicaId() {
        return organizacijskaJedinicaId;
    }

    public void setOrganizacijskaJedinicaId(Long organizacijskaJedinicaId) {
        this.organizacijskaJedinicaId = organizacijskaJedinicaId;
    }

    public String getRbr() {
        return rbr;
    }

    public void setRbr(String rbr) {
        this.rbr = rbr;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }
}
