/*
 * Tests the wellness payment button on the Swing event thread. Each test builds a Spring context
 * from three XML files, opens a bill and presses WellnessPayCardPluginAction, first through the
 * screen and then directly. The test thread finds the reader and message dialogs by polling the
 * open windows and clicks them from there. The wristband number comes from the
 * GatWriterClient.NARUKVICA system property. Results are checked in the MISH paycard table through
 * JdbcTemplate, in the bill's payments and in the text of the messages shown.
 */
package hr.taltalix.pos.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hr.taltalix.paycardplugin.model.WellnessPayCardPluginAction;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.ui.WellnessCitanjeKarticePanel;
import hr.taltalix.pos.wellness_protrade.communication.GatWriterClient;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The wellness button on the payment screen. The till holds no GARTNER licence, so the
 * screen refuses it; the test then hands the screen to the action as pritisni would (hence this
 * package) and presses it behind the check.
 */
public class WellnessPayCardTest {
    /**
     * Field initializers run in textual order for each test's new instance: the context, then the
     * beans read from it, then racun, whose otvoriRacun needs racuniController and context to be
     * set already.
     */
    private final ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("host.xml", "paycard-plugin.xml", "wellness-plugin.xml");
    private final RacuniController racuniController = context.getBean("racuniController", RacuniController.class);
    private final JdbcTemplate mish = new JdbcTemplate(context.getBean("mishDataSource", DataSource.class));
    private final WellnessPayCardPluginAction action = context.getBean(WellnessPayCardPluginAction.class);
    private final Racun racun = otvoriRacun();
    private final NaplataRacunaContainer ekran = new NaplataRacunaContainer(context.getBean(KagApplication.class), racuniController);

    @After
    public void zatvori() {
        // Clearing the wristband property keeps a value set in one test out of the next one, whose
        // first press expects no wristband.
        System.clearProperty(GatWriterClient.NARUKVICA);
        context.close();
    }

    /** A new bill with three coffees (6.00). */
    private Racun otvoriRacun() {
        // Starts a new bill on the controller. Article 100 from price list 1 is then added to the
        // controller's current bill in quantity 3, marked as a sent order.
        racuniController.executeFunkcija("NOVI_RACUN", "FUNKCIJA", null);
        AddStavkaProcessor stavka = (AddStavkaProcessor) context.getBean("addStavkaProcessor");
        stavka.setKasa(racuniController.getKasa());
        stavka.setKonobar(racuniController.getKonobar());
        stavka.setRacun(racuniController.getRacun());
        stavka.setArtikalCjenika(context.getBean(ArtikalCjenikaService.class).findByCjenikSifra(1L, "100"));
        stavka.setKolicina(new BigDecimal("3"));
        stavka.setPoslanaNarudzba(true);
        stavka.finish();
        return racuniController.getRacun();
    }

    /** Presses the button on the event thread, behind the licence check, and presses OK on the reader dialog. */
    private FutureTask<Object> pritisniIzaLicence() throws Exception {
        // The action's fields are set directly, as pritisni would set them before its licence
        // check. cijenaContainer binds the current NaplataRacuna object now, and getTotal is read
        // only when the action asks for it.
        action.racuniController = racuniController;
        action.kasa = racuniController.getKasa();
        action.naplataRacunaContainer = ekran;
        action.cijenaContainer = ekran.getNaplataRacuna()::getTotal;
        // The press is queued rather than awaited, so this thread can still find the reader dialog
        // and queue a click on its OK button. The returned task lets callers wait for the press to
        // end, and get rethrows any failure as an ExecutionException.
        FutureTask<Object> pritisak = new FutureTask<>(() -> action.actionPerformed(new ActionEvent(ekran, ActionEvent.ACTION_PERFORMED, "naplata")), null);
        SwingUtilities.invokeLater(pritisak);
        SwingUtilities.invokeLater(cekaj(WellnessCitanjeKarticePanel.class).getOkButton()::doClick);
        return pritisak;
    }

