// Stand-in for the POS host: bill lines.
package hr.taltalix.pos.data;

public class StavkaService {
    private ArtikalCjenikaService artikalCjenikaService;

    public void setArtikalCjenikaService(ArtikalCjenikaService artikalCjenikaService) {
        this.artikalCjenikaService = artikalCjenikaService;
    }

    public boolean findCjenikSadrziSveArtikle(Racun racun, Cjenik cjenik) {
        return racun.getStavke().stream().allMatch(s -> null == s.getArtikalCjenika()
                || null != artikalCjenikaService.findByCjenikSifra(cjenik.getId(), s.getArtikalCjenika().getSifra()));
    }
}
