// Stand-in for the POS host: a receipt printer; it keeps the last bill it printed and its text.
package hr.taltalix.pos.print;

import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.model.PureRacunData;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.sf.jasperreports.engine.JRException;

public class RacunPrinter {
    private String naziv;
    private boolean naplataPrinter;
    private Racun racun;
    private Kasa kasa;
    private boolean potpisRequired;
    private List<NaplataRacuna> naplate = new ArrayList<>();
    private String ispis;

    public void print(Racun racun, List<NaplataDataHolder> naplateRacuna, Kasa kasa) {
        this.racun = racun;
        this.kasa = kasa;
        this.naplate = naplateRacuna.stream().map(NaplataDataHolder::getNaplataRacuna).collect(Collectors.toList());
        StringBuilder sb = new StringBuilder("Ra\u010dun ").append(racun.getRedniBrojRacuna()).append('\n');
        for (Stavka stavka : racun.getStavke()) {
            sb.append(stavka.getNaziv()).append(' ').append(stavka.getKolicina()).append(" x ").append(stavka.getCijena()).append(" = ").append(stavka.getIznos()).append('\n');
        }
        sb.append("Ukupno ").append(racun.getTotal()).append('\n');
        for (NaplataDataHolder holder : naplateRacuna) {
            sb.append(holder.getVrstaNaplate().getNaziv()).append(' ').append(holder.getNaplataRacuna().getTotal()).append('\n');
        }
        if (potpisRequired) {
            sb.append("Potpis: ____________\n");
        }
        ispis = sb.toString();
    }

    public RacunPorezDataSource getPorezDataSource(Racun racun) throws JRException {
        return new RacunPorezDataSource(racun);
    }

    public PureRacunData getPureRacunData() {
        return new PureRacunData(racun, naplate);
    }

    public Racun getRacun() {
        return racun;
    }

    /**
     * A bill given without printing it brings its own payments.
     */
    public void setRacun(Racun racun) {
        this.racun = racun;
        this.naplate = racun.getNaplate().stream().map(NaplataDataHolder::getNaplataRacuna).collect(Collectors.toList());
    }

    public void setKasa(Kasa kasa) {
        this.kasa = kasa;
    }

    public String getIspis() {
        return ispis;
    }

    public void setPotpisRequired(boolean potpisRequired) {
        this.potpisRequired = potpisRequired;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public boolean isNaplataPrinter() {
        return naplataPrinter;
    }

    public void setNaplataPrinter(boolean naplataPrinter) {
        this.naplataPrinter = naplataPrinter;
    }
}
