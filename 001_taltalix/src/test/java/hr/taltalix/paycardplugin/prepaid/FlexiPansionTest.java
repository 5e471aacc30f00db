/*
 * Exercises the flexi pansion sale and the flexi bill payment through three entry points. The till
 * functions run on a background thread, with their dialogs answered from the test thread. The
 * async card-check dialog is driven by typing cards into its text field. Handheld requests go
 * through remoteKonobar's processRequest. Results are read back from the stored bills, the printer
 * beans' last printout, the window status text and the card balances in the mish database. Card
 * 2001 starts each test with 100.00 and card 2003 with 3.00, as the cases that take nothing show.
 */
package hr.taltalix.paycardplugin.prepaid;

import static hr.taltalix.paycardplugin.TestHost.detalj;
import static hr.taltalix.paycardplugin.TestHost.nadji;
import static hr.taltalix.paycardplugin.TestHost.odgovori;
import static hr.taltalix.paycardplugin.TestHost.odustani;
import static hr.taltalix.paycardplugin.TestHost.poruka;
import static hr.taltalix.paycardplugin.TestHost.pritisni;
import static hr.taltalix.paycardplugin.TestHost.upisiKarticu;
import static hr.taltalix.paycardplugin.TestHost.upisiPin;
import static hr.taltalix.paycardplugin.TestHost.zavrsi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hr.taltalix.paycardplugin.TestHost;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.functionarguments.builders.impl.NaplataFunkcijaArgumentsBuilder;
import hr.taltalix.pos.orderspanel.InvoicePreviewService;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;
import hr.taltalix.pos.ui.FlexiCitanjeKarticePanel;

import java.awt.Window;
import java.math.BigDecimal;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Flexi pansion sold at the till and from a handheld, the async card check, and a
 * bill paid by flexi card.
 */
public class FlexiPansionTest {
    private final TestHost host = new TestHost();
    private final FlexiPansionFunkcija prodaja = host.bean("flexiPansionFunkcija");
    private final FlexiPansionNaplataFunkcija naplata = host.bean("flexiPansionNaplataFunkcija");
    private final RemoteKonobar remote = host.bean("remoteKonobar");
    /**
     * This is the handheld's own RacuniController, separate from the till's, and handheld bills
     * are read from it.
     */
    private final RacuniController remoteController = remote.getRemoteRacuniController().getRacuniController();

    @After
    public void zatvori() {
        host.close();
    }

    private Future<?> prodaj(String kartica, String kolicina) throws Exception {
        // The menu parameter carries the quantity, so it is set before execute runs.
        prodaja.setMenuParameter(kolicina);
        // The sale blocks on the card dialog, hence the Future. The caller still has to answer any
        // PIN or message and then call zavrsi.
        Future<?> future = pritisni(() -> prodaja.execute(host.racuniController));
        upisiKarticu(kartica);
        return future;
    }

    private Racun racun(long id) {
        return host.racuniController.getRacunService().findById(id);
    }

    private String ispis() {
        return host.<RacunPrinter>bean("racunPrinter").getIspis();
    }

    private String status() {
        return host.application.getPosFrameWindow().getStatusText();
    }

    private static void assertRacun(Racun racun, String total, String vrstaNaplate) {
        assertFalse(racun.isNarudzba());
        assertEquals(new BigDecimal(total), racun.getTotal());
        assertEquals(vrstaNaplate, racun.getNaplate().get(0).getVrstaNaplate().getNaziv());
    }

    @Test
    public void tillSalePaysANewBillFromThePrepaidCardOrChargesTheCardsOperaGuest() throws Exception {
        zavrsi(prodaj("2001", "2"));
        // The first stored bill has id 1, and the sale puts it on table -1 rather than on a real
        // table.
        Racun racun = racun(1);
        assertEquals(Integer.valueOf(-1), racun.getStol());
        // The 2 x 25.00 = 50.00 is cancelled by a -50.00 prepaid line. The bill closes at zero
        // under the cash payment type, and card 2001 goes from 100.00 to 50.00.
        assertRacun(racun, "0.00", "Gotovina");
        assertEquals(Stavka.PREPAID, racun.getStavke().get(1).getOznakaProizvoda());
        assertTrue(ispis(), ispis().contains("Flexi pansion 2 x 25.00 = 50.00\nPrepaid 1 x -50.00 = -50.00"));
        assertEquals("Uspješno naplaćeno.", status());
        assertEquals(new BigDecimal("50.00"), host.iznos("2001"));

        // 3.00 on the card, the rest to Ivan Horvat on his price list C2 (2 x 20.00)
        zavrsi(prodaj("2003", "2"));
        racun = racun(2);
        assertRacun(racun, "37.00", "Soba (Opera)");
        assertEquals(Long.valueOf(2), racun.getCjenikId());
        NaplataDataHolder gost = racun.getNaplate().get(0);
        assertEquals("Ivan Horvat", detalj(gost, "IME_I_PREZIME"));
        assertEquals("5001", detalj(gost, "RESERVATION_ID"));
        assertTrue(ispis(), ispis().endsWith("Ukupno 37.00\nSoba (Opera) 37.00\n"));
        assertEquals(new BigDecimal("0.00"), host.iznos("2003"));
    }

