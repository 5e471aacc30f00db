// Stand-in for Opera PMS: answers from the guest list of the stand-in host's bean file instead of
// calling the PMS over HTTP.
package hr.taltalix.pos.pms.opera.client;

import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.pms.opera.OperaPMSPostList;
import hr.taltalix.pos.pms.opera.OperaPMSPostListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class OperaPmsHttpServiceImp implements OperaPmsService {
    private List<OperaPMSPostListItem> gosti;

    public void setGosti(List<OperaPMSPostListItem> gosti) {
        this.gosti = gosti;
    }

    @Override
    public OperaPMSPostList getGuestsByKeyCard(String keyCard, String sifraVrsteNaplate, String organizacijskaJedinica, Racun racun, Kasa kasa) {
        return new OperaPMSPostList(gosti.stream().filter(g -> g.getKeyCard().equals(keyCard)).collect(Collectors.toList()));
    }

    @Override
    public List<DetaljNaplate> getDetaljiNaplateList(OperaPMSPostListItem gost, OrganizacijskaJedinica oj, boolean vanjskiGost) {
        List<DetaljNaplate> detalji = new ArrayList<>();
        detalji.add(new DetaljNaplate(DetaljiNaplateEnum.RESERVATION_ID.getName(), String.valueOf(gost.getReservationId())));
        detalji.add(new DetaljNaplate(DetaljiNaplateEnum.IME_I_PREZIME.getName(), gost.getIme()));
        detalji.add(new DetaljNaplate(DetaljiNaplateEnum.SMJESTAJNA_JEDINICA_BROJ.getName(), gost.getSoba()));
        detalji.add(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_SIFRA.getName(), oj.getSifra()));
        detalji.add(new DetaljNaplate(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_NAZIV.getName(), oj.getNaziv()));
        return detalji;
    }
}
