// Stand-in for the POS host: the till, its settings and its price lists.
package hr.taltalix.pos.model;

import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.CjenikVrstaNaplateService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.print.RacunPrinter;
import java.util.Optional;

public class KasaController {
    private Kasa kasa;
    private Cjenik defaultCjenik;
    private VrstaNaplate defaultVrstaNaplate;
    private VrstaNaplate prepaidIskoristenje;
    private String sifraFlexiPansionProizvoda;
    private String sifraKonobaraForAsync;
    private String sifraNaplateZaFlexiProizvod;
    private boolean irnEnabledForPrepaid;
    private boolean anyPMSEnabled;
    private RacunPrinter defaultRacunPrinter;
    private String invoicePreviewRacunMailTemplate;
    private ArtikalCjenikaService artikalCjenikaService;
    private CjenikVrstaNaplateService cjenikVrstaNaplateService;
    private CjenikService cjenikService;

    public Kasa getKasa() {
        return kasa;
    }

    public void setKasa(Kasa kasa) {
        this.kasa = kasa;
    }

    public Cjenik getDefaultCjenik() {
        return defaultCjenik;
    }

    public void setDefaultCjenik(Cjenik defaultCjenik) {
        this.defaultCjenik = defaultCjenik;
    }

    public VrstaNaplate getDefaultVrstaNaplate() {
        return defaultVrstaNaplate;
    }

    public void setDefaultVrstaNaplate(VrstaNaplate defaultVrstaNaplate) {
        this.defaultVrstaNaplate = defaultVrstaNaplate;
    }


    public void setPrepaidIskoristenje(VrstaNaplate prepaidIskoristenje) {
        this.prepaidIskoristenje = prepaidIskoristenje;
    }

    public String getSifraFlexiPansionProizvoda() {
        return sifraFlexiPansionProizvoda;
    }

    public void setSifraFlexiPansionProizvoda(String sifraFlexiPansionProizvoda) {
        this.sifraFlexiPansionProizvoda = sifraFlexiPansionProizvoda;
    }

    public String getSifraKonobaraForAsync() {
        return sifraKonobaraForAsync;
    }

    public void setSifraKonobaraForAsync(String sifraKonobaraForAsync) {
        this.sifraKonobaraForAsync = sifraKonobaraForAsync;
    }

    public String getSifraNaplateZaFlexiProizvod() {
        return sifraNaplateZaFlexiProizvod;
    }

    public void setSifraNaplateZaFlexiProizvod(String sifraNaplateZaFlexiProizvod) {
        this.sifraNaplateZaFlexiProizvod = sifraNaplateZaFlexiProizvod;
    }

    public boolean isIrnEnabledForPrepaid() {
        return irnEnabledForPrepaid;
    }

    public void setIrnEnabledForPrepaid(boolean irnEnabledForPrepaid) {
        this.irnEnabledForPrepaid = irnEnabledForPrepaid;
    }

    public boolean isAnyPMSEnabled() {
        return anyPMSEnabled;
    }

    public void setAnyPMSEnabled(boolean anyPMSEnabled) {
        this.anyPMSEnabled = anyPMSEnabled;
    }

    public RacunPrinter getDefaultRacunPrinter() {
        return defaultRacunPrinter;
    }

    public void setDefaultRacunPrinter(RacunPrinter defaultRacunPrinter) {
        this.defaultRacunPrinter = defaultRacunPrinter;
    }

    public String getInvoicePreviewRacunMailTemplate() {
        return invoicePreviewRacunMailTemplate;
    }

    public void setInvoicePreviewRacunMailTemplate(String invoicePreviewRacunMailTemplate) {
        this.invoicePreviewRacunMailTemplate = invoicePreviewRacunMailTemplate;
    }


    public void setArtikalCjenikaService(ArtikalCjenikaService artikalCjenikaService) {
        this.artikalCjenikaService = artikalCjenikaService;
    }


    public void setCjenikVrstaNaplateService(CjenikVrstaNaplateService cjenikVrstaNaplateService) {
        this.cjenikVrstaNaplateService = cjenikVrstaNaplateService;
    }


    public void setCjenikService(CjenikService cjenikService) {
        this.cjenikService = cjenikService;
    }

    /**
     * The payment type that pays a bill from a prepaid card, when the till has one.
     */
    public Optional<VrstaNaplate> getPrepaidIskoristenjeVrstaNaplate() {
        return Optional.ofNullable(prepaidIskoristenje);
    }

    public ArtikalCjenika getArtikalCjenikaByArtikalSifra(Cjenik cjenik, String sifra) {
        return artikalCjenikaService.findByCjenikSifra(cjenik.getId(), sifra);
    }

    public ArtikalCjenika getArtiklCjenikaByTip(Cjenik cjenik, int tip) {
        return artikalCjenikaService.findFirstPrepaidInCjenikByTip(kasa.getId(), cjenik.getId(), tip);
    }

    public VrstaNaplate getVrstaNaplateBySifraForCjenik(String sifra, Cjenik cjenik) {
        CjenikVrstaNaplate cvn = cjenikVrstaNaplateService.findByKasaCjenikSifraAndVrstaNaplateSifra(kasa.getId(), cjenik.getSifra(), sifra);
        return null == cvn ? null : cvn.getVrstaNaplate();
    }

    /**
     * A guest of another company (reference3 holds its OIB) is charged as a linked payment.
     */
    public boolean isZaVezanuNaplatu(VrstaNaplate vrstaNaplate, String reference3) {
        return null != reference3 && !reference3.trim().isEmpty() && !reference3.equals(kasa.getOibObveznika());
    }

    public boolean isNedozvoljenoDodavanjeNapojniceZaCjenik(Long cjenikId) {
        return cjenikService.findById(cjenikId).isNapojnicaZabranjena();
    }
}
