/*
 * Pays a bill through the payment screen's Paycard button, then checks the bill, its payment
 * details and the card balance. Each test gets a fresh TestHost with one order bill of 6.00. The
 * button is pressed on a background thread, and the card and PIN dialogs are answered from the
 * test thread before zavrsi waits for the press to end. A refused case must leave the bill exactly
 * as it was opened, which assertOtvorenINetaknut checks after every attempt.
 */
package hr.taltalix.paycardplugin.model;

import static hr.taltalix.paycardplugin.TestHost.detalj;
import static hr.taltalix.paycardplugin.TestHost.poruka;
import static hr.taltalix.paycardplugin.TestHost.pritisni;
import static hr.taltalix.paycardplugin.TestHost.upisiKarticu;
import static hr.taltalix.paycardplugin.TestHost.upisiPin;
import static hr.taltalix.paycardplugin.TestHost.zavrsi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hr.taltalix.paycardplugin.TestHost;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.NaplataRacunaContainer;

import java.math.BigDecimal;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * The Paycard button of the payment screen, from the card-reader dialog to the
 * paid bill.
 */
public class TillPaycardTest {
    private final TestHost host = new TestHost();
    /**
     * The bill is opened per test instance, and the assertions read this same object after
     * payment.
     */
    private final Racun racun = host.otvoriRacun("100", "3");

    @After
    public void zatvori() {
        host.close();
    }

    private Future<?> pritisniPaycard() {
        PayCardPluginAction action = host.bean("payCardPluginAction");
        // A new NaplataRacunaContainer per press runs the action as the payment screen would.
        return pritisni(() -> new NaplataRacunaContainer(host.application, host.racuniController).pritisni(action));
    }

    /**
     * This is the untouched state: still an order, with one line and a total of 6.00. A refused
     * payment must not close the bill, add a prepaid line or reprice it.
     */
    private void assertOtvorenINetaknut() {
        assertTrue(racun.isNarudzba());
        assertEquals(1, racun.getStavke().size());
        assertEquals(new BigDecimal("6.00"), racun.getTotal());
    }

    @Test
    public void postpaidCardPaysTheBillOnTheCardsPriceListWithItsDiscount() throws Exception {
        Future<?> naplata = pritisniPaycard();
        upisiKarticu("%1001_");
        zavrsi(naplata);

        assertFalse(racun.isNarudzba());
        // The card's price list replaces the bill's, which is why the total below is recomputed.
        assertEquals(Long.valueOf(2), racun.getCjenikId());
        // 3 x 1.50 on the card's price list, less its 10 %
        assertEquals(new BigDecimal("4.05"), racun.getTotal());
        NaplataDataHolder naplata1 = racun.getNaplate().get(0);
        assertEquals("Na sobu", naplata1.getVrstaNaplate().getNaziv());
        assertEquals("1", detalj(naplata1, "PKA_KAR_RN_ID"));
        assertEquals("Ivan Horvat", detalj(naplata1, "IME_I_PREZIME"));
        assertEquals("101", detalj(naplata1, "SMJESTAJNA_JEDINICA_BROJ"));
        assertTrue("handed on to the guest listener", naplata1.getNaplataRacuna().isPoslanoVanjskiSustav());
        assertEquals(new BigDecimal("495.95"), host.iznos("1001"));
    }

    @Test
    public void cardWithPinAsksForItAndChargesTheAgency() throws Exception {
        Future<?> naplata = pritisniPaycard();
        upisiKarticu("1002");
        upisiPin("1234");
        zavrsi(naplata);

        NaplataDataHolder naplata1 = racun.getNaplate().get(0);
        assertEquals("Agencija", naplata1.getVrstaNaplate().getNaziv());
        assertEquals("1", detalj(naplata1, "PAY_CARD_AGENCIJA_ID"));
        assertEquals("OJ1", detalj(naplata1, "ORGANIZACIJSKA_JEDINICA_SIFRA"));
        // The PIN typed at the reader must not be kept among the payment details.
        assertEquals(null, detalj(naplata1, "PAYCARD_PIN"));
        assertEquals(new BigDecimal("-1.00"), host.iznos("1002"));
    }

