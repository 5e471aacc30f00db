/*
 * Applies a pay-card payment's price list and discount to a bill (Racun) and its payment
 * (NaplataRacuna). Callers set the kasa, bill, payment, two discount rates and the pay-card CVN
 * through the setters, and inject the services; doProcessorStuff then does the work. It first
 * requires the pay-card CVN. If the bill's current price list has a different gas id from the
 * CVN's price list, it moves the bill to another price list through a ChangeCjenikRacunaProcessor
 * supplied by the subclass, points the payment at the pay-card CVN and recalculates. If any
 * discount rate was set and the computed rate differs from the payment's, it writes a percentage
 * discount to both the bill and the payment and recalculates again.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.calc.RacunCalculator;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.CjenikVrstaNaplateService;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.PopustTip;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.model.ChangeCjenikRacunaProcessor;
import hr.taltalix.pos.model.data.PayCard;

import java.math.BigDecimal;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Subclasses only supply createChangeCjenikRacunaProcessor; all other logic lives here.
 */
public abstract class PaycardRacunProcessorImpl extends AbstractProcessor implements PaycardRacunProcessor
{
	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName( "Paycard" );
	private CjenikService cjenikService;
	private CjenikVrstaNaplateService cjenikVrstaNaplateService;
	private RacunCalculator racunCalculator;
	private KonobarService konobarService;
	private StavkaService stavkaService;
	private NaplataRacunaService naplataRacunaService;
	private MaticniPodaciFinder gastroFinder;
	/**
	 * Required: doProcessorStuff throws error.nepostojeciCjenik when this is null.
	 */
	private CjenikVrstaNaplate paycardCVN;
	/**
	 * Either rate being non-null turns on discount handling; see isPaycardPopustControl.
	 */
	private BigDecimal stopaPopusta1;
	private BigDecimal stopaPopusta2;
	private NaplataRacuna naplataRacuna;
	private Racun racun;
	private Kasa kasa;

	@Override
	protected void doProcessorStuff() throws ProcessorException
	{
		if( null == this.paycardCVN )
			throw new ProcessorException( BUNDLE, "error.nepostojeciCjenik" );

		// Both lookups run before any comparison; cvn comes from the payment's current CVN id, not
		// from paycardCVN.
		final Cjenik currentCjenik = cjenikService.findById( this.racun.getCjenikId() );
		final CjenikVrstaNaplate cvn = cjenikVrstaNaplateService.findById( this.naplataRacuna.getCjenikVrstaNaplateId() );

		// The price list change happens only when the bill's price list is found and its gas id
		// differs from the pay-card CVN's; otherwise the code goes straight to the discount step.
		if( null != this.paycardCVN && null != currentCjenik &&
				!this.paycardCVN.getCjenik().getGasId().equals( currentCjenik.getGasId() ) )
		{
			// The target price list is taken from the payment's own CVN, and it must exist.
			final Cjenik newCjenik = cvn.getCjenik();

			if( null == newCjenik )
				throw new ProcessorException( BUNDLE, "error.nepostojeciCjenik" );

			// With a one-price-list-per-bill kasa, this fails unless every item on the bill is in
			// the new price list.
			if( !this.canSetCjenik( this.racun, newCjenik ) )
				throw new ProcessorException( BUNDLE, "error.nijeMogucePostaviti" );

			// A new change processor is created on each run, and all four setters are called on it
			// before finish().
			final ChangeCjenikRacunaProcessor changeCjenikRacunaProcessor = createChangeCjenikRacunaProcessor();

			changeCjenikRacunaProcessor.setKasa( this.kasa );
			changeCjenikRacunaProcessor.setKonobar( konobarService.findById( this.racun.getKonobarId() ) );
			changeCjenikRacunaProcessor.setRacun( this.racun );
			changeCjenikRacunaProcessor.setCjenik( newCjenik );
			changeCjenikRacunaProcessor.finish();

			// The payment is pointed at the pay-card CVN and given the bill total, which has just
			// been updated by the price list change, before the calculator reruns.
			this.naplataRacuna.setCjenikVrstaNaplateId( this.paycardCVN.getId() );
			this.naplataRacuna.setTotal( this.racun.getTotal() );
			this.racunCalculator.calculate( this.racun, this.naplataRacuna );
		}

		// The rate is computed before the check below, so getStopaPopusta and its price-list
		// lookup run even when no rates are set.
		final BigDecimal stopaPopustPaycard = this.getStopaPopusta();

		// compareTo ignores scale, so a rate of 10 and a stored 10.00 count as equal and no
		// recalculation happens.
		if( this.isPaycardPopustControl() && stopaPopustPaycard.compareTo( this.naplataRacuna.getStopaPopust() ) != 0 )
		{
			// The rate and the POSTOTAK type are set on both the payment and the bill so the
			// calculator sees the same discount on each.
			this.naplataRacuna.setStopaPopust( stopaPopustPaycard );
			this.naplataRacuna.setPopustTip( PopustTip.POSTOTAK );
			this.racun.setStopaPopust( stopaPopustPaycard );
			this.racun.setPopustTip( PopustTip.POSTOTAK );
			this.racunCalculator.calculate( this.racun, this.naplataRacuna );
		}
	}

