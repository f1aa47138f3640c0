/*
 * Contract for turning a URL pattern into a concrete path by filling in the page number, type,
 * tile coordinates and a timestamp.
 */
package com.jaltetix.misc;

public interface DetailLevelPatternParser {
     String pagefullSuffix(String pattern, int pageNumber, String type, long modifiedTimestamp);

     String parse(String pattern, int pageNumber, String type, long modifiedTimestamp);

     String parseSecondLayer(String pattern, int pageNumber, String type, long modifiedTimestamp);

     String pageSuffix(String pattern, int y, long modifyTimestamp);

     String blockSuffix(String pattern, int y, int x);
}