    @Test
    public void refusedCardsLeaveTheBillOpenWithAMessage() throws Exception {
        // Each row holds a card, the PIN to type (or null for none) and a fragment the message
        // must contain. Card 9999 is unknown to the data, and card 1002 gets a wrong PIN.
        String[][] slucajevi = {{"9999", null, "nije valjana"}, {"3001", null, "nije valjana"}, {"1003", null, "5.00"}, {"1002", "0000", "PIN nije"}};
        for (String[] slucaj : slucajevi) {
            Future<?> naplata = pritisniPaycard();
            upisiKarticu(slucaj[0]);
            if (null != slucaj[1]) {
                upisiPin(slucaj[1]);
            }
            String poruka = poruka();
            zavrsi(naplata);
            // The card and the full message go into the failure text, so a failing row can be
            // identified.
            assertTrue(slucaj[0] + ": " + poruka, poruka.contains(slucaj[2]));
            assertOtvorenINetaknut();
        }
    }

    @Test
    public void operaLoyaltyBillIsRefusedBeforeTheReader() throws Exception {
        racun.setOperaLoyalty(true);
        Future<?> naplata = pritisniPaycard();
        // The message is read before any card is typed, because the loyalty check refuses the bill
        // before the reader dialog opens.
        assertTrue(poruka().contains("loyalty"));
        zavrsi(naplata);
        assertOtvorenINetaknut();
    }

    @Test
    public void buttonIsDisabledWithoutMish() {
        PayCardPluginAction action = host.bean("payCardPluginAction");
        assertTrue(action.isEnabled());
        // With IFEXISTS=TRUE, H2 will not create the named in-memory database, so this data source
        // cannot connect and the action reports itself disabled.
        host.application.setMishDataSource(new DriverManagerDataSource("jdbc:h2:mem:nema;IFEXISTS=TRUE"));
        assertFalse(action.isEnabled());
    }

    @Test
    public void prepaidCardPaysTheWholeBillWithAPrepaidLine() throws Exception {
        Future<?> naplata = pritisniPaycard();
        upisiKarticu("2001");
        zavrsi(naplata);

        assertFalse(racun.isNarudzba());
        assertEquals("2001", racun.getPaycardId());
        // A prepaid line of -6.00 cancels the 6.00 bill, so the total is zero and card 2001 drops
        // by 6.00 to 94.00.
        assertEquals(0, racun.getTotal().signum());
        Stavka prepaid = racun.getStavke().get(1);
        assertEquals(Stavka.PREPAID, prepaid.getOznakaProizvoda());
        assertEquals(new BigDecimal("-6.00"), prepaid.getIznos());
        assertEquals("Prepaid", racun.getNaplate().get(0).getVrstaNaplate().getNaziv());
        assertEquals(new BigDecimal("94.00"), host.iznos("2001"));
    }

    @Test
    public void prepaidCardWithoutEnoughRestoresTheBill() throws Exception {
        // Both cards are refused for lack of funds. Card 2003 still holds 3.00 afterwards, so a
        // refused prepaid payment takes nothing from the card.
        for (String kartica : new String[] {"2002", "2003"}) {
            Future<?> naplata = pritisniPaycard();
            upisiKarticu(kartica);
            String poruka = poruka();
            zavrsi(naplata);
            assertTrue(poruka, poruka.contains("sredstava") || poruka.contains("iznos"));
            assertOtvorenINetaknut();
        }
        assertEquals(new BigDecimal("3.00"), host.iznos("2003"));
    }

    @Test
    public void prepaidNeedsThePrepaidUsagePaymentType() throws Exception {
        // Clearing the prepaid-usage payment type makes the otherwise payable card 2001 fail with
        // a payment-type message.
        host.racuniController.getKasaController().setPrepaidIskoristenje(null);
        Future<?> naplata = pritisniPaycard();
        upisiKarticu("2001");
        String poruka = poruka();
        zavrsi(naplata);
        assertTrue(poruka, poruka.contains("vrsta pla"));
        assertOtvorenINetaknut();
    }
}
