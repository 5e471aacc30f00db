// Stand-in for the POS host: base of the processors that work for a till and a waiter.
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.model.KasaKonobarProcessor;

import java.util.ResourceBundle;

public abstract class AbstractKasaKonobarProcessor extends AbstractProcessor implements KasaKonobarProcessor {
    protected static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Processors");
    protected Kasa kasa;
    protected Konobar konobar;

    @Override
    public void setKasa(Kasa kasa) {
        checkProcessorState();
        this.kasa = kasa;
    }

    @Override
    public void setKonobar(Konobar konobar) {
        checkProcessorState();
        this.konobar = konobar;
    }
}
