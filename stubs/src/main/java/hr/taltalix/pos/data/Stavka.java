// Stand-in for the POS host: a line of a bill.
package hr.taltalix.pos.data;

import java.math.BigDecimal;

public class Stavka {
    private ArtikalCjenika artikalCjenika;
    private String naziv;
    private BigDecimal kolicina;
    private BigDecimal cijena;
    private BigDecimal iznos;
    private int oznakaProizvoda;
    private String brojKartice;

    public ArtikalCjenika getArtikalCjenika() {
        return artikalCjenika;
    }

    public void setArtikalCjenika(ArtikalCjenika artikalCjenika) {
        this.artikalCjenika = artikalCjenika;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public BigDecimal getKolicina() {
        return kolicina;
    }

    public void setKolicina(BigDecimal kolicina) {
        this.kolicina = kolicina;
    }

    public BigDecimal getCijena() {
        return cijena;
    }

    public void setCijena(BigDecimal cijena) {
        this.cijena = cijena;
    }

    public BigDecimal getIznos() {
        return iznos;
    }

    public void setIznos(BigDecimal iznos) {
        this.iznos = iznos;
    }

    public int getOznakaProizvoda() {
        return oznakaProizvoda;
    }

    public void setOznakaProizvoda(int oznakaProizvoda) {
        this.oznakaProizvoda = oznakaProizvoda;
    }
    /** Product mark of a prepaid line, negative, paid from a pay card. */
    public static final int PREPAID = 4;
    /** Product mark of a tip paid from a prepaid card. */
    public static final int PREPAID_NAPOJNICA = 5;

    public boolean isPrepaid() {
        return PREPAID == oznakaProizvoda || PREPAID_NAPOJNICA == oznakaProizvoda;
    }

    /**
     * The pay card a prepaid line is taken from; its amount is taken off the card when the bill is
     * paid.
     */
    public String getBrojKartice() {
        return brojKartice;
    }

    public void setBrojKartice(String brojKartice) {
        this.brojKartice = brojKartice;
    }
}
