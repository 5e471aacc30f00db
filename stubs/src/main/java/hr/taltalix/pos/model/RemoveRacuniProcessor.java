// Stand-in for the POS host: stornos a paid bill. The storno bill has the lines and payments negated; each of its
// payments goes to the naplata listeners that take it before the storno is kept.
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StornoTip;
import hr.taltalix.pos.model.event.naplata.NaplataEventDispatcher;
import hr.taltalix.pos.model.impl.AbstractRacunProcessor;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class RemoveRacuniProcessor extends AbstractRacunProcessor implements ApplicationContextAware {
    private ApplicationContext applicationContext;
    private RacunService racunService;
    private boolean ignoreNarudzbe;
    private StornoTip stornoTip;
    private String stornoNapomena;
    private Racun stornoRacun;

    @Override
    protected void doProcessorStuff() throws ProcessorException {
        stornoRacun = racun.copy();
        stornoRacun.setNarudzba(false);
        stornoRacun.setStorniran(true);
        stornoRacun.setStorniraniRacunId(racun.getId());
        stornoRacun.setPaycardId(racun.getPaycardId());
        stornoRacun.setNapomena(stornoNapomena);
        for (Stavka stavka : stornoRacun.getStavke()) {
            stavka.setKolicina(stavka.getKolicina().negate());
            stavka.setIznos(stavka.getIznos().negate());
        }
        stornoRacun.setTotal(racun.getTotal().negate());
        stornoRacun.setIznosPopust(racun.getIznosPopust().negate());
        for (NaplataDataHolder holder : racun.getNaplate()) {
            NaplataRacuna naplata = new NaplataRacuna();
            naplata.syncronizeNaplata(holder.getNaplataRacuna());
            naplata.setTotal(naplata.getTotal().negate());
            NaplataDataHolder stornoHolder = NaplataDataHolder.create(naplata, holder.getVrstaNaplate());
            NaplataEventDispatcher.fireNaplata(applicationContext, kasa, stornoRacun, stornoHolder);
            stornoRacun.getNaplate().add(stornoHolder);
        }
        racunService.save(stornoRacun);
        stornoRacun.getNaplate().forEach(h -> h.getNaplataRacuna().setRacunId(stornoRacun.getId()));
        racun.setStorniran(true);
        racunService.save(racun);
    }

    public Racun getStornoRacun() {
        return stornoRacun;
    }


    public void setIgnoreNarudzbe(boolean ignoreNarudzbe) {
        this.ignoreNarudzbe = ignoreNarudzbe;
    }

    public void setStornoTip(StornoTip stornoTip) {
        this.stornoTip = stornoTip;
    }

    public void setStornoNapomena(String stornoNapomena) {
        this.stornoNapomena = stornoNapomena;
    }

    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }
}
