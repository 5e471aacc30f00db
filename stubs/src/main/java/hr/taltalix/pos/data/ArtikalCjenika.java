// Stand-in for the POS host: an article in a price list.
package hr.taltalix.pos.data;

import java.math.BigDecimal;

public class ArtikalCjenika {
    private Long id;
    private Long cjenikId;
    private String sifra;
    private String naziv;
    private BigDecimal cijena;
    private int tip;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCjenikId() {
        return cjenikId;
    }

    public void setCjenikId(Long cjenikId) {
        this.cjenikId = cjenikId;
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

    public BigDecimal getCijena() {
        return cijena;
    }

    public void setCijena(BigDecimal cijena) {
        this.cijena = cijena;
    }

    /**
     * The product mark, e.g. Stavka.PREPAID; 0 for an ordinary article.
     */
    public int getTip() {
        return tip;
    }

    public void setTip(int tip) {
        this.tip = tip;
    }
}
