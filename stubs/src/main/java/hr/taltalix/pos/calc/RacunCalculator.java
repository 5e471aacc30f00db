// Stand-in for the POS host: computes a bill's discount and total.
package hr.taltalix.pos.calc;

import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.PopustTip;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.Stavka;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class RacunCalculator {
    private static final BigDecimal STO = BigDecimal.valueOf(100);

    /**
     * The discount in percent applies to the ordinary lines; prepaid lines are taken off after it.
     * The payment, when given, takes the new total and discount.
     */
    public void calculate(Racun racun, NaplataRacuna naplataRacuna) {
        BigDecimal osnovica = BigDecimal.ZERO;
        BigDecimal prepaid = BigDecimal.ZERO;
        for (Stavka stavka : racun.getStavke()) {
            if (stavka.isPrepaid()) {
                prepaid = prepaid.add(stavka.getIznos());
            } else {
                osnovica = osnovica.add(stavka.getIznos());
            }
        }
        BigDecimal popust = BigDecimal.ZERO;
        if (PopustTip.POSTOTAK == racun.getPopustTip() && null != racun.getStopaPopust()) {
            popust = osnovica.multiply(racun.getStopaPopust()).divide(STO, 2, RoundingMode.HALF_UP);
        }
        racun.setIznosPopust(popust);
        racun.setTotal(osnovica.subtract(popust).add(prepaid).setScale(2, RoundingMode.HALF_UP));
        if (null != naplataRacuna) {
            naplataRacuna.setIznosPopust(popust);
            naplataRacuna.setTotal(racun.getTotal());
        }
    }
}
