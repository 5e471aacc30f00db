/*
 * Pays a fresh one-item bill through the remote waiter API with a card's track2 text and checks
 * what is left on the bill: payment type, details, price list and total. Tests steer the outcome
 * by changing card, prefix and guest data through the host's JdbcTemplate and beans.
 */
package hr.taltalix.paycardplugin.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hr.taltalix.paycardplugin.TestHost;
import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.data.NaplataGostDataService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

/**
 * Before a paycard payment the host's pre-naplata picks its payment type, moves the bill to
 * the card's price list and applies the card's discount.
 */
public class PaycardPrenaplataTest {
    private final TestHost host = new TestHost();
    /**
     * Each test instance builds a new host and opens its bill, one item 100 at quantity 1, before
     * the test runs.
     */
    private final Racun racun = host.otvoriRacun("100", "1");

    @After
    public void zatvori() {
        host.close();
    }

    private RequestResponse plati(String kartica) {
        // Posts {"track2": card} to this bill's paycard_payments route; the response carries the
        // status code and the content.
        return host.<RemoteKonobar>bean("remoteKonobar").processRequest("POST", "orders/" + racun.getId() + "/paycard_payments",
                "{\"track2\":\"" + kartica + "\"}");
    }

    private String vrstaNaplate() {
        // The type of the bill's first payment.
        return racun.getNaplate().get(0).getVrstaNaplate().getNaziv();
    }

    @Test
    public void addressCardTakesThePaymentTypeOfItsRbrPrefix() {
        // Card 1003's address rbr AB01 starts with AB, which veza_vn_np_adresa maps to a code
        // whose payment type is named Tvrtka.
        assertEquals(200, plati("1003").getCode());
        assertEquals("Tvrtka", vrstaNaplate());
        assertEquals("AB01", TestHost.detalj(racun.getNaplate().get(0), "ADRESA_RBR"));
    }

    @Test
    public void withoutThePrefixTableTheAddressPluginTypeIsTaken() {
        host.mish.update("DELETE FROM veza_vn_np_adresa WHERE rbr_prefiks = ?", "AB");
        assertEquals(200, plati("1003").getCode());
        assertEquals("Tvrtka", vrstaNaplate());
    }

    @Test
    public void paymentWithoutAMatchingPaymentTypeIsRefused() {
        // An unmatched code XX gives 400 naming the rbr AB01; plugin type 9 on naplataGost then
        // refuses card 1001 too, and the bill is still an order, so nothing was paid.
        host.mish.update("UPDATE veza_vn_np_adresa SET sifra_vn = ? WHERE rbr_prefiks = ?", "XX", "AB");
        RequestResponse adresa = plati("1003");
        assertEquals(400, adresa.getCode());
        assertTrue(adresa.getContent(), adresa.getContent().contains("AB01"));
        host.<VrstaNaplate>bean("naplataGost").setPluginTip(9);
        assertEquals(400, plati("1001").getCode());
        assertTrue(racun.isNarudzba());
    }

    @Test
    public void secondDiscountCountsOnlyInThePriceListsThatAllowIt() {
        host.mish.update("UPDATE paycard SET stopa_popusta_2 = ? WHERE broj_kartice = ?", new BigDecimal("50"), "1001");
        plati("1001");
        // 1.50 on the card's price list C2, which allows both: 10 % and 50 % make 55 % off
        assertEquals(Long.valueOf(2), racun.getCjenikId());
        // Worked: 2.00 becomes 1.50 on C2, and 1.50 × 0.45 = 0.675, stored as 0.67.
        assertEquals(new BigDecimal("0.67"), racun.getTotal());

        host.<MaticniPodaciFinder>bean("maticniPodaciFinder").setNaciniPotrosnjeZaPopustGosta(Collections.emptyList());
        // With setNaciniPotrosnjeZaPopustGosta given an empty list, the second bill gets only the
        // first rate: 1.50 × 0.90 = 1.35.
        Racun drugi = host.otvoriRacun("100", "1");
        host.<RemoteKonobar>bean("remoteKonobar").processRequest("POST", "orders/" + drugi.getId() + "/paycard_payments", "{\"track2\":\"1001\"}");
        assertEquals(new BigDecimal("1.35"), drugi.getTotal());
    }

    /** The naplata listener needs the card's guest to be staying. */
    @Test
    public void paymentIsRefusedWhenTheCardsGuestIsNotStaying() {
        host.<NaplataGostDataService>bean("naplataGostDataService").setGosti(new ArrayList<>());
        RequestResponse odgovor = plati("1001");
        assertEquals(400, odgovor.getCode());
        // The refusal text must name "ID: 1", and the bill remains an unpaid order.
        assertTrue(odgovor.getContent(), odgovor.getContent().contains("ID: 1"));
        assertTrue(racun.isNarudzba());
    }
}
