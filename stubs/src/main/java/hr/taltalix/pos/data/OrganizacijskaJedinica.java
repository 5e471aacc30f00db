// Stand-in for the POS host: an organisational unit of the hotel.
package hr.taltalix.pos.data;

public class OrganizacijskaJedinica {
    private Long id;
    private String sifra;
    private String naziv;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSifra() {
        return sifra;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    /**
     * A unit for a guest of another company, known only by its code.
     */
    public static OrganizacijskaJedinica vanjskiGostOrganizacijskaJedinica(String sifra) {
        OrganizacijskaJedinica oj = new OrganizacijskaJedinica();
        oj.setSifra(sifra);
        oj.setNaziv(sifra);
        return oj;
    }
}
