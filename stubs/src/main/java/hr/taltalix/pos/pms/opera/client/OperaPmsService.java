// Stand-in for Opera PMS: guest lookups.
package hr.taltalix.pos.pms.opera.client;

import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.pms.PmsRequestException;
import hr.taltalix.pos.pms.opera.OperaPMSPostList;
import hr.taltalix.pos.pms.opera.OperaPMSPostListItem;

import java.util.List;

import org.apache.http.ConnectionClosedException;

public interface OperaPmsService {
    OperaPMSPostList getGuestsByKeyCard(String keyCard, String sifraVrsteNaplate, String organizacijskaJedinica, Racun racun, Kasa kasa)
            throws PmsRequestException, ConnectionClosedException;

    List<DetaljNaplate> getDetaljiNaplateList(OperaPMSPostListItem gost, OrganizacijskaJedinica oj, boolean vanjskiGost);
}
