// Stand-in for the POS host: the answer to a handheld's request.
package hr.taltalix.pos.remote.requesthandlers.basic;

public interface RequestResponse {
    int getCode();

    String getContent();
}
