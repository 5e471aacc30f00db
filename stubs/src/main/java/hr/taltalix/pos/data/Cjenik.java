// Stand-in for the POS host: a price list.
package hr.taltalix.pos.data;

public class Cjenik {
    private Long id;
    private Long gasId;
    private String sifra;
    private String naziv;
    private boolean napojnicaZabranjena;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGasId() {
        return gasId;
    }

    public void setGasId(Long gasId) {
        this.gasId = gasId;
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

    public boolean isNapojnicaZabranjena() {
        return napojnicaZabranjena;
    }

    public void setNapojnicaZabranjena(boolean napojnicaZabranjena) {
        this.napojnicaZabranjena = napojnicaZabranjena;
    }
}
