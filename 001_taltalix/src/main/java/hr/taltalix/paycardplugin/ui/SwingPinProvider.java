package hr.taltalix.paycardplugin.ui;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.paycardplugin.model.PinProvider;

import java.util.ResourceBundle;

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
        int odgovor = JOptionPane.showConfirmDialog(null, panel, BUNDLE.getString("title.pin"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        return odgovor == JOptionPane.OK_OPTION ? pinField.getPassword() : new char[0];
    }
}
