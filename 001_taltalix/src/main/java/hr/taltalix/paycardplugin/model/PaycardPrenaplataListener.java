package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.model.event.PluginException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.CjenikVrstaNaplateService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataAdresa;
import hr.taltalix.pos.data.NaplataAdresaDataService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.OrganizacijskaJedinicaDataService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.VrstaNaplateService;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.model.event.naplata.PreNaplataListener;
import hr.taltalix.pos.model.event.naplata.PreNaplataPluginEvent;
import hr.taltalix.pos.ui.naplata.NaplataPluginPanel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;

/**
 * Pre-naplata listener that picks a paycard cjenik vrsta naplate for the naplata, stamps its id,
 * naziv and sifra on the naplata, then runs a processor built by the subclass.
 */
public abstract class PaycardPrenaplataListener extends PreNaplataListener {

    private static final Log LOGGER = LogFactory.getLog(PaycardPrenaplataListener.class);

    /**
     * The Constant BUNDLE.
     */
    protected static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Paycard");

    /**
     * The Constant GOST_TIP.
     */
    protected static final int GOST_TIP = 1;

    /**
     * The Constant AGENCIJA_TIP.
     */
    protected static final int AGENCIJA_TIP = 2;

    /**
     * The Constant ADRESA_TIP.
     */
    protected static final int ADRESA_TIP = 3;

    /**
     * The paycard service.
     */
    private PaycardService paycardService;

    /**
     * The naplata adresa data service.
     */
    private NaplataAdresaDataService naplataAdresaDataService;

    /**
     * The vrsta naplate service.
     */
    private VrstaNaplateService vrstaNaplateService;

    /**
     * The cjenik vrsta naplate service.
     */
    private CjenikVrstaNaplateService cjenikVrstaNaplateService;

    /**
     * The organizacijska jedinica data service.
     */
    private OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService;

    /**
     * Resolves the cjenik either by the gas id carried on the naplata or by the racun's own cjenik
     * id.
     */
    private CjenikService cjenikService;

