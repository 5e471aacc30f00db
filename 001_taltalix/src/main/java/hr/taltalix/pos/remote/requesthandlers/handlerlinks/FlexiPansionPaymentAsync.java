/*
 * Handles the asynchronous flexi-pansion POST and returns an invoice preview instead of printer
 * output. The body's card data, quantity and digital-bill flag become FlexiPansion arguments with
 * async set to true, and the FLEXI_PANSION remote function is run. A failed charge returns 400 and
 * sets a failure status text on the POS window. After a successful charge, the controller's
 * current bill is rendered through the selected printer into an InvoicePreviewRacun. If that
 * rendering fails, a dummy preview built from the bill and schema is returned instead, so the
 * caller still gets 200.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.common.ParserProvider;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.invoice_preview.InvoicePreviewDTOFactory;
import hr.taltalix.pos.invoice_preview.InvoicePreviewRacun;
import hr.taltalix.pos.model.PureRacunData;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.functionarguments.builders.impl.FlexiPansionFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.FlexiPansionFunkcijaArguments;
import hr.taltalix.pos.print.RacunPorezDataSource;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.funkcije.RemoteFunkcijaSifra;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;
import hr.taltalix.pos.remote.requesthandlers.model.CardDataWithQuantityDTO;

import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class FlexiPansionPaymentAsync extends OrderRequestHandlerChainLink
		implements RequestHandlerChainLinkBean, ApplicationContextAware {

	/**
	 * Injected through setApplication. It supplies the POS window status text, the schema and the
	 * mail template, so it must be set before any request is handled.
	 */
	private KagApplication application;

	@Override
	protected boolean isForMe(String requestMethod, Map<String, Object> parameters) {
		// Matches only two-parameter POST requests whose parameter "2" is flexi_pansion_async.
		return getParametersSize(parameters) == 2 && isRequestMethod(requestMethod, "POST")
				&& parameters.get("2").equals("flexi_pansion_async");
	}

	@Override
	protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod,
			Map<String, Object> parameters, String requestBodyContent) throws RequestProcessingException {
		if (UtilitiesText.isNullOrEmpty(requestBodyContent)) {
			throw new IllegalArgumentException(BUNDLE.getString("message.kartica.podaciNisuPronadeni"));
		}

		CardDataWithQuantityDTO cardDataWithQuantityDTO = gson.fromJson(requestBodyContent,
				CardDataWithQuantityDTO.class);
		// Unlike the synchronous handler, the track 2 string is used as the card number without
		// resolveCardNumber.
		String cardNumber = cardDataWithQuantityDTO.getTrack2();
		boolean digitalniRacun = cardDataWithQuantityDTO.isDigitalniRacun();

		String sifraFlexiPansionProizvoda = remoteKonobar.getKasaController().getSifraFlexiPansionProizvoda();

		FlexiPansionFunkcijaArguments functionArguments = FlexiPansionFunkcijaArgumentsBuilder.getInstance()
				.withCardNumber(cardNumber).withKolicina(cardDataWithQuantityDTO.getQuantity())
				.withDigitalniRacun(digitalniRacun).withRacunPrinter(remoteKonobar.getRedirectPRinter())
				.setAsyncFlexiPansion(true).withSifraProizvoda(sifraFlexiPansionProizvoda).createArguments();

		// Any exception from the charge is turned into a 400 response carrying its message, after
		// the window status shows the failure. Nothing propagates to the caller.
		try {
			remoteKonobar.executeFunkcija(RemoteFunkcijaSifra.FLEXI_PANSION, functionArguments);
		} catch (Exception e) {
			application.getPosFrameWindow().setStatusText(BUNDLE.getString("message.remote.neuspjesnoNaplaceno"));
			return new DefaultRequestResponse(400, e.getMessage());
		}
		// The success status is set before printing, so it shows even if the preview falls back to
		// the dummy.
		application.getPosFrameWindow().setStatusText(BUNDLE.getString("message.remote.uspjesnoNaplaceno"));

		// The bill is read from the remote controller after the function ran, so it reflects the
		// charge just made.
		RacuniController racuniController = remoteKonobar.getRemoteRacuniController().getRacuniController();
		try {
			InvoicePreviewRacun print = print(remoteKonobar, racuniController.getRacun(), racuniController.getCjenik(),
					racuniController.getKasa());
			return new DefaultRequestResponse(200, gson.toJson(print));
		} catch (Exception e) {
			InvoicePreviewRacun dummyInvoicePreview = createDummyInvoicePreview(racuniController.getRacun());
			return new DefaultRequestResponse(200, gson.toJson(dummyInvoicePreview));
		}

	}

	/**
	 * Configures the selected printer with the bill and register, with no signature line. It then
	 * builds the tax data source from that printer, which prepareInvoiceForMail needs.
	 */
	private InvoicePreviewRacun print(RemoteKonobar remoteKonobar, Racun racun, Cjenik cjenik, Kasa kasa)
			throws JRException {
		RacunPrinter racunPrinter = remoteKonobar.getSelectedPrinter();

		racunPrinter.setRacun(racun);
		racunPrinter.setKasa(kasa);
		racunPrinter.setPotpisRequired(false);

		RacunPorezDataSource obracunPorezaDataSource = racunPrinter.getPorezDataSource(racun);

		return prepareInvoiceForMail(racun, kasa, cjenik, racunPrinter, obracunPorezaDataSource);
	}

	/**
	 * Builds a fallback preview from the bill and the application schema only; no printer state is
	 * involved.
	 */
	private InvoicePreviewRacun createDummyInvoicePreview(Racun racun) {
		InvoicePreviewDTOFactory factory = InvoicePreviewDTOFactory.getINSTANCE();
		String shema = application.getShema();
		return factory.buildDummyInvicePreviewRacun(racun, shema);
	}

	/**
	 * Uses the printer's pure bill data, which gives both the template and the list of all
	 * payments. It combines these with the application schema, the register's mail template and
	 * the price-list code into the preview DTO. The printer must already have its bill set, as
	 * print does before calling this method.
	 */
	@SuppressWarnings("unchecked")
	private InvoicePreviewRacun prepareInvoiceForMail(Racun racun, Kasa kasa, Cjenik cjenik,
			RacunPrinter racunPrinter, RacunPorezDataSource obracunPorezaDataSource) throws JRException {

		InvoicePreviewDTOFactory factory = InvoicePreviewDTOFactory.getINSTANCE();

		PureRacunData racunTemplate = racunPrinter.getPureRacunData();
		List<NaplataRacuna> sveNaplateRacuna = racunTemplate.getSveNaplateRacuna();

		String shema = application.getShema();
		String mailTemplate = application.getKasaController().getInvoicePreviewRacunMailTemplate();

		return factory.buildInvoicePreviewRacun(racunTemplate,
				obracunPorezaDataSource, racun, sveNaplateRacuna, kasa, false, shema, mailTemplate, cjenik.getSifra());
	}

	/**
	 * Left empty; the application is injected through setApplication instead.
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
	}

	public void setParserProvider(ParserProvider parserProvider) {
		this.parserProvider = parserProvider;
	}

	public void setApplication(KagApplication application) {
		this.application = application;
	}
}
