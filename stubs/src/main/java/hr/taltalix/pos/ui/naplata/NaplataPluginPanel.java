// Stand-in for the POS host: a plug-in's own panel on the payment screen.
package hr.taltalix.pos.ui.naplata;

import javax.swing.JPanel;

public class NaplataPluginPanel extends JPanel {
}
