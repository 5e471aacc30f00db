// Stand-in for the POS host: the printer settings screen; its preferences name the printers used for bills.
package hr.taltalix.pos.ui.konfiguracija;

import hr.taltalix.common.utilities.UtilitiesConfiguration;

public class KonfiguracijaPrintera {
    /** Records the bill printer of the till under "racun" + its name, as the settings screen saves it. */
    public void setRacunPrinter(String naziv) {
        UtilitiesConfiguration.getClassPreferences(KonfiguracijaPrintera.class).put("racun" + naziv, naziv);
    }
}
