/*
 * Processor that uses only a card number and a kasa: their setters check processor state, and
 * running the processor passes both to paycardService. The other interface setters ignore their
 * input, getDummyVrstaNaplate and getPayCard return null, and the throw-on-failure flag has no
 * effect.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.data.PayCard;

import java.math.BigDecimal;

public class PonistiGantnerNarukvicuProcessor extends AbstractProcessor implements PayCardNaplataProcessor
{
    private PaycardService paycardService;
    private String cardNumber;
    private Kasa kasa;

    @Override
    public void setCardNumber( final String cardNumber )
    {
        this.checkProcessorState();
        this.cardNumber = cardNumber;
    }

    @Override
    public void setKasa( final Kasa kasa )
    {
        this.checkProcessorState();
        this.kasa = kasa;
    }

    /**
     * Amount, PIN provider, payment, NFC guest code, bill and pay card are all accepted and
     * discarded.
     */
    @Override
    public void setTotal( final BigDecimal iznos )
    {}

    @Override
    public void setPinProvider( final PinProvider pinProvider )
    {}

    @Override
    public void setNaplataRacuna( final NaplataRacuna naplataRacuna )
    {}

    @Override
    public VrstaNaplate getDummyVrstaNaplate()
    {
        return null;
    }

    @Override
    public NaplataRacuna getNaplataRacuna()
    {
        return this.naplataRacuna;
    }
    private NaplataRacuna naplataRacuna;

    @Override
    public void nfcGuestCode( final String nfcGuestCode )
    {}

    @Override
    public PayCard getPayCard()
    {
        return null;
    }

    @Override
    public void setRacun( final Racun racun )
    {}

    @Override
    public void setPayCard( final PayCard payCard )
    {}

    @Override
    protected void doProcessorStuff() throws ProcessorException
    {
        // paycardService must be injected before the processor runs, and any exception from this
        // call propagates from doProcessorStuff unchanged.
        this.paycardService.ponistiGantnerNarukvicu( this.kasa, this.cardNumber );
    }

    public void setPaycardService( final PaycardService paycardService )
    {
        this.paycardService = paycardService;
    }

    /**
     * The flag is not stored, so failures are always thrown, never suppressed.
     */
    @Override
    public void setThrowExceptionOnFailed( final boolean throwExceptionOnFailed )
    {
    }
}
