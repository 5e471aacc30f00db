// Stand-in for the POS host: the arguments a function is run with.
package hr.taltalix.pos.model.functionarguments;

import hr.taltalix.pos.remote.requesthandlers.konobar.RemoteKonobar;

public interface FunctionArguments {
    void setKonobar(RemoteKonobar remoteKonobar);
}
