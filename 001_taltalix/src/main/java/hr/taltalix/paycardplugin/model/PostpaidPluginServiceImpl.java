/*
 * Postpaid pay-card service whose getVrstaNaplate builds a new VrstaNaplate in memory on each
 * call, bound to the controller's kasa.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.model.data.PayCard;

import java.math.BigDecimal;

public class PostpaidPluginServiceImpl implements PostpaidPluginService
{

	@Override
	public void doNaplata(PayCard payCard, RacuniController racuniController, Racun racun,
			final NaplataRacuna naplataRacuna, String guiType) throws PaycardNaplataCancelException {

		//TODO: Postpaid naplata
		
	}

	@Override
	public VrstaNaplate getVrstaNaplate(KasaController kasaController) {
		Kasa kasa = kasaController.getKasa();
		
		// VrstaNaplate sa -1000 id-em
		VrstaNaplate vn = new VrstaNaplate();
		vn.setId(-1000l);
		vn.setKasaId(kasa.getId());
		// Uses the pay-card listener's plugin type, so the payment is tied to that listener.
		vn.setPluginTip(PaycardNaplataListener.TIP);
		vn.setVerzija(-1000);
		// The maximum amount is -1, produced by negating BigDecimal.ONE.
		vn.setMaksimalniIznos(BigDecimal.ONE.negate());
		
		return vn;
	}



	
}
