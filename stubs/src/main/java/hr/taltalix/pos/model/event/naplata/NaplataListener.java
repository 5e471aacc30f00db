// Stand-in for the POS host: takes the payments of one plug-in type once a bill is paid or stornoed.
package hr.taltalix.pos.model.event.naplata;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;

import java.util.List;

import org.hibernate.HibernateException;

public abstract class NaplataListener {
    private int tip;

    public int getTip() {
        return tip;
    }

    public void setTip(int tip) {
        this.tip = tip;
    }

    protected boolean isCorrectType(int pluginTip) {
        return tip == pluginTip;
    }

    public abstract boolean canAddNaplata(Racun racun, NaplataRacuna naplataRacuna) throws HibernateException;

    public abstract boolean consumeEvent(NaplataPluginEvent naplataPluginEvent) throws HibernateException;

    public boolean consumePostNaplataEvent(Kasa kasa, Racun racun, List<NaplataDataHolder> naplate) throws HibernateException {
        return false;
    }
}
