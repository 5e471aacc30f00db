/*
 * Completes a paycard payment. The action picks the prepaid or postpaid implementation per card,
 * calls doNaplata with the bill and payment record, then asks it for the payment type.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.data.PayCard;

public interface PaycardPluginService {
    void doNaplata(PayCard payCard, RacuniController racuniController, Racun racun, NaplataRacuna naplataRacuna, String funkcija) throws PaycardNaplataCancelException;
    VrstaNaplate getVrstaNaplate(KasaController kasaController);
}
