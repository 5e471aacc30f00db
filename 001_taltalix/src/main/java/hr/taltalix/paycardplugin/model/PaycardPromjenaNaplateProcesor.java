/*
 * Processes a payment-method change. The listener sets the till, waiter, bill, printer and payment
 * list, calls finish, then reads back the updated bill and the cancellation bill.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.RacunProcessor;
import hr.taltalix.pos.print.RacunPrinter;

import java.util.List;

public interface PaycardPromjenaNaplateProcesor extends RacunProcessor {

    public void setRacunPrinter(RacunPrinter racunPrinter);

    public void setNaplataRacuna(NaplataRacuna naplataRacuna);

    public void setVrstaNaplate(VrstaNaplate vrstaNaplate);

    void setNaplataRacunaList(List<NaplataDataHolder> naplataRacunaList);

    Racun getRacun();

    Racun getStorno();

}
