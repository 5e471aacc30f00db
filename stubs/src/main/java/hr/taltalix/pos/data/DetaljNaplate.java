// Stand-in for the POS host: one named value on a payment.
package hr.taltalix.pos.data;

public class DetaljNaplate {
    private final String naziv;
    private final String vrijednost;

    public DetaljNaplate(String naziv, String vrijednost) {
        this.naziv = naziv;
        this.vrijednost = vrijednost;
    }

    public String getNaziv() {
        return naziv;
    }

    public String getVrijednost() {
        return vrijednost;
    }

    @Override
    public String toString() {
        return naziv + "=" + vrijednost;
    }
}
