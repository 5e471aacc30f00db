/*
 * RacunProcessor that also takes a PayCard; PrepaidNaplataFunkcija sets it before finish.
 */
package hr.taltalix.paycardplugin.prepaid;

import hr.taltalix.pos.model.RacunProcessor;
import hr.taltalix.pos.model.data.PayCard;

public interface SavePrepaidDataProcessor extends RacunProcessor {
	void setPaycard(PayCard payCard);
}
