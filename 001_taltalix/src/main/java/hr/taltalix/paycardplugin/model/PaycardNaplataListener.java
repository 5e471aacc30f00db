/*
 * Processes a card payment on a bill as a plugin listener. It picks the price-list payment type,
 * saves the payment through PaycardService with the card id, PIN and node values, copies the unit,
 * customer and room data that comes back into the payment's details, and passes the event on to a
 * guest, agency or address listener bean. Each branch is chosen by which of the PAY_CARD_GOST_ID,
 * PAY_CARD_AGENCIJA_ID or PAY_CARD_ADRESA_ID details the payment carries. All three branching
 * methods check them in that same order, so the payment type, the filled details and the delegate
 * always agree. Data services and PaycardService arrive through setters and the Spring context
 * through setApplicationContext, and all of them must be set before consumeEvent runs.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.NaplataSpecificException;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.CjenikVrstaNaplateService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataAdresa;
import hr.taltalix.pos.data.NaplataAdresaDataService;
import hr.taltalix.pos.data.NaplataAgencija;
import hr.taltalix.pos.data.NaplataAgencijaDataService;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataGost;
import hr.taltalix.pos.data.NaplataGostDataService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.OrganizacijskaJedinicaDataService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.SmjestajnaJedinica;
import hr.taltalix.pos.data.SmjestajniObjekt;
import hr.taltalix.pos.data.SmjestajniObjektDataService;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.VrstaNaplateService;
import hr.taltalix.pos.model.event.naplata.NaplataListener;
import hr.taltalix.pos.model.event.naplata.NaplataPluginEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Its fields hold only collaborators set through setters. The data for each event lives in the
 * NaplataRacuna and the event passed in, not in the listener.
 */
public class PaycardNaplataListener extends NaplataListener implements ApplicationContextAware {

    private static final Log LOGGER = LogFactory.getLog(PaycardNaplataListener.class);
    /**
     * Resource bundle.
     */
    protected static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Paycard");
    /**
     * Tip plugina.
     */
    public static final int TIP = 999;
    /**
     * Plugin type codes passed to findFirstCjenikVrstaNaplateByKasaAndPluginTip to select the
     * guest, agency or address payment type. ADRESA_TIP also selects its own error message when
     * nothing matches.
     */
    protected static final int GOST_TIP = 1;
    protected static final int AGENCIJA_TIP = 2;
    protected static final int ADRESA_TIP = 3;
    /**
     * Saves the card payment and supplies the map from address-number prefix to payment code that
     * getAdresaCVP uses.
     */
    private PaycardService paycardService;
    /**
     * Used only by delegateNaplata, to fetch the delegate listener beans by name.
     */
    private ApplicationContext applicationContext;
    private SmjestajniObjektDataService smjestajniObjektDataService;
    private NaplataAdresaDataService naplataAdresaDataService;
    private NaplataAgencijaDataService naplataAgencijaDataService;
    private NaplataGostDataService naplataGostDataService;
    private VrstaNaplateService vrstaNaplateService;
    private CjenikVrstaNaplateService cjenikVrstaNaplateService;
    private OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService;
    private CjenikService cjenikService;

    /**
     * Construct.
     */
    public PaycardNaplataListener() {
        // Registers this listener under plugin type 999 through the inherited setter.
        setTip(TIP);
    }

    /**
     * These and the setters below wire the collaborators. The methods dereference them directly,
     * so each must be set before events arrive.
     */
    public void setNaplataAdresaDataService(NaplataAdresaDataService naplataAdresaDataService) {
        this.naplataAdresaDataService = naplataAdresaDataService;
    }

    public void setNaplataAgencijaDataService(NaplataAgencijaDataService naplataAgencijaDataService) {
        this.naplataAgencijaDataService = naplataAgencijaDataService;
    }

    public void setNaplataGostDataService(NaplataGostDataService naplataGostDataService) {
        this.naplataGostDataService = naplataGostDataService;
    }

