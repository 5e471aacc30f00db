// Stand-in for the POS host: the card-reader dialog of the flexi card check; it shows the state of the check.
package hr.taltalix.pos.ui;

import hr.taltalix.common.ParserProvider;
import hr.taltalix.pos.nfc.NfcReader;
import hr.taltalix.pos.orderman.OrdermanCardReader;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class FlexiCitanjeKarticePanel extends CitanjeKarticePanel {
    private final JLabel stanje = new JLabel(" ");

    public FlexiCitanjeKarticePanel(ParserProvider parserProvider, OrdermanCardReader ordermanCardReader, NfcReader nfcReader) {
        super(parserProvider, ordermanCardReader, nfcReader);
        add(stanje, BorderLayout.CENTER);
    }

    public void setWaitingState() {
        stanje.setText("WAITING");
    }

    public void setSuccessState() {
        stanje.setText("SUCCESS");
    }

    public void setErrorOperaState() {
        stanje.setText("ERROR_OPERA");
    }

    public void setErrorMishState() {
        stanje.setText("ERROR_MISH");
    }

    public void setErrorValidationState() {
        stanje.setText("ERROR_VALIDATION");
    }

    public String getStanje() {
        return stanje.getText();
    }
}
