// Stand-in for the POS host: the payment screen of one bill. It shows the plug-ins' buttons and pays the bill when one
// of them fires.
package hr.taltalix.pos.model;

import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.UserException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NaplataRacunaContainer implements ActionListener {
    private final KagApplication application;
    private final RacuniController racuniController;
    private Racun racun;
    private final NaplataRacuna naplataRacuna;
    private boolean unesenaNapojnica;

    public NaplataRacunaContainer(KagApplication application, RacuniController racuniController) {
        this.application = application;
        this.racuniController = racuniController;
        this.racun = racuniController.getRacun();
        this.naplataRacuna = new NaplataRacuna(racun);
    }

    /**
     * Presses the action's button: a button whose licence the till does not hold is refused.
     */
    public void pritisni(NaplataPluginAction action) {
        if (!action.isLicenceValid()) {
            throw new UserException("Nema licence za " + action.getValue(NaplataPluginAction.NAME));
        }
        action.racuniController = racuniController;
        action.kasaController = racuniController.getKasaController();
        action.kasa = racuniController.getKasa();
        action.naplataRacunaContainer = this;
        action.cijenaContainer = naplataRacuna::getTotal;
        action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "naplata"));
    }

    /**
     * The action fired: the bill is paid with its payment type.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        NaplataPluginAction action = (NaplataPluginAction) e.getSource();
        naplataRacuna.setTotal(racun.getTotal());
        List<NaplataDataHolder> naplate = new ArrayList<>(Collections.singletonList(NaplataDataHolder.create(naplataRacuna, action.getVrstaNaplate())));
        NaplataRacunaProcessor processor = (NaplataRacunaProcessor) application.getBean("naplataRacunaProcessor");
        processor.setKasa(racuniController.getKasa());
        processor.setKonobar(racuniController.getKonobar());
        processor.setRacun(racun);
        processor.setCjenik(racuniController.getCjenik());
        processor.setNaplateRacuna(naplate);
        processor.finish();
    }

    public NaplataRacuna getNaplataRacuna() {
        return naplataRacuna;
    }

    public Racun getRacun() {
        return racun;
    }

    public boolean isUnesenaNapojnica() {
        return unesenaNapojnica;
    }

    public void setUnesenaNapojnica(boolean unesenaNapojnica) {
        this.unesenaNapojnica = unesenaNapojnica;
    }

    /**
     * Shows the given lines again; the amount to pay follows the bill's total.
     */
    public void updateStavke(List<Stavka> stavke) {
        naplataRacuna.setTotal(racun.getTotal());
    }

    public void refreshRacun(Racun racun) {
        this.racun = racun;
        naplataRacuna.setTotal(racun.getTotal());
    }
}
