// Stand-in for the POS host: formats amounts.
package hr.taltalix.common.utilities;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class TextFormatter {
    private TextFormatter() {
    }

    public static String getCurrency(BigDecimal iznos, int decimale) {
        return iznos.setScale(decimale, RoundingMode.HALF_UP).toPlainString();
    }
}
