/*
 * Fills patterns by plain string replacement; placeholders absent from the pattern stay as they
 * are.
 */
package com.jaltetix.misc;

public class DetailLevelPatternParserDefault implements DetailLevelPatternParser {

    @Override
    public String pagefullSuffix(String pattern, int pageNumber, String type, long modifiedTimestamp) {
        // Example: pattern "p%PNUM%.%TYPE%", page 3, type "jpg" and timestamp 100 give
        // "p3-0.jpg?100". The dot before %TYPE% must be present for the -0 suffix to be inserted.
        return pattern.replace("%PNUM%", Integer.toString(pageNumber)).replace(".%TYPE%", "-0." + type) + "?" + modifiedTimestamp;
    }

    @Override
    public String parse(String pattern, int pageNumber, String type, long modifiedTimestamp) {
        return pattern.replace("%PNUM%", Integer.toString(pageNumber)).replace("%TYPE%", type) + "?" + modifiedTimestamp;
    }

    @Override
    public String parseSecondLayer(String pattern, int pageNumber, String type, long modifiedTimestamp) {
        // Only a %PNUM% directly followed by _1 is replaced, and its _1 becomes _3:
        // "p%PNUM%_1.%TYPE%" with page 3, type "jpg" and timestamp 100 gives "p3_3.jpg?100".
        return pattern.replace("%PNUM%_1", Integer.toString(pageNumber) + "_3").replace("%TYPE%", type) + "?" + modifiedTimestamp;
    }

    @Override
    public String blockSuffix(String pattern, int y, int x) {
        return pattern.replace("%X%", Integer.toString(x)).replace("%Y%", Integer.toString(y));
    }

    @Override
    public String pageSuffix(String pattern, int y, long modifyTimestamp) {
        return pattern.replace("%Y%", Integer.toString(y)) + "?" + modifyTimestamp;
    }
}
