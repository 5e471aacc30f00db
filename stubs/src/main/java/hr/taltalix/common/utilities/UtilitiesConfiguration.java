// Stand-in for the POS host: the settings of a class, kept in Java preferences.
package hr.taltalix.common.utilities;

import java.util.prefs.Preferences;

public final class UtilitiesConfiguration {
    private UtilitiesConfiguration() {
    }

    public static Preferences getClassPreferences(Class<?> clazz) {
        return Preferences.userRoot().node(clazz.getName().replace('.', '/'));
    }
}
