// Stand-in for the POS host: the fiscal systems a till may work in.
package hr.taltalix.pos.fiskalizacija;

import java.util.Locale;

public enum OznakaFiskalnogSustava {
    HR(new Locale("hr")), SI(new Locale("sl"));

    private final Locale jezik;

    OznakaFiskalnogSustava(Locale jezik) {
        this.jezik = jezik;
    }

    public Locale getJezik() {
        return jezik;
    }
}
