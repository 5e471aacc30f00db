// Stand-in for the POS host: adds a line to a bill and updates its total. A prepaid line paid by a card is negative, at
// most the card's amount; a line of a sent order is stored at once.
package hr.taltalix.pos.model;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.calc.RacunCalculator;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.model.impl.AbstractRacunProcessor;

import java.math.BigDecimal;

public class AddStavkaProcessor extends AbstractRacunProcessor {
    private RacunService racunService;
    private RacunCalculator racunCalculator;
    private boolean poslanaNarudzba;
    private ArtikalCjenika artikalCjenika;
    private BigDecimal kolicina;
    private PayCard paycard;
    private Integer oznakaProizvodaOverride;
    private BigDecimal prepaidNapojnicaIznos;
    private Stavka stavka;

    @Override
    protected void doProcessorStuff() throws ProcessorException {
        stavka = new Stavka();
        stavka.setArtikalCjenika(artikalCjenika);
        stavka.setNaziv(artikalCjenika.getNaziv());
        stavka.setKolicina(kolicina);
        stavka.setOznakaProizvoda(null != oznakaProizvodaOverride ? oznakaProizvodaOverride : artikalCjenika.getTip());
        if (stavka.isPrepaid() && null != paycard) {
            // the amount to cover: the tip, or what is left to pay on the bill
            BigDecimal trazeno = null != prepaidNapojnicaIznos ? prepaidNapojnicaIznos.negate() : racun.getTotal();
            BigDecimal iznos = trazeno.min(paycard.getIznosNaKartici()).max(BigDecimal.ZERO).negate();
            stavka.setBrojKartice(paycard.getBrojKartice());
            stavka.setCijena(iznos);
            stavka.setIznos(iznos);
        } else {
            stavka.setCijena(artikalCjenika.getCijena());
            stavka.setIznos(artikalCjenika.getCijena().multiply(kolicina));
        }
        racun.getStavke().add(stavka);
        racunCalculator.calculate(racun, null);
        if (poslanaNarudzba) {
            racunService.save(racun);
        }
    }

    public void setPoslanaNarudzba(boolean poslanaNarudzba) {
        this.poslanaNarudzba = poslanaNarudzba;
    }

    public void setArtikalCjenika(ArtikalCjenika artikalCjenika) {
        this.artikalCjenika = artikalCjenika;
    }

    public void setKolicina(BigDecimal kolicina) {
        this.kolicina = kolicina;
    }

    public void setPaycard(PayCard paycard) {
        this.paycard = paycard;
    }

    public void setOznakaProizvodaOverride(Integer oznakaProizvodaOverride) {
        this.oznakaProizvodaOverride = oznakaProizvodaOverride;
    }

    public void setPrepaidNapojnicaIznos(BigDecimal prepaidNapojnicaIznos) {
        this.prepaidNapojnicaIznos = prepaidNapojnicaIznos;
    }

    public Stavka getStavka() {
        return stavka;
    }

    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
    }

    public void setRacunCalculator(RacunCalculator racunCalculator) {
        this.racunCalculator = racunCalculator;
    }
}
