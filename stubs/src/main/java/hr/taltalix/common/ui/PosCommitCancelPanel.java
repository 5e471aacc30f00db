// Stand-in for the POS host: a panel with OK and Cancel that tells its listeners which was pressed.
package hr.taltalix.common.ui;

import hr.taltalix.common.utilities.UtilitiesText;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public abstract class PosCommitCancelPanel extends JPanel {
    private static final ResourceBundle PANELS = UtilitiesText.getResourceBundleForName("Panels");
    private final List<CommitCancelListener<Object>> listeners = new ArrayList<>();
    private JButton okButton;
    private JButton cancelButton;

    protected PosCommitCancelPanel() {
        super(new BorderLayout());
    }

    public JDialog getDialog(String title, boolean modal) {
        JDialog dialog = new JDialog((Frame) null, title, modal);
        add(getButtonsPanel(), BorderLayout.SOUTH);
        dialog.setContentPane(this);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        return dialog;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void addCommitCancelListener(CommitCancelListener listener) {
        listeners.add(listener);
    }

    public JButton getOkButton() {
        if (null == okButton) {
            okButton = new JButton(PANELS.getString("button.ok"));
            okButton.addActionListener(e -> commit());
        }
        return okButton;
    }

    public JButton getCancelButton() {
        if (null == cancelButton) {
            cancelButton = new JButton(PANELS.getString("button.odustani"));
            cancelButton.addActionListener(e -> cancel());
        }
        return cancelButton;
    }

    protected boolean canCommit() {
        return true;
    }

    protected boolean canCancel() {
        return true;
    }

    protected JPanel getButtonsPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panel.add(getOkButton());
        panel.add(getCancelButton());
        return panel;
    }

    public void commit() {
        if (canCommit()) {
            for (CommitCancelListener<Object> listener : new ArrayList<>(listeners)) {
                listener.onCommit(new CommitEvent<>(this));
            }
        }
    }

    public void cancel() {
        if (canCancel()) {
            for (CommitCancelListener<Object> listener : new ArrayList<>(listeners)) {
                listener.onCancel(new CancelEvent(this));
            }
        }
    }
}
