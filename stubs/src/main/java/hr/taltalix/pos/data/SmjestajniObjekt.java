// Stand-in for the POS host: an accommodation object (hotel).
package hr.taltalix.pos.data;

public class SmjestajniObjekt {
    private Long id;
    private String sifra;
    private String naziv;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }
}
