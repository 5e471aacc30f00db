/*
 * Prepaid pay-card service. doNaplata first requires the kasa to have a prepaid-usage payment
 * type, packs the card, bill and payment into function arguments, and then runs the
 * PREPAID_NAPLATA function through the bills controller. getVrstaNaplate returns that same payment
 * type, or throws PaycardNaplataCancelException when there is none.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.paycardplugin.function_arguments.PrepaidNaplataFunctionArguments;
import hr.taltalix.paycardplugin.function_arguments.builders.PrepaidNaplataFunctionArgumentsBuilder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.data.PayCard;

import java.util.ResourceBundle;

public class PrepaidPluginServiceImpl implements PrepaidPluginService {

	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName( "Paycard" );

	public PrepaidPluginServiceImpl() {
	}

	@Override
	public void doNaplata(PayCard payCard, RacuniController racuniController, Racun racun, NaplataRacuna naplataRacuna, String guiType) throws PaycardNaplataCancelException {
		this.checkVrstaNaplatePrepaidIskoristenje(racuniController.getKasaController());
		final PrepaidNaplataFunctionArguments arguments = PrepaidNaplataFunctionArgumentsBuilder.getInstance()
			.withPayCard(payCard)
			.withRacun(racun)
			.withNaplataRacuna(naplataRacuna)
			.createArguments();

		// The check is called before execution with the same function name, GUI type and
		// arguments; its return value is not used here.
		racuniController.canExecuteFunkcija("PREPAID_NAPLATA", guiType, arguments);
		racuniController.executeFunkcija("PREPAID_NAPLATA", guiType, arguments);
	}

	private void checkVrstaNaplatePrepaidIskoristenje(KasaController kasaController) {
		// Only whether the Optional holds a value matters here, and the value is discarded. An
		// empty Optional cancels the payment with a message key different from the one
		// getVrstaNaplate uses.
		kasaController.getPrepaidIskoristenjeVrstaNaplate()
			.orElseThrow(() -> new PaycardNaplataCancelException(BUNDLE.getString("error.odabranaVrstaPlacanjaNeispravna")));
	}

	@Override
	public VrstaNaplate getVrstaNaplate(KasaController kasaController) {
		return kasaController.getPrepaidIskoristenjeVrstaNaplate()
			.orElseThrow(() -> new PaycardNaplataCancelException(BUNDLE.getString("error.neispravnaVrstaPlacanja")));
	}

}
