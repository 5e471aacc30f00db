// Stand-in for the POS host: the bills of one waiter at one till, the current bill, and the functions he runs.
package hr.taltalix.pos.model;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.Funkcija;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class RacuniController implements ApplicationContextAware {
    private static final ResourceBundle FUNKCIJE = UtilitiesText.getResourceBundleForName("Funkcije");
    private ApplicationContext applicationContext;
    private KasaController kasaController;
    private Konobar konobar;
    private RacunService racunService;
    private CjenikService cjenikService;
    private Racun racun;
    private boolean zatvoreniRacuniMode;

    @SuppressWarnings("rawtypes")
    private Funkcija findFunkcija(String sifra, String guiType) {
        return applicationContext.getBeansOfType(Funkcija.class).values().stream()
                .filter(f -> sifra.equals(f.getSifra()) && guiType.equals(f.getGuiType())).findFirst().orElse(null);
    }

    public boolean canExecuteFunkcija(String sifra, String guiType) {
        Funkcija<?, ?> funkcija = findFunkcija(sifra, guiType);
        return null != funkcija && funkcija.isEnabled(this);
    }

    @SuppressWarnings("unchecked")
    public boolean canExecuteFunkcija(String sifra, String guiType, FunctionArguments arguments) {
        Funkcija<FunctionArguments, ?> funkcija = findFunkcija(sifra, guiType);
        if (null == funkcija) {
            return false;
        }
        funkcija.setFunctionArguments(arguments);
        return funkcija.isEnabled(this);
    }

    /**
     * Runs the function registered under the code for the GUI type with the given arguments.
     */
    @SuppressWarnings("unchecked")
    public void executeFunkcija(String sifra, String guiType, FunctionArguments arguments) {
        Funkcija<FunctionArguments, ?> funkcija = findFunkcija(sifra, guiType);
        if (null == funkcija) {
            throw new UserException(FUNKCIJE, "error.nijeMoguceIzvrsitiFunkciju");
        }
        funkcija.setFunctionArguments(arguments);
        funkcija.execute(this);
    }

    public boolean findCanDo(String akcija) {
        return konobar.getAkcije().contains(akcija);
    }

    /**
     * A bill paid to a guest's account is signed by the guest.
     */
    public boolean isPotpisRequired(Racun racun, List<NaplataDataHolder> naplate) {
        return naplate.stream().anyMatch(n -> n.getNaplataRacuna().isFromVanjskiSustav());
    }

    public Racun getRacun() {
        return racun;
    }

    public void setRacun(Racun racun, boolean osvjezi) {
        this.racun = racun;
    }

    public List<Stavka> getStavke() {
        return racun.getStavke();
    }

    /**
     * Reads the current bill again as it was last stored, dropping the changes since.
     */
    public void refreshRacun() {
        racunService.refresh(racun);
    }

    public void setZatvoreniRacuniMode() {
        zatvoreniRacuniMode = true;
    }

    /**
     * The waiter's newest open bill, or in closed mode his newest paid bill that is not stornoed.
     */
    public Racun getLastRacun() {
        Racun zadnji = null;
        for (Racun r : racunService.findAll()) {
            if (Objects.equals(r.getKasaId(), getKasa().getId()) && r.isNarudzba() != zatvoreniRacuniMode && !r.isStorniran()) {
                zadnji = r;
            }
        }
        return zadnji;
    }

    public Cjenik getCjenik() {
        return null == racun ? getDefaultCjenik() : cjenikService.findById(racun.getCjenikId());
    }

    public Cjenik getDefaultCjenik() {
        return kasaController.getDefaultCjenik();
    }

    public Kasa getKasa() {
        return kasaController.getKasa();
    }

    public Date getDatum() {
        return new Date();
    }

    public KasaController getKasaController() {
        return kasaController;
    }

    public void setKasaController(KasaController kasaController) {
        this.kasaController = kasaController;
    }

    public Konobar getKonobar() {
        return konobar;
    }

    public void setKonobar(Konobar konobar) {
        this.konobar = konobar;
    }

    public RacunService getRacunService() {
        return racunService;
    }

    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
    }

    public CjenikService getCjenikService() {
        return cjenikService;
    }

    public void setCjenikService(CjenikService cjenikService) {
        this.cjenikService = cjenikService;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }
}
