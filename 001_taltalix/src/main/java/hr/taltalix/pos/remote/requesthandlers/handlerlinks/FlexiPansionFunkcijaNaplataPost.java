package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

import hr.taltalix.paycardplugin.prepaid.FlexiPansionNaplataFunkcija;
import hr.taltalix.pos.data.persistence.ParametriKaseService;

public abstract class FlexiPansionFunkcijaNaplataPost extends FlexiPansionNaplataFunkcija {


    protected FlexiPansionFunkcijaNaplataPost(String naziv, ParametriKaseService parametriKaseService) {
        super(naziv, parametriKaseService);
    }

    @Override
    protected void ucitajKarticu() {
        // The card number comes from the request arguments instead of being read from a card.
        brojKartice = getFunctionArguments().getBrojKartice();
    }
}
