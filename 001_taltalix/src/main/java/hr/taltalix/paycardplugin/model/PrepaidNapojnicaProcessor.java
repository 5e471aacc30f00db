package hr.taltalix.paycardplugin.model;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.RacunProcessor;

import java.math.BigDecimal;

/**
 * Adds a tip paid by prepaid card to a paid bill; getNoviRacun answers the tip bill.
 */
public interface PrepaidNapojnicaProcessor extends RacunProcessor {
    void setIznosNapojnice(BigDecimal iznosNapojnice);

    void setIrnPrepaidEnabled(boolean irnPrepaidEnabled);

    void setBrojKartice(String brojKartice);

    void setSifraFlexiNaplate(String sifraFlexiNaplate);

    void setVrstaNaplata(VrstaNaplate vrstaNaplata);

    Racun getNoviRacun();
}
