/*
 * Lets the user read a paycard in a dialog, checks it through a processor a subclass supplies, and
 * shows whether it is valid together with its Cjenik. execute builds a parser and a
 * CitanjeKarticePanel around the injected card reader, then registers a listener before the dialog
 * is shown. On commit, the listener passes the parsed card number and the controller's kasa to the
 * processor and looks up the card's Cjenik. The setters must inject the card reader and the Cjenik
 * service before execute runs.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.ui.CancelEvent;
import hr.taltalix.common.ui.CommitCancelListener;
import hr.taltalix.common.ui.CommitEvent;
import hr.taltalix.common.utilities.UtilitiesSwing;
import hr.taltalix.paycardplugin.model.PaycardParser;
import hr.taltalix.paycardplugin.model.PaycardProvjeraProcessor;
import hr.taltalix.paycardplugin.model.PaycardServiceImpl;
import hr.taltalix.plaf.touchscreen.TouchscreenOptionDialog;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.orderman.OrdermanCardReader;
import hr.taltalix.pos.ui.CitanjeKarticePanel;

import javax.swing.JDialog;

public abstract class ProvjeriPaycardFunkcija extends Funkcija {

	private PaycardServiceImpl paycardService;
	private CjenikService cjenikService;
	private OrdermanCardReader ordermanCardReader;

	protected ProvjeriPaycardFunkcija(String naziv) {
		super(naziv);
	}

	/**
	 * Always true here, so the check in execute only rejects when a subclass overrides this.
	 */
	public boolean isEnabled(final RacuniController controller) {
		return true;
	}

	public void execute(final RacuniController controller) throws UserException {
		if (null == controller)
			throw new IllegalStateException();
		if (!isEnabled(controller))
			throw new UserException(BUNDLE.getString("error.nijeMoguceIzvrsitiFunkciju"));
		final PaycardParser parser = new PaycardParser();
		CitanjeKarticePanel citanjeKarticePanel = new CitanjeKarticePanel(parser, ordermanCardReader);

		final JDialog dialog = citanjeKarticePanel.getDialog(BUNDLE.getString("title.provjeraKartice"), true);
		citanjeKarticePanel.addCommitCancelListener(new CommitCancelListener() {
			public void onCommit(CommitEvent e) {
				try {
					// The dialog is disposed before processing starts, so it closes even when the
					// processor throws.
					dialog.dispose();
					// A fresh processor is created on every commit; the card number and kasa must
					// be set before finish, and getPaycard reads what finish produced.
					PaycardProvjeraProcessor provjeraPaycardaProcessor = createProvjeraPaycardaProcessor();
					provjeraPaycardaProcessor.setCardNumber(parser.getParsed());
					provjeraPaycardaProcessor.setKasa(controller.getKasa());
					provjeraPaycardaProcessor.finish();

					PayCard paycard = provjeraPaycardaProcessor.getPaycard();

					// A card without a gas id is reported valid with "--" as its Cjenik. With a
					// gas id, it is reported valid only if that Cjenik is found for the
					// controller's kasa.
					if(null != paycard.getCjenikGasId()) {
						Cjenik cjenik = cjenikService.findByGasId(controller.getKasa(), paycard.getCjenikGasId());
						if(null != cjenik)
							TouchscreenOptionDialog.showMessageDialog(null, BUNDLE.getString("message.karticaJeValjana") + "\n \"" + parser.getParsed() +  "\" \n "+BUNDLE.getString("label.cjenik")+":"+cjenik.getSifra() + " " + cjenik.getNaziv());
						else
							TouchscreenOptionDialog.showMessageDialog(null, BUNDLE.getString("message.karticaNijeValjana") + "\n \"" + parser.getParsed() +  "\" \n "+BUNDLE.getString("message.cjenikNePostoji"));
					} else {
						TouchscreenOptionDialog.showMessageDialog(null, BUNDLE.getString("message.karticaJeValjana") + "\n \"" + parser.getParsed() +  "\" \n " + BUNDLE.getString("label.cjenik") + ": --");
					}
				} catch (ProcessorException exc) {
					// Only ProcessorException is caught, and just its message is shown.
					TouchscreenOptionDialog.showMessageDialog(null, exc.getMessage());
				}
			}

			public void onCancel(CancelEvent e) {
				dialog.dispose();
			}
		});

		// Sized to 270 by 150 and centred before it is made visible.
		UtilitiesSwing.safeSetSize(dialog, 270, 150);
		UtilitiesSwing.centerOnScreen(dialog);
		dialog.setVisible(true);
	}

	public void setPaycardService(PaycardServiceImpl paycardService) {
		this.paycardService = paycardService;
	}

	/**
	 * Exposed for callers, but execute itself never uses this service.
	 */
	public PaycardServiceImpl getPaycardService() {
		return paycardService;
	}

	/**
	 * Subclasses choose which processor performs the check.
	 */
	protected abstract PaycardProvjeraProcessor createProvjeraPaycardaProcessor();

	public void setCjenikService(CjenikService cjenikService) {
		this.cjenikService = cjenikService;
	}

	public void setOrdermanCardReader(OrdermanCardReader ordermanCardReader) {
		this.ordermanCardReader = ordermanCardReader;
	}
}
