/*
 * Creates tips on bills that are already paid. It fills the prepaidNapojnicaProcessor bean from
 * the till's settings and calls finish, then checks the new tip bill, the links between the two
 * bills and the card balance. placen sets up the paid bill: it pays a two-item bill through the
 * naplataRacunaProcessor bean with a chosen payment type, optionally carrying a guest reservation.
 * Refusals surface as RuntimeException messages, which greska collects.
 */
package hr.taltalix.paycardplugin.prepaid;

import static hr.taltalix.paycardplugin.TestHost.detalj;
import static hr.taltalix.paycardplugin.TestHost.pritisni;
import static hr.taltalix.paycardplugin.TestHost.upisiKarticu;
import static hr.taltalix.paycardplugin.TestHost.zavrsi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import hr.taltalix.paycardplugin.TestHost;
import hr.taltalix.paycardplugin.model.PayCardPluginAction;
import hr.taltalix.paycardplugin.model.PrepaidNapojnicaProcessor;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.NaplataRacunaContainer;
import hr.taltalix.pos.model.NaplataRacunaProcessor;
import hr.taltalix.pos.pms.opera.OperaPMSPostListItem;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Test;

/**
 * A tip added to a paid bill, started as the host's tip function starts the
 * prepaidNapojnicaProcessor bean.
 */
public class PrepaidNapojnicaTest {
    private final TestHost host = new TestHost();
    private final KasaController kasaController = host.racuniController.getKasaController();

    @After
    public void zatvori() {
        host.close();
    }

    /**
     * Each setter copies a till setting read from kasaController at call time, so a test must
     * change a setting before calling this. finish does the work and throws on refusal.
     */
    private PrepaidNapojnicaProcessor napojnica(Racun racun, String iznos, String kartica) {
        PrepaidNapojnicaProcessor processor = host.bean("prepaidNapojnicaProcessor");
        processor.setKasa(kasaController.getKasa());
        processor.setKonobar(host.racuniController.getKonobar());
        processor.setRacun(racun);
        processor.setIznosNapojnice(new BigDecimal(iznos));
        processor.setBrojKartice(kartica);
        processor.setIrnPrepaidEnabled(kasaController.isIrnEnabledForPrepaid());
        processor.setSifraFlexiNaplate(kasaController.getSifraNaplateZaFlexiProizvod());
        processor.setVrstaNaplata(kasaController.getPrepaidIskoristenjeVrstaNaplate().get());
        processor.finish();
        return processor;
    }

    private String greska(Racun racun, String iznos, String kartica) {
        try {
            napojnica(racun, iznos, kartica);
        } catch (RuntimeException e) {
            return e.getMessage();
        }
        // Reached only when the tip went through where a refusal was expected.
        throw new AssertionError("no error");
    }

    /** A bill of two coffees paid with the payment type, its payment carrying the guest's reservation when given. */
    private Racun placen(String vrstaNaplate, String rezervacija) {
        // Opens a bill of item 100 in quantity 2, settled by the single payment built below.
        Racun racun = host.otvoriRacun("100", "2");
        NaplataRacuna naplata = new NaplataRacuna(racun);
        if (null != rezervacija) {
            naplata.addDetalj(new DetaljNaplate("RESERVATION_ID", rezervacija));
        }
        NaplataRacunaProcessor processor = host.bean("naplataRacunaProcessor");
        processor.setKasa(kasaController.getKasa());
        processor.setKonobar(host.racuniController.getKonobar());
        processor.setRacun(racun);
        processor.setNaplateRacuna(Collections.singletonList(NaplataDataHolder.create(naplata, host.bean(vrstaNaplate))));
        processor.finish();
        return racun;
    }

