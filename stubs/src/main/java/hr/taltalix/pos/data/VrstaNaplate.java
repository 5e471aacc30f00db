// Stand-in for the POS host: a payment type.
package hr.taltalix.pos.data;

import java.math.BigDecimal;

public class VrstaNaplate {
    private Long id;
    private Long kasaId;
    private int pluginTip;
    private Integer verzija;
    private BigDecimal maksimalniIznos;
    private String naziv;
    private String sifra;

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

    public int getPluginTip() {
        return pluginTip;
    }

    public void setPluginTip(int pluginTip) {
        this.pluginTip = pluginTip;
    }

    public void setVerzija(Integer verzija) {
        this.verzija = verzija;
    }

    public BigDecimal getMaksimalniIznos() {
        return maksimalniIznos;
    }

    public void setMaksimalniIznos(BigDecimal maksimalniIznos) {
        this.maksimalniIznos = maksimalniIznos;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }
}
