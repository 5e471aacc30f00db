// Stand-in for the POS host: the NOVI_RACUN function, opens a new bill; a waiter needs the right to make bills.
package hr.taltalix.pos.model;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.BasicStolBuilder;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.functionarguments.builders.impl.NaplataFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.NaplataFunkcijaArguments;

public class NoviRacunFunkcija extends Funkcija<NaplataFunkcijaArguments, NaplataFunkcijaArgumentsBuilder> {
    private KagApplication application;

    public NoviRacunFunkcija(String naziv) {
        super(naziv);
    }

    @Override
    public boolean isEnabled(RacuniController controller) {
        return null != controller && controller.findCanDo("IZRADA_RACUNA");
    }

    @Override
    public void execute(RacuniController controller) throws UserException {
        AddRacunProcessor addRacunProcessor = (AddRacunProcessor) application.getBean("addRacunProcessor");
        addRacunProcessor.setKasa(controller.getKasa());
        addRacunProcessor.setKonobar(controller.getKonobar());
        addRacunProcessor.setBasicStol(BasicStolBuilder.getInstance().withBroj(1).createBasicStol());
        addRacunProcessor.setBrojGostiju(1);
        addRacunProcessor.setCjenik(controller.getDefaultCjenik());
        addRacunProcessor.finish();
        controller.setRacun(addRacunProcessor.getRacun(), true);
    }

    @Override
    protected NaplataFunkcijaArgumentsBuilder createBuilderInstance() {
        return NaplataFunkcijaArgumentsBuilder.getInstance();
    }

    public void setApplication(KagApplication application) {
        this.application = application;
    }
}
