// Stand-in for the POS host: a waiter and the till actions he may do.
package hr.taltalix.pos.data;

import java.util.List;

public class Konobar {
    private Long id;
    private String sifra;
    private String ime;
    private String androidDevId;
    private List<String> akcije;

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

    public String getIme() {
        return ime;
    }

    public void setIme(String ime) {
        this.ime = ime;
    }

    public String getAndroidDevId() {
        return androidDevId;
    }

    public void setAndroidDevId(String androidDevId) {
        this.androidDevId = androidDevId;
    }

    public List<String> getAkcije() {
        return akcije;
    }

    public void setAkcije(List<String> akcije) {
        this.akcije = akcije;
    }

    public String getKonobarPodaci() {
        return sifra + " " + ime;
    }
}
