// Stand-in for the POS host: hands payments to the listeners found in the application context.
package hr.taltalix.pos.model.event.naplata;

import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.model.event.PluginException;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;

import org.springframework.context.ApplicationContext;

public final class NaplataEventDispatcher {
    private NaplataEventDispatcher() {
    }

    public static void firePreNaplata(ApplicationContext context, Kasa kasa, Racun racun, NaplataDataHolder holder) {
        String pluginTip = String.valueOf(holder.getVrstaNaplate().getPluginTip());
        for (PreNaplataListener listener : context.getBeansOfType(PreNaplataListener.class).values()) {
            try {
                if (pluginTip.equals(listener.getTip()) && listener.isEnabled() && listener.canAddNaplata(racun, holder.getNaplataRacuna())) {
                    listener.consumeEvent(new PreNaplataPluginEvent(kasa, racun, holder.getNaplataRacuna()));
                }
            } catch (PluginException e) {
                throw new ProcessorException(e);
            }
        }
    }

    public static void fireNaplata(ApplicationContext context, Kasa kasa, Racun racun, NaplataDataHolder holder) {
        int pluginTip = holder.getVrstaNaplate().getPluginTip();
        for (NaplataListener listener : context.getBeansOfType(NaplataListener.class).values()) {
            if (listener.isCorrectType(pluginTip) && listener.canAddNaplata(racun, holder.getNaplataRacuna())) {
                listener.consumeEvent(new NaplataPluginEvent(kasa, racun, holder));
            }
        }
    }

    /**
     * Answers false when no listener takes the change.
     */
    public static boolean firePromjenaNaplate(ApplicationContext context, PromjenaNaplateMethodReplacerPluginEvent event) {
        for (PromjenaNaplateMethodReplacerListener listener : context.getBeansOfType(PromjenaNaplateMethodReplacerListener.class).values()) {
            if (listener.isConsumable(event)) {
                listener.consumeEvent(event);
                return true;
            }
        }
        return false;
    }
}
