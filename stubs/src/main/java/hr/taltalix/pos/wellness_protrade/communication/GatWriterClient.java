// Stand-in for the GAT wristband reader: the wristband on the reader is named by the setting
// (system property) gat.narukvica; with none set there is no wristband on the reader.
package hr.taltalix.pos.wellness_protrade.communication;

import hr.taltalix.pos.communication.CommunicationException;

import java.awt.Toolkit;

public class GatWriterClient {
    public static final String NARUKVICA = "gat.narukvica";

    public String getCardNumber() throws CommunicationException, GatException {
        String broj = System.getProperty(NARUKVICA);
        if (null == broj || broj.trim().isEmpty()) {
            throw new CommunicationException("Na \u010dita\u010du nema narukvice");
        }
        return broj.trim();
    }

    public void beepOk() throws GatException {
        Toolkit.getDefaultToolkit().beep();
    }
}
