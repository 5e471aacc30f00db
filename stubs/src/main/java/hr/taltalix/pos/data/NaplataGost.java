// Stand-in for the POS host: a hotel guest payments can be charged to.
package hr.taltalix.pos.data;

public class NaplataGost {
    private Long id;
    private Long smjestajniObjektId;
    private String naziv;
    private SmjestajnaJedinica gostSmjestajnaJedinica;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSmjestajniObjektId() {
        return smjestajniObjektId;
    }

    public void setSmjestajniObjektId(Long smjestajniObjektId) {
        this.smjestajniObjektId = smjestajniObjektId;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public SmjestajnaJedinica getGostSmjestajnaJedinica() {
        return gostSmjestajnaJedinica;
    }

    public void setGostSmjestajnaJedinica(SmjestajnaJedinica gostSmjestajnaJedinica) {
        this.gostSmjestajnaJedinica = gostSmjestajnaJedinica;
    }
}
