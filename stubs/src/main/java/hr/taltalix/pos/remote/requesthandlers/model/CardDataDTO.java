// Stand-in for the POS host: a card as a handheld sends it.
package hr.taltalix.pos.remote.requesthandlers.model;

public class CardDataDTO {
    private String track2;
    private String guestCode;

    public CardDataDTO(String track2, String guestCode) {
        this.track2 = track2;
        this.guestCode = guestCode;
    }

    public String getTrack2() {
        return track2;
    }

    public String getGuestCode() {
        return guestCode;
    }
}
