/*
 * Exploratory checks on card-reader strings. testParseKasa only assigns a sample string.
 * testParsePosRegex runs a digit pattern over a sample, prints the first match, and throws
 * ParseException when nothing matches.
 */
package hr.taltalix.paycardplugin.model;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class PaycardParserTest {
    @Test
    public void testParseKasa() throws Exception {
        String kartica = "&3W8ž&3W8ž&3W8ž&3W8ž&3W8ž&3W8ž&3W8ž&3W8ž&3W8ž&3W8ž&3W8ž&3W8ž&3W8ž&3W8ž&3W8ž\n032185851275";
    }

    @Test
    public void testParsePosRegex() throws Exception {
        String kartica = "---1111112";
        // The group must repeat 7 to 12 times and each repeat takes at least one digit, so seven
        // digits in a row are needed. In "---1111112" this matches "1111112", which is printed.
        Matcher matcher = Pattern.compile("([0-9]+){7,12}").matcher(kartica);

        if (!matcher.find())
            throw new ParseException("Invalid input", 0);

        String number = matcher.toMatchResult().group();
        System.out.println(number);
    }
}
