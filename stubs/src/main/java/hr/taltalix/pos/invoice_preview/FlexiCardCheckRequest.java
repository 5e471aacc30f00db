// Stand-in for the POS host: a request to check a flexi card before the sale.
package hr.taltalix.pos.invoice_preview;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

public class FlexiCardCheckRequest {
    private final String brojKartice;
    private final BigDecimal kolicina;
    private final boolean ignoreMishPrepaid;
    private final String konobar;
    private final LocalDate datumBlagajne;
    private final LocalDateTime vrijeme;
    private final boolean provjeraFlexi;

    public FlexiCardCheckRequest(String brojKartice, BigDecimal kolicina, boolean ignoreMishPrepaid, String konobar,
            LocalDate datumBlagajne, LocalDateTime vrijeme, boolean provjeraFlexi) {
        this.brojKartice = brojKartice;
        this.kolicina = kolicina;
        this.ignoreMishPrepaid = ignoreMishPrepaid;
        this.konobar = konobar;
        this.datumBlagajne = datumBlagajne;
        this.vrijeme = vrijeme;
        this.provjeraFlexi = provjeraFlexi;
    }

    public String getBrojKartice() {
        return brojKartice;
    }

    public boolean isIgnoreMishPrepaid() {
        return ignoreMishPrepaid;
    }
}
