/*
 * Runs the card-check till function through TestHost and compares the exact message it shows for
 * each card. Each check starts the function on a background thread, types the card and reads the
 * message from the test thread, then waits for the function to end.
 */
package hr.taltalix.paycardplugin.model;

import static hr.taltalix.paycardplugin.TestHost.poruka;
import static hr.taltalix.paycardplugin.TestHost.pritisni;
import static hr.taltalix.paycardplugin.TestHost.upisiKarticu;
import static hr.taltalix.paycardplugin.TestHost.zavrsi;
import static org.junit.Assert.assertEquals;

import hr.taltalix.paycardplugin.TestHost;

import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Test;

/**
 * The till function PROVJERA_PAYCARD reads a card and tells whether it is valid.
 */
public class ProvjeriPaycardTest {
    private final TestHost host = new TestHost();

    @After
    public void zatvori() {
        host.close();
    }

    /** Runs the function as its till button does, reads the card and answers the message shown. */
    private String provjeri(String kartica) throws Exception {
        // pritisni hands back a Future because the function blocks on the card dialog, so the card
        // must be typed and the message read before zavrsi waits on it.
        Future<?> provjera = pritisni(() -> host.racuniController.executeFunkcija("PROVJERA_PAYCARD", "FUNKCIJA", null));
        upisiKarticu(kartica);
        String poruka = poruka();
        zavrsi(provjera);
        return poruka;
    }

    @Test
    public void validCardShowsItsPriceList() throws Exception {
        assertEquals("Kartica je valjana.\n \"1001\" \n Cjenik:C2 Hotelski", provjeri("%1001_"));
        // The framing characters around %1001_ are dropped before lookup, and a card with no price
        // list shows the dashes.
        assertEquals("Kartica je valjana.\n \"1002\" \n Cjenik: --", provjeri("1002"));
    }

    @Test
    public void unknownCardOrPriceListIsNotValid() throws Exception {
        assertEquals("Kartica nije valjana.", provjeri("9999"));
        // Points card 1001 at price list 99, which the test data lacks, to reach the
        // missing-price-list message.
        host.mish.update("UPDATE paycard SET cjenik_gas_id = ? WHERE broj_kartice = ?", 99L, "1001");
        assertEquals("Kartica nije valjana.\n \"1001\" \n Cjenik ne postoji.", provjeri("1001"));
    }
}
