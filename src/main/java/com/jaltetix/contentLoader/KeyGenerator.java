package com.jaltetix.contentLoader;

import android.support.annotation.Nullable;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Class is used for generating unique keys
 */
class KeyGenerator {
    /**
     * Identical urls always give the same key, so the downloader and the cache manager agree on
     * file names.
     */
    private static final String MD5 = "MD5";
    private static KeyGenerator ourInstance = new KeyGenerator();
    private KeyGenerator() {}

    /**
     * Generates file name for resource as MD5 hash of its url.
     * @param url - url of file
     * @return unique key
     */
    @Nullable
    private synchronized String getKeyHash(String url) {
        String unique = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(MD5);
            byte[] urlBytes = url.getBytes();
            messageDigest.update(urlBytes, 0, urlBytes.length);
            // BigInteger(1, ...) reads the digest as non-negative; toString(16) drops leading
            // zeros, so a key can be shorter than 32 hex characters.
            unique = new BigInteger(1, messageDigest.digest()).toString(16);
        } catch (Exception e) {
            // A failed digest leaves unique null, and null is returned.
            e.printStackTrace();
        }
        return unique;
    }

    /**
     * Gets unique key key for resource
     * @param url - url of file
     * @return unique key
     */
    static String getHashForDownloader(String url) {
        return ourInstance.getKeyHash(url);
    }

    /**
     * Gets unique key key for resource
     * @param url - url of file
     * @return unique key
     */
    static String getHashForCacheManager(String url) {
        return ourInstance.getKeyHash(url);
    }
}
