// Stand-in for the POS host: replaces the host's own change of a paid bill's payment.
package hr.taltalix.pos.model.event.naplata;

public abstract class PromjenaNaplateMethodReplacerListener {
    protected abstract boolean isConsumable(PromjenaNaplateMethodReplacerPluginEvent pluginEvent);

    public abstract void consumeEvent(PromjenaNaplateMethodReplacerPluginEvent pluginEvent);
}
