// Stand-in for the POS host: moves a bill to another price list and re-prices its lines.
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.calc.RacunCalculator;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.impl.AbstractRacunProcessor;

public class ChangeCjenikRacunaProcessor extends AbstractRacunProcessor {
    private ArtikalCjenikaService artikalCjenikaService;
    private RacunCalculator racunCalculator;
    private Cjenik cjenik;

    @Override
    protected void doProcessorStuff() throws ProcessorException {
        racun.setCjenikId(cjenik.getId());
        for (Stavka stavka : racun.getStavke()) {
            ArtikalCjenika artikal = null == stavka.getArtikalCjenika() || stavka.isPrepaid() ? null
                    : artikalCjenikaService.findByCjenikSifra(cjenik.getId(), stavka.getArtikalCjenika().getSifra());
            if (null != artikal) {
                stavka.setArtikalCjenika(artikal);
                stavka.setCijena(artikal.getCijena());
                stavka.setIznos(artikal.getCijena().multiply(stavka.getKolicina()));
            }
        }
        racunCalculator.calculate(racun, null);
    }

    public void setCjenik(Cjenik cjenik) {
        this.cjenik = cjenik;
    }

    public void setArtikalCjenikaService(ArtikalCjenikaService artikalCjenikaService) {
        this.artikalCjenikaService = artikalCjenikaService;
    }

    public void setRacunCalculator(RacunCalculator racunCalculator) {
        this.racunCalculator = racunCalculator;
    }
}
