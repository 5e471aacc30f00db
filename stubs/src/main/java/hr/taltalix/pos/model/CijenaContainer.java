// Stand-in for the POS host: the amount the payment screen is paying.
package hr.taltalix.pos.model;

import java.math.BigDecimal;

public interface CijenaContainer {
    BigDecimal getCijena();
}