    @Test
    public void saleIsDisabledWithoutAFlexiProductCode() {
        assertTrue(prodaja.isEnabled(host.racuniController));
        // An empty product code alone disables the sale, both at the till and on the handheld
        // route, which answers 400.
        host.racuniController.getKasaController().setSifraFlexiPansionProizvoda("");
        assertFalse(prodaja.isEnabled(host.racuniController));
        RequestResponse odgovor = remote.processRequest("POST", "orders/flexi_pansion", "{\"track2\":\"2001\",\"quantity\":1}");
        assertEquals(400, odgovor.getCode());
        assertEquals("Funkciju nije moguće izvršiti.", odgovor.getContent());
    }

    @Test
    public void tillSaleThatNeitherCardNorGuestPaysLeavesTheBillUnpaidWithAMessage() throws Exception {
        // no Opera guest for an unknown card; two guests on key card 2002; no IRN for prepaid
        String[][] slucajevi = {{"9999", "Gost u sobi nije pronađen."}, {"2002", "Gost nije pronađen."}, {"2003", "Nema sredstava na kartici."}};
        for (String[] slucaj : slucajevi) {
            // IRN for prepaid is switched off only for card 2003, whose 3.00 then cannot cover a
            // 25.00 unit. The other two cards are refused earlier, at the guest lookup.
            host.racuniController.getKasaController().setIrnEnabledForPrepaid(!"2003".equals(slucaj[0]));
            Future<?> future = prodaj(slucaj[0], "1");
            assertEquals(slucaj[1], poruka());
            zavrsi(future);
        }
        // a wrong PIN stops the sale: the card's Opera guest is not charged instead
        host.racuniController.getKasaController().setIrnEnabledForPrepaid(true);
        // Giving card 2003 a PIN makes the reader ask for it, and the wrong PIN below must stop
        // the sale.
        host.mish.update("UPDATE paycard SET pin = ? WHERE broj_kartice = ?", "1234", "2003");
        Future<?> future = prodaj("2003", "1");
        upisiPin("0000");
        assertEquals("PIN nije ispravan.", poruka());
        zavrsi(future);
        // Every stored bill is still an order and nothing was printed, so none of the four
        // attempts paid or closed a bill.
        assertTrue(host.racuniController.getRacunService().findAll().stream().allMatch(Racun::isNarudzba));
        assertEquals(null, ispis());
        assertEquals(new BigDecimal("3.00"), host.iznos("2003"));
    }

