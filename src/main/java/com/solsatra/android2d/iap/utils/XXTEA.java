package com.solsatra.android2d.iap.utils;

/**
 * XXTEA block cipher (Wheeler and Needham's corrected block TEA) with a 128-bit key, and the hex form
 * the customer-care URL carries.
 */
public class XXTEA {
    private static final int DELTA = 0x9E3779B9;

    /**
     * The keys asset is hidden data that this build does not ship: nothing is decoded here.
     */
    public static String DecryptString(String data, String key) {
        throw new UnsupportedOperationException("IAP keys are not part of this build");
    }

    /**
     * Encrypts the data, zero-padded to whole 32-bit words (two at least), with the key's first 16
     * bytes (zero-padded). A null key throws.
     */
    public static byte[] XXTEA_Encrypt(byte[] data, String key) {
        // 5 bytes make 2 words (8 bytes); 1 byte still makes the minimum of 2 words.
        int[] v = toInts(data, Math.max(2, (data.length + 3) / 4));
        // The key bytes use the platform's default charset.
        int[] k = toInts(key.getBytes(), 4);
        int n = v.length;
        // n = 2 gives 32 rounds, and n = 4 gives 19.
        int rounds = 6 + 52 / n;
        int sum = 0;
        int z = v[n - 1];
        int y;
        while (rounds-- > 0) {
            // int addition wraps mod 2^32 as the cipher needs, and >>> keeps the shifts unsigned.
            sum += DELTA;
            int e = (sum >>> 2) & 3;
            for (int p = 0; p < n; p++) {
                y = v[(p + 1) % n];
                int mx = (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
                // z carries each updated word into the next step, so the order of p matters.
                z = v[p] += mx;
            }
        }
        byte[] out = new byte[n * 4];
        for (int i = 0; i < out.length; i++) {
            // Little-endian output of n * 4 bytes, which can be longer than the input because of
            // padding.
            out[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        }
        return out;
    }

    // Little-endian words, as many as asked for; missing bytes are zero and extra ones are dropped
    private static int[] toInts(byte[] bytes, int words) {
        int[] result = new int[words];
        for (int i = 0; i < Math.min(bytes.length, words * 4); i++) {
            result[i >>> 2] |= (bytes[i] & 0xFF) << ((i & 3) << 3);
        }
        return result;
    }

    public static String GetHexString(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // Uppercase hex, unlike the lowercase hex of SUtils.SHA256.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
