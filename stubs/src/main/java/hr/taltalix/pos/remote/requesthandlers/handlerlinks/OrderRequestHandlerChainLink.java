// Stand-in for the POS host: base of the handlers of the handhelds' order and receipt requests.
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hr.taltalix.common.ParserProvider;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunSNaplatom;
import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestProcessingException;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;
import hr.taltalix.pos.remote.requesthandlers.model.CardDataDTO;

import java.text.ParseException;
import java.util.Map;
import java.util.ResourceBundle;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public abstract class OrderRequestHandlerChainLink {
    protected static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Remote");
    protected final Gson gson = new Gson();
    protected ParserProvider parserProvider;

    protected abstract boolean isForMe(String requestMethod, Map<String, Object> parameters);

    protected abstract RequestResponse actualProcessRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters,
            String requestBodyContent) throws RequestProcessingException;

    /**
     * Null when the request is not for this handler; a refused request answers its code and message.
     */
    public RequestResponse processRequest(RemoteKonobar remoteKonobar, String requestMethod, Map<String, Object> parameters, String body) {
        if (!isForMe(requestMethod, parameters)) {
            return null;
        }
        try {
            return actualProcessRequest(remoteKonobar, requestMethod, parameters, body);
        } catch (RequestProcessingException e) {
            return new DefaultRequestResponse(e.getCode(), e.getMessage());
        } catch (RuntimeException e) {
            return new DefaultRequestResponse(400, e.getMessage());
        }
    }

    protected int getParametersSize(Map<String, Object> parameters) {
        return parameters.size();
    }

    protected boolean isRequestMethod(String requestMethod, String method) {
        return method.equalsIgnoreCase(requestMethod);
    }

    protected Long convertParameterToLong(Object parameter) {
        try {
            return Long.valueOf(String.valueOf(parameter));
        } catch (NumberFormatException e) {
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
    }

    protected Racun findNarudzba(RemoteKonobar remoteKonobar, Long id) {
        Racun racun = remoteKonobar.getRemoteRacuniController().getRacuniController().getRacunService().findById(id);
        if (null == racun) {
            throw new RequestProcessingException(404, BUNDLE, "message.remote.nijeOdabranaNitiJednaNarudzba");
        }
        return racun;
    }

    protected Racun findRacun(RemoteKonobar remoteKonobar, Long id) {
        Racun racun = remoteKonobar.getRemoteRacuniController().getRacuniController().getRacunService().findById(id);
        if (null == racun) {
            throw new RequestProcessingException(404, BUNDLE, "message.remote.nijeOdabranNitiJedanRacun");
        }
        return racun;
    }

    protected Cjenik findCjenik(RemoteKonobar remoteKonobar, Long cjenikId) {
        return remoteKonobar.getRemoteRacuniController().getRacuniController().getCjenikService().findById(cjenikId);
    }

    protected CardDataDTO parseCardData(JsonObject jsonObject) {
        JsonElement guestCode = jsonObject.get("guestCode");
        return new CardDataDTO(resolveCardNumber(jsonObject.get("track2").getAsString()), null == guestCode ? null : guestCode.getAsString());
    }

    /**
     * The card number in the card's stripe, as the card-reader dialogs read it.
     */
    protected String resolveCardNumber(String track2) {
        try {
            parserProvider.getParser().parse(track2);
            return parserProvider.getParser().getParsed();
        } catch (ParseException e) {
            throw new RequestProcessingException(400, e.getMessage(), e);
        }
    }

    protected NaplataRacuna createNaplataRacuna(Racun racun) {
        return new NaplataRacuna(racun);
    }

    protected boolean hasQrCode(Kasa kasa) {
        return OznakaFiskalnogSustava.HR == kasa.getFiskalniSustav();
    }

    protected boolean canAddNapojnica(RacunSNaplatom racunSNaplatom, KasaController kasaController) {
        Racun racun = racunSNaplatom.getRacun();
        return !racun.hasFiskaliziranaNapojnica() && !racun.hasNefiskaliziranaNapojnica()
                && !kasaController.isNedozvoljenoDodavanjeNapojniceZaCjenik(racun.getCjenikId());
    }

    protected JSONObject createRacunResponseJSON(RacunPrinter racunPrinter, boolean qrCode) {
        return createRacunResponseJSON(racunPrinter, qrCode, false);
    }

    /**
     * The receipt the printer printed last.
     */
    @SuppressWarnings("unchecked")
    protected JSONObject createRacunResponseJSON(RacunPrinter racunPrinter, boolean qrCode, boolean napojnica) {
        Racun racun = racunPrinter.getRacun();
        JSONObject json = new JSONObject();
        json.put("identifier", racun.getId());
        json.put("number", racun.getRedniBrojRacuna());
        json.put("total", racun.getTotal());
        JSONArray naplate = new JSONArray();
        for (NaplataRacuna naplata : racunPrinter.getPureRacunData().getSveNaplateRacuna()) {
            naplate.add(naplata.getSredstvoPlacanjaNaziv() + " " + naplata.getTotal());
        }
        json.put("payments", naplate);
        json.put("content", racunPrinter.getIspis());
        json.put("qrCode", qrCode);
        json.put("canAddTip", napojnica);
        return json;
    }

    protected String constructNaplataExceptionMessage(Exception e) {
        return null == e.getMessage() && null != e.getCause() ? e.getCause().getMessage() : e.getMessage();
    }
}
