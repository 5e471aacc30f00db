// Stand-in for the POS host: a handheld waiter's bills.
package hr.taltalix.pos.remote.requesthandlers.konobar;

import hr.taltalix.pos.model.RacuniController;

public class RemoteRacuniController {
    private RacuniController racuniController;

    public RacuniController getRacuniController() {
        return racuniController;
    }

    public void setRacuniController(RacuniController racuniController) {
        this.racuniController = racuniController;
    }
}