    /** Types the card into the open flexi check dialog, which stays open for the next card. */
    private static FlexiCitanjeKarticePanel procitaj(String kartica) throws Exception {
        // Polls up to 200 times at 50 ms, about ten seconds, because the dialog appears on the
        // event thread some time after the press.
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                FlexiCitanjeKarticePanel panel = window.isShowing() && window instanceof JDialog ? nadji((JDialog) window, FlexiCitanjeKarticePanel.class) : null;
                if (null != panel) {
                    // Swing components are touched only on the event thread. postActionEvent fires
                    // the field's action listeners as Enter would.
                    SwingUtilities.invokeLater(() -> {
                        nadji(panel, JTextField.class).setText(kartica);
                        nadji(panel, JTextField.class).postActionEvent();
                    });
                    return panel;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no flexi card dialog");
    }

    private static void assertStanje(String stanje, FlexiCitanjeKarticePanel panel) throws InterruptedException {
        // The panel state changes asynchronously after a card is read. It is polled for about ten
        // seconds, and the final assert reports the last state seen.
        for (int i = 0; i < 200 && !stanje.equals(panel.getStanje()); i++) {
            Thread.sleep(50);
        }
        assertEquals(stanje, panel.getStanje());
    }

    private Future<?> provjeravaj() {
        // With an async waiter code and the invoice preview enabled, the sale opens the flexi
        // check dialog that procitaj searches for.
        host.racuniController.getKasaController().setSifraKonobaraForAsync("1");
        host.<InvoicePreviewService>bean("invoicePreviewService").setEnabled(true);
        prodaja.setMenuParameter("1");
        return pritisni(() -> prodaja.execute(host.racuniController));
    }

    @Test
    public void asyncTillCheckShowsEachCardsStateAndRetriesWithoutMishPrepaidOnConfirm() throws Exception {
        Future<?> future = provjeravaj();
        FlexiCitanjeKarticePanel panel = procitaj("2001");
        assertStanje("SUCCESS", panel);
        procitaj("2002");
        // Prepaid is not found for card 2002. odgovori answers yes to the retry question and
        // returns its text, and the check then succeeds without prepaid.
        assertEquals("Prepaid nije pronađen. Nastaviti bez prepaida?", odgovori(JOptionPane.YES_OPTION));
        assertStanje("SUCCESS", panel);
        // Cancelling the panel ends the blocked execute call, and the Future returned here is not
        // needed.
        pritisni(panel::cancel);
        zavrsi(future);
        // Checking only reads cards: no bill exists, and card 2001 keeps its 100.00.
        assertTrue("only checked, nothing sold", host.racuniController.getRacunService().findAll().isEmpty());
        assertEquals(new BigDecimal("100.00"), host.iznos("2001"));
    }

    @Test
    public void asyncTillCheckShowsAnInactiveCardAndClosesWhenTheRetryIsDeclined() throws Exception {
        Future<?> future = provjeravaj();
        FlexiCitanjeKarticePanel panel = procitaj("3001");
        assertStanje("ERROR_OPERA", panel);
        procitaj("2002");
        // Declining the retry ends the check and leaves the panel in the mish error state.
        odgovori(JOptionPane.NO_OPTION);
        zavrsi(future);
        assertEquals("ERROR_MISH", panel.getStanje());
    }

    @Test
    public void handheldSaleAnswersTheReceipt() {
        // The handheld takes the framed track %2001_ as card 2001 and pays 2 x 25.00 from it,
        // leaving 50.00. The receipt comes back as JSON.
        RequestResponse odgovor = remote.processRequest("POST", "orders/flexi_pansion", "{\"track2\":\"%2001_\",\"quantity\":2}");
        assertEquals(200, odgovor.getCode());
        JsonObject json = JsonParser.parseString(odgovor.getContent()).getAsJsonObject();
        assertEquals("Gotovina 0.00", json.getAsJsonArray("payments").get(0).getAsString());
        assertTrue(json.get("content").getAsString().contains("Flexi pansion 2 x 25.00 = 50.00"));
        // The identifier in the answer is the id of the bill the handheld controller now holds.
        assertEquals(json.get("identifier").getAsLong(), remoteController.getRacun().getId().longValue());
        assertEquals(new BigDecimal("50.00"), host.iznos("2001"));

        // An empty body carries no card data, so the route answers 400.
        odgovor = remote.processRequest("POST", "orders/flexi_pansion", "");
        assertEquals(400, odgovor.getCode());
        assertEquals("Podaci kartice nisu pronađeni.", odgovor.getContent());
    }

    @Test
    public void asyncHandheldSaleAnswersTheInvoicePreview() {
        String zahtjev = "{\"track2\":\"2001\",\"quantity\":1,\"digitalniRacun\":true}";
        // The async route answers with the invoice preview rather than a receipt: the total, the
        // payments and the price list name.
        RequestResponse odgovor = remote.processRequest("POST", "orders/flexi_pansion_async", zahtjev);
        assertEquals(200, odgovor.getCode());
        JsonObject json = JsonParser.parseString(odgovor.getContent()).getAsJsonObject();
        assertEquals(new BigDecimal("0.00"), json.get("total").getAsBigDecimal());
        assertEquals("Gotovina 0.00", json.getAsJsonArray("naplate").get(0).getAsString());
        assertEquals("C1", json.get("cjenik").getAsString());
        assertEquals("Uspješno naplaćeno.", status());
        // a digital receipt is not printed and counts as printed once
        assertEquals(Integer.valueOf(1), remoteController.getRacun().getBrojIspisa());
        assertEquals(null, host.<RacunPrinter>bean("redirectPrinter").getIspis());
        // One 25.00 flexi unit leaves 75.00 of card 2001's 100.00.
        assertEquals(new BigDecimal("75.00"), host.iznos("2001"));
    }

    @Test
    public void asyncHandheldSaleThatFailsAnswers400WithItsMessage() {
        // Without IRN for prepaid, card 2003's 3.00 cannot cover one unit. The async route answers
        // 400 with the sale's message, and the card keeps its balance.
        host.racuniController.getKasaController().setIrnEnabledForPrepaid(false);
        RequestResponse odgovor = remote.processRequest("POST", "orders/flexi_pansion_async", "{\"track2\":\"2003\",\"quantity\":1}");
        assertEquals(400, odgovor.getCode());
        assertEquals("Nema sredstava na kartici.", odgovor.getContent());
        assertEquals("Naplata nije uspjela.", status());
        assertEquals(new BigDecimal("3.00"), host.iznos("2003"));
    }

    private void naplati(Racun racun, String kartica) throws Exception {
        Future<?> future = pritisni(() -> naplata.execute(host.racuniController));
        upisiKarticu(kartica);
        zavrsi(future);
        assertEquals("printed on the bill printer of the settings", racun, host.<RacunPrinter>bean("racunPrinter").getRacun());
    }

    @Test
    public void tillBillPaymentByPrepaidCardOrByTheCardsOperaGuest() throws Exception {
        Racun racun = host.otvoriRacun("100", "3");
        naplati(racun, "2001");
        // The -6.00 prepaid line covers the whole 6.00 bill, so card 2001 drops to 94.00.
        assertRacun(racun, "0.00", "Prepaid");
        assertEquals(new BigDecimal("-6.00"), racun.getStavke().get(1).getIznos());
        assertEquals(new BigDecimal("94.00"), host.iznos("2001"));

        racun = host.otvoriRacun("100", "3");
        naplati(racun, "2003");
        // Card 2003's 3.00 covers half of the 6.00 bill, and the remaining 3.00 goes to the card's
        // hotel guest, emptying the card.
        assertRacun(racun, "3.00", "Soba (Opera)");
        assertEquals("Ivan Horvat", detalj(racun.getNaplate().get(0), "IME_I_PREZIME"));
        assertEquals(new BigDecimal("0.00"), host.iznos("2003"));

        // a cancelled reader pays nothing, not even with the card read before
        racun = host.otvoriRacun("100", "3");
        Future<?> future = pritisni(() -> naplata.execute(host.racuniController));
        // odustani cancels the reader dialog, which makes execute fail. zavrsi rethrows that
        // failure as an ExecutionException whose cause carries the message.
        odustani();
        try {
            zavrsi(future);
            fail();
        } catch (ExecutionException e) {
            assertEquals("Kartica nije valjana.", e.getCause().getMessage());
        }
        assertTrue(racun.isNarudzba());
        assertEquals(new BigDecimal("94.00"), host.iznos("2001"));

        // no printer of the settings takes payments: the till's default printer prints
        host.<RacunPrinter>bean("racunPrinter").setNaplataPrinter(false);
        // This bill has a single item, and naplati still expects the racunPrinter bean to print
        // it.
        naplati(host.otvoriRacun("100", "1"), "2001");
    }

    private void naplatiSRuke(Racun racun, String kartica) {
        // The handheld controller is given the bill first, then the payment function runs with the
        // bill and card number as arguments. Refusals come back as UserException.
        remoteController.setRacun(racun, true);
        remoteController.executeFunkcija("FLEXI_PANSION_NAPLATA", "POST",
                NaplataFunkcijaArgumentsBuilder.getInstance().withRacun(racun).withBrojKartice(kartica).createArguments());
    }

    @Test
    public void handheldBillPaymentByFlexiCard() {
        Racun racun = host.otvoriRacun("100", "3");
        naplatiSRuke(racun, "2003");
        assertRacun(racun, "3.00", "Soba (Opera)");
        assertEquals("2003", racun.getPaycardId());
        // The receipt shows the 3.00 taken from the card as a prepaid line, followed by the 3.00
        // total charged to the guest.
        assertTrue(ispis(), ispis().endsWith("Prepaid 1 x -3.00 = -3.00\nUkupno 3.00\nSoba (Opera) 3.00\n"));
        assertEquals(new BigDecimal("0.00"), host.iznos("2003"));
    }

    @Test
    public void billPaymentIsRefusedForAnOperaLoyaltyBillAndACardWithoutOneGuest() {
        Racun racun = host.otvoriRacun("100", "60");
        // A loyalty bill disables the payment function, so the first row is refused outright.
        // Loyalty is cleared after each row, so the second row reaches the guest lookup for card
        // 2001 and the third finds no single guest for card 2002.
        racun.setOperaLoyalty(true);
        assertFalse(naplata.isEnabled(host.racuniController));
        String[][] slucajevi = {{"2001", "Funkciju nije moguće izvršiti."}, {"2001", "Gost u sobi nije pronađen."}, {"2002", "Gost nije pronađen."}};
        for (String[] slucaj : slucajevi) {
            try {
                naplatiSRuke(racun, slucaj[0]);
                fail(slucaj[0]);
            } catch (UserException e) {
                assertEquals(slucaj[1], e.getMessage());
            }
            racun.setOperaLoyalty(false);
            assertTrue(racun.isNarudzba());
        }
        // No row took anything from card 2001's 100.00.
        assertEquals(new BigDecimal("100.00"), host.iznos("2001"));
    }
}
