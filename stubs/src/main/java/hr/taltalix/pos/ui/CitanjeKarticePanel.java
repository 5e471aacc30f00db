// Stand-in for the POS host: the card-reader dialog. The reader types the card's stripe into the text field; OK parses
// it with the parser and commits only when it parses.
package hr.taltalix.pos.ui;

import hr.taltalix.common.ParserProvider;
import hr.taltalix.common.ui.PosCommitCancelPanel;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.model.MagneticStripeCardParser;
import hr.taltalix.pos.nfc.NfcReader;
import hr.taltalix.pos.orderman.OrdermanCardReader;

import java.awt.BorderLayout;
import java.text.ParseException;

import javax.swing.JTextField;

public class CitanjeKarticePanel extends PosCommitCancelPanel {
    private final MagneticStripeCardParser parser;
    private final JTextField unos = new JTextField();

    public CitanjeKarticePanel(ParserProvider parserProvider, OrdermanCardReader ordermanCardReader, NfcReader nfcReader) {
        this(parserProvider.getParser(), ordermanCardReader);
    }

    public CitanjeKarticePanel(MagneticStripeCardParser parser, OrdermanCardReader ordermanCardReader) {
        this.parser = parser;
        unos.addActionListener(e -> commit());
        add(unos, BorderLayout.NORTH);
    }

    @Override
    protected boolean canCommit() {
        try {
            parser.parse(unos.getText());
            return true;
        } catch (ParseException e) {
            TouchscreenOptionDialog.showMessageDialog(this, e.getMessage());
            return false;
        }
    }

    public MagneticStripeCardParser getParser() {
        return parser;
    }

    /**
     * Empties the field for the next card.
     */
    public void initialize() {
        unos.setText("");
    }
}