    /**
     * Handles one card payment, and the order of steps matters. The payment type is resolved first
     * so its id, name and code are on the payment before it is saved. The PIN and node details are
     * read and then removed, so they reach the service but do not stay among the payment's
     * details. The details the service returns are merged in before delegation. A ServiceException
     * from saving or filling is logged and rethrown as HibernateException; otherwise the method
     * returns true.
     */
    @Override
    public boolean consumeEvent(NaplataPluginEvent naplataPluginEvent) throws HibernateException {
        NaplataRacuna naplata = naplataPluginEvent.getNaplataRacuna();
        Racun racun = naplataPluginEvent.getRacun(); 
        Kasa kasa = naplataPluginEvent.getKasa();

        // Throws if none of the three customer-id details is present, or if no payment type
        // matches the chosen price list.
        CjenikVrstaNaplate cjenikVrstaNaplate = getCjenikVrstaNaplate(racun, naplata, kasa);
        naplata.setCjenikVrstaNaplateId(cjenikVrstaNaplate.getId());

        // Name and code come from the resolved payment type, so the payment shows the type
        // actually chosen for this customer kind.
        naplata.setSredstvoPlacanjaNaziv(cjenikVrstaNaplate.getVrstaNaplate().getNaziv());
        naplata.setSredstvoPlacanjaSifra(cjenikVrstaNaplate.getVrstaNaplate().getSifra());

        DetaljNaplate detaljNaplate = naplata.getDetaljById(DetaljiNaplateEnum.PAYCARD_ID.getName());
        // The PAYCARD_ID detail must be present. Long.decode also accepts a hex prefix and reads a
        // leading zero as octal, so "12" gives 12 while "012" gives 10.
        Long paycardId = Long.decode(detaljNaplate.getVrijednost());

        // The PIN detail is held in this local before removal, so its value is still available for
        // the service call below.
        detaljNaplate = naplata.getDetaljById(DetaljiNaplateEnum.PAYCARD_PIN.getName());
        naplata.removeDetalj(DetaljiNaplateEnum.PAYCARD_PIN.getName());

        DetaljNaplate detaljNaplateCvor = naplata.getDetaljById(DetaljiNaplateEnum.PAYCARD_CVOR.getName());
        naplata.removeDetalj(DetaljiNaplateEnum.PAYCARD_CVOR.getName());
        // The gas id sent to the service always comes from the bill's own price list, whether or
        // not a PAY_CARD_CJENIK_GAS_ID detail steered the choice of payment type.
        Long cjenikGasId = cjenikService.findGasId(racun.getCjenikId());

        try {
            // The node value and PIN are passed as null when their details were absent. The PIN is
            // passed as a char array.
            DetaljNaplate[] detalji = paycardService.saveNaplataRacuna(naplata, paycardId,
                    detaljNaplateCvor != null ? detaljNaplateCvor.getVrijednost() : null,
                    detaljNaplate != null ? detaljNaplate.getVrijednost().toCharArray() : null,
                    cjenikGasId);
            // The array returned by the service supplies the unit and object ids that fillNaplata
            // needs for the lookups.
            fillNaplata(kasa, racun, naplata, detalji);
        } catch (ServiceException e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(e.getMessage(), e);
            }
            // Wrapping keeps the method's declared HibernateException contract for callers.
            throw new HibernateException(e);
        }
        // Set only after a successful save, so the delegate sees the same payment type written
        // into the payment.
        naplataPluginEvent.setVrstaNaplate(cjenikVrstaNaplate.getVrstaNaplate());
        // Can still throw after the service has already saved the payment, for example when the
        // maximum total is exceeded.
        delegateNaplata(naplataPluginEvent);
        return true;
    }

    /**
     * Returns the payment's optional PAY_CARD_CJENIK_GAS_ID detail as a Long, or null when it is
     * absent. getCjenikToSet reads it to choose the price list.
     */
    private Long getCjenikGasId(NaplataRacuna naplata) {
        DetaljNaplate cjenikGasId
                = naplata.getDetaljById(DetaljiNaplateEnum.PAY_CARD_CJENIK_GAS_ID.getName());
        return null != cjenikGasId ? Long.decode(cjenikGasId.getVrijednost()) : null;
    }

    /**
     * Merges the service's returned details into the payment. The array must contain
     * PAY_CARD_ORGANIZACIJSKA_JEDINICA_ID, and for a guest also PAY_CARD_SMJESTAJNI_OBJEKT_ID,
     * because their values are read without a null check.
     */
    private void fillNaplata(Kasa kasa, Racun racun, NaplataRacuna naplata, DetaljNaplate[] detalji) throws ServiceException {

        DetaljNaplate organizacijskaJedinicaId
                = findDetaljById(DetaljiNaplateEnum.PAY_CARD_ORGANIZACIJSKA_JEDINICA_ID.getName(), detalji);
        DetaljNaplate smjestajniObjektId
                = findDetaljById(DetaljiNaplateEnum.PAY_CARD_SMJESTAJNI_OBJEKT_ID.getName(), detalji);

        // Only the first returned PKA_KAR_RN_ID detail is copied into the payment. The other
        // returned details serve only as lookup input.
        for (DetaljNaplate detaljNaplate : detalji) {
            if (detaljNaplate.getNaziv().equals(DetaljiNaplateEnum.PKA_KAR_RN_ID.getName())) {
                naplata.addDetalj(detaljNaplate);
                break;
            }
        }

        DetaljNaplate detalj;
        // Uses the same guest, agency, address priority as getCjenikVrstaNaplate, so the filled
        // details match the payment type chosen earlier.
        if ((detalj = naplata.getDetaljById(DetaljiNaplateEnum.PAY_CARD_GOST_ID.getName())) != null) {
            fillGostiDetalji(kasa, racun, naplata, detalj.getVrijednost(), organizacijskaJedinicaId.getVrijednost(), smjestajniObjektId.getVrijednost());
        } else if ((detalj = naplata.getDetaljById(DetaljiNaplateEnum.PAY_CARD_AGENCIJA_ID.getName())) != null) {
            fillAgencijaDetalji(naplata, detalj.getVrijednost(), organizacijskaJedinicaId.getVrijednost());
        } else if ((detalj = naplata.getDetaljById(DetaljiNaplateEnum.PAY_CARD_ADRESA_ID.getName())) != null) {
            fillAdresaDetalji(naplata, detalj.getVrijednost(), organizacijskaJedinicaId.getVrijednost());
        } else {
            throw new RuntimeException(BUNDLE.getString("error.detaljNaplateZaVrstuNaplate"));
        }
    }

    /**
     * Searches linearly by detail name and returns the first match. It returns null when nothing
     * matches, including for an empty array.
     */
    private DetaljNaplate findDetaljById(String detaljNaplateNaziv, DetaljNaplate[] detalji) {

        for (DetaljNaplate detaljNaplate : detalji) {
            if (detaljNaplate.getNaziv().equals(detaljNaplateNaziv)) {
                return detaljNaplate;
            }
        }
        return null;
    }

    /**
     * Looks up the unit, then the address scoped to that unit, and writes their ids, codes and
     * names into the payment. Each key is removed before it is added, so any earlier value for
     * that key is dropped first. Customer name and address come from the address's rbr and name.
     */
    private void fillAdresaDetalji(NaplataRacuna naplataRacuna, String adresaId, String organizacijskaJedinicaId) throws ServiceException {
        OrganizacijskaJedinica organizacijskaJedinica = organizacijskaJedinicaDataService.findById(Long.parseLong(organizacijskaJedinicaId));
        NaplataAdresa adresa = naplataAdresaDataService.findNaplataAdresaById(organizacijskaJedinica.getId(), Long.parseLong(adresaId));

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.PAY_CARD_ADRESA_ID.getName());
        // Re-adds the same address id the payment already carried, keeping the key in the set this
        // method writes.
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.PAY_CARD_ADRESA_ID.getName(), adresaId));

        // organizacijska jedinica
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_ID.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_ID.getName(), String.valueOf(organizacijskaJedinica.getId())));

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_SIFRA.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_SIFRA.getName(), organizacijskaJedinica.getSifra()));

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_NAZIV.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_NAZIV.getName(), organizacijskaJedinica.getNaziv()));

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.ADRESA_RBR.getName());
        String rbr = adresa.getRbr();
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ADRESA_RBR.getName(), rbr));

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.ADRESA_NAZIV.getName());
        String adresaNaziv = adresa.getNaziv();
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ADRESA_NAZIV.getName(), adresaNaziv));

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.ADRESA_ID.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ADRESA_ID.getName(), adresaId));

        // kupac
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.KUPAC_NAZIV.getName());
        // A null or blank rbr, such as "  ", leaves KUPAC_NAZIV absent, because the key was
        // removed above and is not re-added.
        if (null != rbr && !"".equals(rbr.trim())) {
            naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_NAZIV.getName(), rbr));
        }

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.KUPAC_ADRESA.getName());
        if (null != adresaNaziv && !"".equals(adresaNaziv.trim())) {
            naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_ADRESA.getName(), adresaNaziv));
        }
    }

    /**
     * Follows the same remove-then-add pattern as the address case, for an agency. The agency is
     * found by its id alone, while the unit comes from the id the service returned. Customer name
     * takes the agency code and customer address the agency name, each only when non-blank.
     */
    private void fillAgencijaDetalji(NaplataRacuna naplataRacuna, String agencijaId, String organizacijskaJedinicaId) throws ServiceException {

        OrganizacijskaJedinica organizacijskaJedinica = organizacijskaJedinicaDataService.findById(Long.parseLong(organizacijskaJedinicaId));
        NaplataAgencija agencija = naplataAgencijaDataService.findAgencijaById(Long.parseLong(agencijaId));

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.PAY_CARD_AGENCIJA_ID.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.PAY_CARD_AGENCIJA_ID.getName(), agencijaId));

        // organizacijska jedinica
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_ID.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_ID.getName(), String.valueOf(organizacijskaJedinica.getId())));

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_SIFRA.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_SIFRA.getName(), organizacijskaJedinica.getSifra()));

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_NAZIV.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_NAZIV.getName(), organizacijskaJedinica.getNaziv()));

        // agencija
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.AGENCIJA_ID.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.AGENCIJA_ID.getName(), agencijaId));

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.AGENCIJA_SIFRA.getName());
        String sifra = agencija.getSifra();
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.AGENCIJA_SIFRA.getName(), sifra));

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.AGENCIJA_NAZIV.getName());
        String naziv = agencija.getNaziv();
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.AGENCIJA_NAZIV.getName(), naziv));

        // kupac
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.KUPAC_NAZIV.getName());
        // An agency with a blank code leaves the payment without KUPAC_NAZIV rather than with an
        // empty one.
        if (null != sifra && !"".equals(sifra.trim())) {
            naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_NAZIV.getName(), sifra));
        }

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.KUPAC_ADRESA.getName());
        if (null != naziv && !"".equals(naziv.trim())) {
            naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_ADRESA.getName(), naziv));
        }
    }

    /**
     * Fills the guest, accommodation object, unit and room details. The guest is looked up by
     * register, object id, guest id and the bill's date. A missing guest raises ServiceException
     * with the guest id appended, which consumeEvent turns into HibernateException. The guest's
     * room must be non-null, since its fields are read directly.
     */
    private void fillGostiDetalji(Kasa kasa,
            Racun racun,
            NaplataRacuna naplataRacuna,
            String gostId,
            String organizacijskaJedinicaId,
            String smjestajniObjektId) throws ServiceException {

        // The object id comes from the details the service returned, not from the payment.
        SmjestajniObjekt smjestajniObjekt = smjestajniObjektDataService.findSOById(Long.parseLong(smjestajniObjektId));
        NaplataGost gost = naplataGostDataService.findById(kasa,smjestajniObjekt.getId(),Long.parseLong(gostId),racun.getDatum()); 
        if (null == gost) {
            throw new ServiceException(BUNDLE.getString("error.nijeMogucePronaciGosta") + " \n ID: " + gostId);
        }
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.PAY_CARD_GOST_ID.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.PAY_CARD_GOST_ID.getName(), gostId));
        // organizacijska jedinica
        OrganizacijskaJedinica organizacijskaJedinica = getOrganizacijskaJedinica(Long.parseLong(organizacijskaJedinicaId));

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_ID.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_ID.getName(), String.valueOf(organizacijskaJedinica.getId())));

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_SIFRA.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_SIFRA.getName(), organizacijskaJedinica.getSifra()));

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_NAZIV.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_NAZIV.getName(), organizacijskaJedinica.getNaziv()));

        // smjestajniObjekt       
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_ID.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_ID.getName(), String.valueOf(smjestajniObjekt.getId())));

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_SIFRA.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_SIFRA.getName(), smjestajniObjekt.getSifra()));

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_NAZIV.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_NAZIV.getName(), smjestajniObjekt.getNaziv()));

        // smjestajna jedinica
        SmjestajnaJedinica smjestajnaJedinica = gost.getGostSmjestajnaJedinica();
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.SMJESTAJNA_JEDINICA_ID.getName());
        Long sjId = smjestajnaJedinica.getId();
        // The room id is written only when present, but the room number below is written even when
        // null.
        if (null != sjId) {
            naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SMJESTAJNA_JEDINICA_ID.getName(), sjId.toString()));
        }

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.SMJESTAJNA_JEDINICA_BROJ.getName());
        String sjBroj = smjestajnaJedinica.getBroj();
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SMJESTAJNA_JEDINICA_BROJ.getName(), sjBroj));

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.SMJESTAJNA_JEDINICA_NAZIV.getName());
        String opis = smjestajnaJedinica.getOpis();
        // A null description becomes an empty string, so the room-name detail always has a value.
        if (null == opis) {
            opis = "";
        }
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SMJESTAJNA_JEDINICA_NAZIV.getName(), opis));

        //gost
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.GOST_ID.getName());
        // GOST_ID repeats the card-side guest id alongside PAY_CARD_GOST_ID.
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.GOST_ID.getName(), gostId));

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.IME_I_PREZIME.getName());
        String gostNaziv = gost.getNaziv();
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.IME_I_PREZIME.getName(), gostNaziv));

        // kupac
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.KUPAC_NAZIV.getName());
        // Customer name is the room number and customer address the guest's name. For example,
        // room "101" and guest "A B" give KUPAC_NAZIV "101" and KUPAC_ADRESA "A B"; a blank value
        // leaves its key absent.
        if (null != sjBroj && !"".equals(sjBroj.trim())) {
            naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_NAZIV.getName(), sjBroj));
        }

        naplataRacuna.removeDetalj(DetaljiNaplateEnum.KUPAC_ADRESA.getName());
        if (null != gostNaziv && !"".equals(gostNaziv.trim())) {
            naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.KUPAC_ADRESA.getName(), gostNaziv));
        }
    }

    /**
     * Returns null for a null id without a lookup, otherwise the result of findById.
     */
    private OrganizacijskaJedinica getOrganizacijskaJedinica(Long organizacijskaJedinicaId) {
        if (null == organizacijskaJedinicaId) {
            return null;
        }
        return organizacijskaJedinicaDataService.findById(organizacijskaJedinicaId);
    }

    /**
     * Resolves the guest payment type through the shared plugin-type lookup with GOST_TIP.
     */
    private CjenikVrstaNaplate getGostCVP(Kasa kasa, NaplataRacuna naplata, Racun racun) {
        CjenikVrstaNaplate cjenikVrstaNaplate = getCjenikVrstaNaplate(kasa, naplata, GOST_TIP, racun);
        if (null == cjenikVrstaNaplate) {
            throw new UserException(BUNDLE, "error.vrstaNaplateGostCjenik");
        }
        return cjenikVrstaNaplate;
    }

    /**
     * Resolves the agency payment type through the shared plugin-type lookup with AGENCIJA_TIP.
     */
    private CjenikVrstaNaplate getAgencijaCVP(Kasa kasa, NaplataRacuna naplata, Racun racun) {

        CjenikVrstaNaplate cjenikVrstaNaplate = getCjenikVrstaNaplate(kasa, naplata, AGENCIJA_TIP, racun);
        if (null == cjenikVrstaNaplate) {
            throw new UserException(BUNDLE, "error.vrstaNaplateAgencijaCjenik");
        }
        return cjenikVrstaNaplate;
    }

    /**
     * Offers two routes for an address. When the service's prefix map is empty, the payment type
     * comes from the plugin-type lookup with ADRESA_TIP. Otherwise it is chosen through the map
     * from the address's rbr prefix.
     */
    private CjenikVrstaNaplate getAdresaCVP(Kasa kasa, NaplataRacuna naplata, Racun racun) {
        Map<String, String> vezaVnNpAdresa = paycardService.getVezaVnNpAdresa();
        if (vezaVnNpAdresa.isEmpty()) {
            CjenikVrstaNaplate cjenikVrstaNaplate = getCjenikVrstaNaplate(kasa, naplata, ADRESA_TIP, racun);
            if (null == cjenikVrstaNaplate) {
                throw new UserException(BUNDLE, "error.vrstaNaplateAdresaCjenik");
            }
            return cjenikVrstaNaplate;
        }
        return getCjenikVrstaNaplateAdresaVeza(kasa, racun, naplata, vezaVnNpAdresa);
    }

    /**
     * Chooses the payment type by which customer-id detail is present: guest first, then agency,
     * then address. A payment with none of them raises RuntimeException with the bundle's message.
     */
    private CjenikVrstaNaplate getCjenikVrstaNaplate(Racun racun, NaplataRacuna naplata, Kasa kasa) {
        if (naplata.getDetaljById(DetaljiNaplateEnum.PAY_CARD_GOST_ID.getName()) != null) {
            return getGostCVP(kasa, naplata, racun);
        } else if (naplata.getDetaljById(DetaljiNaplateEnum.PAY_CARD_AGENCIJA_ID.getName()) != null) {
            return getAgencijaCVP(kasa, naplata, racun);
        } else if (naplata.getDetaljById(DetaljiNaplateEnum.PAY_CARD_ADRESA_ID.getName()) != null) {
            return getAdresaCVP(kasa, naplata, racun);
        } else {
            throw new RuntimeException(BUNDLE.getString("error.detaljNaplateZaVrstuNaplate"));
        }
    }

    /**
     * Finds the first payment type configured for the price list from getCjenikToSet, the register
     * and the plugin type, and never returns null. A missing price list or a missing match raises
     * IllegalArgumentException.
     */
    private CjenikVrstaNaplate getCjenikVrstaNaplate(Kasa kasa,
            NaplataRacuna naplataRacuna,
            int pluginTip,
            Racun racun) {

        Cjenik cjenik = getCjenikToSet(racun, kasa, naplataRacuna);
        if (Objects.isNull(cjenik)) {
            throw new IllegalArgumentException(BUNDLE.getString("error.trazeniCjenikJeNull"));
        }
        
        CjenikVrstaNaplate cjenikVrsteNaplate = cjenikVrstaNaplateService
                .findFirstCjenikVrstaNaplateByKasaAndPluginTip(cjenik.getId(), kasa.getId(), pluginTip);

        // The address type gets its own message. Other types have the plugin type appended, so a
        // miss for type 2 ends the message with "2".
        if (null == cjenikVrsteNaplate && ADRESA_TIP == pluginTip) {
            throw new IllegalArgumentException(BUNDLE.getString("error.vrstaNaplateAdresaCjenik"));
        }

        if (null == cjenikVrsteNaplate) {
            throw new IllegalArgumentException(BUNDLE.getString("error.vrstaNaplateIRNtip") + pluginTip);
        }

        return cjenikVrsteNaplate;
    }

    /**
     * Uses the price list named by the payment's PAY_CARD_CJENIK_GAS_ID detail, looked up for this
     * register, when that detail exists. Otherwise it uses the bill's own price list. The caller
     * rejects a null result.
     */
    private Cjenik getCjenikToSet(Racun racun, Kasa kasa, NaplataRacuna naplataRacuna) {

        Long cjenikGasId = getCjenikGasId(naplataRacuna);

        if (Objects.nonNull(cjenikGasId)) {
            return cjenikService.findByGasId(kasa, cjenikGasId);
        }
        return cjenikService.findById(racun.getCjenikId());
    }

    /**
     * Handles the map route for addresses. The register must have a default unit code, or
     * RuntimeException is raised. The address is looked up under that default unit, not the unit
     * the service returns later. A missing mapping raises UserException carrying the address's
     * rbr.
     */
    private CjenikVrstaNaplate getCjenikVrstaNaplateAdresaVeza(Kasa kasa,
            Racun racun,
            NaplataRacuna naplata,
            Map<String, String> vezaVnNpAdresa) {
        String defaultOrganizacijskaJedinicaSifra = kasa.getDefaultOrganizacijskaJedinica();
        if (null == defaultOrganizacijskaJedinicaSifra) {
            throw new RuntimeException(BUNDLE.getString("error.kasaOJ"));
        }
        OrganizacijskaJedinica oj = organizacijskaJedinicaDataService.findByCode(defaultOrganizacijskaJedinicaSifra);

        // This detail is known to be present here, because getAdresaCVP is reached only when
        // PAY_CARD_ADRESA_ID exists.
        String payCardAdresaId = naplata.getDetaljById(DetaljiNaplateEnum.PAY_CARD_ADRESA_ID.getName()).getVrijednost();
        NaplataAdresa adresa = naplataAdresaDataService.findNaplataAdresaById(oj.getId(), Long.valueOf(payCardAdresaId));
        CjenikVrstaNaplate cjenikVrstaNaplate = getCjenikVrstaNaplateAdresa(racun, vezaVnNpAdresa, adresa);

        if (null == cjenikVrstaNaplate) {
            throw new UserException(BUNDLE, "error.vrstaNaplateAdresaCjenik", adresa.getRbr());
        }
        return cjenikVrstaNaplate;
    }

    private CjenikVrstaNaplate getCjenikVrstaNaplateAdresa(Racun racun,
            Map<String, String> vezaVnNpAdresa,
            NaplataAdresa adresa) {
        // Takes the first two characters of the rbr as the map key, so rbr "AB17" gives key "AB".
        // The rbr must be at least two characters long, or substring throws
        // StringIndexOutOfBoundsException.
        String sifraAdrese = adresa.getRbr().substring(0, 2);
        String sifraVn = vezaVnNpAdresa.get(sifraAdrese);
        // A prefix with no mapping returns null, which the caller turns into a UserException.
        if (null == sifraVn) {
            return null;
        }
        // The mapped value is a payment code, resolved for the bill's register and then matched to
        // the bill's own price list, not to any gas-id price list.
        VrstaNaplate vrstaNaplate = vrstaNaplateService.findByKasaSifra(racun.getKasaId(), sifraVn);
        return vrstaNaplateService.findCjenikVrstaNaplate(racun.getCjenikId(), vrstaNaplate);
    }

    /**
     * Reads the payment and payment type from the event's data holder, not from the event's own
     * getters. A holder flagged as over the maximum total raises NaplataSpecificException with the
     * type's name, its maximum and the register's home currency.
     */
    private void delegateNaplata(NaplataPluginEvent naplataPluginEvent) {
        NaplataDataHolder naplataDataHolder = naplataPluginEvent.getNaplataDataHolder();
        NaplataRacuna naplata = naplataDataHolder.getNaplataRacuna();
        VrstaNaplate vrstaNaplate = naplataDataHolder.getVrstaNaplate();

        if (naplataDataHolder.isPrekoracenMaxTotal()) {
            throw new NaplataSpecificException(BUNDLE,
                    "error.racun.iznosNaplateJeVeciOdMaksimalnogIznosa",
                    new Object[]{vrstaNaplate.getNaziv(), vrstaNaplate.getMaksimalniIznos(),
                        naplataPluginEvent.getKasa().getDomacaValuta()});
        }

        // Fetches the listener bean for the customer type by name and passes it the same event,
        // ignoring its return value. Each named bean must exist in the context.
        if (naplata.getDetaljById(DetaljiNaplateEnum.PAY_CARD_GOST_ID.getName()) != null) {
            ((NaplataListener) applicationContext.getBean("naplataGostListener")).consumeEvent(naplataPluginEvent);
        } else if (naplata.getDetaljById(DetaljiNaplateEnum.PAY_CARD_AGENCIJA_ID.getName()) != null) {
            ((NaplataListener) applicationContext.getBean("naplataAgencijaListener")).consumeEvent(naplataPluginEvent);
        } else if (naplata.getDetaljById(DetaljiNaplateEnum.PAY_CARD_ADRESA_ID.getName()) != null) {
            ((NaplataListener) applicationContext.getBean("naplataAdresaListener")).consumeEvent(naplataPluginEvent);
        } else {
            throw new RuntimeException(BUNDLE.getString("error.detaljNaplateZaVrstuNaplate"));
        }
    }

    /**
     * Accepts a payment only when the bill is not cancelled and its NAPLATA_PLUGIN_NAME detail
     * equals "PayCardPlugin" exactly. A missing detail or a null value gives false.
     */
    public boolean canAddNaplata(Racun racun, NaplataRacuna naplataRacuna) throws HibernateException {
        DetaljNaplate detaljNaplate = naplataRacuna.getDetaljById(DetaljiNaplateEnum.NAPLATA_PLUGIN_NAME.getName());
        return (!racun.isStorniran() && null != detaljNaplate && null != detaljNaplate.getVrijednost()
                && detaljNaplate.getVrijednost().equals("PayCardPlugin"));
    }

    /**
     * Does nothing after payments and always returns false.
     */
    public boolean consumePostNaplataEvent(Kasa kasa, Racun racun,
            List<NaplataDataHolder> naplate) throws HibernateException {

        return false;
    }

    /**
     * Returns a new empty list on each call, so this listener adds no readable details.
     */
    public Collection<DetaljNaplate> getHumanReadableDetalji(NaplataRacuna naplataRacuna) {
        return new ArrayList<>(0);
    }

    public void setPaycardService(PaycardService paycardService) {
        this.paycardService = paycardService;
    }

    /**
     * Spring calls this because the class implements ApplicationContextAware, and delegateNaplata
     * depends on the stored context.
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    public void setVrstaNaplateService(VrstaNaplateService vrstaNaplateService) {
        this.vrstaNaplateService = vrstaNaplateService;
    }

    public void setCjenikVrstaNaplateService(CjenikVrstaNaplateService cjenikVrstaNaplateService) {
        this.cjenikVrstaNaplateService = cjenikVrstaNaplateService;
    }

    public void setSmjestajniObjektDataService(SmjestajniObjektDataService smjestajniObjektDataService) {
        this.smjestajniObjektDataService = smjestajniObjektDataService;
    }

    public void setOrganizacijskaJedinicaDataService(OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService) {
        this.organizacijskaJedinicaDataService = organizacijskaJedinicaDataService;
    }

    public void setCjenikService(CjenikService cjenikService) {
        this.cjenikService = cjenikService;
    }    
}
