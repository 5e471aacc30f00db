/*
 * Runs the bill flow from main. The host's processors are set up by their setters and run by
 * finish: AddRacunProcessor creates the bill, then AddStavkaProcessor adds its item. The bill is
 * then made the controller's current one before the press. The press runs on the Swing event
 * thread while main waits for it. Afterwards the items and payments are printed, and
 * PaycardService is asked for the card's amount only when the bill carries a paycard id.
 */
package hr.taltalix.example;

import hr.taltalix.paycardplugin.model.PayCardPluginAction;
import hr.taltalix.paycardplugin.model.PaycardService;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.BasicStolBuilder;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.AddRacunProcessor;
import hr.taltalix.pos.model.AddStavkaProcessor;
import hr.taltalix.pos.model.NaplataRacunaContainer;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.data.PayCard;

import java.math.BigDecimal;

import javax.swing.SwingUtilities;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Does the host's part: loads the host's and both plug-ins' beans, opens a bill with one article
 * on the sample till and presses the Paycard button. The host pays the bill once the plug-in
 * fires; the bill's payments and the card's MISH amount are printed.
 */
public final class PaycardExample {
    private PaycardExample() {
    }

    public static void main(String[] args) throws Exception {
        // The context is closed when main ends, and also when it ends with an exception.
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("host.xml", "paycard-plugin.xml", "wellness-plugin.xml")) {
            KagApplication application = context.getBean(KagApplication.class);
            RacuniController racuniController = (RacuniController) context.getBean("racuniController");

            // Opens the bill on table 5 for one guest, using the controller's till and waiter and
            // its default price list.
            AddRacunProcessor addRacun = context.getBean(AddRacunProcessor.class);
            addRacun.setKasa(racuniController.getKasa());
            addRacun.setKonobar(racuniController.getKonobar());
            addRacun.setBasicStol(BasicStolBuilder.getInstance().withBroj(5).createBasicStol());
            addRacun.setBrojGostiju(1);
            addRacun.setCjenik(racuniController.getDefaultCjenik());
            addRacun.finish();
            Racun racun = addRacun.getRacun();

            AddStavkaProcessor addStavka = context.getBean(AddStavkaProcessor.class);
            addStavka.setKasa(racuniController.getKasa());
            addStavka.setKonobar(racuniController.getKonobar());
            addStavka.setRacun(racun);
            // The article is looked up as 100 in the new bill's own price list. The quantity is
            // the first argument, or 3 without one, and an argument that is not a number throws a
            // NumberFormatException.
            addStavka.setArtikalCjenika(context.getBean(ArtikalCjenikaService.class).findByCjenikSifra(racun.getCjenikId(), "100"));
            addStavka.setKolicina(new BigDecimal(args.length > 0 ? args[0] : "3"));
            addStavka.setPoslanaNarudzba(true);
            addStavka.finish();
            // The bill becomes the controller's current one. The container below is given the
            // controller, not the bill.
            racuniController.setRacun(racun, true);
            System.out.println("Otvoren: " + racun);

            // pressed on the event thread, like a button: it returns once the dialog's work is done
            PayCardPluginAction action = context.getBean(PayCardPluginAction.class);
            // invokeAndWait blocks main until pritisni returns on the event thread. An exception
            // thrown there arrives wrapped in an InvocationTargetException and ends main.
            SwingUtilities.invokeAndWait(() -> new NaplataRacunaContainer(application, racuniController).pritisni(action));

            System.out.println(racun);
            for (Stavka stavka : racun.getStavke()) {
                System.out.println("  " + stavka.getNaziv() + " " + stavka.getKolicina() + " x " + stavka.getCijena() + " = " + stavka.getIznos());
            }
            for (NaplataDataHolder naplata : racun.getNaplate()) {
                System.out.println("  " + naplata);
            }
            // A bill not paid by card has no paycard id, and then no card is looked up.
            if (null != racun.getPaycardId()) {
                // The card is fetched only to print the amount it holds at MISH.
                PayCard payCard = context.getBean(PaycardService.class).findPayCard(racuniController.getKasa(), racun.getPaycardId(), null, BigDecimal.ZERO);
                System.out.println("Kartica " + racun.getPaycardId() + ", iznos u MISH-u: " + payCard.getIznosNaKartici());
            }
        }
    }
}
