/*
 * Dialog panel that reads a card number through a GatWriterClient, sounds a confirmation beep and
 * passes the number to the supplied parser. OK and Cancel are always allowed, and they sit centred
 * in one row.
 */
package hr.taltalix.pos.ui;

import hr.taltalix.common.ui.PosCommitCancelPanel;
import hr.taltalix.pos.communication.CommunicationException;
import hr.taltalix.pos.model.WellnessNarukvicaParser;
import hr.taltalix.pos.wellness_protrade.communication.GatException;
import hr.taltalix.pos.wellness_protrade.communication.GatWriterClient;

import java.awt.FlowLayout;

import javax.swing.JPanel;

public class WellnessCitanjeKarticePanel extends PosCommitCancelPanel
{
   private GatWriterClient client = new GatWriterClient();
   private WellnessNarukvicaParser parser;
   private String cardNumber;

   public WellnessCitanjeKarticePanel(WellnessNarukvicaParser parser) {
      this.parser = parser;
   }

   /**
    * The parser gets the number only after getCardNumber and beepOk both return. If either throws,
    * the exception goes to the caller and the parser keeps its previous value.
    */
   public void readCard() throws CommunicationException, GatException {
      cardNumber = client.getCardNumber();
      client.beepOk();
      parser.setCardNumber(cardNumber);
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
}
