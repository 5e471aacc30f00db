// Stand-in for the POS host: one payment of a bill, with its named details.
package hr.taltalix.pos.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class NaplataRacuna {
    private Long racunId;
    private Integer redniBroj;
    private BigDecimal total = BigDecimal.ZERO;
    private BigDecimal stopaPopust = BigDecimal.ZERO;
    private BigDecimal iznosPopust;
    private PopustTip popustTip;
    private Integer brojGostiju;
    private Long cjenikVrstaNaplateId;
    private String sredstvoPlacanjaNaziv;
    private String sredstvoPlacanjaSifra;
    private boolean iznosUkljucenUTotal = true;
    private boolean poslanoVanjskiSustav;
    private boolean fromVanjskiSustav;
    private Object vanjskiSustavDataObj;
    private String sifraCjenikaZapromjenu;
    private List<DetaljNaplate> detalji = new ArrayList<>();

    public Long getRacunId() {
        return racunId;
    }

    public void setRacunId(Long racunId) {
        this.racunId = racunId;
    }

    public void setRedniBroj(Integer redniBroj) {
        this.redniBroj = redniBroj;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public BigDecimal getStopaPopust() {
        return stopaPopust;
    }

    public void setStopaPopust(BigDecimal stopaPopust) {
        this.stopaPopust = stopaPopust;
    }

    public BigDecimal getIznosPopust() {
        return iznosPopust;
    }

    public void setIznosPopust(BigDecimal iznosPopust) {
        this.iznosPopust = iznosPopust;
    }

    public PopustTip getPopustTip() {
        return popustTip;
    }

    public void setPopustTip(PopustTip popustTip) {
        this.popustTip = popustTip;
    }

    public Integer getBrojGostiju() {
        return brojGostiju;
    }

    public void setBrojGostiju(Integer brojGostiju) {
        this.brojGostiju = brojGostiju;
    }

    public Long getCjenikVrstaNaplateId() {
        return cjenikVrstaNaplateId;
    }

    public void setCjenikVrstaNaplateId(Long cjenikVrstaNaplateId) {
        this.cjenikVrstaNaplateId = cjenikVrstaNaplateId;
    }

    public String getSredstvoPlacanjaNaziv() {
        return sredstvoPlacanjaNaziv;
    }

    public void setSredstvoPlacanjaNaziv(String sredstvoPlacanjaNaziv) {
        this.sredstvoPlacanjaNaziv = sredstvoPlacanjaNaziv;
    }

    public void setSredstvoPlacanjaSifra(String sredstvoPlacanjaSifra) {
        this.sredstvoPlacanjaSifra = sredstvoPlacanjaSifra;
    }

    public boolean isIznosUkljucenUTotal() {
        return iznosUkljucenUTotal;
    }

    public void setIznosUkljucenUTotal(boolean iznosUkljucenUTotal) {
        this.iznosUkljucenUTotal = iznosUkljucenUTotal;
    }

    public boolean isPoslanoVanjskiSustav() {
        return poslanoVanjskiSustav;
    }

    public void setPoslanoVanjskiSustav(boolean poslanoVanjskiSustav) {
        this.poslanoVanjskiSustav = poslanoVanjskiSustav;
    }

    public boolean isFromVanjskiSustav() {
        return fromVanjskiSustav;
    }

    public void setFromVanjskiSustav(boolean fromVanjskiSustav) {
        this.fromVanjskiSustav = fromVanjskiSustav;
    }

    public Object getVanjskiSustavDataObj() {
        return vanjskiSustavDataObj;
    }

    public String getSifraCjenikaZapromjenu() {
        return sifraCjenikaZapromjenu;
    }

    public List<DetaljNaplate> getDetalji() {
        return detalji;
    }

    public NaplataRacuna() {
    }

    public NaplataRacuna(Racun racun) {
        racunId = racun.getId();
        total = racun.getTotal();
        stopaPopust = racun.getStopaPopust();
        iznosPopust = racun.getIznosPopust();
        popustTip = racun.getPopustTip();
        brojGostiju = racun.getBrojGostiju();
    }

    /**
     * Marks the payment as charged to an outside system's guest, with the price list that guest
     * asks for.
     */
    public void setVanjskiSustavDataObj(Object vanjskiSustavDataObj, String sifraCjenikaZapromjenu) {
        this.vanjskiSustavDataObj = vanjskiSustavDataObj;
        this.sifraCjenikaZapromjenu = sifraCjenikaZapromjenu;
        this.fromVanjskiSustav = true;
    }

    public DetaljNaplate getDetaljById(String naziv) {
        return detalji.stream().filter(d -> d.getNaziv().equals(naziv)).findFirst().orElse(null);
    }

    public void addDetalj(DetaljNaplate detalj) {
        detalji.add(detalj);
    }

    public void removeDetalj(String naziv) {
        detalji.removeIf(d -> d.getNaziv().equals(naziv));
    }

    /**
     * Takes over the other payment's values and details.
     */
    public void syncronizeNaplata(NaplataRacuna naplata) {
        racunId = naplata.racunId;
        redniBroj = naplata.redniBroj;
        total = naplata.total;
        stopaPopust = naplata.stopaPopust;
        iznosPopust = naplata.iznosPopust;
        popustTip = naplata.popustTip;
        brojGostiju = naplata.brojGostiju;
        cjenikVrstaNaplateId = naplata.cjenikVrstaNaplateId;
        sredstvoPlacanjaNaziv = naplata.sredstvoPlacanjaNaziv;
        sredstvoPlacanjaSifra = naplata.sredstvoPlacanjaSifra;
        iznosUkljucenUTotal = naplata.iznosUkljucenUTotal;
        poslanoVanjskiSustav = naplata.poslanoVanjskiSustav;
        fromVanjskiSustav = naplata.fromVanjskiSustav;
        vanjskiSustavDataObj = naplata.vanjskiSustavDataObj;
        sifraCjenikaZapromjenu = naplata.sifraCjenikaZapromjenu;
        detalji = new ArrayList<>(naplata.detalji);
    }
}