    /**
     * Polls all showing dialogs for a content pane of the wanted type, or one whose first child is
     * of that type, as in a JOptionPane dialog. 400 passes 50 ms apart give about 20 seconds
     * before it fails.
     */
    private static <T extends Component> T cekaj(Class<T> tip) throws InterruptedException {
        for (int i = 0; i < 400; i++, Thread.sleep(50)) {
            for (Window window : Window.getWindows()) {
                Container sadrzaj = window instanceof JDialog && window.isShowing() ? ((JDialog) window).getContentPane() : null;
                if (tip.isInstance(sadrzaj)) {
                    return tip.cast(sadrzaj);
                }
                if (null != sadrzaj && sadrzaj.getComponentCount() > 0 && tip.isInstance(sadrzaj.getComponent(0))) {
                    return tip.cast(sadrzaj.getComponent(0));
                }
            }
        }
        throw new AssertionError("no dialog with " + tip.getSimpleName());
    }

    /** Reads and closes the message shown. */
    private static String poruka() throws Exception {
        JOptionPane poruka = cekaj(JOptionPane.class);
        // Setting a value on the option pane closes its dialog. This runs on the event thread and
        // is awaited, so the dialog is closed before the message is returned.
        SwingUtilities.invokeAndWait(() -> poruka.setValue(JOptionPane.OK_OPTION));
        return String.valueOf(poruka.getMessage());
    }

    private Boolean ponistena(String narukvica) {
        // Reads the ponistena flag of the card row at MISH. queryForObject throws if no row
        // matches the number.
        return mish.queryForObject("SELECT ponistena FROM paycard WHERE broj_kartice = ?", Boolean.class, narukvica);
    }

    @Test
    public void wristbandIsVoidedAtMishAndPaysTheBill() throws Exception {
        try {
            // Without the GARTNER licence the normal entry point throws, and the card at MISH is
            // left untouched.
            ekran.pritisni(action);
            fail("the licence check let the button through");
        } catch (UserException e) {
            assertEquals("Nema licence za Welness PC", e.getMessage());
        }
        assertFalse(ponistena("4001"));

        // The reader reports the number held in this property. The query above shows that 4001 has
        // a row at MISH.
        System.setProperty(GatWriterClient.NARUKVICA, "4001");
        // Waits up to 20 seconds. get throws a TimeoutException if the press has not ended by
        // then.
        pritisniIzaLicence().get(20, TimeUnit.SECONDS);

        assertTrue(ponistena("4001"));
        assertFalse(racun.isNarudzba());
        NaplataDataHolder naplata = racun.getNaplate().get(0);
        // The bill's payment has plugin type 999 and covers the whole 6.00 of the three coffees.
        assertEquals(999, naplata.getVrstaNaplate().getPluginTip());
        assertEquals(new BigDecimal("6.00"), naplata.getNaplataRacuna().getTotal());
    }

    @Test
    public void noWristbandOrAnUnknownOneLeavesTheBillOpenWithAMessage() throws Exception {
        // No property is set here, so pressing OK on the reader finds no wristband. The message is
        // shown, and the reader stays open until Cancel ends the press.
        FutureTask<Object> pritisak = pritisniIzaLicence();
        assertEquals("Na \u010dita\u010du nema narukvice", poruka());
        WellnessCitanjeKarticePanel citac = cekaj(WellnessCitanjeKarticePanel.class);
        assertTrue("the reader dialog stays open", SwingUtilities.getWindowAncestor(citac).isShowing());
        SwingUtilities.invokeLater(citac.getCancelButton()::doClick);
        pritisak.get(20, TimeUnit.SECONDS);

        // The unknown number 9999 gives an invalid-card message, and the press ends once that
        // message is closed, with no further clicks.
        System.setProperty(GatWriterClient.NARUKVICA, "9999");
        pritisak = pritisniIzaLicence();
        assertEquals("Kartica nije valjana.", poruka());
        pritisak.get(20, TimeUnit.SECONDS);
        // Neither attempt pays anything: the bill stays an order without payments.
        assertTrue(racun.isNarudzba());
        assertTrue(racun.getNaplate().isEmpty());
    }
}
