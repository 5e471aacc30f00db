/*
 * Carries the paycard, the bill and its payment record together as one FunctionArguments value;
 * the constructor is the only place the three fields are set.
 */
package hr.taltalix.paycardplugin.function_arguments;

import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.model.functionarguments.FunctionArguments;
import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

public class PrepaidNaplataFunctionArguments implements FunctionArguments {
    private PayCard payCard;
    private Racun racun;
    private NaplataRacuna naplataRacuna;

    public PayCard getPayCard() {
        return payCard;
    }

    public Racun getRacun() {
        return racun;
    }

    public NaplataRacuna getNaplataRacuna() {
        return naplataRacuna;
    }

    /**
     * The body is empty, so the waiter passed in is not stored and nothing here changes.
     */
    @Override
    public void setKonobar(RemoteKonobar remoteKonobar) {

    }

    public PrepaidNaplataFunctionArguments(PayCard payCard, Racun racun, NaplataRacuna naplataRacuna) {
        this.payCard = payCard;
        this.racun = racun;
        this.naplataRacuna = naplataRacuna;
    }
}
