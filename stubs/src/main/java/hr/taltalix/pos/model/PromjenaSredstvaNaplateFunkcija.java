// Stand-in for the POS host: the PROMJENA_SREDSTVA_NAPLATE function, hands a change of a paid bill's payment to the
// replacer listener that takes it and prints the new bill.
package hr.taltalix.pos.model;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.event.naplata.NaplataEventDispatcher;
import hr.taltalix.pos.model.event.naplata.PromjenaNaplateMethodReplacerPluginEvent;
import hr.taltalix.pos.model.functionarguments.builders.impl.PromjenaSredstvaNaplateFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PromjenaSredstvaNaplateFunkcijaArguments;

public class PromjenaSredstvaNaplateFunkcija
        extends Funkcija<PromjenaSredstvaNaplateFunkcijaArguments, PromjenaSredstvaNaplateFunkcijaArgumentsBuilder> {
    private KagApplication application;

    public PromjenaSredstvaNaplateFunkcija(String naziv) {
        super(naziv);
    }

    @Override
    public boolean isEnabled(RacuniController controller) {
        return null != controller;
    }

    @Override
    public void execute(RacuniController controller) throws UserException {
        PromjenaSredstvaNaplateFunkcijaArguments arguments = getFunctionArguments();
        PromjenaNaplateMethodReplacerPluginEvent event = new PromjenaNaplateMethodReplacerPluginEvent(controller.getKasa(), controller.getKonobar(),
                arguments.getNarudzba(), arguments.getNaplataDataHolderList(), arguments.getRacunPrinter());
        if (!NaplataEventDispatcher.firePromjenaNaplate(application.getApplicationContext(), event)) {
            throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
        }
        PrintanjeRacunaProcessor printanjeRacunaProcessor = (PrintanjeRacunaProcessor) application.getBean("printanjeRacunaProcessor");
        printanjeRacunaProcessor.setKasa(controller.getKasa());
        printanjeRacunaProcessor.setKonobar(controller.getKonobar());
        printanjeRacunaProcessor.setRacun(event.getRacun());
        printanjeRacunaProcessor.setRacunPrinter(arguments.getRacunPrinter());
        printanjeRacunaProcessor.setNaplateRacuna(event.getRacun().getNaplate());
        printanjeRacunaProcessor.finish();
        controller.setRacun(event.getRacun(), true);
    }

    @Override
    protected PromjenaSredstvaNaplateFunkcijaArgumentsBuilder createBuilderInstance() {
        return PromjenaSredstvaNaplateFunkcijaArgumentsBuilder.getInstance();
    }

    public void setApplication(KagApplication application) {
        this.application = application;
    }
}
