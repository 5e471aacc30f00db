/*
 * Feeds card text to the parser from the host's parserProvider and checks what it extracts, with
 * the mode flags in the static MagneticStripeCardParser.PREFERENCES off and on.
 */
package hr.taltalix.paycardplugin.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import hr.taltalix.common.ParserProvider;
import hr.taltalix.paycardplugin.TestHost;
import hr.taltalix.pos.model.MagneticStripeCardParser;

import java.text.ParseException;
import java.util.ResourceBundle;

import org.junit.After;
import org.junit.Test;

/**
 * The card reader dialogs' parser, in its normal and regex modes.
 */
public class PaycardParserModesTest {
    private final TestHost host = new TestHost();
    private final MagneticStripeCardParser parser = host.<ParserProvider>bean("parserProvider").getParser();

    @After
    public void zatvori() throws Exception {
        // PREFERENCES is static, so flags set by one test would carry into the next without
        // clearing.
        MagneticStripeCardParser.PREFERENCES.clear();
        host.close();
    }

    private String procitaj(String tekst) throws ParseException {
        parser.parse(tekst);
        return parser.getParsed();
    }

    @Test
    public void stripeGivesTheCardNumber() throws Exception {
        assertEquals("1001", procitaj("%1001_\n"));
        assertEquals("1001", procitaj("1001"));
    }

    @Test
    public void normalModeTakesTheSecondLineOrTurnsDecimalToHex() throws Exception {
        MagneticStripeCardParser.PREFERENCES.putBoolean("razdvoji.red", true);
        // With razdvoji.red the second line is taken: "%1001_X_" gives 1001 and "%9999_" is
        // dropped.
        assertEquals("1001", procitaj("%9999_\n%1001_X_"));
        MagneticStripeCardParser.PREFERENCES.putBoolean("razdvoji.red", false);
        MagneticStripeCardParser.PREFERENCES.putBoolean("koristi.decimaltohex", true);
        // Example: 255 in decimal is FF in hex; "%25A" is not decimal and cannot be extracted.
        assertEquals("FF", procitaj("%255"));
        assertNeizdvojiv("%25A");
    }

    @Test
    public void regexModeTakesTheFirstMatchOrFails() throws Exception {
        MagneticStripeCardParser.PREFERENCES.putBoolean("koristi.regex", true);
        assertEquals("1111112", procitaj("---1111112"));
        assertNeizdvojiv("---");
        MagneticStripeCardParser.PREFERENCES.putBoolean("koristi.decimaltohex", true);
        assertNeizdvojiv("ABC1234567");
    }

    private void assertNeizdvojiv(String tekst) {
        try {
            procitaj(tekst);
            fail(tekst);
        } catch (ParseException e) {
            // The failure must carry exactly the bundle text error.nijeMoguceIzdvojiti, not just
            // any ParseException.
            assertEquals(ResourceBundle.getBundle("Paycard").getString("error.nijeMoguceIzdvojiti"), e.getMessage());
        }
    }
}
