// Stand-in for the POS host: the NAPLATA function, pays a bill with the given payments and prints it.
package hr.taltalix.pos.model;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.functionarguments.builders.impl.NaplataFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.NaplataFunkcijaArguments;
import hr.taltalix.pos.print.RacunPrinter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NaplataFunkcija extends Funkcija<NaplataFunkcijaArguments, NaplataFunkcijaArgumentsBuilder> {
    protected KagApplication application;

    protected NaplataFunkcija(String naziv, ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    @Override
    public boolean isEnabled(RacuniController controller) {
        return null != controller && null != controller.getRacun();
    }

    @Override
    public void execute(RacuniController controller) throws UserException {
        NaplataFunkcijaArguments arguments = getFunctionArguments();
        doNaplata(arguments.getRacun(), arguments.getCjenik(), arguments.getNaplataDataHolderList(), arguments.getRacunPrinter(), controller,
                controller.getKonobar(), new HashMap<>(), controller.getKasa());
    }

    protected void doNaplata(Racun racun, Cjenik cjenik, List<NaplataDataHolder> naplate, RacunPrinter racunPrinter, RacuniController controller,
            Konobar konobar, Map<String, Object> parametri, Kasa kasa) {
        NaplataRacunaProcessor naplataRacunaProcessor = (NaplataRacunaProcessor) application.getBean("naplataRacunaProcessor");
        naplataRacunaProcessor.setKasa(kasa);
        naplataRacunaProcessor.setKonobar(konobar);
        naplataRacunaProcessor.setRacun(racun);
        naplataRacunaProcessor.setCjenik(cjenik);
        naplataRacunaProcessor.setNaplateRacuna(naplate);
        naplataRacunaProcessor.finish();
        PrintanjeRacunaProcessor printanjeRacunaProcessor = (PrintanjeRacunaProcessor) application.getBean("printanjeRacunaProcessor");
        printanjeRacunaProcessor.setKasa(kasa);
        printanjeRacunaProcessor.setKonobar(konobar);
        printanjeRacunaProcessor.setRacun(racun);
        printanjeRacunaProcessor.setRacunPrinter(racunPrinter);
        printanjeRacunaProcessor.setNaplateRacuna(naplate);
        printanjeRacunaProcessor.finish();
        controller.setRacun(racun, true);
    }

    protected RacunPrinter getPrinter() {
        return application.getKasaController().getDefaultRacunPrinter();
    }

    @Override
    protected NaplataFunkcijaArgumentsBuilder createBuilderInstance() {
        return NaplataFunkcijaArgumentsBuilder.getInstance();
    }

    public void setApplication(KagApplication application) {
        this.application = application;
    }
}
