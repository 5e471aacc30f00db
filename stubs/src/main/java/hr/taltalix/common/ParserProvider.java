// Stand-in for the POS host: hands the card-reader dialogs their parser.
package hr.taltalix.common;

import hr.taltalix.pos.model.MagneticStripeCardParser;

public class ParserProvider {
    private MagneticStripeCardParser parser;

    public MagneticStripeCardParser getParser() {
        return parser;
    }

    public void setParser(MagneticStripeCardParser parser) {
        this.parser = parser;
    }
}
