/*
 * Sells a flexi-pension product on a new Racun and pays for it from a prepaid PayCard, falling
 * back to a charge on the guest's account in the Opera PMS. doProcessorStuff runs the sequence: it
 * looks up the card, picks the Cjenik, opens a bill on table -1 for one guest, adds the product in
 * the set quantity, then hands over to naplataFlexi. That method tries the card first; if the card
 * step cannot bring the bill to zero, naplatiNaGosta finds the guest by the same card number and
 * settles what is left. The setters must be called before the processor runs. Concrete subclasses
 * supply every sub-processor through the abstract factory methods.
 */
package hr.taltalix.paycardplugin.prepaid;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.paycardplugin.model.PayCardNaplataProcessor;
import hr.taltalix.paycardplugin.model.PaycardNaplataCancelException;
import hr.taltalix.paycardplugin.model.PaycardService;
import hr.taltalix.paycardplugin.ui.SwingPinProvider;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.BasicStol;
import hr.taltalix.pos.data.BasicStolBuilder;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.OrganizacijskaJedinicaDataService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.AddRacunProcessor;
import hr.taltalix.pos.model.AddStavkaProcessor;
import hr.taltalix.pos.model.ChangeCjenikRacunaProcessor;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.NaplataRacunaProcessor;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.model.impl.AbstractKasaKonobarProcessor;
import hr.taltalix.pos.pms.opera.OperaPMSPostList;
import hr.taltalix.pos.pms.opera.OperaPMSPostListItem;
import hr.taltalix.pos.pms.opera.client.OperaPmsService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class FlexiPansionProcessorImpl extends AbstractKasaKonobarProcessor implements FlexiPansionProcessor {

	/**
	 * getVrstaNaplate accepts a payment type only when its plugin type equals this value.
	 */
	private static final int OPERA_NAPLATA = 7;
	/**
	 * Quantity of the flexi product put on the new bill.
	 */
	private BigDecimal kolicina;
	/**
	 * Used both for the PayCard lookup and, in the guest fallback, as the key card for the Opera
	 * guest search; it is also written to the bill's paycard id.
	 */
	private String brojKartice;
	/**
	 * When true, the finished bill is saved again with brojIspisa set to 1.
	 */
	private boolean digitalniRacun;
	/**
	 * Result exposed by getRacun: cleared at the start of each run and set only once payment
	 * returns without an exception.
	 */
	private Racun racun;
	private OperaPmsService operaPmsService;
	private OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService;
	private RacunService racunService;
	private PaycardService paycardService;
	private RacuniController racuniController;
	private Cjenik cjenik;
	private ArtikalCjenika artikalCjenika;
	private ArtikalCjenika prepaidArtikalCjenika;
	
	/**
	 * The order matters: the item needs the bill, and payment reads the bill's total after the
	 * item is on it. The locals racun and cjenik hide the fields of the same name, so the field
	 * racun stays null until naplataFlexi assigns it.
	 */
	protected void doProcessorStuff() throws ProcessorException {
		racun = null;
		// The lookup uses a zero amount; a null result is handled by getCjenik, which then falls
		// back to the default Cjenik.
		PayCard payCard = paycardService.findPayCard(kasa, brojKartice, null, BigDecimal.ZERO);
		Cjenik cjenik = getCjenik(racuniController, racuniController.getKasa(), payCard, racuniController.getDefaultCjenik());
		//iz parametara kase
		String sifraProizvoda = racuniController.getKasaController().getSifraFlexiPansionProizvoda();
		// dohvat artikla cjenika
		ArtikalCjenika artikalCjenika = racuniController.getKasaController().getArtikalCjenikaByArtikalSifra(cjenik, sifraProizvoda);		
		//add narudzba
		AddRacunProcessor addRacunProcessor = createAddRacunProcessor();
		addRacunProcessor.setKasa(kasa);
		addRacunProcessor.setKonobar(konobar);
		// The bill is tied to a BasicStol numbered -1 instead of a real table.
		BasicStol basicStol = BasicStolBuilder.getInstance().withBroj(-1).createBasicStol();
		addRacunProcessor.setBasicStol(basicStol);
		addRacunProcessor.setBrojGostiju(1);
		addRacunProcessor.setCjenik(cjenik);
		addRacunProcessor.finish();
		Racun racun = addRacunProcessor.getRacun();
		//add stavka
		AddStavkaProcessor addStavkaProcessor = createAddStavkaProcessor();
		addStavkaProcessor.setPoslanaNarudzba(true);
		addStavkaProcessor.setKasa(kasa);
		addStavkaProcessor.setKonobar(konobar);
		addStavkaProcessor.setRacun(racun);
		addStavkaProcessor.setArtikalCjenika(artikalCjenika);
		addStavkaProcessor.setKolicina(kolicina);
		addStavkaProcessor.finish();
		//naplata
		naplataFlexi(kasa, racun, payCard, cjenik);
		//brojIspisa 1 kada je digitalniRacun
		if (digitalniRacun) {
			racun.setBrojIspisa(1);
			racunService.save(racun);
		}
	}
	
	/**
	 * Uses the card's own Cjenik, found by its gas id, when the card exists and has one; otherwise
	 * the controller's default.
	 */
	private Cjenik getCjenik(RacuniController controller, Kasa kasa, PayCard payCard, Cjenik defaultCjenik) {
		if (Objects.isNull(payCard) || Objects.isNull(payCard.getCjenikGasId())) {
			return defaultCjenik;
		}
		return controller.getCjenikService().findByGasId(kasa, payCard.getCjenikGasId());
	}

	/**
	 * Card first, guest second: a null processor from a cancelled card, a zero balance or a total
	 * left on the bill all make naplatiNaPaycard return false, and the guest charge then settles
	 * the remaining total. The field racun is set only after whichever path ran has returned.
	 */
	protected void naplataFlexi(Kasa kasa, Racun racun, PayCard payCard, Cjenik cjenik) {
		PayCardNaplataProcessor payCardNaplataProcessor = tryPaycard(kasa, racun, payCard);
		boolean naplataSucceed = naplatiNaPaycard(racun, payCardNaplataProcessor, cjenik);		
		if (!naplataSucceed) {
			naplatiNaGosta(racuniController, racun, brojKartice);
		}
		this.racun = racun;
	}	

	/**
	 * A cancelled card payment becomes null, so the guest charge is tried instead. Any other error,
	 * such as a wrong PIN, stops the sale.
	 */
	private PayCardNaplataProcessor tryPaycard(Kasa kasa, Racun racun, PayCard payCard) {
		try {
			return doPaycard(payCard, racun, kasa);
		} catch (PaycardNaplataCancelException e) {
			return null;
		}
	}
	
	/**
	 * Starts a card payment for the bill's full current total, with the PIN asked through a
	 * SwingPinProvider. The returned processor still holds the card, which naplatiNaPaycard reads
	 * back.
	 */
	protected PayCardNaplataProcessor doPaycard(PayCard payCard, Racun narudzba, Kasa kasa) {
		PayCardNaplataProcessor processor = createPayCardNaplataProcessor();
		processor.setPayCard(payCard);
		processor.setKasa(kasa);
		processor.setTotal(narudzba.getTotal());
		processor.setPinProvider(new SwingPinProvider());
		processor.setNaplataRacuna(new NaplataRacuna(narudzba));
		processor.setRacun(narudzba);
		processor.setThrowExceptionOnFailed(false);
		processor.finish();
		return processor;
	}

	/**
	 * Closes the bill with the given payment holders. On a ProcessorException, clearBeforeRollback
	 * runs first, and the caller still gets the same exception.
	 */
	private void naplata(Racun racun, Cjenik cjenik, List<NaplataDataHolder> naplataDataHolderList) {
		NaplataRacunaProcessor naplataRacunaProcessor = createNaplataRacunaProcessor();
		naplataRacunaProcessor.setKasa(kasa);
		naplataRacunaProcessor.setKonobar(konobar);
		naplataRacunaProcessor.setRacun(racun);
		naplataRacunaProcessor.setCjenik(cjenik);
		naplataRacunaProcessor.setNaplateRacuna(naplataDataHolderList);
		try {
			naplataRacunaProcessor.finish();
		} catch (ProcessorException e) {
			naplataRacunaProcessor.clearBeforeRollback();
			throw e;
		}
	}

	/**
	 * Wraps the single holder in a list, the form NaplataRacunaProcessor takes.
	 */
	protected List<NaplataDataHolder> createNaplataDataHolderList(Racun racun) {
		NaplataDataHolder naplataDataHolder = createNaplataHolder(racun);
		List<NaplataDataHolder> naplataDataHolderList = new ArrayList<>();
		naplataDataHolderList.add(naplataDataHolder);
		return naplataDataHolderList;
	}

	/**
	 * Card path holder: pays the bill's total with the till's default payment type, which is zero
	 * when called from naplatiNaPaycard. It is marked as coming from an external system, and the
	 * waiter's Android device id is added as a detail when one is set.
	 */
	protected NaplataDataHolder createNaplataHolder(Racun racun) {
		NaplataRacuna naplataRacuna = new NaplataRacuna(racun);
		VrstaNaplate vrstaNaplate = racuniController.getKasaController().getDefaultVrstaNaplate();
		NaplataDataHolder naplataDataHolder = NaplataDataHolder.create(naplataRacuna, vrstaNaplate);
		naplataDataHolder.getNaplataRacuna().setTotal(racun.getTotal());
		naplataDataHolder.getNaplataRacuna().setFromVanjskiSustav(true);
		if (!UtilitiesText.isNullOrEmpty(konobar.getAndroidDevId())) {
			naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ANDROID_DEV_ID.getName(), String.valueOf(konobar.getAndroidDevId())));
		}
		return naplataDataHolder;
	}

	/**
	 * Returns false, with nothing added, when there is no processor, no card, or a balance of
	 * exactly zero; a negative balance still goes on. Otherwise it adds one prepaid item tied to
	 * the card and marked PREPAID, and it closes the bill only if the total then reads zero.
	 * Example: if 10 is still owed after the item, false is returned and the guest charge builds
	 * its holder for that 10.
	 */
	protected boolean naplatiNaPaycard(Racun racun, PayCardNaplataProcessor payCardNaplataProcessor, Cjenik cjenik) throws PaycardNaplataCancelException {
		// Looked up before the early returns, so the lookup runs even when the card step is
		// skipped.
		ArtikalCjenika prepaidArtiklCjenika = racuniController.getKasaController().getArtiklCjenikaByTip(cjenik, Stavka.PREPAID);
		if (Objects.isNull(payCardNaplataProcessor)){
			return false;
		}  
		PayCard payCard = payCardNaplataProcessor.getPayCard();
		if (Objects.isNull(payCard) || payCard.getIznosNaKartici().compareTo(BigDecimal.ZERO) == 0) {
			return false;
		}
		AddStavkaProcessor addStavkaProcessor = createAddStavkaProcessor();
		addStavkaProcessor.setPoslanaNarudzba(true);
		addStavkaProcessor.setKasa(kasa);
		addStavkaProcessor.setKonobar(konobar);
		addStavkaProcessor.setRacun(racun);
		addStavkaProcessor.setPaycard(payCard);
		addStavkaProcessor.setArtikalCjenika(prepaidArtiklCjenika);
		addStavkaProcessor.setKolicina(BigDecimal.ONE);
		addStavkaProcessor.setOznakaProizvodaOverride(Stavka.PREPAID);
		addStavkaProcessor.finish();
		if (racun.getTotal().compareTo(BigDecimal.ZERO) != 0) {
			return false;
		}
		naplata(racun, cjenik, createNaplataDataHolderList(racun));
		return true;
	}

	/**
	 * The guest fallback is allowed only when the till has IRN enabled for prepaid; otherwise the
	 * sale stops with the no-funds message.
	 */
	protected void naplatiNaGosta(RacuniController controller, Racun racun, String brojKartice) {
		if (!controller.getKasaController().isIrnEnabledForPrepaid()) {
			throw new ServiceException(BUNDLE.getString("error.nemaSredstava"));
		}
		List<NaplataDataHolder> naplataDataHolderList = createNaplataNaGostaDataHolderList(controller, racun);
		doNaplataNaGosta(controller, racun, naplataDataHolderList, brojKartice);
	}

	protected List<NaplataDataHolder> createNaplataNaGostaDataHolderList(RacuniController controller, Racun racun) {
		NaplataDataHolder naplataDataHolder = createNaplataNaGostaHolder(controller, racun);
		List<NaplataDataHolder> naplataDataHolderList = new ArrayList<>();
		naplataDataHolderList.add(naplataDataHolder);
		return naplataDataHolderList;
	}

	/**
	 * Unlike the card holder, this one uses the flexi payment type for the default Cjenik and is
	 * not marked as external. The Opera guest data is attached later in fetchOperaGostByPaycard.
	 */
	protected NaplataDataHolder createNaplataNaGostaHolder(RacuniController controller, Racun racun) {
		VrstaNaplate vrstaNaplate = getVrstaNaplate(controller.getKasaController(), controller.getDefaultCjenik());
		NaplataRacuna naplataRacuna = new NaplataRacuna(racun);
		NaplataDataHolder naplataDataHolder = NaplataDataHolder.create(naplataRacuna, vrstaNaplate);
		naplataDataHolder.getNaplataRacuna().setTotal(racun.getTotal());
		if (!UtilitiesText.isNullOrEmpty(konobar.getAndroidDevId())) {
			naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.ANDROID_DEV_ID.getName(), String.valueOf(konobar.getAndroidDevId())));
		}
		return naplataDataHolder;	
	}

	/**
	 * Finds the payment type whose code is the till's flexi payment code. A missing type, or one
	 * whose plugin type is not OPERA_NAPLATA, stops the sale with a user message.
	 */
	protected VrstaNaplate getVrstaNaplate(KasaController kasaController, Cjenik cjenik) {
		VrstaNaplate vrstaNaplate = kasaController.getVrstaNaplateBySifraForCjenik(kasaController.getSifraNaplateZaFlexiProizvod(), cjenik);
		if (Objects.isNull(vrstaNaplate) || vrstaNaplate.getPluginTip() != OPERA_NAPLATA) {
			throw new UserException(BUNDLE, "message.nijeDefiniranaVrstaNaplateZaFlexiPansion");
		}
		return vrstaNaplate;
	}

	/**
	 * Finds the guest, switches the bill to the guest's Cjenik if it differs, then closes the
	 * bill. A UserException is rethrown as a new one carrying only its message. Any other failure
	 * becomes a generic guest-charge error with the cause attached.
	 */
	protected void doNaplataNaGosta(RacuniController controller, Racun racun, List<NaplataDataHolder> naplataDataHolderList,
			String brojKartice) {
		try {
			OperaPMSPostListItem odabraniGost = fetchOperaGostByPaycard(controller, brojKartice, racun, naplataDataHolderList);
			// The guest's reference1 serves as a Cjenik code; when it is empty, the bill's current
			// Cjenik is kept.
			Cjenik cjenik = getCjenik(controller, racun, odabraniGost.getReference1());
			if (!cjenik.getId().equals(racun.getCjenikId())) {    
				postaviCjenik(controller, cjenik, racun);
				// Changing the Cjenik can change the bill total, so the holders' totals are
				// refreshed from the bill.
				updateDataHolder(naplataDataHolderList, racun);
			} 
			// Reloaded by id because postaviCjenik may just have changed the bill's Cjenik.
			Cjenik cjenikByRacun = controller.getCjenikService().findById(racun.getCjenikId());
			naplata(racun, cjenikByRacun, naplataDataHolderList);
		} catch(UserException e) {
			throw new UserException(e.getMessage());
		} catch (Exception e) {
			throw new UserException(BUNDLE, "error.nijeUspijelaNaplataNaGosta", e);
		}
	}
	
	private void updateDataHolder(List<NaplataDataHolder> naplataDataHolderList, Racun racun) {
		for (NaplataDataHolder naplataDataHolder : naplataDataHolderList) {
			NaplataRacuna naplataRacuna = naplataDataHolder.getNaplataRacuna();
			naplataRacuna.setTotal(racun.getTotal());
		}
	}



	/**
	 * A failed change becomes a UserException with the same message and cause; doNaplataNaGosta
	 * then rethrows it with the message only.
	 */
	private void postaviCjenik(RacuniController controller, Cjenik cjenik, Racun racun) {
		ChangeCjenikRacunaProcessor changeCjenikRacunaProcessor = createChangeCjenikRacunaProcessor();
		changeCjenikRacunaProcessor.setKasa(kasa);
		changeCjenikRacunaProcessor.setKonobar(controller.getKonobar());
		changeCjenikRacunaProcessor.setRacun(racun);
		changeCjenikRacunaProcessor.setCjenik(cjenik);
		try {
			changeCjenikRacunaProcessor.finish();
		} catch (ProcessorException e) {
			throw new UserException(e.getMessage(), e);
		}
	}
	
	protected Cjenik getCjenik(RacuniController controller, Racun racun, String sifraCjenika) {
		if (!UtilitiesText.isNullOrEmpty(sifraCjenika)) {
			return controller.getCjenikService().findByKasaSifra(controller.getKasa(), sifraCjenika);
		}
		return controller.getCjenikService().findById(racun.getCjenikId());
	}

	/**
	 * The payment type comes from the first holder, so the list must hold at least one entry, as
	 * the list from createNaplataNaGostaDataHolderList always does.
	 */
	private OperaPMSPostListItem fetchOperaGostByPaycard(RacuniController controller, String brojKartice, Racun racun,
			List<NaplataDataHolder> naplataDataHolderList) throws Exception {
		VrstaNaplate vrstaNaplate = naplataDataHolderList.get(0).getVrstaNaplate();
		String sifraVrsteNaplate = vrstaNaplate.getSifra();
		Kasa kasa = controller.getKasa();		
		OperaPMSPostList gosti = operaPmsService.getGuestsByKeyCard(brojKartice, sifraVrsteNaplate, kasa.getDefaultOrganizacijskaJedinica(), racun, kasa);
		// A null guest list, an empty list, several guests and a negative index each end in a
		// not-found error.
		if (null == gosti) {
			throw new UserException(BUNDLE, "message.notFound.gost");
		}
		OperaPMSPostListItem odabraniGost = getOdabraniGost(gosti);
		// The card number is stored on the bill before the guest check, so it stays set even when
		// no guest is accepted.
		racun.setPaycardId(brojKartice);
		if (null == odabraniGost || odabraniGost.getIndex() < 0) {
			throw new UserException(BUNDLE, "message.notFound.gost");
		}
		OrganizacijskaJedinica izabraniOj;
		// When isZaVezanuNaplatu accepts the payment type with the guest's reference3, an
		// external-guest unit is built from reference2; otherwise reference2 is looked up as a
		// unit code.
		if (controller.getKasaController().isZaVezanuNaplatu(vrstaNaplate, odabraniGost.getReference3())) {
			izabraniOj = OrganizacijskaJedinica.vanjskiGostOrganizacijskaJedinica(odabraniGost.getReference2());
		} else {
			izabraniOj = organizacijskaJedinicaDataService.findByCode(odabraniGost.getReference2());
		}
		if (Objects.isNull(izabraniOj)) {
			throw new UserException(BUNDLE, "message.naplataFailed.nijePostavljenaOrganizacijskaJedinica");
		}
		// Every holder gets the guest object with its reference1, plus the Opera details for the
		// chosen unit.
		for (NaplataDataHolder naplataDataHolder : naplataDataHolderList) {
			NaplataRacuna naplataRacuna = naplataDataHolder.getNaplataRacuna();
			naplataRacuna.setVanjskiSustavDataObj(odabraniGost, odabraniGost.getReference1());
			collectDetalji(naplataRacuna, izabraniOj, odabraniGost);
		}
		return odabraniGost;
	}

	/**
	 * Copies into the payment every detail the Opera service returns for this guest and unit.
	 */
	private void collectDetalji(NaplataRacuna naplataRacuna, OrganizacijskaJedinica izabraniOj, OperaPMSPostListItem odabraniGost) {
		if (Objects.isNull(odabraniGost)) {
			return;
		}
		for (DetaljNaplate detaljNaplate : operaPmsService.getDetaljiNaplateList(odabraniGost, izabraniOj, false)) {
			naplataRacuna.addDetalj(detaljNaplate);
		}
	}

	/**
	 * Accepts exactly one guest: a single item is returned, several give null, and an empty list
	 * throws the gostSoba not-found message instead of the gost one.
	 */
	private OperaPMSPostListItem getOdabraniGost(OperaPMSPostList gosti) {
		if (null != gosti && !gosti.getListItems().isEmpty()) {
			if (gosti.getListItems().size() == 1) {
				return gosti.getListItems().iterator().next();
			}
			return null;
		}
		throw new UserException(BUNDLE, "message.notFound.gostSoba");
	}

	public void setKolicina(BigDecimal kolicina) {
		this.kolicina = kolicina;
	}

	public void setBrojKartice(String brojKartice) {
		this.brojKartice = brojKartice;
	}

	public void setRacuniController(RacuniController racuniController) {
		this.racuniController = racuniController;
	}

	@Override
	public void setCjenik(Cjenik cjenik) {
		this.cjenik = cjenik;
	}

	@Override
	public void setArtikalCjenika(ArtikalCjenika artikalCjenika) {
		this.artikalCjenika = artikalCjenika;
	}

	@Override
	public void setPrepaidArtikalCjenika(ArtikalCjenika prepaidArtikalCjenika) {
		this.prepaidArtikalCjenika = prepaidArtikalCjenika;
	}

	/**
	 * Null before a run, and still null if the run failed during payment.
	 */
	@Override
	public Racun getRacun() {
		return racun;
	}

	public void setOperaPmsService(OperaPmsService operaPmsService) {
		this.operaPmsService = operaPmsService;
	}

	public void setOrganizacijskaJedinicaDataService(OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService) {
		this.organizacijskaJedinicaDataService = organizacijskaJedinicaDataService;
	}

	public void setPaycardService(PaycardService paycardService) {
		this.paycardService = paycardService;
	}

	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}

	@Override
	public void setDigitalniRacun(boolean digitalniRacun) {
		this.digitalniRacun = digitalniRacun;		
	}
	
	/**
	 * Every sub-processor comes from these factories, which subclasses implement;
	 * createAddStavkaProcessor is called again for the prepaid item.
	 */
	public abstract AddRacunProcessor createAddRacunProcessor();

	public abstract AddStavkaProcessor createAddStavkaProcessor();

	public abstract ChangeCjenikRacunaProcessor createChangeCjenikRacunaProcessor();

	public abstract PayCardNaplataProcessor createPayCardNaplataProcessor();

	public abstract NaplataRacunaProcessor createNaplataRacunaProcessor();

}
