// Stand-in for the POS host: a till.
package hr.taltalix.pos.data;

import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;

public class Kasa {
    private Long id;
    private String naziv;
    private boolean dozvoljenUnos;
    private boolean jedanCjenikPoRacunu;
    private String defaultOrganizacijskaJedinica;
    private String domacaValuta;
    private OznakaFiskalnogSustava fiskalniSustav;
    private String oibObveznika;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public boolean isDozvoljenUnos() {
        return dozvoljenUnos;
    }

    public void setDozvoljenUnos(boolean dozvoljenUnos) {
        this.dozvoljenUnos = dozvoljenUnos;
    }

    public boolean isJedanCjenikPoRacunu() {
        return jedanCjenikPoRacunu;
    }

    public void setJedanCjenikPoRacunu(boolean jedanCjenikPoRacunu) {
        this.jedanCjenikPoRacunu = jedanCjenikPoRacunu;
    }

    public String getDefaultOrganizacijskaJedinica() {
        return defaultOrganizacijskaJedinica;
    }

    public void setDefaultOrganizacijskaJedinica(String defaultOrganizacijskaJedinica) {
        this.defaultOrganizacijskaJedinica = defaultOrganizacijskaJedinica;
    }

    public String getDomacaValuta() {
        return domacaValuta;
    }

    public void setDomacaValuta(String domacaValuta) {
        this.domacaValuta = domacaValuta;
    }

    public OznakaFiskalnogSustava getFiskalniSustav() {
        return fiskalniSustav;
    }

    public void setFiskalniSustav(OznakaFiskalnogSustava fiskalniSustav) {
        this.fiskalniSustav = fiskalniSustav;
    }

    public String getOibObveznika() {
        return oibObveznika;
    }

    public void setOibObveznika(String oibObveznika) {
        this.oibObveznika = oibObveznika;
    }

    public String getOznakaFiskalnogSustava() {
        return fiskalniSustav.toString();
    }
}
