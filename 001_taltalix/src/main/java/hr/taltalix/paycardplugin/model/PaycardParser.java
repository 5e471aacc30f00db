/*
 * Extracts a card number from the raw text of a magnetic stripe swipe and keeps it for getParsed.
 * parse trims the input, reads settings from PREFERENCES and picks either a configured regular
 * expression or a marker-stripping pass; either path may turn a decimal number into uppercase
 * hexadecimal. Call parse before getParsed, because cardNumber is set only in parse and stays null
 * until then.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.model.MagneticStripeCardParser;

import java.text.ParseException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaycardParser implements MagneticStripeCardParser {

    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Paycard");
    

    private String cardNumber;

    @Override
    public void parse(String text) throws ParseException {
        
        text = text.trim();
        
        String pocetakSloga = UtilitiesText.regExFix(PREFERENCES.get("slog.pocetak", "%"));
        Boolean koristiRegex = PREFERENCES.getBoolean("koristi.regex", KORISTI_REGEX_DEFAULT);
        Boolean decimalToHex = PREFERENCES.getBoolean("koristi.decimaltohex", KORISTI_DECIMAL_TO_HEX_DEFAULT);
        
        
        // Input shorter than the record-start marker yields an empty card number rather than an
        // exception.
        if (text.length() < pocetakSloga.length()) {
            cardNumber = "";
            return;
        }
        if (koristiRegex) {
            parseRegex(text, decimalToHex);
        } else {
            parseNormal(text, decimalToHex);
        }
    }

    private void parseNormal(String text, Boolean decimalToHex) throws ParseException {
        String 
            pocetakSloga = UtilitiesText.regExFix(PREFERENCES.get("slog.pocetak", "%")),
            krajReda = UtilitiesText.regExFix(PREFERENCES.get("red.kraj", "_")),
            noviRed = UtilitiesText.regExFix(PREFERENCES.get("red.novi", "č")),
            dodajPocetak = PREFERENCES.get("dodaj.pocetak", ""),
            dodajKraj = PREFERENCES.get("dodaj_kraj", "");
        
        Boolean 
            razdvojiNoviRed = PREFERENCES.getBoolean("razdvoji.red", RAZDVOJI_RED_DEFAULT);
        
        String[] 
            textArr = text.split("\n");
        
        // When line splitting is on, only the second line of the swipe is kept, so "x\n;123"
        // becomes ";123".
        if (razdvojiNoviRed && textArr.length >= 2) {
            text = textArr[1];
        }
        
        if (null != pocetakSloga && !"".equals(pocetakSloga)) {
            String[] 
                pocetakSlogaArr = getZnakovi(pocetakSloga);
            // Each comma-separated marker is removed from the front only if present, and each one
            // is checked against the text left by the previous marker.
            for (String znak : pocetakSlogaArr) {
                text = removePocetakSlogaIfExists(text, znak);
            }
        }
        
        if (null != krajReda && !"".equals(krajReda)) {
            String[] 
                krajRedaArr = getZnakovi(krajReda);
            for (String znak : krajRedaArr) {
                // replaceAll reads each marker as a regex, and every line-end marker becomes "^"
                // so that the field boundaries can be dropped later.
                text = text.replaceAll(znak, "^");
            }
        }
        
        if (decimalToHex) {
            try {
                // This converts the whole text after the replacements, so a leftover "^" makes the
                // number parse fail, which surfaces as a ParseException.
                text = toHex(text);
            } catch (NumberFormatException e) {
                throw new ParseException(BUNDLE.getString("error.nijeMoguceIzdvojiti"), 0);
            }
        }

        if (null != noviRed && !"".equals(noviRed) && razdvojiNoviRed) {            
            // The greedy pattern removes everything from the first caret to the last, so
            // "123^NAME^456" becomes "123456".
            text = text.replaceAll("\\^.*\\^", "");            
            cardNumber = dodajPocetak + text + dodajKraj;
        } else {
            // Here only the carets are removed, so "123^NAME^456" becomes "123NAME456".
            cardNumber = dodajPocetak + text.replaceAll("\\^", "") + dodajKraj;
        }      
    }

    private void parseRegex(String text, Boolean decimalToHex) throws ParseException {
        
        String regexPattern = PREFERENCES.get("regex.pattern", "([0-9a-zA-Z]+){7,12}");
        Matcher matcher = Pattern.compile(regexPattern).matcher(text);
        // find takes the first match anywhere in the text. On failure cardNumber holds the
        // invalid-card label, so getParsed returns that label.
        if (!matcher.find()) {                    
            cardNumber = BUNDLE.getString("label.nevaljanaKartica");
            throw new ParseException(BUNDLE.getString("error.nijeMoguceIzdvojiti"), 0);
        }
        try {
            cardNumber = matcher.toMatchResult().group();
            if (decimalToHex) {
                cardNumber = toHex(cardNumber);
            }
        } catch (IllegalStateException | NumberFormatException e) {
            throw new ParseException(BUNDLE.getString("error.nijeMoguceIzdvojiti"), 0);
        }
        
    }

    private String removePocetakSlogaIfExists(String text, String pocetakSloga) {
        // Math.min keeps substring in range when the text is shorter than the marker.
        String s = text.substring(0, Math.min(pocetakSloga.length(), text.length()));
        return s.equals(pocetakSloga) ? text.substring(pocetakSloga.length()) : text;
    }

    private String[] getZnakovi(String znakovi) {
        return znakovi.split(",");
    }

    @Override
    public String getParsed() {
        return cardNumber;
    }

    /**
     * For example, "255" gives "FF". Text that is not a number, or that lies outside the long
     * range, throws NumberFormatException.
     */
    public static String toHex(String cardValue) {
        Long value = Long.valueOf(cardValue.trim());
        return Long.toHexString(value).toUpperCase();
    }
    
}