	/**
	 * True when at least one of the two rates was set, even if it is zero.
	 */
	private boolean isPaycardPopustControl()
	{
		return null != this.stopaPopusta1 || null != this.stopaPopusta2;
	}

	/**
	 * When the second rate is non-zero and the bill's price list is not allowed for guest
	 * discounts at this kasa, zero is passed in place of it. Example: rate1 = 5, rate2 = 3, price
	 * list not allowed gives PayCard.getStopaPopusta(5, 0).
	 */
	private BigDecimal getStopaPopusta()
	{
		if( null != this.stopaPopusta2 && this.stopaPopusta2.compareTo( BigDecimal.ZERO ) != 0 && this.isNotDozvoljenCjenik() )
			return PayCard.getStopaPopusta( this.stopaPopusta1, BigDecimal.ZERO );
		else
			return PayCard.getStopaPopusta( this.stopaPopusta1, this.stopaPopusta2 );
	}

	/**
	 * Loads the bill's price list again and checks its sifra against the codes gastroFinder
	 * returns for this kasa.
	 */
	private boolean isNotDozvoljenCjenik()
	{
		final Cjenik cjenik = cjenikService.findById( this.racun.getCjenikId() );
		final List<String> dozvoljeniCjenici = gastroFinder.findNacinePotrosnjeZaPopustGosta( this.kasa );

		return !dozvoljeniCjenici.contains( cjenik.getSifra() );
	}

	protected abstract ChangeCjenikRacunaProcessor createChangeCjenikRacunaProcessor();

	/**
	 * A null bill or price list gives false. Otherwise, a kasa that allows several price lists per
	 * bill accepts any new price list.
	 */
	private boolean canSetCjenik( final Racun racun, final Cjenik noviCjenik )
	{
		return null != racun && null != noviCjenik && ( !this.kasa.isJedanCjenikPoRacunu() || cjenikContainsArtikli( racun, noviCjenik ) );
	}

	private boolean cjenikContainsArtikli( final Racun racun, final Cjenik cjenik )
	{
		return this.stavkaService.findCjenikSadrziSveArtikle( racun, cjenik );
	}

	/**
	 * The state-checked setters call checkProcessorState before storing their value. The service
	 * setters further down store their value without that check.
	 */
	@Override
	public void setKasa( final Kasa kasa ) throws ProcessorException
	{
		this.checkProcessorState();
		this.kasa = kasa;
	}

	@Override
	public void setRacun( final Racun racun ) throws ProcessorException
	{
		this.checkProcessorState();
		this.racun = racun;
	}

	@Override
	public void setNaplataRacuna( final NaplataRacuna naplata ) throws ProcessorException
	{
		this.checkProcessorState();
		this.naplataRacuna = naplata;
	}

	@Override
	public void setStopaPopusta1( final BigDecimal stopaPopusta1 ) throws ProcessorException
	{
		this.checkProcessorState();
		this.stopaPopusta1 = stopaPopusta1;
	}

	@Override
	public void setStopaPopusta2( final BigDecimal stopaPopusta2 ) throws ProcessorException
	{
		this.checkProcessorState();
		this.stopaPopusta2 = stopaPopusta2;
	}

	@Override
	public void setPaycardCVN( final CjenikVrstaNaplate paycardCvn )
	{
		this.checkProcessorState();
		this.paycardCVN = paycardCvn;
	}

	public void setCjenikService( final CjenikService cjenikService )
	{
		this.cjenikService = cjenikService;
	}

	public void setCjenikVrstaNaplateService( final CjenikVrstaNaplateService cjenikVrstaNaplateService )
	{
		this.cjenikVrstaNaplateService = cjenikVrstaNaplateService;
	}

	public void setRacunCalculator( final RacunCalculator racunCalculator )
	{
		this.racunCalculator = racunCalculator;
	}

	public void setKonobarService( final KonobarService konobarService )
	{
		this.konobarService = konobarService;
	}

	public void setStavkaService( final StavkaService stavkaService )
	{
		this.stavkaService = stavkaService;
	}

	public void setNaplataRacunaService( final NaplataRacunaService naplataRacunaService )
	{
		this.naplataRacunaService = naplataRacunaService;
	}

	public void setGastroFinder( final MaticniPodaciFinder gastroFinder )
	{
		this.gastroFinder = gastroFinder;
	}
}
