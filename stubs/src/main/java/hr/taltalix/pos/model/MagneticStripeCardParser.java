// Stand-in for the POS host: parses what a card reader typed; its settings live in PREFERENCES.
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.UtilitiesConfiguration;

import java.text.ParseException;
import java.util.prefs.Preferences;

public interface MagneticStripeCardParser {
    Preferences PREFERENCES = UtilitiesConfiguration.getClassPreferences(MagneticStripeCardParser.class);
    boolean KORISTI_REGEX_DEFAULT = false;
    boolean KORISTI_DECIMAL_TO_HEX_DEFAULT = false;
    boolean RAZDVOJI_RED_DEFAULT = false;

    void parse(String text) throws ParseException;

    String getParsed();
}