    /*
     * (non-Javadoc)
     *
     * @see hr.taltalix.pos.model.event.naplata.PreNaplataListener#consumeEvent(hr.taltalix.pos.model.event.naplata.PreNaplataPluginEvent)
     */
    protected boolean consumeEvent(final PreNaplataPluginEvent naplataPluginEvent) throws PluginException {
        NaplataRacuna naplata = naplataPluginEvent.getNaplataRacuna();
        Racun racun = naplataPluginEvent.getRacun();
        Kasa kasa = naplataPluginEvent.getKasa();
        // The lookup sits outside the try, so its UserException, IllegalArgumentException and
        // RuntimeException reach the caller unwrapped. It never returns null; it throws instead.
        CjenikVrstaNaplate paycardCVN = getCjenikVrstaNaplate(racun, naplata, kasa);
        // The naplata is filled in before the processor gets it, so the processor sees the chosen
        // vrsta naplate.
        naplata.setCjenikVrstaNaplateId(paycardCVN.getId());
        naplata.setSredstvoPlacanjaNaziv(paycardCVN.getVrstaNaplate().getNaziv());
        naplata.setSredstvoPlacanjaSifra(paycardCVN.getVrstaNaplate().getSifra());
        try {
            PaycardRacunProcessor processor = createPaycardRacunProcessor();
            processor.setKasa(kasa);
            processor.setRacun(racun);
            processor.setNaplataRacuna(naplata);
            processor.setPaycardCVN(paycardCVN);
            processor.setStopaPopusta1(PayCard.getStopaPopusta1(naplata));
            processor.setStopaPopusta2(PayCard.getStopaPopusta2(naplata));
            processor.finish();
            return true;
        } catch (Exception e) {
            if (LOGGER.isFatalEnabled()) {
                LOGGER.fatal(e.getMessage(), e);
            }
            // Any processor failure, checked or not, is logged as fatal and rethrown as
            // HibernateException.
            throw new HibernateException(e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see hr.taltalix.pos.model.event.naplata.PreNaplataListener#getNewPanel()
     */
    public NaplataPluginPanel getNewPanel() throws PluginException {
        // This listener has no panel of its own.
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see hr.taltalix.pos.model.event.naplata.PreNaplataListener#isEnabled()
     */
    public boolean isEnabled() throws PluginException {
        return true;
    }

    /**
     * Reads the PAY_CARD_CJENIK_GAS_ID detail. When that detail is absent the result is null, and
     * the racun's cjenik is used instead.
     */
    private Long getCjenikGasId(final NaplataRacuna naplata) {
        DetaljNaplate cjenikGasId = naplata.getDetaljById(DetaljiNaplateEnum.PAY_CARD_CJENIK_GAS_ID.getName());
        // Long.decode also accepts 0x, # and leading-zero octal forms, so "010" gives 8, not 10.
        // Text that is not a number throws NumberFormatException.
        return null != cjenikGasId ? Long.decode(cjenikGasId.getVrijednost()) : null;
    }

    /**
     * Creates the paycard racun processor.
     *
     * @return the paycard racun processor
     */
    protected abstract PaycardRacunProcessor createPaycardRacunProcessor();

    /**
     * Gets the gost cvp.
     *
     * @param kasa          the kasa
     * @param naplataRacuna the naplata racuna
     * @return the gost cvp
     */
    private CjenikVrstaNaplate getGostCVP(final Kasa kasa, final NaplataRacuna naplataRacuna, Racun racun) {
        CjenikVrstaNaplate cvp = getCjenikVrstaNaplate(kasa, naplataRacuna, GOST_TIP, racun);
        if (null == cvp) {
            throw new UserException(BUNDLE, "error.vrstaNaplateGostCjenik");
        }
        return cvp;
    }

    /**
     * Gets the agencija cvp.
     *
     * @param kasa          the kasa
     * @param naplataRacuna the naplata racuna
     * @return the agencija cvp
     */
    private CjenikVrstaNaplate getAgencijaCVP(final Kasa kasa, final NaplataRacuna naplataRacuna, Racun racun) {
        CjenikVrstaNaplate cvp = getCjenikVrstaNaplate(kasa, naplataRacuna, AGENCIJA_TIP, racun);
        if (null == cvp) {
            throw new UserException(BUNDLE, "error.vrstaNaplateAgencijaCjenik");
        }
        return cvp;
    }

    /**
     * Gets the adresa cvp.
     *
     * @param kasa    the kasa
     * @param naplata the naplata racuna
     * @return the adresa cvp
     */
    private CjenikVrstaNaplate getAdresaCVP(final Kasa kasa, final NaplataRacuna naplata, Racun racun) {
        // With an empty veza map the address falls back to the plugin tip ADRESA_TIP. Otherwise
        // the first two characters of the address rbr select the vrsta naplate sifra.
        Map<String, String> vezaVnNpAdresa = paycardService.getVezaVnNpAdresa();
        if (vezaVnNpAdresa.isEmpty()) {
            CjenikVrstaNaplate cvp = getCjenikVrstaNaplate(kasa, naplata, ADRESA_TIP, racun);
            if (null == cvp) {
                throw new UserException(BUNDLE, "error.vrstaNaplateAdresaCjenik");
            }
            return cvp;
        } else {
            return getCjenikVrstaNaplateAdresaVeza(kasa, racun, naplata, vezaVnNpAdresa);

        }
    }

    /**
     * Picks the cjenik vrsta naplate by the paycard detail (gost, agencija or adresa) present on the naplata.
     */
    private CjenikVrstaNaplate getCjenikVrstaNaplate(final Racun racun, final NaplataRacuna naplata, final Kasa kasa) {
        // Checked in order gost, agencija, adresa. If several details are present, the first match
        // wins.
        if (null != naplata.getDetaljById(DetaljiNaplateEnum.PAY_CARD_GOST_ID.getName())) {
            return getGostCVP(kasa, naplata, racun);
        } else if (null != naplata.getDetaljById(DetaljiNaplateEnum.PAY_CARD_AGENCIJA_ID.getName())) {
            return getAgencijaCVP(kasa, naplata, racun);
        } else if (null != naplata.getDetaljById(DetaljiNaplateEnum.PAY_CARD_ADRESA_ID.getName())) {
            return getAdresaCVP(kasa, naplata, racun);
        } else {
            // The naplata carries none of the three paycard details.
            throw new RuntimeException(BUNDLE.getString("error.detaljNaplateZaVrstuNaplate"));
        }
    }

    /**
     * Finds the first cjenik vrsta naplate for the kasa and plugin tip in the applicable cjenik.
     */
    private CjenikVrstaNaplate getCjenikVrstaNaplate(final Kasa kasa, final NaplataRacuna naplataRacuna, final int tip, final Racun racun) {
        // The cjenik comes from the gas id when the naplata has one, otherwise from the racun.
        final Cjenik cjenikToSet = getCjenikToSet(racun, kasa, naplataRacuna);
        if (Objects.isNull(cjenikToSet)) {
            throw new IllegalArgumentException(BUNDLE.getString("error.trazeniCjenikJeNull"));
        }
        CjenikVrstaNaplate cjenikVrsteNaplate = cjenikVrstaNaplateService
                .findFirstCjenikVrstaNaplateByKasaAndPluginTip(cjenikToSet.getId(), kasa.getId(), tip);
        // Adresa gets its own message. For other tips the tip number is appended, e.g. the message
        // followed by 2 for agencija.
        if (null == cjenikVrsteNaplate && ADRESA_TIP == tip) {
            throw new IllegalArgumentException(BUNDLE.getString("error.vrstaNaplateAdresaCjenik"));
        } else if (null == cjenikVrsteNaplate) {
            throw new IllegalArgumentException(BUNDLE.getString("error.vrstaNaplateIRNtip") + tip);
        }
        return cjenikVrsteNaplate;
    }

    private Cjenik getCjenikToSet(final Racun racun, final Kasa kasa, final NaplataRacuna naplataRacuna) {
        Cjenik cjenikToSet;
        final Long cjenikGasIdHPS = getCjenikGasId(naplataRacuna);
        if (Objects.nonNull(cjenikGasIdHPS)) {
            cjenikToSet = cjenikService.findByGasId(kasa, cjenikGasIdHPS);
        } else {
            cjenikToSet = cjenikService.findById(racun.getCjenikId());
        }
        return cjenikToSet;
    }

    /**
     * Gets the cjenik vrsta naplate adresa veza.
     *
     * @param kasa    the kasa
     * @param naplata the naplata racuna
     * @param vezaVnNpAdresa the rbr prefix to payment code map
     * @return the cjenik vrsta naplate adresa veza
     */
    private CjenikVrstaNaplate getCjenikVrstaNaplateAdresaVeza(final Kasa kasa, final Racun racun, final NaplataRacuna naplata, final Map<String, String> vezaVnNpAdresa) {
        // The kasa must have a default organizacijska jedinica. The address is looked up within
        // that unit.
        String defaultOrganizacijskaJedinicaSifra = kasa.getDefaultOrganizacijskaJedinica();
        if (null == defaultOrganizacijskaJedinicaSifra) {
            throw new RuntimeException(BUNDLE.getString("error.kasaOJ"));
        }
        OrganizacijskaJedinica oj = organizacijskaJedinicaDataService.findByCode(defaultOrganizacijskaJedinicaSifra);
        // The detail is present here, because getAdresaCVP is only reached when PAY_CARD_ADRESA_ID
        // exists. Long.valueOf parses decimal only, unlike Long.decode in getCjenikGasId.
        String payCardAdresaId = naplata.getDetaljById(DetaljiNaplateEnum.PAY_CARD_ADRESA_ID.getName()).getVrijednost();
        NaplataAdresa adresa = naplataAdresaDataService.findNaplataAdresaById(oj.getId(), Long.valueOf(payCardAdresaId));
        final CjenikVrstaNaplate cjenikVrstaNaplate = getCjenikVrstaNaplateAdresa(racun, vezaVnNpAdresa, adresa);
        if (null == cjenikVrstaNaplate) {
            // The address rbr is passed as the message argument.
            throw new UserException(BUNDLE, "error.vrstaNaplateAdresaCjenik", adresa.getRbr());
        }
        return cjenikVrstaNaplate;
    }

    /**
     * Gets the cjenik vrsta naplate adresa.
     *
     * @param racun  the racun
     * @param vezaVnNpAdresa the rbr prefix to payment code map
     * @param adresa the adresa
     * @return the cjenik vrsta naplate adresa
     */
    private CjenikVrstaNaplate getCjenikVrstaNaplateAdresa(final Racun racun, final Map<String, String> vezaVnNpAdresa, final NaplataAdresa adresa) {
        // The key is the first two characters of rbr, e.g. "0412" gives "04". An rbr shorter than
        // two characters throws StringIndexOutOfBoundsException.
        String sifraAdrese = adresa.getRbr().substring(0, 2);
        String sifraVn = vezaVnNpAdresa.get(sifraAdrese);
        // An unmapped prefix yields null, which the caller turns into a UserException.
        if (null == sifraVn) {
            return null;
        }
        VrstaNaplate vrstaNaplate = vrstaNaplateService.findByKasaSifra(racun.getKasaId(), sifraVn);
        // Uses the racun's cjenik id; the gas-id cjenik is not consulted on this path.
        return vrstaNaplateService.findCjenikVrstaNaplate(racun.getCjenikId(), vrstaNaplate);
    }

    /**
     * Only a racun that is not storniran, and whose NAPLATA_PLUGIN_NAME detail is exactly
     * "PayCardPlugin" (case-sensitive), is accepted.
     */
    public boolean canAddNaplata(final Racun racun, final NaplataRacuna naplata) throws HibernateException {
        DetaljNaplate detalj = naplata.getDetaljById(DetaljiNaplateEnum.NAPLATA_PLUGIN_NAME.getName());
        return !racun.isStorniran() && null != detalj && null != detalj.getVrijednost()
                && detalj.getVrijednost().equals("PayCardPlugin");
    }

    public Collection<DetaljNaplate> getHumanReadableDetalji(NaplataRacuna naplata) {
        // No details are shown to the user for this naplata.
        return new ArrayList<DetaljNaplate>(0);
    }

    /**
     * Sets the paycard service.
     *
     * @param paycardService the paycardService to set
     */
    public void setPaycardService(final PaycardService paycardService) {
        this.paycardService = paycardService;
    }

    /**
     * @param vrstaNaplateService the vrstaNaplateService to set
     */
    public void setVrstaNaplateService(VrstaNaplateService vrstaNaplateService) {
        this.vrstaNaplateService = vrstaNaplateService;
    }

    /**
     * @param cjenikVrstaNaplateService the cjenikVrstaNaplateService to set
     */
    public void setCjenikVrstaNaplateService(CjenikVrstaNaplateService cjenikVrstaNaplateService) {
        this.cjenikVrstaNaplateService = cjenikVrstaNaplateService;
    }

    /**
     * @param organizacijskaJedinicaDataService the organizacijskaJedinicaDataService to set
     */
    public void setOrganizacijskaJedinicaDataService(OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService) {
        this.organizacijskaJedinicaDataService = organizacijskaJedinicaDataService;
    }

    /**
     * @param cjenikService the cjenikService to set
     */
    public void setCjenikService(CjenikService cjenikService) {
        this.cjenikService = cjenikService;
    }

    /**
     * Sets the naplata adresa data service.
     *
     * @param naplataAdresaDataService the new naplata adresa data service
     */
    public void setNaplataAdresaDataService(NaplataAdresaDataService naplataAdresaDataService) {
        this.naplataAdresaDataService = naplataAdresaDataService;
    }

    /* (non-Javadoc)
     * @see hr.taltalix.pos.model.event.naplata.PreNaplataListener#getTip()
     */
    public String getTip() {
        return String.valueOf(PaycardNaplataListener.TIP);
    }

}
