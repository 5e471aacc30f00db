/*
 * Drives the handheld request handler with JSON POSTs that carry a card's track2 value. It checks
 * three flows: paying an open order by card, swapping a cash receipt's payment for a card one, and
 * storno of a card-paid bill through RemoveRacuniProcessor. Helpers build the two request routes,
 * a cash-paid receipt and a storno, and each test opens its own bill on a fresh TestHost. Results
 * are read from the reply code and text, the bill's state and payment details, and the amount
 * host.iznos reports for the card before and after.
 */
package hr.taltalix.paycardplugin.remote;

import static hr.taltalix.paycardplugin.TestHost.detalj;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hr.taltalix.common.UserException;
import hr.taltalix.paycardplugin.TestHost;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataGostDataService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.model.PrintNarudzbaController;
import hr.taltalix.pos.model.RemoveRacuniProcessor;
import hr.taltalix.pos.model.functionarguments.builders.impl.NaplataFunkcijaArgumentsBuilder;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * Paycard payments from a handheld, a receipt's payment changed to paycard, and
 * the storno of a paycard bill.
 */
public class RemotePaycardTest {
    /**
     * JUnit 4 builds a new instance for each test, so every test gets its own TestHost with fresh
     * beans, and zatvori closes it after the test whether it passed or failed.
     */
    private final TestHost host = new TestHost();
    private final RemoteKonobar konobar = host.bean("remoteKonobar");
    private final RacunService racunService = host.bean("racunService");

    @After
    public void zatvori() {
        host.close();
    }

    /**
     * Posts the card's track2 value to the handheld's order payment route for the bill's id. The
     * value is pasted into the JSON without escaping, so it must hold no quote or backslash.
     */
    private RequestResponse platiNarudzbu(Racun racun, String kartica) {
        return konobar.processRequest("POST", "orders/" + racun.getId() + "/paycard_payments", "{\"track2\":\"" + kartica + "\"}");
    }

    /**
     * Same body as platiNarudzbu, sent to the receipt route that replaces an existing payment with
     * a card payment.
     */
    private RequestResponse promijeniNaplatu(Racun racun, String kartica) {
        return konobar.processRequest("POST", "receipts/" + racun.getId() + "/change_payment/paycard_payments", "{\"track2\":\"" + kartica + "\"}");
    }

    /**
     * Opens the same bill the other tests use and pays all of it through the host's NAPLATA
     * function, with one holder of the gotovina bean. The tests that need an already paid receipt
     * start from this one.
     */
    private Racun platiGotovinom() {
        Racun racun = host.otvoriRacun("100", "3");
        // The holder wraps a NaplataRacuna built from the whole bill, and the list passed on is an
        // ArrayList copy rather than the fixed-size singleton list.
        List<NaplataDataHolder> naplate = new ArrayList<>(Collections.singletonList(NaplataDataHolder.create(new NaplataRacuna(racun), host.bean("gotovina"))));
        host.racuniController.executeFunkcija("NAPLATA", "FUNKCIJA", NaplataFunkcijaArgumentsBuilder.getInstance().withRacun(racun)
                .withCjenik(host.racuniController.getCjenik()).withRacunPrinter(host.bean("racunPrinter")).withNaplataDataHolderList(naplate).createArguments());
        return racun;
    }

    /**
     * Stornos the bill as the controller's till and waiter. Exceptions from finish reach the
     * caller, which stornoStopsWhenTheGuestIsGone relies on. The result is the new storno bill,
     * not the original.
     */
    private Racun stornoiraj(Racun racun) {
        RemoveRacuniProcessor storno = host.bean("removeRacuniProcessor");
        storno.setKasa(host.racuniController.getKasa());
        storno.setKonobar(host.racuniController.getKonobar());
        storno.setRacun(racun);
        storno.finish();
        return storno.getStornoRacun();
    }

    @Test
    public void handheldPaysAnOrderWithAPostpaidCard() {
        Racun racun = host.otvoriRacun("100", "3");
        // The track2 value wraps 1001 in % and _. The charge on card 1001 below shows that the
        // handler reads the number out of it.
        RequestResponse odgovor = platiNarudzbu(racun, "%1001_");

        assertEquals(200, odgovor.getCode());
        assertTrue(odgovor.getContent(), odgovor.getContent().contains("\"total\":4.05"));
        assertFalse(racun.isNarudzba());
        assertEquals("AND-1", detalj(racun.getNaplate().get(0), "ANDROID_DEV_ID"));
        // Card 1001 holds 500.00 before any charge, as the storno tests show, so 495.95 means
        // exactly the 4.05 total was taken.
        assertEquals(new BigDecimal("495.95"), host.iznos("1001"));
    }

    @Test
    public void handheldPaysAnOrderWithAPrepaidCardOrGetsItsRemainder() {
        Racun racun = host.otvoriRacun("100", "3");
        assertEquals(200, platiNarudzbu(racun, "2001").getCode());
        // A prepaid card that covers the bill leaves a zero total and 94.00 on card 2001.
        assertEquals(0, racun.getTotal().signum());
        assertEquals(new BigDecimal("94.00"), host.iznos("2001"));

        Racun kratka = host.otvoriRacun("100", "3");
        // With card 2003 the request still answers 200, but the bill stays an open order, and the
        // reply carries tempTotal 3.00 and identifier 402 instead of a payment.
        RequestResponse odgovor = platiNarudzbu(kratka, "2003");
        assertEquals(200, odgovor.getCode());
        assertTrue(odgovor.getContent(), odgovor.getContent().contains("\"identifier\":402") && odgovor.getContent().contains("\"tempTotal\":3.00"));
        assertTrue(kratka.isNarudzba());
    }

