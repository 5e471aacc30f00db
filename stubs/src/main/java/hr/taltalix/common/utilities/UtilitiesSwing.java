// Stand-in for the POS host: window size and position.
package hr.taltalix.common.utilities;

import java.awt.Dimension;
import java.awt.Window;

public final class UtilitiesSwing {
    private UtilitiesSwing() {
    }

    public static void safeSetSize(Window window, int width, int height) {
        window.setSize(new Dimension(width, height));
    }

    public static void centerOnScreen(Window window) {
        window.setLocationRelativeTo(null);
    }
}
