// Stand-in for Opera PMS: a guest found by key card, with his reservation; reference1 is the
// guest's price-list code, reference2 his organisational unit, reference3 the OIB of another company.
package hr.taltalix.pos.pms.opera;

public class OperaPMSPostListItem {
    private int index;
    private String keyCard;
    private Integer reservationId;
    private String ime;
    private String soba;
    private String reference1;
    private String reference2;
    private String reference3;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getKeyCard() {
        return keyCard;
    }

    public void setKeyCard(String keyCard) {
        this.keyCard = keyCard;
    }

    public Integer getReservationId() {
        return reservationId;
    }

    public void setReservationId(Integer reservationId) {
        this.reservationId = reservationId;
    }

    public String getIme() {
        return ime;
    }

    public void setIme(String ime) {
        this.ime = ime;
    }

    public String getSoba() {
        return soba;
    }

    public void setSoba(String soba) {
        this.soba = soba;
    }

    public String getReference1() {
        return reference1;
    }

    public void setReference1(String reference1) {
        this.reference1 = reference1;
    }

    public String getReference2() {
        return reference2;
    }

    public void setReference2(String reference2) {
        this.reference2 = reference2;
    }

    public String getReference3() {
        return reference3;
    }

    public void setReference3(String reference3) {
        this.reference3 = reference3;
    }
}
