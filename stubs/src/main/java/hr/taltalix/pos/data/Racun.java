// Stand-in for the POS host: a bill (an open order until it is paid).
package hr.taltalix.pos.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Racun {
    private Long id;
    private Long kasaId;
    private Integer redniBrojRacuna;
    private Long cjenikId;
    private Long konobarId;
    private Integer stol;
    private Integer stolica;
    private Integer brojGostiju = 1;
    private Date datum = new Date();
    private BigDecimal total = BigDecimal.ZERO;
    private BigDecimal stopaPopust = BigDecimal.ZERO;
    private BigDecimal iznosPopust = BigDecimal.ZERO;
    private PopustTip popustTip;
    private String napomena;
    private String paycardId;
    private String prepaidCard;
    private String nacinPotrosnjeCard;
    private Long napojnicaVeza;
    private String sifraMjestaPrihoda;
    private Integer brojIspisa;
    private boolean narudzba = true;
    private boolean storniran;
    private Long storniraniRacunId;
    private boolean prateciDokument;
    private boolean fiskaliziranaNapojnica;
    private boolean nefiskaliziranaNapojnica;
    private boolean operaLoyalty;
    private List<Stavka> stavke = new ArrayList<>();
    private List<NaplataDataHolder> naplate = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getKasaId() {
        return kasaId;
    }

    public void setKasaId(Long kasaId) {
        this.kasaId = kasaId;
    }

    public Integer getRedniBrojRacuna() {
        return redniBrojRacuna;
    }

    public void setRedniBrojRacuna(Integer redniBrojRacuna) {
        this.redniBrojRacuna = redniBrojRacuna;
    }

    public Long getCjenikId() {
        return cjenikId;
    }

    public void setCjenikId(Long cjenikId) {
        this.cjenikId = cjenikId;
    }

    public Long getKonobarId() {
        return konobarId;
    }

    public void setKonobarId(Long konobarId) {
        this.konobarId = konobarId;
    }

    public Integer getStol() {
        return stol;
    }

    public void setStol(Integer stol) {
        this.stol = stol;
    }

    public Integer getStolica() {
        return stolica;
    }

    public void setStolica(Integer stolica) {
        this.stolica = stolica;
    }

    public Integer getBrojGostiju() {
        return brojGostiju;
    }

    public void setBrojGostiju(Integer brojGostiju) {
        this.brojGostiju = brojGostiju;
    }

    public Date getDatum() {
        return datum;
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

    public String getNapomena() {
        return napomena;
    }

    public void setNapomena(String napomena) {
        this.napomena = napomena;
    }

    public String getPaycardId() {
        return paycardId;
    }

    public void setPaycardId(String paycardId) {
        this.paycardId = paycardId;
    }

    public String getPrepaidCard() {
        return prepaidCard;
    }

    public void setPrepaidCard(String prepaidCard) {
        this.prepaidCard = prepaidCard;
    }

    public String getNacinPotrosnjeCard() {
        return nacinPotrosnjeCard;
    }

    public void setNacinPotrosnjeCard(String nacinPotrosnjeCard) {
        this.nacinPotrosnjeCard = nacinPotrosnjeCard;
    }

    public Long getNapojnicaVeza() {
        return napojnicaVeza;
    }

    public void setNapojnicaVeza(Long napojnicaVeza) {
        this.napojnicaVeza = napojnicaVeza;
    }

    public String getSifraMjestaPrihoda() {
        return sifraMjestaPrihoda;
    }

    public void setSifraMjestaPrihoda(String sifraMjestaPrihoda) {
        this.sifraMjestaPrihoda = sifraMjestaPrihoda;
    }

    public Integer getBrojIspisa() {
        return brojIspisa;
    }

    public void setBrojIspisa(Integer brojIspisa) {
        this.brojIspisa = brojIspisa;
    }

    public boolean isNarudzba() {
        return narudzba;
    }

    public void setNarudzba(boolean narudzba) {
        this.narudzba = narudzba;
    }

    public boolean isStorniran() {
        return storniran;
    }

    public void setStorniran(boolean storniran) {
        this.storniran = storniran;
    }

    public Long getStorniraniRacunId() {
        return storniraniRacunId;
    }

    public void setStorniraniRacunId(Long storniraniRacunId) {
        this.storniraniRacunId = storniraniRacunId;
    }

    public boolean isPrateciDokument() {
        return prateciDokument;
    }

    public void setPrateciDokument(boolean prateciDokument) {
        this.prateciDokument = prateciDokument;
    }

    public boolean hasFiskaliziranaNapojnica() {
        return fiskaliziranaNapojnica;
    }

    public boolean hasNefiskaliziranaNapojnica() {
        return nefiskaliziranaNapojnica;
    }

    public void setNefiskaliziranaNapojnica(boolean nefiskaliziranaNapojnica) {
        this.nefiskaliziranaNapojnica = nefiskaliziranaNapojnica;
    }

    public boolean containsOperaLoyalty() {
        return operaLoyalty;
    }

    public void setOperaLoyalty(boolean operaLoyalty) {
        this.operaLoyalty = operaLoyalty;
    }

    public List<Stavka> getStavke() {
        return stavke;
    }

    public void setStavke(List<Stavka> stavke) {
        this.stavke = stavke;
    }

    public List<NaplataDataHolder> getNaplate() {
        return naplate;
    }

    public void setNaplate(List<NaplataDataHolder> naplate) {
        this.naplate = naplate;
    }
    public boolean isNacinPotrosnjeCardSet() {
        return null != nacinPotrosnjeCard && !nacinPotrosnjeCard.trim().isEmpty();
    }

    /**
     * A copy with its own lines and no id, payments or number.
     */
    public Racun copy() {
        Racun kopija = new Racun();
        kopija.kasaId = kasaId;
        kopija.cjenikId = cjenikId;
        kopija.konobarId = konobarId;
        kopija.stol = stol;
        kopija.stolica = stolica;
        kopija.brojGostiju = brojGostiju;
        kopija.stopaPopust = stopaPopust;
        kopija.popustTip = popustTip;
        kopija.napomena = napomena;
        kopija.total = total;
        kopija.iznosPopust = iznosPopust;
        for (Stavka stavka : stavke) {
            Stavka nova = new Stavka();
            nova.setArtikalCjenika(stavka.getArtikalCjenika());
            nova.setNaziv(stavka.getNaziv());
            nova.setKolicina(stavka.getKolicina());
            nova.setCijena(stavka.getCijena());
            nova.setIznos(stavka.getIznos());
            nova.setOznakaProizvoda(stavka.getOznakaProizvoda());
            kopija.stavke.add(nova);
        }
        return kopija;
    }

    @Override
    public String toString() {
        return "Racun " + redniBrojRacuna + " (id " + id + "), total " + total + (storniran ? ", storniran" : "") + (narudzba ? ", otvoren" : "");
    }
}
