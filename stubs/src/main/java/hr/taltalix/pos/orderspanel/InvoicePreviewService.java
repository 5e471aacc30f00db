// Stand-in for the POS host: the invoice preview (on when the till's setting says so) and its flexi card check.
package hr.taltalix.pos.orderspanel;

import hr.taltalix.pos.data.MishKarticaDao;
import hr.taltalix.pos.invoice_preview.FlexiCardCheckRequest;
import hr.taltalix.pos.invoice_preview.FlexiCardStatus;

import java.math.BigDecimal;

public class InvoicePreviewService {
    private boolean enabled;
    private MishKarticaDao mishKarticaDao;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMishKarticaDao(MishKarticaDao mishKarticaDao) {
        this.mishKarticaDao = mishKarticaDao;
    }

    /**
     * The card is active when MISH knows it and it is not voided; its prepaid is active when it
     * has a prepaid amount; flexi may be sold when both hold, or the prepaid is to be ignored.
     */
    public FlexiCardStatus checkFlexiCardStatus(FlexiCardCheckRequest request) {
        boolean cardActive = mishKarticaDao.isAktivna(request.getBrojKartice());
        BigDecimal prepaid = mishKarticaDao.findPrepaidIznos(request.getBrojKartice());
        boolean mishPrepaidActive = null != prepaid && prepaid.signum() > 0;
        return new FlexiCardStatus(cardActive, mishPrepaidActive, cardActive && (mishPrepaidActive || request.isIgnoreMishPrepaid()));
    }
}
