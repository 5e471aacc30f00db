/*
 * Payment action that opens a dialog to read a wristband card, then pays with a processor built by
 * the subclass. On OK, the panel reads the card into a shared parser. The dialog then closes, and
 * the processor gets the card number, register, total, PIN provider and bill before finish runs.
 * Listeners are told only if finish succeeds. Each failure logs the error, shows its message and
 * leaves the flow early.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.UserException;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.ui.ImageCache;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.licences.LicenceType;
import hr.taltalix.paycardplugin.ui.SwingPinProvider;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.NaplataPluginAction;
import hr.taltalix.pos.ui.WellnessCitanjeKarticePanel;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class WellnessPayCardPluginAction extends NaplataPluginAction
{
   private static final Log LOG = LogFactory.getLog(WellnessPayCardPluginAction.class);

   /**
    * Injected through the setter and used only by the licence check.
    */
   private ParametriKaseService parametriKaseService;

   protected WellnessPayCardPluginAction() {
      super("Welness PC", ImageCache.getInstance().getIcon("hr/taltalix/paycardplugin/model/gat.png"));
   }

   public void actionPerformed(ActionEvent e) {
      final WellnessNarukvicaParserImpl parser = new WellnessNarukvicaParserImpl();
      final WellnessCitanjeKarticePanel panel = new WellnessCitanjeKarticePanel(parser);
      final JDialog dialog = panel.getDialog("\u010citanje narukvice", true);
      panel.addCommitCancelListener(new CommitCancelListener()
      {
         public void onCommit(CommitEvent e) {
            // A read failure returns before dispose, so the dialog stays open and the operator can
            // retry.
            try {
               panel.readCard();
            } catch (Exception ex) {
               if (LOG.isInfoEnabled()) {
                  LOG.info(ex.getMessage(), ex);
               }
               TouchscreenOptionDialog.showMessageDialog(ex.getMessage());
               return;
            }
            dialog.dispose();

            // The dialog is already closed here, so a payment failure below shows its message
            // without reopening the card reader.
            PayCardNaplataProcessor proc = createPayCardNaplataProcessor();
            // The parser was filled by readCard through the panel.
            proc.setCardNumber(parser.getParsed());
            proc.setKasa(kasa);
            proc.setTotal(cijenaContainer.getCijena());
            proc.setPinProvider(new SwingPinProvider());
            proc.setNaplataRacuna(naplataRacunaContainer.getNaplataRacuna());
            // Only UserException is caught here; any other exception from finish propagates out of
            // onCommit.
            try {
               proc.finish();
            } catch (UserException ex) {
               if (LOG.isInfoEnabled()) {
                  LOG.info(ex.getMessage(), ex);
               }
               TouchscreenOptionDialog.showMessageDialog(ex.getMessage());
               return;
            }

            // Reached only when both the card read and finish completed without error.
            fireActionPerformed();
         }

         public void onCancel(CancelEvent e) {
            dialog.dispose();
         }
      });

      UtilitiesSwing.safeSetSize(dialog, 270, 150);
      UtilitiesSwing.centerOnScreen(dialog);
      dialog.setVisible(true);
   }

   protected abstract PayCardNaplataProcessor createPayCardNaplataProcessor();

   /**
    * Builds a new VrstaNaplate on each call, with fixed id and version -1000, the current
    * register's id and the paycard plugin type.
    */
   public VrstaNaplate getVrstaNaplate() {
      VrstaNaplate vrstaNaplate = new VrstaNaplate();
      vrstaNaplate.setId(-1000L);
      vrstaNaplate.setKasaId(kasa.getId());
      vrstaNaplate.setPluginTip(PaycardNaplataListener.TIP);
      vrstaNaplate.setVerzija(-1000);
      return vrstaNaplate;
   }

   /**
    * setParametriKaseService must have been called before this, or the field is still null.
    */
   public boolean isLicenceValid() {
       return parametriKaseService.isLicenceValid(kasa, LicenceType.GARTNER);
   }

   public void setParametriKaseService(ParametriKaseService parametriKaseService) {
      this.parametriKaseService = parametriKaseService;
   }
}
