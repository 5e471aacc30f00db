// Stand-in for the POS host: prepares a payment of one plug-in type before the bill is paid.
package hr.taltalix.pos.model.event.naplata;

import hr.taltalix.common.model.event.PluginException;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;

import org.hibernate.HibernateException;

public abstract class PreNaplataListener {
    protected abstract boolean consumeEvent(PreNaplataPluginEvent event) throws PluginException;

    public abstract boolean isEnabled() throws PluginException;

    public abstract boolean canAddNaplata(Racun racun, NaplataRacuna naplata) throws HibernateException;

    public abstract String getTip();
}
