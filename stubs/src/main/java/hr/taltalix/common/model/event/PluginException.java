// Stand-in for the POS host: a plug-in's checked failure.
package hr.taltalix.common.model.event;

public class PluginException extends Exception {
    public PluginException(String message) {
        super(message);
    }
}
