// Stand-in for the POS host: the main window's status bar.
package hr.taltalix.pos.ui;

public class PosFrameWindow {
    private String statusText;

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }
}
