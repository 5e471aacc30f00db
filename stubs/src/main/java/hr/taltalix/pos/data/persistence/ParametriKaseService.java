// Stand-in for the POS host: the till's parameters and licences.
package hr.taltalix.pos.data.persistence;

import hr.taltalix.licences.LicenceType;
import hr.taltalix.pos.data.Kasa;

public class ParametriKaseService {
    /**
     * The stand-in holds no licence: every check is refused.
     */
    public boolean isLicenceValid(Kasa kasa, LicenceType licenceType) {
        return false;
    }
}
