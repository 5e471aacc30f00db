// Stand-in for the POS host: builds invoice previews.
package hr.taltalix.pos.invoice_preview;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.model.PureRacunData;
import hr.taltalix.pos.print.RacunPorezDataSource;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public final class InvoicePreviewDTOFactory {
    private static final InvoicePreviewDTOFactory INSTANCE = new InvoicePreviewDTOFactory();

    public static InvoicePreviewDTOFactory getINSTANCE() {
        return INSTANCE;
    }

    public InvoicePreviewRacun buildInvoicePreviewRacun(PureRacunData racunData, RacunPorezDataSource porezi, Racun racun,
            List<NaplataRacuna> naplate, Kasa kasa, boolean kopija, String shema, String mailTemplate, String sifraCjenika) {
        return new InvoicePreviewRacun(shema, racun.getRedniBrojRacuna(), porezi.getUkupno(), sifraCjenika, mailTemplate,
                naplate.stream().map(n -> n.getSredstvoPlacanjaNaziv() + " " + n.getTotal()).collect(Collectors.toList()));
    }

    /**
     * A preview with the bill's number and total only.
     */
    public InvoicePreviewRacun buildDummyInvicePreviewRacun(Racun racun, String shema) {
        return new InvoicePreviewRacun(shema, racun.getRedniBrojRacuna(), racun.getTotal(), null, null, Collections.emptyList());
    }
}