    @Test
    public void tipIsPaidByThePrepaidCardOrChargedToItsHotelGuest() throws Exception {
        Racun racun = host.otvoriRacun("100", "3");
        PayCardPluginAction action = host.bean("payCardPluginAction");
        // The bill is first paid by card 2001 through the Paycard button, leaving 94.00, so the
        // tip has a paid bill to attach to.
        Future<?> naplata = pritisni(() -> new NaplataRacunaContainer(host.application, host.racuniController).pritisni(action));
        upisiKarticu("2001");
        zavrsi(naplata);
        assertEquals(new BigDecimal("94.00"), host.iznos("2001"));

        Racun napojnica = napojnica(racun, "2.00", "2001").getNoviRacun();
        assertFalse(napojnica.isNarudzba());
        Stavka stavka = napojnica.getStavke().get(0);
        assertEquals(Stavka.PREPAID_NAPOJNICA, stavka.getOznakaProizvoda());
        assertEquals(new BigDecimal("-2.00"), stavka.getIznos());
        // The tip bill holds a -2.00 prepaid tip line and two payments, the second being the 2.00
        // prepaid one. Card 2001 drops from 94.00 to 92.00.
        assertEquals(2, napojnica.getNaplate().size());
        assertEquals(new BigDecimal("2.00"), napojnica.getNaplate().get(1).getNaplataRacuna().getTotal());
        assertEquals("Prepaid", napojnica.getNaplate().get(1).getVrstaNaplate().getNaziv());
        // The two bills point at each other, and the paid bill's note names the tip bill's
        // sequence number.
        assertEquals(napojnica.getId(), racun.getNapojnicaVeza());
        assertEquals(racun.getId(), napojnica.getNapojnicaVeza());
        assertEquals("Napojnica 2.00 plaćena prepaid karticom, račun br. " + napojnica.getRedniBrojRacuna(), racun.getNapomena());
        assertEquals(new BigDecimal("92.00"), host.iznos("2001"));

        // 3.00 on card 2003 fall short of 5.00: the Opera guest of the key card pays
        kasaController.setAnyPMSEnabled(true);
        Racun gotovina = placen("gotovina", null);
        Racun naGosta = napojnica(gotovina, "5.00", "2003").getNoviRacun();
        NaplataDataHolder gost = naGosta.getNaplate().get(1);
        assertEquals("Soba (Opera)", gost.getVrstaNaplate().getNaziv());
        assertEquals(new BigDecimal("5.00"), gost.getNaplataRacuna().getTotal());
        // The charge carries the guest's reservation 5001 in its external-system data.
        assertEquals(Integer.valueOf(5001), ((OperaPMSPostListItem) gost.getNaplataRacuna().getVanjskiSustavDataObj()).getReservationId());

        // the emptied card adds the tip to the guest charge of an accompanying-document bill
        Racun prateci = placen("operaNaplata", "5001");
        prateci.setPrateciDokument(true);
        // No new bill is made for an accompanying-document bill. Instead, the 1.50 is added to it
        // as a second payment for the same reservation, kept out of the bill total.
        assertNull(napojnica(prateci, "1.50", "2003").getNoviRacun());
        assertEquals(2, prateci.getNaplate().size());
        NaplataDataHolder dodatna = prateci.getNaplate().get(1);
        assertEquals(new BigDecimal("1.50"), dodatna.getNaplataRacuna().getTotal());
        assertEquals("5001", detalj(dodatna, "RESERVATION_ID"));
        assertFalse(dodatna.getNaplataRacuna().isIznosUkljucenUTotal());
    }

    @Test
    public void tillClosedTipThereOrPriceListForbiddingRefuseTheTip() {
        Racun racun = placen("gotovina", null);
        // Each condition is reset before the next check, so the three messages come from three
        // separate causes: entry closed at the till, the bill's nefiskaliziranaNapojnica flag, and
        // a price list that forbids tips.
        kasaController.getKasa().setDozvoljenUnos(false);
        assertEquals("Unos na kasi nije dozvoljen.", greska(racun, "2.00", "2001"));
        kasaController.getKasa().setDozvoljenUnos(true);
        racun.setNefiskaliziranaNapojnica(true);
        assertEquals("Napojnicu više nije moguće izraditi.", greska(racun, "2.00", "2001"));
        racun.setNefiskaliziranaNapojnica(false);
        host.<Cjenik>bean("cjenik1").setNapojnicaZabranjena(true);
        assertEquals("Napojnica nije dozvoljena za ovaj cjenik.", greska(racun, "2.00", "2001"));
        // None of the refusals touched card 2001.
        assertEquals(new BigDecimal("100.00"), host.iznos("2001"));
    }

    @Test
    public void tipWithoutPrepaidOrEnoughOnTheCardIsRefused() {
        kasaController.setAnyPMSEnabled(true);
        // a postpaid card on a bill paid in cash
        assertEquals("Napojnicu nije moguće naplatiti bez prepaida.", greska(placen("gotovina", null), "2.00", "1001"));
        // an accompanying-document bill charged to another guest
        host.mish.update("UPDATE paycard SET iznos = 0 WHERE broj_kartice = ?", "2003");
        Racun prateci = placen("operaNaplata", "5002");
        prateci.setPrateciDokument(true);
        assertEquals("Napojnicu nije moguće naplatiti bez prepaida.", greska(prateci, "2.00", "2003"));
        assertEquals(1, prateci.getNaplate().size());
        // too little on the card without IRN for prepaid
        host.mish.update("UPDATE paycard SET iznos = 3 WHERE broj_kartice = ?", "2003");
        // With IRN for prepaid off, the 3.00 on card 2003 cannot cover a 5.00 tip, and the refusal
        // leaves the balance at 3.00.
        kasaController.setIrnEnabledForPrepaid(false);
        Racun gotovina = placen("gotovina", null);
        assertEquals("Nema sredstava na kartici.", greska(gotovina, "5.00", "2003"));
        assertNull("the bill is not linked to the unpaid tip bill", gotovina.getNapojnicaVeza());
        assertEquals(new BigDecimal("3.00"), host.iznos("2003"));
    }
}
