package hr.taltalix.paycardplugin.ui;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.paycardplugin.model.PinProvider;

import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Asks for the PIN in a modal dialog with a password field. Cancel gives an empty PIN.
 */
public class SwingPinProvider implements PinProvider {
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Paycard");

    @Override
    public char[] getPin() {
        JPasswordField pinField = new JPasswordField(8);
        JPanel panel = new JPanel();
        panel.add(new JLabel(BUNDLE.getString("label.pin")));
        panel.add(pinField);
        JOptionPane pane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION) {
            @Override
            public void selectInitialValue() {
                super.selectInitialValue(); // OK stays the default button: Enter in the field confirms
                pinField.requestFocusInWindow();
            }
        };
        JDialog dialog = pane.createDialog(null, BUNDLE.getString("title.pin"));
        dialog.setVisible(true);
        dialog.dispose();
        return Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue()) ? pinField.getPassword() : new char[0];
    }
}
