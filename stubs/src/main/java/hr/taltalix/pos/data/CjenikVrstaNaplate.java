// Stand-in for the POS host: a payment type allowed in a price list.
package hr.taltalix.pos.data;

public class CjenikVrstaNaplate {
    private Long id;
    private Cjenik cjenik;
    private VrstaNaplate vrstaNaplate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Cjenik getCjenik() {
        return cjenik;
    }

    public void setCjenik(Cjenik cjenik) {
        this.cjenik = cjenik;
    }

    public VrstaNaplate getVrstaNaplate() {
        return vrstaNaplate;
    }

    public void setVrstaNaplate(VrstaNaplate vrstaNaplate) {
        this.vrstaNaplate = vrstaNaplate;
    }
}
