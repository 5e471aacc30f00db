/*
 * Declares a processor that, beyond KasaKonobarProcessor, accepts a quantity, a card number, a
 * price list, a price-list article and a prepaid article, the bills controller and a
 * digital-receipt flag, and exposes a bill through getRacun.
 */
package hr.taltalix.paycardplugin.prepaid;

import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.KasaKonobarProcessor;
import hr.taltalix.pos.model.RacuniController;

import java.math.BigDecimal;

public interface FlexiPansionProcessor extends KasaKonobarProcessor {

    void setKolicina(BigDecimal kolicina);

    void setBrojKartice(String brojKartice);

    void setCjenik(Cjenik cjenik);

    void setArtikalCjenika(
            ArtikalCjenika artikalCjenika);

    void setPrepaidArtikalCjenika(ArtikalCjenika artikalCjenika);

    void setRacuniController(
            RacuniController controller);

    Racun getRacun();

    void setDigitalniRacun(boolean digitalniRacun);

}
