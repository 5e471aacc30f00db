/*
 * Marks a bill (Racun) as paid with a prepaid card by storing the card number on it, then saves
 * the bill through the injected RacunService. The service and the card are both set through
 * setters before processing runs. If the card is null or has an empty number, the bill's card
 * fields are left unchanged, but the bill is still saved.
 */
package hr.taltalix.paycardplugin.prepaid;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.model.impl.AbstractRacunProcessor;

import java.util.Objects;

public class SavePrepaidDataProcessorImpl extends AbstractRacunProcessor implements SavePrepaidDataProcessor{
	
	private RacunService racunService;
	private PayCard payCard;

	@Override
	protected void doProcessorStuff() throws ProcessorException {
		setCardDataAsPrepaid(racun, payCard);
		racunService.save(racun);
	}

	private void setCardDataAsPrepaid(Racun racun, PayCard payCard) {
		if (Objects.isNull(payCard)) {
			return;
		}
		String brojKartice = payCard.getBrojKartice();
		if (UtilitiesText.isNullOrEmpty(brojKartice)) {
			return;
		}
		// Both card references are cleared so that only the plain card number identifies the card
		// on the bill.
		racun.setNacinPotrosnjeCard(null);
		racun.setPrepaidCard(null);
		racun.setPaycardId(brojKartice);
	}

	public void setRacunService(RacunService racunService) {
		this.racunService = racunService;
	}

	@Override
	public void setPaycard(PayCard paycard) {
		this.payCard = paycard;
		
	}
	
}
