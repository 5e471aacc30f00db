/*
 * Runs the flexi-pansion charge for a controller, taking the printer, card number and async flag
 * from the function arguments. It then makes the resulting bill the controller's current bill.
 * Subclasses supply the function name and the cash-register parameter service.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.paycardplugin.prepaid.FlexiPansionFunkcija;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.RacuniController;

import org.springframework.context.ApplicationContextAware;

/**
 * Omotac za izvrsavanje FlexiPansionFunkcije s podacima iz argumenata funkcije
 */
public abstract class FlexiPansionFunkcijaPost extends FlexiPansionFunkcija implements ApplicationContextAware {

	protected FlexiPansionFunkcijaPost(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	@Override
	public void execute(RacuniController controller) throws UserException {
		// A null controller is treated as a programming error, not as a user-facing error.
		if (null == controller) {
			throw new IllegalStateException();
		}

		if (!isEnabled(controller)) {
			throw new UserException(BUNDLE, "error.nijeMoguceIzvrsitiFunkciju");
		}

		// The function arguments must be FlexiPansionFunkcijaArguments, or these calls throw
		// ClassCastException.
		Racun racun = doFlexiNaplata(controller,
				getFunctionArguments().getRacunPrinter(),
				getFunctionArguments().getCardNumber(),
				getFunctionArguments().isAsyncFlexiPansion());

		controller.setRacun(racun, true);
	}

	/**
	 * Left empty, so this wrapper sends no success notification of its own.
	 */
	@Override
	protected void notifyForSuccessPayment() {
	}

}
