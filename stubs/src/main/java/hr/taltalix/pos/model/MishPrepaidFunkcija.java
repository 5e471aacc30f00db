// Stand-in for the POS host: the MISH_PREPAID function, takes the card's prepaid amount from MISH, at most the bill's
// total, onto the bill as a negative PREPAID line. MISH is charged when the bill is paid.
package hr.taltalix.pos.model;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.MishKarticaDao;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.model.functionarguments.builders.impl.PrepaidFunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PrepaidFunctionArguments;

import java.math.BigDecimal;

public class MishPrepaidFunkcija extends Funkcija<PrepaidFunctionArguments, PrepaidFunctionArgumentsBuilder> {
    private KagApplication application;
    private MishKarticaDao mishKarticaDao;
    private ArtikalCjenikaService artikalCjenikaService;

    public MishPrepaidFunkcija(String naziv) {
        super(naziv);
    }

    @Override
    public boolean isEnabled(RacuniController controller) {
        return null != controller && null != controller.getRacun();
    }

    @Override
    public void execute(RacuniController controller) throws UserException {
        PrepaidFunctionArguments arguments = getFunctionArguments();
        Racun racun = null != arguments.getRacun() ? arguments.getRacun() : controller.getRacun();
        BigDecimal iznos = mishKarticaDao.findPrepaidIznos(arguments.getCardNumber());
        ArtikalCjenika prepaid = artikalCjenikaService.findFirstPrepaidInCjenikByTip(racun.getKasaId(), racun.getCjenikId(), Stavka.PREPAID);
        if (null == iznos || null == prepaid) {
            throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
        }
        PayCard payCard = new PayCard();
        payCard.setBrojKartice(arguments.getCardNumber());
        payCard.setIznosNaKartici(iznos);
        AddStavkaProcessor addStavkaProcessor = (AddStavkaProcessor) application.getBean("addStavkaProcessor");
        addStavkaProcessor.setKasa(controller.getKasa());
        addStavkaProcessor.setKonobar(controller.getKonobar());
        addStavkaProcessor.setRacun(racun);
        addStavkaProcessor.setArtikalCjenika(prepaid);
        addStavkaProcessor.setKolicina(BigDecimal.ONE);
        addStavkaProcessor.setPaycard(payCard);
        addStavkaProcessor.finish();
    }

    @Override
    protected PrepaidFunctionArgumentsBuilder createBuilderInstance() {
        return PrepaidFunctionArgumentsBuilder.getInstance();
    }

    public void setApplication(KagApplication application) {
        this.application = application;
    }

    public void setMishKarticaDao(MishKarticaDao mishKarticaDao) {
        this.mishKarticaDao = mishKarticaDao;
    }

    public void setArtikalCjenikaService(ArtikalCjenikaService artikalCjenikaService) {
        this.artikalCjenikaService = artikalCjenikaService;
    }
}
