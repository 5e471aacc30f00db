// Stand-in for the POS host: opens a copy of a bill at the given table, with the same lines and prices.
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.model.impl.AbstractRacunProcessor;

public class CopyRacunProcessor extends AbstractRacunProcessor {
    private RacunService racunService;
    private BasicStol basicStol;
    private boolean ignoreNarudzbe;
    private String napomena;
    private boolean keepPrices;
    private Racun kopija;

    /**
     * The copy keeps the lines' prices; the stand-in has no other way of copying.
     */
    @Override
    protected void doProcessorStuff() throws ProcessorException {
        kopija = racun.copy();
        kopija.setKonobarId(konobar.getId());
        kopija.setStol(basicStol.getBroj());
        kopija.setStolica(basicStol.getStolica());
        kopija.setNapomena(napomena);
        racunService.save(kopija);
    }

    public Racun getRacun() {
        return kopija;
    }

    public void setBasicStol(BasicStol basicStol) {
        this.basicStol = basicStol;
    }

    public void setIgnoreNarudzbe(boolean ignoreNarudzbe) {
        this.ignoreNarudzbe = ignoreNarudzbe;
    }

    public void setNapomena(String napomena) {
        this.napomena = napomena;
    }

    public void keepPrices(boolean keepPrices) {
        this.keepPrices = keepPrices;
    }

    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
    }
}
