// Stand-in for the POS host: a bill as the invoice preview shows it.
package hr.taltalix.pos.invoice_preview;

import java.math.BigDecimal;
import java.util.List;

public class InvoicePreviewRacun {
    private final String shema;
    private final Integer brojRacuna;
    private final BigDecimal total;
    private final String cjenik;
    private final String mailTemplate;
    private final List<String> naplate;

    public InvoicePreviewRacun(String shema, Integer brojRacuna, BigDecimal total, String cjenik, String mailTemplate, List<String> naplate) {
        this.shema = shema;
        this.brojRacuna = brojRacuna;
        this.total = total;
        this.cjenik = cjenik;
        this.mailTemplate = mailTemplate;
        this.naplate = naplate;
    }
}
