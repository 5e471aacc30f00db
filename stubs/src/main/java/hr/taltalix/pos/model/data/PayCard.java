// Stand-in for the POS host: a pay card as read from MISH.
package hr.taltalix.pos.model.data;

import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.NaplataRacuna;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A pay card as read from MISH. An amount of -1 means unlimited.
 */
public class PayCard {
    private static final BigDecimal STO = BigDecimal.valueOf(100);

    private Long id;
    private String brojKartice;
    private String basicPaycardNumber;
    private String cvor;
    private String cjenikSifra;
    private boolean prepaid;
    private BigDecimal iznosNaKartici;
    private BigDecimal nepovratniIznos;
    private BigDecimal stopaPopusta1;
    private BigDecimal stopaPopusta2;
    private Long cjenikGasId;
    private Long gostId;
    private Long agencijaId;
    private Long adresaId;

    /**
     * Discount rate 1 from the payment's PAY_CARD_STOPA_POPUSTA_1 detail, zero when absent.
     */
    public static BigDecimal getStopaPopusta1(NaplataRacuna naplataRacuna) {
        return getDetaljDecimal(naplataRacuna, DetaljiNaplateEnum.PAY_CARD_STOPA_POPUSTA_1.getName());
    }

    /**
     * Discount rate 2 from the payment's PAY_CARD_STOPA_POPUSTA_2 detail, zero when absent.
     */
    public static BigDecimal getStopaPopusta2(NaplataRacuna naplataRacuna) {
        return getDetaljDecimal(naplataRacuna, DetaljiNaplateEnum.PAY_CARD_STOPA_POPUSTA_2.getName());
    }

    /**
     * Combined rate in percent of two successive discounts: s1 + s2 - s1 * s2 / 100, null counts as 0.
     * For example 10 and 20 give 28.
     */
    public static BigDecimal getStopaPopusta(BigDecimal stopaPopusta1, BigDecimal stopaPopusta2) {
        BigDecimal s1 = stopaPopusta1 != null ? stopaPopusta1 : BigDecimal.ZERO;
        BigDecimal s2 = stopaPopusta2 != null ? stopaPopusta2 : BigDecimal.ZERO;
        return s1.add(s2).subtract(s1.multiply(s2).divide(STO));
    }

    private static BigDecimal getDetaljDecimal(NaplataRacuna naplataRacuna, String naziv) {
        DetaljNaplate detalj = naplataRacuna != null ? naplataRacuna.getDetaljById(naziv) : null;
        if (detalj == null || detalj.getVrijednost() == null || detalj.getVrijednost().trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(detalj.getVrijednost().trim());
    }

    /**
     * The amount with two decimals, e.g. "12.50"; an unlimited card gives "-1.00".
     */
    public String getIznosNaKarticiString() {
        return iznosNaKartici != null ? iznosNaKartici.setScale(2, RoundingMode.HALF_UP).toPlainString() : "";
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBrojKartice() {
        return brojKartice;
    }

    public void setBrojKartice(String brojKartice) {
        this.brojKartice = brojKartice;
    }

    public String getBasicPaycardNumber() {
        return basicPaycardNumber;
    }

    public void setBasicPaycardNumber(String basicPaycardNumber) {
        this.basicPaycardNumber = basicPaycardNumber;
    }

    public String getCvor() {
        return cvor;
    }

    public void setCvor(String cvor) {
        this.cvor = cvor;
    }

    public String getCjenikSifra() {
        return cjenikSifra;
    }

    public void setCjenikSifra(String cjenikSifra) {
        this.cjenikSifra = cjenikSifra;
    }

    public boolean isPrepaid() {
        return prepaid;
    }

    public void setPrepaid(boolean prepaid) {
        this.prepaid = prepaid;
    }

    public BigDecimal getIznosNaKartici() {
        return iznosNaKartici;
    }

    public void setIznosNaKartici(BigDecimal iznosNaKartici) {
        this.iznosNaKartici = iznosNaKartici;
    }

    public BigDecimal getNepovratniIznos() {
        return nepovratniIznos;
    }

    public void setNepovratniIznos(BigDecimal nepovratniIznos) {
        this.nepovratniIznos = nepovratniIznos;
    }

    public BigDecimal getStopaPopusta1() {
        return stopaPopusta1;
    }

    public void setStopaPopusta1(BigDecimal stopaPopusta1) {
        this.stopaPopusta1 = stopaPopusta1;
    }

    public BigDecimal getStopaPopusta2() {
        return stopaPopusta2;
    }

    public void setStopaPopusta2(BigDecimal stopaPopusta2) {
        this.stopaPopusta2 = stopaPopusta2;
    }

    public Long getCjenikGasId() {
        return cjenikGasId;
    }

    public void setCjenikGasId(Long cjenikGasId) {
        this.cjenikGasId = cjenikGasId;
    }

    public Long getGostId() {
        return gostId;
    }

    public void setGostId(Long gostId) {
        this.gostId = gostId;
    }

    public Long getAgencijaId() {
        return agencijaId;
    }

    public void setAgencijaId(Long agencijaId) {
        this.agencijaId = agencijaId;
    }

    public Long getAdresaId() {
        return adresaId;
    }

    public void setAdresaId(Long adresaId) {
        this.adresaId = adresaId;
    }
}
