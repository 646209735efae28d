/*
 * Keeps the one Context that the whole utils package uses, so setContext must run before anything
 * else here. Assets and streams are read here, and build settings are read once from an asset and
 * then cached. It also builds the phone-info helper and has small helpers for parsing, hashing and
 * searching the SMS inbox. Most helpers turn a failure into a fallback value such as "", 0 or
 * -2000 and don't throw.
 */
package com.solsatra.android2d.iap.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;

import com.tencent.tmgp.gameloft.android.ANMP.GloftANCN.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Properties;
import java.util.Random;

public class SUtils {
    /**
     * Shared by every reader in this package; phoneInfo() casts it to Activity.
     */
    private static Context context;
    private static Properties jadProperties;

    public static void setContext(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }

    public static String getStringRS(int id) {
        return context.getString(id);
    }

    /**
     * Reads a setting of the build from the settings asset; null when it is not set.
     */
    public static String getJADProperty(String key) {
        if (jadProperties == null) {
            Properties properties = new Properties();
            try {
                // Properties.load reads the bytes as ISO 8859-1 lines of key=value.
                properties.load(new ByteArrayInputStream(readAsset(getStringRS(R.string.k_JADFile), false)));
            } catch (IOException e) {
            }
            // The result is stored even when the load failed, so a missing asset is not tried
            // again and every key reads as null.
            jadProperties = properties;
        }
        return jadProperties.getProperty(key);
    }

    public static byte[] readAsset(String name, boolean compressed) throws IOException {
        byte[] data = readAll(context.getAssets().open(name));
        // A compressed asset is unzipped, decoded as UTF-8 text and encoded again, so the result
        // is that text's UTF-8 bytes.
        return compressed ? GZip.Decompress(data).getBytes("UTF-8") : data;
    }

    /**
     * Reads to the end of the stream in 1024-byte chunks, then closes it.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }

    public static String convertInputStreamToString(InputStream in) throws IOException {
        return new String(readAll(in), "UTF-8");
    }

    /**
     * The keys asset is hidden data that this build does not ship: no key is made for it.
     */
    public static String KeyGenerator(String productId, int keyIndex) {
        throw new UnsupportedOperationException("IAP keys are not part of this build");
    }

    public static String GetSerialKey() {
        return phoneInfo().getSERIAL();
    }

    public static String GetVersionNumber() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getUniqueCode(int min, int max) {
        // Both ends are included: min 1000 and max 9999 give 1000 + nextInt(9000), so 1000 to
        // 9999. If max is less than min, nextInt throws.
        return String.valueOf(min + new Random().nextInt(max - min + 1));
    }

    public static String getPortalName() {
        return getJADProperty(getStringRS(R.string.k_getJADPortalName));
    }

    public static String getShopName() {
        return getJADProperty(getStringRS(R.string.k_getJADShopName));
    }

    static DK_GetPhoneInfo phoneInfo() {
        // A new helper is built on each call; a context that is not an Activity makes the cast
        // throw.
        return new DK_GetPhoneInfo((Activity) context);
    }

    public static boolean isUsingWIFI() {
        // Only the state "1" counts here; a null state throws NullPointerException.
        return phoneInfo().getNetState().equals("1");
    }

    public static boolean isUsing3G() {
        String state = phoneInfo().getNetState();
        return state.equals("2") || state.equals("3");
    }

    public static boolean isValidString(String str) {
        return str != null && str.length() > 0;
    }

    public static boolean isValidUnlockCode(String typed, String stored) {
        // Only the typed code is trimmed: " 1234 " matches "1234", but "1234" doesn't match a
        // stored " 1234 ".
        return typed != null && typed.trim().equals(stored);
    }

    /** 0 for a value that is not a number. */
    public static float parseFloatNumber(String value) {
        try {
            // A comma is read as a decimal point, so " 1,99 " parses as 1.99; null or other text
            // gives 0.
            return Float.parseFloat(value.trim().replace(',', '.'));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Milliseconds from the server time to the promo end, both in seconds since the epoch; without a
     * promo it is the same as no countdown at all (-2000).
     */
    public static long computeCountDownTime(String endTime, String serverTime) {
        try {
            // End 1700 and server 1600 give 100000 ms. An end already past gives a negative value,
            // and null or text that isn't a number gives -2000.
            return (Long.parseLong(endTime) - Long.parseLong(serverTime)) * 1000L;
        } catch (Exception e) {
            return -2000L;
        }
    }

    public static String SHA256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                // Each byte becomes two lowercase hex digits, so the result is 64 characters; null
                // text or any failure gives "".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The transaction ID is the last word of the inbox message that holds the unlock code; "" when
     * there is none.
     */
    public static String searchForTrxIDFromInbox(String unlockCode) {
        String trxID = "";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[] {"body"},
                    "body LIKE ?", new String[] {"%" + unlockCode + "%"}, "date DESC");
            if (cursor != null && cursor.moveToFirst()) {
                String[] words = cursor.getString(0).trim().split("\\s+");
                // Trimmed, then split on runs of whitespace, so "Code 1234 ID AB12" gives "AB12".
                trxID = words[words.length - 1];
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return trxID;
    }
}