    @Test
    public void handheldRefusesABadCardOrAPaidBill() {
        Racun racun = host.otvoriRacun("100", "3");
        // Unknown card 9999 and card 1002 are both refused with 400 and leave the order open. A
        // bill already paid in cash is refused as well, even with card 1001, which does pay an
        // open order.
        assertEquals(400, platiNarudzbu(racun, "9999").getCode());
        assertEquals(400, platiNarudzbu(racun, "1002").getCode());
        assertTrue(racun.isNarudzba());
        assertEquals(400, platiNarudzbu(platiGotovinom(), "1001").getCode());
    }

    @Test
    public void paymentOfAReceiptChangesToPaycard() {
        // Changing the payment stornos the cash receipt and creates a copy. The copy becomes the
        // remote controller's current bill, paid by card 1001 through the plug-in.
        Racun racun = platiGotovinom();
        RequestResponse odgovor = promijeniNaplatu(racun, "1001");

        assertEquals(odgovor.getContent(), 200, odgovor.getCode());
        assertTrue(racun.isStorniran());
        Racun kopija = konobar.getRemoteRacuniController().getRacuniController().getRacun();
        assertEquals("1001", kopija.getPaycardId());
        assertEquals("PayCardPlugin", detalj(kopija.getNaplate().get(0), "NAPLATA_PLUGIN_NAME"));
        assertTrue(odgovor.getContent().contains("\"identifier\":" + kopija.getId()));
        // Finds the storno bill by its link to the original id. get throws if there is none, which
        // fails the test.
        Racun storno = racunService.findAll().stream().filter(r -> racun.getId().equals(r.getStorniraniRacunId())).findFirst().get();
        assertTrue(storno.getNapomena(), storno.getNapomena().startsWith("PAYCARD"));
        // The card is charged the same 4.05 as a handheld payment of that bill.
        assertEquals(new BigDecimal("495.95"), host.iznos("1001"));
    }

    @Test
    public void paymentChangeIsRefusedWithPmsPrepaidCardOrWithoutStornoRight() {
        Racun racun = platiGotovinom();
        // Each of the three requests is refused for one reason only. First PMS is enabled; then
        // prepaid card 2001 is used with PMS off again; then card 1001 is used by a waiter
        // stripped of both storno actions.
        host.racuniController.getKasaController().setAnyPMSEnabled(true);
        assertEquals(400, promijeniNaplatu(racun, "1001").getCode());
        host.racuniController.getKasaController().setAnyPMSEnabled(false);
        assertEquals(400, promijeniNaplatu(racun, "2001").getCode());
        host.racuniController.getKonobar().getAkcije().removeAll(java.util.Arrays.asList("STORNO_RACUNA", "STORNO_PAYCARD"));
        assertEquals(400, promijeniNaplatu(racun, "1001").getCode());
        // No refusal may leave side effects: isStorniran stays false, card 1001 keeps its 500.00,
        // and the waiter's print mode reads 0.
        assertFalse(racun.isStorniran());
        assertEquals(new BigDecimal("500.00"), host.iznos("1001"));
        assertEquals("the waiter's print mode is back", 0,
                host.<PrintNarudzbaController>bean("printNarudzbaController").getPrintMode(host.racuniController.getKasa(), host.racuniController.getKonobar().getId()));
    }

    @Test
    public void stornoOfAPaycardBillReversesTheMishCharge() {
        Racun racun = host.otvoriRacun("100", "3");
        // The handheld payment takes card 1001 from 500.00 to 495.95. The storno must refund it,
        // and its payment gets an STORNO_PKA_KAR_RN_ID detail of 2.
        platiNarudzbu(racun, "1001");
        Racun storno = stornoiraj(racun);

        assertTrue(racun.isStorniran());
        assertEquals("2", detalj(storno.getNaplate().get(0), "STORNO_PKA_KAR_RN_ID"));
        assertEquals(new BigDecimal("500.00"), host.iznos("1001"));
    }

    @Test
    public void stornoStopsWhenTheGuestIsGone() {
        Racun racun = host.otvoriRacun("100", "3");
        platiNarudzbu(racun, "1001");
        // Empties the guest list of the naplataGostDataService bean, so the storno must fail with
        // a UserException.
        host.<NaplataGostDataService>bean("naplataGostDataService").setGosti(new ArrayList<>());
        try {
            stornoiraj(racun);
            // fail throws an AssertionError, which the UserException catch does not swallow.
            fail();
        } catch (UserException e) {
            assertTrue(e.getMessage(), !e.getMessage().isEmpty());
        }
        // After the failure the bill is not stornoed and the card keeps its 4.05 charge.
        assertFalse(racun.isStorniran());
        assertEquals(new BigDecimal("495.95"), host.iznos("1001"));
    }
}
