// Stand-in for the POS host: a table and seat.
package hr.taltalix.pos.data;

public class BasicStol {
    private final Integer broj;
    private final Integer stolica;

    public BasicStol(Integer broj, Integer stolica) {
        this.broj = broj;
        this.stolica = stolica;
    }

    public Integer getBroj() {
        return broj;
    }

    public Integer getStolica() {
        return stolica;
    }
}
