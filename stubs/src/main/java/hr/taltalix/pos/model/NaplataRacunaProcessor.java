// Stand-in for the POS host: pays a bill. Each new payment first goes to the pre-naplata listeners that take it, then
// the bill is closed with its payments, each new payment is handed to the naplata listeners that
// take it and is recorded under its payment type, and the prepaid lines are taken off their cards in MISH.
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.MishKarticaDao;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.event.naplata.NaplataEventDispatcher;
import hr.taltalix.pos.model.impl.AbstractRacunProcessor;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class NaplataRacunaProcessor extends AbstractRacunProcessor implements ApplicationContextAware {
    private ApplicationContext applicationContext;
    private RacunService racunService;
    private MishKarticaDao mishKarticaDao;
    private Cjenik cjenik;
    private List<NaplataDataHolder> naplateRacuna;

    @Override
    protected void doProcessorStuff() throws ProcessorException {
        if (null != cjenik) {
            racun.setCjenikId(cjenik.getId());
        }
        List<NaplataDataHolder> nove = new ArrayList<>();
        for (NaplataDataHolder holder : naplateRacuna) {
            if (!holder.isConsumed()) {
                holder.getNaplataRacuna().setRacunId(racun.getId());
                if (null == holder.getNaplataRacuna().getSredstvoPlacanjaNaziv()) {
                    holder.getNaplataRacuna().setSredstvoPlacanjaNaziv(holder.getVrstaNaplate().getNaziv());
                    holder.getNaplataRacuna().setSredstvoPlacanjaSifra(holder.getVrstaNaplate().getSifra());
                }
                NaplataEventDispatcher.firePreNaplata(applicationContext, kasa, racun, holder);
                nove.add(holder);
            }
        }
        for (NaplataDataHolder holder : nove) {
            NaplataEventDispatcher.fireNaplata(applicationContext, kasa, racun, holder);
        }
        if (racun.isNarudzba()) {
            for (Stavka stavka : racun.getStavke()) {
                if (stavka.isPrepaid() && null != stavka.getBrojKartice()) {
                    mishKarticaDao.umanjiIznos(stavka.getBrojKartice(), stavka.getIznos().negate());
                }
            }
        }
        racun.setNarudzba(false);
        racun.setNaplate(new ArrayList<>(naplateRacuna));
        racunService.save(racun);
    }

    /**
     * Nothing is kept before the listeners have taken every payment, so there is nothing to undo.
     */
    public void clearBeforeRollback() {
        naplateRacuna = new ArrayList<>();
    }

    public void setCjenik(Cjenik cjenik) {
        this.cjenik = cjenik;
    }

    public void setNaplateRacuna(List<NaplataDataHolder> naplateRacuna) {
        this.naplateRacuna = naplateRacuna;
    }

    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
    }

    public void setMishKarticaDao(MishKarticaDao mishKarticaDao) {
        this.mishKarticaDao = mishKarticaDao;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }
}
