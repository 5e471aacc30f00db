/*
 * Handles a synchronous flexi-pansion POST. It parses card track data and quantity from the JSON
 * body, builds FlexiPansion function arguments with the register's flexi-pansion product code, and
 * runs the FLEXI_PANSION remote function. It then answers 200 with the bill JSON taken from the
 * redirect printer, which the function printed to.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.common.ParserProvider;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.model.functionarguments.builders.impl.FlexiPansionFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.FlexiPansionFunkcijaArguments;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.funkcije.RemoteFunkcijaSifra;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;
import hr.taltalix.pos.remote.requesthandlers.model.CardDataWithQuantityDTO;

import java.util.Map;

import org.json.simple.JSONObject;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class FlexiPansionPayment extends OrderRequestHandlerChainLink
		implements RequestHandlerChainLinkBean, ApplicationContextAware {

	@Override
	protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
		// Matches only when there are exactly two path parameters, the method is POST and
		// parameter "2" equals flexi_pansion; the async variant uses flexi_pansion_async.
		return getParametersSize(parameters) == 2 && isRequestMethod(requestMethod, "POST")
				&& parameters.get("2").equals("flexi_pansion");
	}

	@Override
	protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod,
			Map<String, Object> parameters, String requestBodyContent) throws RequestProcessingException {
		// Without a body there is no card data, so the request fails before any parsing.
		if (UtilitiesText.isNullOrEmpty(requestBodyContent)) {
			throw new IllegalArgumentException(BUNDLE.getString("message.kartica.podaciNisuPronadeni"));
		}

		CardDataWithQuantityDTO cardDataWithQuantityDTO = gson.fromJson(requestBodyContent,
				CardDataWithQuantityDTO.class);
		// The raw track 2 string is converted to a card number by resolveCardNumber; the async
		// handler passes track 2 through unchanged.
		String cardNumber = resolveCardNumber(cardDataWithQuantityDTO.getTrack2());

		String sifraFlexiPansionProizvoda = remoteKonobar.getKasaController().getSifraFlexiPansionProizvoda();

		// The async flag is false, so the function finishes before the response is built. The same
		// redirect printer is passed in here and read below.
		FlexiPansionFunkcijaArguments functionArguments = FlexiPansionFunkcijaArgumentsBuilder.getInstance()
				.withCardNumber(cardNumber).withKolicina(cardDataWithQuantityDTO.getQuantity())
				.withRacunPrinter(remoteKonobar.getRedirectPRinter()).setAsyncFlexiPansion(false)
				.withSifraProizvoda(sifraFlexiPansionProizvoda).createArguments();

		remoteKonobar.executeFunkcija(RemoteFunkcijaSifra.FLEXI_PANSION, functionArguments);

		// The redirect printer holds what the function just printed, and the response JSON is
		// built from it.
		RacunPrinter racunPrinter = remoteKonobar.getRedirectPRinter();
		JSONObject racunObj = createRacunResponseJSON(racunPrinter, false);
		return new DefaultRequestResponse(200, racunObj.toString());
	}

	/**
	 * Left empty because this link needs nothing from the application context.
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
	}

	public void setParserProvider(ParserProvider parserProvider) {
		this.parserProvider = parserProvider;
	}

}
