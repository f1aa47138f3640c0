/*
 * Checks how DetailLevelPatternParserDefault fills the %PNUM%, %TYPE%, %X% and %Y% placeholders in
 * page and tile URL patterns, and when it appends "?timestamp".
 */
package com.jaltetix.misc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The page and tile URL rules the reader and the offline download build their requests with. */
public class DetailLevelPatternParserDefaultTest {

    private final DetailLevelPatternParser parser = new DetailLevelPatternParserDefault();

    @Test
    public void pageUrlsCarryPageNumberTypeAndTimestamp() {
        assertEquals("p3.jpg?77", parser.parse("p%PNUM%.%TYPE%", 3, "jpg", 77));
        assertEquals("p3-0.jpg?77", parser.pagefullSuffix("p%PNUM%.%TYPE%", 3, "jpg", 77));
        // Only a pattern containing "_1" gets its page number filled in by parseSecondLayer; in
        // the next line %PNUM% stays as it is, while the type and timestamp are still applied.
        assertEquals("p12_3.png?5", parser.parseSecondLayer("p%PNUM%_1.%TYPE%", 12, "png", 5));
        assertEquals("p%PNUM%.png?5", parser.parseSecondLayer("p%PNUM%.%TYPE%", 12, "png", 5));
    }

    @Test
    public void tileUrlsCarryRowAndColumn() {
        // blockSuffix takes no timestamp, so no "?" part is added: 2 fills %Y% and 5 fills %X%.
        assertEquals("p3_1/2_5.jpg", parser.blockSuffix("p3_1/%Y%_%X%.jpg", 2, 5));
        assertEquals("long/4.jpg?9", parser.pageSuffix("long/%Y%.jpg", 4, 9));
    }
}
