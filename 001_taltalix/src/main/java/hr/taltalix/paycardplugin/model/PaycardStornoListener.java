/*
 * Handles reversal (storno) of bills that were paid through the pay-card plugin. canAddNaplata
 * accepts a payment only for a reversed bill whose plugin-name detail is "PayCardPlugin", and
 * validates the guest details first. consumeEvent reads the card number and organisational unit id
 * from the payment details, looks up the gas id of the bill's price list and calls
 * paycardService.stornoRacun. It then copies only the returned STORNO_PKA_KAR_RN_ID detail back
 * into the payment. It never consumes post-payment events and returns no human-readable details.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.UserException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataGost;
import hr.taltalix.pos.data.NaplataGostDataService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.event.naplata.NaplataListener;
import hr.taltalix.pos.model.event.naplata.NaplataPluginEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;

public class PaycardStornoListener extends NaplataListener
{
	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName( "Paycard" );
	private static final Log LOGGER = LogFactory.getLog( PaycardStornoListener.class );
	private PaycardService paycardService;
	private NaplataGostDataService naplataGostDataService;
	private KasaService kasaService;
	private CjenikService cjenikService;

	/**
	 * Accepts every plugin type; selection is done by the detail check in canAddNaplata.
	 */
	protected boolean isCorrectType( int pluginTip )
	{
		return true;
	}

	@Override
	public boolean canAddNaplata( Racun racun, NaplataRacuna naplataRacuna ) throws HibernateException // NOPMD
	{
		final DetaljNaplate detaljNaplate = naplataRacuna.getDetaljById( DetaljiNaplateEnum.NAPLATA_PLUGIN_NAME.getName() );

		// The bill must be reversed and the plugin-name detail must equal the exact string,
		// including case; otherwise the method returns false without validating anything.
		if( racun.isStorniran() && null != detaljNaplate && null != detaljNaplate.getVrijednost() &&
				detaljNaplate.getVrijednost().equals( "PayCardPlugin" ) )
		{
			// Validation failures are thrown as exceptions, so an invalid bill is rejected by
			// throwing rather than by returning false.
			this.checkValidRacun( racun, naplataRacuna );

			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean consumePostNaplataEvent( Kasa kasa, Racun racun, List<NaplataDataHolder> naplate ) throws HibernateException
	{
		return false;
	}

	private void checkValidRacun( final Racun racun, final NaplataRacuna naplataRacuna )
	{
		if( null == racun )
			throw new IllegalArgumentException( BUNDLE.getString( "error.racun" ) );

		if( null == naplataRacuna )
			throw new IllegalArgumentException( BUNDLE.getString( "error.naplataRacuna" ) );

		final DetaljNaplate smjestajniObjektIdDetalj = naplataRacuna.getDetaljById( DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_ID.getName() );
		final DetaljNaplate payCardGostIdDetalj = naplataRacuna.getDetaljById( DetaljiNaplateEnum.PAY_CARD_GOST_ID.getName() );

		// Guest validation runs only when both the accommodation-object and guest id details are
		// present; a payment without them passes.
		if( null != smjestajniObjektIdDetalj && null != payCardGostIdDetalj )
		{
			final Kasa kasa = this.kasaService.findById( racun.getKasaId() );

			// Long.decode accepts decimal, 0x/# hex and leading-zero octal text, and throws
			// NumberFormatException on anything else.
			final Long smjestajniObjektId = Long.decode( smjestajniObjektIdDetalj.getVrijednost() );
			final Long gostId = Long.decode( payCardGostIdDetalj.getVrijednost() );

			if( null == gostId || null == smjestajniObjektId )
				throw new UserException( BUNDLE, "error.stornoRacunGostOJ", racun.getRedniBrojRacuna() );

			// The guest is looked up for this kasa, object and guest id as of the bill's date; a
			// guest that is not found stops the reversal with a UserException.
			final NaplataGost gost = this.naplataGostDataService.findById( kasa, smjestajniObjektId, gostId, racun.getDatum() );

			if( null == gost )
				throw new UserException( BUNDLE, "error.stornoRacunGost" );
		}
	}

	@Override
	public boolean consumeEvent( NaplataPluginEvent naplataPluginEvent ) throws HibernateException
	{
		final NaplataRacuna naplata = naplataPluginEvent.getNaplataRacuna();
		final Racun racun = naplataPluginEvent.getRacun();
		// These detail reads run before the try block, so any failure here is not logged or
		// wrapped in HibernateException.
		final String brojKartice = naplata.getDetaljById( DetaljiNaplateEnum.PAYCARD_BROJ_KARTICE.getName() ).getVrijednost();
		final Long organizacijskaJedinicaId = Long.decode( naplata.getDetaljById( DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_ID.getName() ).getVrijednost() );

		try
		{
			final Long cjenikGasId = this.cjenikService.findGasId( racun.getCjenikId() );

			final DetaljNaplate[] detaljiNaplate = this.paycardService.stornoRacun( racun, brojKartice, organizacijskaJedinicaId, cjenikGasId );

			this.fillNaplata( naplata, detaljiNaplate );

			return true;
		}
		catch( Exception e )
		{
			if( LOGGER.isErrorEnabled() )
				LOGGER.error( e.getMessage(), e );
			throw new HibernateException( e );
		}
	}

	private void fillNaplata( NaplataRacuna naplataRacuna, DetaljNaplate[] detaljiNaplate )
	{
		// Only the first detail whose naziv equals the enum constant's name() is added; all other
		// returned details are discarded. If none matches, the payment is left unchanged.
		for( DetaljNaplate detalj : detaljiNaplate )
		{
			if( detalj.getNaziv().equals( DetaljiNaplateEnum.STORNO_PKA_KAR_RN_ID.name() ) )
			{
				naplataRacuna.addDetalj( detalj );
				break;
			}
		}
	}

	public Collection<DetaljNaplate> getHumanReadableDetalji( NaplataRacuna naplataRacuna )
	{
		// Returns a new empty list on each call.
		return new ArrayList<>( 0 );
	}

	public void setPaycardService( PaycardService paycardService )
	{
		this.paycardService = paycardService;
	}

	public void setNaplataGostDataService( NaplataGostDataService naplataGostDataService )
	{
		this.naplataGostDataService = naplataGostDataService;
	}


	public void setKasaService( KasaService kasaService )
	{
		this.kasaService = kasaService;
	}

	public void setCjenikService( CjenikService cjenikService )
	{
		this.cjenikService = cjenikService;
	}

}
