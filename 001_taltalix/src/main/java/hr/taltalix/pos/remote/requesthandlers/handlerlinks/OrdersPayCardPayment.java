/*
 * Charges an open order to a pay card over a remote POST. The card data is checked by a
 * payCardNaplataProcessor bean, and the prepaid or postpaid plugin service, chosen by card type,
 * records the payment and picks the payment type. A single NaplataDataHolder is built from that,
 * and the NAPLATA remote function runs on the freshly loaded bill. The closed bill with its
 * payment is then looked up and returned as bill JSON. A cancelled card payment is reported as a
 * 200 response with identifier 402 and the bill's current total. Other failures become 400.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.common.ParserProvider;
import hr.taltalix.paycardplugin.model.PayCardNaplataProcessor;
import hr.taltalix.paycardplugin.model.PaycardNaplataCancelException;
import hr.taltalix.paycardplugin.model.PaycardPluginService;
import hr.taltalix.paycardplugin.model.PinProvider;
import hr.taltalix.paycardplugin.model.PostpaidPluginService;
import hr.taltalix.paycardplugin.model.PrepaidPluginService;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunSNaplatom;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.model.functionarguments.builders.impl.NaplataFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.NaplataFunkcijaArguments;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.funkcije.RemoteFunkcijaSifra;
import hr.taltalix.pos.remote.funkcije.print.PosTPrinterProvider;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;
import hr.taltalix.pos.remote.requesthandlers.model.CardDataDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class OrdersPayCardPayment extends OrderRequestHandlerChainLink implements RequestHandlerChainLinkBean, ApplicationContextAware {

	private PosTPrinterProvider posTPrinterProvider;

	/**
	 * Stored in setApplicationContext. It is used to fetch a payCardNaplataProcessor bean for each
	 * payment.
	 */
	private ApplicationContext applicationContext;

	/**
	 * Both services are resolved from the context in setApplicationContext.
	 * getPaycardPluginService chooses between them by the card's prepaid flag.
	 */
	private PostpaidPluginService postpaidPluginService;
	private PrepaidPluginService prepaidPluginService;

	@Override
	protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
		// Matches a three-parameter POST whose parameter "3" is paycard_payments; parameter "2"
		// carries the order id.
		return getParametersSize(parameters) == 3 && isRequestMethod(requestMethod, "POST") && parameters.get("3").equals("paycard_payments");
	}

	@Override
	protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod,
			Map<String, Object> parameters, String requestBodyContent) throws RequestProcessingException {

		Long idNarudzbe = convertParameterToLong(parameters.get("2"));
		Racun narudzba = findNarudzba(remoteKonobar, idNarudzbe);
		// Rejects with 400 unless the bill is an order and has not been cancelled.
		if (!(narudzba.isNarudzba() && !narudzba.isStorniran())) {
			throw new RequestProcessingException(400, BUNDLE,
					"message.remote.nijeOdabranaNitiJednaNarudzba");
		}

		JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
		CardDataDTO cardDataDTO = parseCardData(jsonObject);

		Cjenik cjenik = findCjenik(remoteKonobar, narudzba.getCjenikId());
		RacunPrinter racunPrinter = remoteKonobar.getSelectedPrinter();

		return paycardNaplata(remoteKonobar, narudzba, cardDataDTO, racunPrinter, cjenik);
	}

	/**
	 * A PaycardNaplataCancelException still yields HTTP 200, with identifier 402 in the body. Both
	 * content and tempTotal carry the total of whatever bill the controller now holds, so the
	 * client can tell a cancellation from a success. Any other exception is wrapped as 400.
	 */
	private RequestResponse paycardNaplata(RemoteKonobar remoteKonobar, Racun narudzba, CardDataDTO cardDataDTO,
			RacunPrinter racunPrinter, Cjenik cjenik) {
		try {
			return doPaycardNaplata(remoteKonobar, narudzba, cardDataDTO, racunPrinter, cjenik);
		} catch (PaycardNaplataCancelException e) {
			Racun narudzbaNova = remoteKonobar.getRemoteRacuniController().getRacuniController().getRacun();
			JSONObject racunObj = new JSONObject();
			racunObj.put("identifier", 402);
			racunObj.put("content", narudzbaNova.getTotal());
			racunObj.put("tempTotal", narudzbaNova.getTotal());
			return new DefaultRequestResponse(200, racunObj.toString());
		} catch (Exception e) {
			throw new RequestProcessingException(400, constructNaplataExceptionMessage(e), e);
		}
	}

	/**
	 * The order is first made the controller's current bill, because the plugin services and the
	 * NAPLATA function work through that controller. The bill is then reloaded by id, so the
	 * payment total and function arguments use the persisted total. After NAPLATA runs, a missing
	 * closed bill with payment means the charge did not complete, and the request fails with 400.
	 */
	private RequestResponse doPaycardNaplata(RemoteKonobar remoteKonobar, Racun narudzba, CardDataDTO cardDataDTO,
			RacunPrinter racunPrinter, Cjenik cjenik) {
		RacuniController racuniController = remoteKonobar.getRemoteRacuniController().getRacuniController();
		KasaController kasaController = remoteKonobar.getKasaController();
		racuniController.setRacun(narudzba, true);

		NaplataDataHolder naplataDataHolder = prepareNaplataDataholders(cardDataDTO, racuniController, kasaController, narudzba, remoteKonobar);

		Racun racun = racuniController.getRacunService().findById(narudzba.getId());
		naplataDataHolder.getNaplataRacuna().setTotal(racun.getTotal());

		List<NaplataDataHolder> naplataDataHolderList = new ArrayList<>();
		naplataDataHolderList.add(naplataDataHolder);

		NaplataFunkcijaArguments functionArguments = NaplataFunkcijaArgumentsBuilder.getInstance()
				.withRacun(racun)
				.withCjenik(cjenik)
				.withRacunPrinter(racunPrinter)
				.withNaplataDataHolderList(naplataDataHolderList)
				.withIsPaycardNaplata(true)
				.createArguments();

		remoteKonobar.executeFunkcija(RemoteFunkcijaSifra.NAPLATA, functionArguments);
		RacunSNaplatom racunNaplata = racuniController.getRacunService().findZatvoreniSNaplatomByRacunId(narudzba.getId());
		if (null == racunNaplata) {
			throw new RequestProcessingException(400, BUNDLE, "error.remote.nijeMogucePronaciRcNakonIzvrsavanja");
		}
		// The QR code flag depends on the register, and the tip flag depends on the closed bill
		// and the register.
		JSONObject racunObj = createRacunResponseJSON(racunPrinter, hasQrCode(kasaController.getKasa()), canAddNapojnica(racunNaplata, kasaController));
		return new DefaultRequestResponse(200, racunObj.toString());
	}

	/**
	 * Runs the processor, adds the Android device id detail to its payment record, and lets the
	 * plugin service record the payment and return the payment type. These are paired into one
	 * holder.
	 */
	private NaplataDataHolder prepareNaplataDataholders(CardDataDTO cardDataDTO, RacuniController racuniController, KasaController kasaController,
			Racun racun, RemoteKonobar remoteKonobar) throws PaycardNaplataCancelException {

		PayCardNaplataProcessor processor = processCardData(cardDataDTO, racun, kasaController);

		NaplataRacuna naplataRacuna = processor.getNaplataRacuna();
		PayCard payCard = processor.getPayCard();
		collectDetaljiNaplate(naplataRacuna, remoteKonobar.getAndroidDevId());

		VrstaNaplate vrstaNaplate = decodeVrstaNaplate(racuniController, kasaController, racun, naplataRacuna, payCard);
		return NaplataDataHolder.create(naplataRacuna, vrstaNaplate);
	}

	private VrstaNaplate decodeVrstaNaplate(RacuniController racuniController, KasaController kasaController,
			Racun racun, NaplataRacuna naplataRacuna, PayCard payCard) throws PaycardNaplataCancelException {

		PaycardPluginService paycardPluginService = getPaycardPluginService(payCard);
		// The plugin service records the payment first, with "POST" passed as its last argument,
		// and the payment type is asked for only afterwards.
		paycardPluginService.doNaplata(payCard, racuniController, racun, naplataRacuna, "POST");
		return paycardPluginService.getVrstaNaplate(kasaController);
	}

	private PaycardPluginService getPaycardPluginService(PayCard payCard) {
		if (payCard.isPrepaid()) {
			return prepaidPluginService;
		}
		return postpaidPluginService;
	}

	/**
	 * The existing entry is removed before adding, so the payment never carries two ANDROID_DEV_ID
	 * details. A null device id is stored as the text "null" by String.valueOf.
	 */
	private void collectDetaljiNaplate(NaplataRacuna naplataRacuna, String androidDevId) {
		naplataRacuna.removeDetalj(DetaljiNaplateEnum.ANDROID_DEV_ID.getName());
		naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ANDROID_DEV_ID.getName(), String.valueOf(androidDevId)));
	}

	private PayCardNaplataProcessor processCardData(CardDataDTO cardDataDTO, Racun narudzba,
			KasaController kasaController) {

		// The processor is fetched from the context on every call and filled with the card number,
		// guest code, register, order total, PIN provider, a new payment record and the order.
		PayCardNaplataProcessor processor = (PayCardNaplataProcessor) applicationContext.getBean("payCardNaplataProcessor");

		String cardNumber = cardDataDTO.getTrack2();
		processor.setCardNumber(cardNumber);
		processor.nfcGuestCode(cardDataDTO.getGuestCode());
		processor.setKasa(kasaController.getKasa());
		processor.setTotal(narudzba.getTotal());
		processor.setPinProvider(getPinProvider());

		processor.setNaplataRacuna(createNaplataRacuna(narudzba));
		processor.setRacun(narudzba);

		// Any exception from finish, including a PaycardNaplataCancelException, becomes a 400
		// RequestProcessingException here. The 402 cancellation path in paycardNaplata is
		// therefore reached only from the plugin service.
		try {
			processor.finish();
		} catch (Exception e) {
			throw new RequestProcessingException(400, e.getMessage(), e);
		}

		return processor;
	}

	/**
	 * Always supplies an empty PIN, because no PIN is entered on this remote path.
	 */
	public PinProvider getPinProvider() {
		return () -> new char[0];
	}

	public void setPosTPrinterProvider(PosTPrinterProvider posTPrinterProvider) {
		this.posTPrinterProvider = posTPrinterProvider;
	}

	public void setParserProvider(ParserProvider parserProvider) {
		this.parserProvider = parserProvider;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;

		prepaidPluginService = (PrepaidPluginService) applicationContext.getBean("prepaidPluginService");
		postpaidPluginService = (PostpaidPluginService) applicationContext.getBean("postpaidPluginService");
	}
}
