/*
 * Contract for receiving a raw card number and returning its parsed form.
 */
package hr.taltalix.pos.model;

public interface WellnessNarukvicaParser
{
   void setCardNumber(String cardNumber);

   String getParsed();
}
