// Stand-in for the POS host: the arguments of the flexi pansion sale.
package hr.taltalix.pos.model.functionarguments.impl;

import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;
import java.math.BigDecimal;

public class FlexiPansionFunkcijaArguments implements FunctionArguments {
    private String cardNumber;
    private BigDecimal kolicina;
    private boolean digitalniRacun;
    private RacunPrinter racunPrinter;
    private boolean asyncFlexiPansion;
    private String sifraProizvoda;
    private RemoteKonobar konobar;

    public FlexiPansionFunkcijaArguments(String cardNumber, BigDecimal kolicina, boolean digitalniRacun, RacunPrinter racunPrinter, boolean asyncFlexiPansion, String sifraProizvoda) {
        this.cardNumber = cardNumber;
        this.kolicina = kolicina;
        this.digitalniRacun = digitalniRacun;
        this.racunPrinter = racunPrinter;
        this.asyncFlexiPansion = asyncFlexiPansion;
        this.sifraProizvoda = sifraProizvoda;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public BigDecimal getKolicina() {
        return kolicina;
    }

    public boolean isDigitalniRacun() {
        return digitalniRacun;
    }

    public RacunPrinter getRacunPrinter() {
        return racunPrinter;
    }

    public boolean isAsyncFlexiPansion() {
        return asyncFlexiPansion;
    }

    public RemoteKonobar getKonobar() {
        return konobar;
    }

    @Override
    public void setKonobar(RemoteKonobar konobar) {
        this.konobar = konobar;
    }
}
