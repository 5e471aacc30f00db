/*
 * Stores the card number given to setCardNumber and returns it unchanged from getParsed, without
 * parsing it.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.pos.model.WellnessNarukvicaParser;

public class WellnessNarukvicaParserImpl implements WellnessNarukvicaParser
{
   private String cardNumber;

   public void setCardNumber(String cardNumber) {
      this.cardNumber = cardNumber;
   }

   public String getParsed() {
      return cardNumber;
   }
}
