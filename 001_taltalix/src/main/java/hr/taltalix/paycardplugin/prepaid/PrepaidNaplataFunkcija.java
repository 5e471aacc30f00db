/*
 * Pays the current bill from a prepaid PayCard as a till function. execute takes the card from the
 * function arguments, rejects a balance of zero or less, saves prepaid data through a processor
 * taken from the Spring context, and then runs the MISH_PREPAID function to add the prepaid item.
 * Any total still left on the bill after that cancels the payment with an insufficient-amount
 * reason.
 */
package hr.taltalix.paycardplugin.prepaid;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.paycardplugin.function_arguments.PrepaidNaplataFunctionArguments;
import hr.taltalix.paycardplugin.function_arguments.builders.PrepaidNaplataFunctionArgumentsBuilder;
import hr.taltalix.paycardplugin.model.PaycardNaplataCancelException;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.model.functionarguments.builders.impl.PrepaidFunctionArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PrepaidFunctionArguments;

import java.math.BigDecimal;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class PrepaidNaplataFunkcija extends
		Funkcija<PrepaidNaplataFunctionArguments, PrepaidNaplataFunctionArgumentsBuilder>
		implements ApplicationContextAware {

	protected static final Log LOG = LogFactory.getLog(PrepaidNaplataFunkcija.class);

	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Paycard");

	private Kasa kasa;
	/**
	 * Set in setApplicationContext, which must run before execute. The same instance serves every
	 * call, so its setters are applied again each time.
	 */
	private SavePrepaidDataProcessor savePrepaidDataProcessor;

	protected PrepaidNaplataFunkcija(String naziv, ParametriKaseService parametriKaseService) {
		super(naziv, parametriKaseService);
	}

	/**
	 * Also stores the controller's till in kasa as a side effect. The function needs the
	 * IZRADA_RACUNA permission and a till that allows entry.
	 */
	@Override
	public boolean isEnabled(RacuniController controller) {
		if (null == controller) {
			return false;
		}
		kasa = controller.getKasa();
		return controller.findCanDo("IZRADA_RACUNA") && kasa.isDozvoljenUnos();
	}

	/**
	 * Both failures are PaycardNaplataCancelException with a reason. The insufficient-amount check
	 * comes only after the prepaid data has been saved and the item added.
	 */
	private void naplatiNaNarukvicu(PayCard payCard, RacuniController racuniController) throws PaycardNaplataCancelException {
		Racun racun = racuniController.getRacun();
		if(payCard.getIznosNaKartici().compareTo(BigDecimal.ZERO)<=0){
			throw new PaycardNaplataCancelException(BUNDLE.getString("error.nemaSredstava"), PaycardNaplataCancelException.PAYCARD_NAPLATE_CANCEL_REASON.NEMA_SREDSTAVA);
		}
		savePrepaidDataProcessor.setPaycard(payCard);
		savePrepaidDataProcessor.setKasa(racuniController.getKasa());
		savePrepaidDataProcessor.setKonobar(racuniController.getKonobar());
		savePrepaidDataProcessor.setRacun(racun);
		savePrepaidDataProcessor.finish();
		BigDecimal preostaliIznosRacuna = addPrepaidStavka(payCard.getIznosNaKartici(), racun, payCard.getBrojKartice(),racuniController);
		if (preostaliIznosRacuna.compareTo(BigDecimal.ZERO)!=0) {
			throw new PaycardNaplataCancelException(
					BUNDLE.getString("error.nedovoljanIznos"), PaycardNaplataCancelException.PAYCARD_NAPLATE_CANCEL_REASON.NEDOVOLJAN_IZNOS);
		}
	}
	
	/**
	 * Runs MISH_PREPAID with prepaid action type 4, no refund, and adding to the pre-bill switched
	 * on. It returns the bill's total as the amount still owed, so zero means the card covered it.
	 */
	protected BigDecimal addPrepaidStavka(BigDecimal dopunjeno, Racun racun,  String cardNumber, RacuniController racuniController){
			PrepaidFunctionArguments arguments = 
					PrepaidFunctionArgumentsBuilder
					.getInstance().setPrepaidActionType(4)
					.setPovratSredstava(false).withCardNumber(cardNumber).withDodavanjeNaPredracun(true)
					.createArguments();
			racuniController.canExecuteFunkcija("MISH_PREPAID", "FUNKCIJA", arguments);
			racuniController.executeFunkcija("MISH_PREPAID", "FUNKCIJA", arguments);
			return racun.getTotal();

	}

	@Override
	public void execute(RacuniController controller) throws UserException {
		PayCard payCard = getFunctionArguments().getPayCard();
		naplatiNaNarukvicu(payCard, controller);
	}

	@Override
	protected PrepaidNaplataFunctionArgumentsBuilder createBuilderInstance() {
		return PrepaidNaplataFunctionArgumentsBuilder.getInstance();
	}

	/**
	 * Looks up the processor by the bean name savePrepaidDataProcessor and casts it to that type.
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		savePrepaidDataProcessor = (SavePrepaidDataProcessor) applicationContext.getBean("savePrepaidDataProcessor");
	}

}
