// Stand-in for the POS host: the arguments of the MISH prepaid function.
package hr.taltalix.pos.model.functionarguments.impl;

import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

public class PrepaidFunctionArguments implements FunctionArguments {
    private int prepaidActionType;
    private boolean povratSredstava;
    private String cardNumber;
    private boolean dodavanjeNaPredracun;
    private Racun racun;
    private RemoteKonobar konobar;

    public PrepaidFunctionArguments(int prepaidActionType, boolean povratSredstava, String cardNumber, boolean dodavanjeNaPredracun, Racun racun) {
        this.prepaidActionType = prepaidActionType;
        this.povratSredstava = povratSredstava;
        this.cardNumber = cardNumber;
        this.dodavanjeNaPredracun = dodavanjeNaPredracun;
        this.racun = racun;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public Racun getRacun() {
        return racun;
    }

    public RemoteKonobar getKonobar() {
        return konobar;
    }

    @Override
    public void setKonobar(RemoteKonobar konobar) {
        this.konobar = konobar;
    }
}
