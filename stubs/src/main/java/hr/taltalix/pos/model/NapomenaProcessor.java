// Stand-in for the POS host: sets a bill's note.
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.model.impl.AbstractRacunProcessor;

public class NapomenaProcessor extends AbstractRacunProcessor {
    private RacunService racunService;
    private String napomena;
    private boolean saveTodatabase = true;

    @Override
    protected void doProcessorStuff() throws ProcessorException {
        racun.setNapomena(napomena);
        if (saveTodatabase) {
            racunService.save(racun);
        }
    }

    public void setNapomena(String napomena) {
        this.napomena = napomena;
    }

    public void setSaveTodatabase(boolean saveTodatabase) {
        this.saveTodatabase = saveTodatabase;
    }

    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
    }
}
