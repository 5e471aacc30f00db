/*
 * Starts a Spring context from host.xml and paycard-plugin.xml and gives tests its beans, a
 * JdbcTemplate on mishDataSource, helper bills and a way to answer Swing dialogs. A test starts a
 * UI action with pritisni, answers each dialog from its own thread with upisiKarticu, odustani,
 * upisiPin or odgovori, then waits with zavrsi. Each answered dialog goes into the static
 * ODGOVORENI set, so cekaj skips it and finds the next one while the first may still be closing.
 */
package hr.taltalix.paycardplugin;

import hr.taltalix.common.ui.PosCommitCancelPanel;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.BasicStolBuilder;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.AddRacunProcessor;
import hr.taltalix.pos.model.AddStavkaProcessor;
import hr.taltalix.pos.model.RacuniController;

import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.Window;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The stand-in host with the paycard plug-in loaded, a bill on its till, and a hand on its dialogs.
 */
public class TestHost implements AutoCloseable {
    /**
     * Weak keys let closed dialogs be collected; the set is static, so it spans every TestHost in
     * the JVM.
     */
    private static final Set<Window> ODGOVORENI = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Created in the field initializer, so each new TestHost starts its own context; close must be
     * called to shut it down.
     */
    public final ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("host.xml", "paycard-plugin.xml");
    public final KagApplication application = context.getBean(KagApplication.class);
    public final RacuniController racuniController = (RacuniController) context.getBean("racuniController");
    public final JdbcTemplate mish = new JdbcTemplate(context.getBean("mishDataSource", javax.sql.DataSource.class));

    @SuppressWarnings("unchecked")
    public <T> T bean(String naziv) {
        // Unchecked: a bean of the wrong type fails with ClassCastException where the result is
        // used.
        return (T) context.getBean(naziv);
    }

    /** Opens a bill at the till with the article (100 = coffee at 2.00) and makes it current. */
    public Racun otvoriRacun(String sifraArtikla, String kolicina) {
        AddRacunProcessor addRacun = bean("addRacunProcessor");
        addRacun.setKasa(racuniController.getKasa());
        addRacun.setKonobar(racuniController.getKonobar());
        addRacun.setBasicStol(BasicStolBuilder.getInstance().withBroj(5).createBasicStol());
        addRacun.setBrojGostiju(2);
        addRacun.setCjenik(racuniController.getDefaultCjenik());
        // The bill must exist before the item is added to it, and setRacun makes it the
        // controller's current bill only after both steps.
        addRacun.finish();
        Racun racun = addRacun.getRacun();
        AddStavkaProcessor addStavka = bean("addStavkaProcessor");
        addStavka.setKasa(racuniController.getKasa());
        addStavka.setKonobar(racuniController.getKonobar());
        addStavka.setRacun(racun);
        addStavka.setArtikalCjenika(context.getBean(ArtikalCjenikaService.class).findByCjenikSifra(racun.getCjenikId(), sifraArtikla));
        addStavka.setKolicina(new BigDecimal(kolicina));
        addStavka.setPoslanaNarudzba(true);
        addStavka.finish();
        racuniController.setRacun(racun, true);
        return racun;
    }

    public BigDecimal iznos(String brojKartice) {
        // queryForObject throws when no card, or more than one, has that number.
        return mish.queryForObject("SELECT iznos FROM paycard WHERE broj_kartice = ?", BigDecimal.class, brojKartice);
    }

    public static String detalj(NaplataDataHolder naplata, String naziv) {
        DetaljNaplate detalj = naplata.getNaplataRacuna().getDetaljById(naziv);
        // Null when the payment has no detail of that name.
        return null == detalj ? null : detalj.getVrijednost();
    }

    @Override
    public void close() {
        context.close();
    }

    /** Runs the task on the event thread, as a button press does. */
    public static Future<?> pritisni(Runnable task) {
        // FutureTask keeps any exception from the task, so zavrsi rethrows it instead of it being
        // lost on the event thread.
        FutureTask<Object> future = new FutureTask<>(task, null);
        SwingUtilities.invokeLater(future);
        return future;
    }

