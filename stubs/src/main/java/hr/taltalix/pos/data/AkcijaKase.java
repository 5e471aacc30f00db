// Stand-in for the POS host: a till action a waiter may be allowed to do.
package hr.taltalix.pos.data;

public class AkcijaKase {
    private String sifra;

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }
}
