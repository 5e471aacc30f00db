// Stand-in for the POS host: opens a new bill.
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.model.impl.AbstractKasaKonobarProcessor;

public class AddRacunProcessor extends AbstractKasaKonobarProcessor {
    private RacunService racunService;
    private BasicStol basicStol;
    private Integer brojGostiju;
    private Cjenik cjenik;
    private Racun racun;

    @Override
    protected void doProcessorStuff() throws ProcessorException {
        racun = new Racun();
        racun.setKasaId(kasa.getId());
        racun.setKonobarId(konobar.getId());
        racun.setStol(basicStol.getBroj());
        racun.setStolica(basicStol.getStolica());
        racun.setBrojGostiju(brojGostiju);
        racun.setCjenikId(cjenik.getId());
        racunService.save(racun);
    }

    public void setBasicStol(BasicStol basicStol) {
        this.basicStol = basicStol;
    }

    public void setBrojGostiju(Integer brojGostiju) {
        this.brojGostiju = brojGostiju;
    }

    public void setCjenik(Cjenik cjenik) {
        this.cjenik = cjenik;
    }

    public Racun getRacun() {
        return racun;
    }

    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
    }
}
