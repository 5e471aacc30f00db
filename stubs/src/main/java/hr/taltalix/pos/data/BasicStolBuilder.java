// Stand-in for the POS host: builds a BasicStol.
package hr.taltalix.pos.data;

public class BasicStolBuilder {
    private Integer broj;
    private Integer stolica;

    public static BasicStolBuilder getInstance() {
        return new BasicStolBuilder();
    }

    public BasicStolBuilder withBroj(Integer broj) {
        this.broj = broj;
        return this;
    }

    public BasicStolBuilder withStolica(Integer stolica) {
        this.stolica = stolica;
        return this;
    }

    public BasicStol createBasicStol() {
        return new BasicStol(broj, stolica);
    }
}
