/*
 * Handles a four-segment POST request that moves an already closed receipt's payment onto a pay
 * card. The handler rejects the request when any PMS is active, loads the receipt and its price
 * list, and parses card data from the JSON body. It then runs a payCardNaplataProcessor bean taken
 * from the Spring context to produce payment data. Only a non-prepaid card is accepted; its
 * payment is wrapped in a NaplataDataHolder and passed to the PROMJENA_SREDSTVA_NAPLATE remote
 * function. Afterwards the controller switches to closed-receipts mode and the last receipt is
 * returned as JSON, so the postpaid service and application context must be injected before
 * requests arrive.
 */
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.JsonObject;

import hr.taltalix.common.ParserProvider;
import hr.taltalix.paycardplugin.model.PayCardNaplataProcessor;
import hr.taltalix.paycardplugin.model.PaycardNaplataCancelException;
import hr.taltalix.paycardplugin.model.PinProvider;
import hr.taltalix.paycardplugin.model.PostpaidPluginService;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.model.functionarguments.builders.impl.PromjenaSredstvaNaplateFunkcijaArgumentsBuilder;
import hr.taltalix.pos.model.functionarguments.impl.PromjenaSredstvaNaplateFunkcijaArguments;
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
import java.util.Objects;

import org.json.simple.JSONObject;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ReceiptPaymentChangePayCardPayment extends OrderRequestHandlerChainLink implements RequestHandlerChainLinkBean, ApplicationContextAware {

    private PosTPrinterProvider posTPrinterProvider;
    /**
     * Used to look up the payCardNaplataProcessor bean by name on each request; set through
     * setApplicationContext.
     */
    private ApplicationContext applicationContext;
    /**
     * Supplies the payment type for card payments and is read only in decodeVrstaNaplate.
     */
    private PostpaidPluginService postpaidPluginService;

    @Override
    protected boolean isForMe(String remoteRequestMethod, Map<String, Object> requestParameters) {
        // Path segment 2 carries the receipt id, segment 3 must be change_payment and segment 4
        // paycard_payments.
        return getParametersSize(requestParameters)==4
                && isRequestMethod(remoteRequestMethod, "POST")
                && requestParameters.get("3").equals("change_payment")
                && requestParameters.get("4").equals("paycard_payments")
                ;
    }

    @Override
    protected RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String remoteRequestMethod, Map<String, Object> requestParameters, String requestBodyContent) throws RequestProcessingException {
        //Fail ukoliko je bilo koji PMS aktivan.
        if(remoteKonobar.getKasaController().isAnyPMSEnabled()) {
            throw new RequestProcessingException(400, BUNDLE, "error.paycardNaplata");
        }

        Long idRacuna = convertParameterToLong(requestParameters.get("2"));
        Racun narudzba = findRacun(remoteKonobar, idRacuna);
        Cjenik cjenik = findCjenik(remoteKonobar, narudzba.getCjenikId());

        // Only a finished, non-cancelled receipt can have its payment changed; open orders and
        // storno receipts are rejected with 400.
        if(narudzba.isNarudzba() || narudzba.isStorniran()) {
            throw new RequestProcessingException(400, BUNDLE, "message.remote.nijeOdabranNitiJedanRacun");
        }

        RacunPrinter racunPrinter = remoteKonobar.getSelectedPrinter();
        RacuniController racuniController = remoteKonobar.getRemoteRacuniController().getRacuniController();
        KasaController kasaController = racuniController.getKasaController();

        // Any failure from parsing, card processing or function execution, including
        // RequestProcessingException thrown inside, is rewrapped here as a 400 that carries the
        // original message as argument.
        try {
            JsonObject jsonObject = gson.fromJson(requestBodyContent, JsonObject.class);
            CardDataDTO cardDataDTO = parseCardData(jsonObject);

            NaplataDataHolder naplataDataHolder = prepareNaplataDataholders(cardDataDTO, racuniController, kasaController, narudzba, remoteKonobar);
            // Sets the total again after the processor has run, so the holder carries the receipt
            // total whatever finish() left in it.
            naplataDataHolder.getNaplataRacuna().setTotal(narudzba.getTotal());
            // The function takes a list of holders; this change always passes exactly one.
            List<NaplataDataHolder> naplataDataHolderList = new ArrayList<>();
            naplataDataHolderList.add(naplataDataHolder);
            PromjenaSredstvaNaplateFunkcijaArguments functionArguments = PromjenaSredstvaNaplateFunkcijaArgumentsBuilder.getInstance().withNaplataDataHolderList(naplataDataHolderList)
                    .withNarudzba(narudzba)
                    .withCjenik(cjenik)
                    .withRacunPrinter(racunPrinter)
                    .createArguments();


            remoteKonobar.executeFunkcija(RemoteFunkcijaSifra.PROMJENA_SREDSTVA_NAPLATE, functionArguments);

        } catch(Exception e) {
            throw new RequestProcessingException(400, BUNDLE, "error.remote.nijeMoguceIzvrsitiNaplatuSArgumentom", e,  new Object[]{e.getMessage()});
        }

        // The last receipt is read only after this mode switch; if none is found, the request
        // fails with a not-found-after-execution error.
        remoteKonobar.getRemoteRacuniController().getRacuniController().setZatvoreniRacuniMode();
        Racun noviRacun = remoteKonobar.getRemoteRacuniController().getRacuniController().getLastRacun();
        if (null == noviRacun) {
            throw new RequestProcessingException(400, BUNDLE, "error.remote.nijeMogucePronaciRcNakonIzvrsavanja");
        } else {
            // The response is built from the selected printer and from whether the register's
            // settings call for a QR code.
            JSONObject racunObj = createRacunResponseJSON(racunPrinter, hasQrCode(remoteKonobar.getKasaController().getKasa()));
            return new DefaultRequestResponse(200, racunObj.toString());
        }
    }

    /**
     * Runs the card processor and accepts only a non-null, non-prepaid card; a missing or prepaid
     * card ends with 400 error.paycardNaplata. For an accepted card, the device id is added as a
     * payment detail before the payment type is resolved.
     */
    private NaplataDataHolder prepareNaplataDataholders(CardDataDTO cardDataDTO, RacuniController racuniController, KasaController kasaController, Racun narudzba, RemoteKonobar remoteKonobar) throws PaycardNaplataCancelException {
        PayCardNaplataProcessor payCardNaplataProcessor = processCardData(cardDataDTO, narudzba, kasaController);
        NaplataRacuna naplataRacuna = payCardNaplataProcessor.getNaplataRacuna();
        PayCard payCard = payCardNaplataProcessor.getPayCard();
        if (!Objects.isNull(payCard)&&!payCard.isPrepaid()) {
            collectDetaljiNaplate(naplataRacuna, remoteKonobar.getAndroidDevId());
            VrstaNaplate vrstaNaplate = decodeVrstaNaplate(kasaController);
            return NaplataDataHolder.create(naplataRacuna, vrstaNaplate);
        } else {
            throw new RequestProcessingException(400, BUNDLE, "error.paycardNaplata");
        }
    }

    private void collectDetaljiNaplate(NaplataRacuna naplataRacuna, String androidDevId) {
        // Removes any earlier ANDROID_DEV_ID detail before adding the current one; a null device
        // id is stored as the text "null" through String.valueOf.
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.ANDROID_DEV_ID.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ANDROID_DEV_ID.getName(), String.valueOf(androidDevId)));
    }

    private VrstaNaplate decodeVrstaNaplate(KasaController kasaController) throws PaycardNaplataCancelException {
        return postpaidPluginService.getVrstaNaplate(kasaController);
    }

    /**
     * Configures the processor with track2 as the card number, the guest code, the register, the
     * receipt total, an empty PIN provider, a new NaplataRacuna holding the total and guest count,
     * and the receipt itself. finish() performs the card work, and any exception from it becomes a
     * 400 with its message.
     */
    protected PayCardNaplataProcessor processCardData(CardDataDTO cardDataDTO, Racun narudzba, KasaController kasaController) {
        PayCardNaplataProcessor payCardNaplataProcessor = (PayCardNaplataProcessor) applicationContext.getBean("payCardNaplataProcessor");
        payCardNaplataProcessor.setCardNumber(cardDataDTO.getTrack2());
        payCardNaplataProcessor.nfcGuestCode(cardDataDTO.getGuestCode());
        payCardNaplataProcessor.setKasa(kasaController.getKasa());
        payCardNaplataProcessor.setTotal(narudzba.getTotal());
        payCardNaplataProcessor.setPinProvider(getPinProvider());

        NaplataRacuna naplataRacuna = new NaplataRacuna();
        naplataRacuna.setTotal(narudzba.getTotal());
        naplataRacuna.setBrojGostiju(narudzba.getBrojGostiju());
        payCardNaplataProcessor.setNaplataRacuna(naplataRacuna);
        payCardNaplataProcessor.setRacun(narudzba);
        try {
            payCardNaplataProcessor.finish();
        } catch(Exception e) {
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
        return payCardNaplataProcessor;
    }

    public PinProvider getPinProvider() {
        // Always returns an empty PIN, so no PIN is supplied for payments taken this way.
        return new PinProvider() {
            @Override
            public char[] getPin() {
                return new char[0];
            }
        };
    }


    public void setPosTPrinterProvider(PosTPrinterProvider posTPrinterProvider) {
        this.posTPrinterProvider = posTPrinterProvider;
    }


    public void setPostpaidPluginService(PostpaidPluginService postpaidPluginService) {
        this.postpaidPluginService = postpaidPluginService;
    }

    /**
     * Assigns the inherited parserProvider field used by the base handler.
     */
    public void setParserProvider(ParserProvider parserProvider) {
        this.parserProvider = parserProvider;
    }

    /**
     * Called by Spring with the context that processCardData later queries for the processor bean.
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
