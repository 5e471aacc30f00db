// Stand-in for the POS host: marks a request handler registered as a bean.
package hr.taltalix.pos.remote.requesthandlers.handlerlinks;

public interface RequestHandlerChainLinkBean {
}