    public static void zavrsi(Future<?> future) throws Exception {
        // Fails with TimeoutException after 20 seconds, or with ExecutionException when the task
        // threw.
        future.get(20, TimeUnit.SECONDS);
    }

    /** Types the text into the open card-reader dialog and presses OK. */
    public static void upisiKarticu(String tekst) throws Exception {
        JDialog dialog = cekaj(JTextField.class);
        ODGOVORENI.add(dialog);
        JTextField polje = nadji(dialog, JTextField.class);
        // postActionEvent fires the field's action listeners as Enter would; setting the text and
        // firing both run on the event thread.
        SwingUtilities.invokeLater(() -> {
            polje.setText(tekst);
            polje.postActionEvent();
        });
    }

    /** Presses Cancel in the open card-reader dialog. */
    public static void odustani() throws Exception {
        JDialog dialog = cekaj(JTextField.class);
        ODGOVORENI.add(dialog);
        // Cancel goes through PosCommitCancelPanel's cancel method on the event thread.
        SwingUtilities.invokeLater(() -> nadji(dialog, PosCommitCancelPanel.class).cancel());
    }

    /** Types the PIN on the keyboard into the open PIN dialog, which has its focus in the PIN field, and presses Enter. */
    public static void upisiPin(String pin) throws Exception {
        JDialog dialog = cekaj(JPasswordField.class);
        ODGOVORENI.add(dialog);
        // Waits at most 100 × 50 ms, five seconds, for the PIN field to own the focus, since the
        // keys go wherever the focus is.
        for (int i = 0; !(dialog.getFocusOwner() instanceof JPasswordField); i++) {
            if (i == 100) {
                throw new AssertionError("the PIN dialog has no focus in its PIN field: " + dialog.getFocusOwner());
            }
            Thread.sleep(50);
        }
        // Robot sends real key events through the system, so it needs a display and cannot run
        // headless.
        Robot tipkovnica = new Robot();
        for (char znak : (pin + "\n").toCharArray()) { // the key codes of digits and Enter are their characters
            tipkovnica.keyPress(znak);
            tipkovnica.keyRelease(znak);
        }
    }

    /** Answers the open message or question with the given option and returns its text. */
    public static String odgovori(int opcija) throws Exception {
        JDialog dialog = cekaj(JOptionPane.class);
        ODGOVORENI.add(dialog);
        JOptionPane pane = nadji(dialog, JOptionPane.class);
        // setValue closes the option pane's dialog; the message is read straight away on the test
        // thread.
        SwingUtilities.invokeLater(() -> pane.setValue(opcija));
        return String.valueOf(pane.getMessage());
    }

    public static String poruka() throws Exception {
        // Acknowledges a message with OK.
        return odgovori(JOptionPane.OK_OPTION);
    }

    private static JDialog cekaj(Class<? extends Component> sadrzi) throws InterruptedException {
        // Polls 200 × 50 ms, ten seconds, over all showing dialogs not yet answered.
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                // JPasswordField extends JTextField, so without the second condition a search for
                // the card-reader field would also match the PIN dialog.
                if (window instanceof JDialog && window.isShowing() && !ODGOVORENI.contains(window) && null != nadji((JDialog) window, sadrzi)
                        && (sadrzi != JTextField.class || null == nadji((JDialog) window, JPasswordField.class))) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog with " + sadrzi.getSimpleName());
    }

    public static <T extends Component> T nadji(Container container, Class<T> tip) {
        // Depth first in component order; the first match wins, and null means none at any depth.
        for (Component component : container.getComponents()) {
            if (tip.isInstance(component)) {
                return tip.cast(component);
            }
            if (component instanceof Container) {
                T nadjen = nadji((Container) component, tip);
                if (null != nadjen) {
                    return nadjen;
                }
            }
        }
        return null;
    }
}
