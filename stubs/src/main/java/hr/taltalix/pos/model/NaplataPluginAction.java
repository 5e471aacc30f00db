// Stand-in for the POS host: a plug-in's button on the payment screen. The screen hands it the bill being paid; when
// the action fires, the screen pays the bill with the action's payment type.
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.VrstaNaplate;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class NaplataPluginAction extends AbstractAction {
    protected RacuniController racuniController;
    protected KasaController kasaController;
    protected Kasa kasa;
    protected NaplataRacunaContainer naplataRacunaContainer;
    protected CijenaContainer cijenaContainer;

    protected NaplataPluginAction(String naziv, Icon icon) {
        super(naziv, icon);
    }

    public abstract VrstaNaplate getVrstaNaplate();

    /**
     * An action that needs a licence answers whether the till holds it; the screen runs no action
     * that answers false.
     */
    public boolean isLicenceValid() {
        return true;
    }

    protected void fireActionPerformed() {
        naplataRacunaContainer.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, String.valueOf(getValue(NAME))));
    }
}
