// Stand-in for the POS host: what a waiter is allowed to do.
package hr.taltalix.persistence;

import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.Konobar;

public class AkcijaKonobaraService {
    public boolean findCanDo(Konobar konobar, AkcijaKase akcija) {
        return null != akcija && konobar.getAkcije().contains(akcija.getSifra());
    }
}
