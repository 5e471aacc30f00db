// Stand-in for the POS host: message and confirmation dialogs.
package hr.taltalix.plaf.touchscreen;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public final class TouchscreenOptionDialog {
    private TouchscreenOptionDialog() {
    }

    public static void showMessageDialog(String message) {
        showMessageDialog(null, message);
    }

    public static void showMessageDialog(Component parent, String message) {
        JOptionPane.showMessageDialog(parent, message);
    }

    public static void createMessageForDialog(ResourceBundle bundle, String key) {
        showMessageDialog(bundle.getString(key));
    }

    /**
     * Answers 1 when the user confirms, 0 otherwise.
     */
    public static int showConfirmationDialog(String message) {
        return JOptionPane.showConfirmDialog(null, message, "", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ? 1 : 0;
    }
}
