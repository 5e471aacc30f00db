// Stand-in for the POS host: an HTTP code and its content.
package hr.taltalix.pos.remote.requesthandlers.basic;

public class DefaultRequestResponse implements RequestResponse {
    private final int code;
    private final String content;

    public DefaultRequestResponse(int code, String content) {
        this.code = code;
        this.content = content;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return code + " " + content;
    }
}
