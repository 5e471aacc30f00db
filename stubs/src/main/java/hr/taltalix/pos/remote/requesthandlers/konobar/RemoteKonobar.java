// Stand-in for the POS host: a waiter on a handheld. His requests (method, path, body) go to the first request
// handler that takes them; the path's parts are the parameters "1", "2", ...
package hr.taltalix.pos.remote.requesthandlers.konobar;

import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.funkcije.RemoteFunkcijaSifra;
import hr.taltalix.pos.remote.requesthandlers.basic.DefaultRequestResponse;
import hr.taltalix.pos.remote.requesthandlers.basic.RequestResponse;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.OrderRequestHandlerChainLink;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class RemoteKonobar implements ApplicationContextAware {
    private ApplicationContext applicationContext;
    private KasaController kasaController;
    private RemoteRacuniController remoteRacuniController;
    private RacunPrinter redirectPrinter;
    private RacunPrinter selectedPrinter;
    private String androidDevId;

    public RequestResponse processRequest(String method, String path, String body) {
        Map<String, Object> parameters = new HashMap<>();
        String[] dijelovi = path.split("/");
        for (int i = 0; i < dijelovi.length; i++) {
            parameters.put(String.valueOf(i + 1), dijelovi[i]);
        }
        for (OrderRequestHandlerChainLink handler : applicationContext.getBeansOfType(OrderRequestHandlerChainLink.class).values()) {
            RequestResponse response = handler.processRequest(this, method, parameters, body);
            if (null != response) {
                return response;
            }
        }
        return new DefaultRequestResponse(404, path);
    }

    public void executeFunkcija(RemoteFunkcijaSifra sifra, FunctionArguments arguments) {
        arguments.setKonobar(this);
        remoteRacuniController.getRacuniController().executeFunkcija(sifra.name(), "POST", arguments);
    }

    public KasaController getKasaController() {
        return kasaController;
    }

    public void setKasaController(KasaController kasaController) {
        this.kasaController = kasaController;
    }

    public RemoteRacuniController getRemoteRacuniController() {
        return remoteRacuniController;
    }

    public void setRemoteRacuniController(RemoteRacuniController remoteRacuniController) {
        this.remoteRacuniController = remoteRacuniController;
    }

    public RacunPrinter getRedirectPRinter() {
        return redirectPrinter;
    }

    public void setRedirectPrinter(RacunPrinter redirectPrinter) {
        this.redirectPrinter = redirectPrinter;
    }

    public RacunPrinter getSelectedPrinter() {
        return selectedPrinter;
    }

    public void setSelectedPrinter(RacunPrinter selectedPrinter) {
        this.selectedPrinter = selectedPrinter;
    }

    public String getAndroidDevId() {
        return androidDevId;
    }

    public void setAndroidDevId(String androidDevId) {
        this.androidDevId = androidDevId;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }
}
