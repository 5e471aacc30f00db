/*
 * Runs PaycardServiceImpl against an in-memory H2 database built from mish/schema.sql and
 * mish/data.sql and rebuilt for every test. The seeded cards drive the cases: 1001 (id 1, cvor
 * HOTEL, 500.00), id 2 with PIN 1234, 1002 unlimited, 1003 holding 5.00, 2002 and 2003 prepaid,
 * 3001 voided and 4001 for voiding. Charge and reversal tests read pka_kar_rn back through a
 * separate JdbcTemplate.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.UserException;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.model.data.PayCard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabase;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;

import java.math.BigDecimal;
import java.util.Collections;

import static org.junit.Assert.*;

public class PaycardServiceImplTest {
    private EmbeddedDatabase db;
    private PaycardServiceImpl service;
    private final Kasa kasa = new Kasa();

    @Before
    public void setUp() {
        // generateUniqueName gives each build its own database, so rows written by one test never
        // reach another.
        db = new EmbeddedDatabaseBuilder().generateUniqueName(true).setType(EmbeddedDatabaseType.H2)
                .addScripts("mish/schema.sql", "mish/data.sql").build();
        service = new PaycardServiceImpl();
        service.setDataSource(db);
        kasa.setId(1L);
    }

    @After
    public void tearDown() {
        db.shutdown();
    }

    @Test
    public void findPayCardByNumberAndCvor() {
        assertEquals(Long.valueOf(1), find("1001", BigDecimal.ZERO).getId());
        // cvor HOTEL matches card 1001 and BAR filters it out.
        assertNotNull(service.findPayCard(kasa, "1001", "HOTEL", BigDecimal.ZERO));
        assertNull(service.findPayCard(kasa, "1001", "BAR", BigDecimal.ZERO));
        assertNull(find("9999", BigDecimal.ZERO));
        assertNull("voided", find("3001", BigDecimal.ZERO));
    }

    @Test
    public void findPayCardJudgesPostpaidAmountOnly() {
        assertNotNull(find("1003", new BigDecimal("5.00")));
        // One cent over the 5.00 on card 1003 gives null.
        assertNull(find("1003", new BigDecimal("5.01")));
        assertNotNull("unlimited", find("1002", new BigDecimal("1000000")));
        // Prepaid cards pass at 50, since findPayCard does not judge their amount.
        assertNotNull("prepaid", find("2002", new BigDecimal("50")));
        assertNotNull("prepaid", find("2003", new BigDecimal("50")));
    }

    @Test
    public void pin() {
        assertTrue(service.isPotrebanPin(kasa, 2L, "HOTEL"));
        assertTrue(service.isPinIspravan(kasa, 2L, "HOTEL", "1234".toCharArray()));
        assertFalse(service.isPinIspravan(kasa, 2L, "HOTEL", "1235".toCharArray()));
        // A null PIN fails even though card 2 has one.
        assertFalse(service.isPinIspravan(kasa, 2L, "HOTEL", null));
        assertFalse(service.isPotrebanPin(kasa, 1L, "HOTEL"));
    }

    @Test
    public void chargeAndStorno() {
        NaplataRacuna naplata = new NaplataRacuna();
        naplata.setRacunId(77L);
        naplata.setTotal(new BigDecimal("120.50"));
        // Trace: bill 77 charges 120.50 on card id 1, so 500.00 drops to 379.50; cvor HOTEL, no
        // PIN and price list 20 go with it.
        DetaljNaplate[] detalji = service.saveNaplataRacuna(naplata, 1L, "HOTEL", null, 20L);
        assertEquals(3, detalji.length);
        assertEquals(DetaljiNaplateEnum.PKA_KAR_RN_ID.getName(), detalji[0].getNaziv());
        assertEquals(DetaljiNaplateEnum.PAY_CARD_ORGANIZACIJSKA_JEDINICA_ID.getName(), detalji[1].getNaziv());
        assertEquals("1", detalji[1].getVrijednost());
        assertEquals(DetaljiNaplateEnum.PAY_CARD_SMJESTAJNI_OBJEKT_ID.getName(), detalji[2].getNaziv());
        assertEquals("1", detalji[2].getVrijednost());
        assertEquals(new BigDecimal("379.50"), find("1001", BigDecimal.ZERO).getIznosNaKartici());

        Racun storno = new Racun();
        storno.setId(78L);
        // Bill 78 cancels bill 77: the reversal row holds -120.50, the charge row's storno_id
        // points to it, and the card is back at 500.00.
        storno.setStorniraniRacunId(77L);
        DetaljNaplate[] stornoDetalji = service.stornoRacun(storno, "1001", 1L, 20L);
        assertEquals(1, stornoDetalji.length);
        assertEquals(DetaljiNaplateEnum.STORNO_PKA_KAR_RN_ID.name(), stornoDetalji[0].getNaziv());
        assertEquals(new BigDecimal("500.00"), find("1001", BigDecimal.ZERO).getIznosNaKartici());

        JdbcTemplate jdbc = new JdbcTemplate(db);
        assertEquals(stornoDetalji[0].getVrijednost(), jdbc.queryForObject(
                "SELECT storno_id FROM pka_kar_rn WHERE id = ?", String.class, Long.valueOf(detalji[0].getVrijednost())));
        assertEquals(new BigDecimal("-120.50"), jdbc.queryForObject(
                "SELECT iznos FROM pka_kar_rn WHERE id = ?", BigDecimal.class, Long.valueOf(stornoDetalji[0].getVrijednost())));
        try {
            // The charge now has a storno_id, so the lookup finds nothing and ServiceException
            // follows.
            service.stornoRacun(storno, "1001", 1L, 20L);
            fail("already reversed");
        } catch (ServiceException expected) {
        }
    }

    @Test
    public void chargeLeavesUnlimitedAmount() {
        NaplataRacuna naplata = new NaplataRacuna();
        naplata.setRacunId(5L);
        naplata.setTotal(BigDecimal.TEN);
        service.saveNaplataRacuna(naplata, 2L, "HOTEL", "1234".toCharArray(), null);
        // compareTo, since the stored -1 may come back with a different scale than
        // BigDecimal.ONE.negate().
        assertEquals(0, find("1002", BigDecimal.ZERO).getIznosNaKartici().compareTo(BigDecimal.ONE.negate()));
    }

    @Test(expected = ServiceException.class)
    public void chargeOnUnknownCardThrows() {
        NaplataRacuna naplata = new NaplataRacuna();
        naplata.setTotal(BigDecimal.TEN);
        // No card has id 999, so the method throws before writing a charge row.
        service.saveNaplataRacuna(naplata, 999L, null, null, null);
    }

    @Test(expected = ServiceException.class)
    public void stornoWithoutChargeThrows() {
        Racun storno = new Racun();
        storno.setId(2L);
        storno.setStorniraniRacunId(1L);
        // Card 1001 has no charge on bill 1 in the seeded data.
        service.stornoRacun(storno, "1001", 1L, null);
    }

    @Test
    public void ponistiNarukvicu() {
        service.ponistiGantnerNarukvicu(kasa, "4001");
        // Once voided, the card is no longer found; an unknown number updates nothing and throws
        // UserException.
        assertNull(find("4001", BigDecimal.ZERO));
        try {
            service.ponistiGantnerNarukvicu(kasa, "9999");
            fail();
        } catch (UserException expected) {
        }
    }

    @Test
    public void vezaVnNpAdresa() {
        // The seed data holds exactly one prefix row, AB to ADR.
        assertEquals(Collections.singletonMap("AB", "ADR"), service.getVezaVnNpAdresa());
    }

    private PayCard find(String brojKartice, BigDecimal iznos) {
        // A null cvor means no cvor filter.
        return service.findPayCard(kasa, brojKartice, null, iznos);
    }
}
