/*
 * Checks what DK_GetPhoneInfo reports from Robolectric's shadowed telephony, Wi-Fi, connectivity
 * and settings services. setUp grants the phone-state and storage permissions, sets IMEI, line
 * number, SIM operator and GSM type, and marks both networks disconnected. Each test then changes
 * one input and reads the matching getter, above all the order in which the UDID falls back and
 * the codes getNetState returns.
 */
package brasaria.tools.android.phoneinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class PhoneInfoTest {
    /**
     * An ANDROID_ID that DK_GetPhoneInfo does not accept as the device's id; with it set, the UDID
     * comes from the next source.
     */
    private static final String SHARED_ANDROID_ID = "9774d56d682e549c";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    private final ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

    @Before
    public void setUp() {
        shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        shadowOf(telephony).setDeviceId("860000000000001");
        shadowOf(telephony).setLine1Number("13800000000");
        shadowOf(telephony).setSimOperator("46000");
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED, null);
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED, null);
    }

    private void network(int type, NetworkInfo.State state, String apn) {
        // The NetworkInfo is built as available, in the given state, with the APN as extra info,
        // which is what tells the mobile codes apart below.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, state);
        shadowOf(info).setExtraInfo(apn);
        shadowOf(connectivity).setNetworkInfo(type, info);
    }

    private static String uuidOf(String value) {
        // Expected UDIDs are name-based type 3 (MD5) UUIDs of the source string in the default
        // charset, always 36 characters long.
        return UUID.nameUUIDFromBytes(value.getBytes()).toString();
    }

    @Test
    public void reportsThePhonesIdentityAndState() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED, null);

        // getInstance is used here; the fallback test builds new instances after each permission
        // change.
        DK_GetPhoneInfo info = DK_GetPhoneInfo.getInstance(activity);
        assertEquals(uuidOf("a1b2c3"), info.getDeviceUdid());
        assertEquals("860000000000001", info.getPhoneIMEI());
        assertEquals("aa:bb:cc:dd:ee:ff", info.getPhoneMAC());
        // A connected Wi-Fi network gives "1".
        assertEquals("1", info.getNetState());
        assertEquals("13800000000", info.getPhoneNumber());
        assertEquals("46000", info.getSimType());
        assertEquals("1", info.getDeviceType());
        assertEquals(android.os.Build.SERIAL, info.getSERIAL());
        assertEquals("35", info.getAndroidVersion());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels + "*"
                + activity.getResources().getDisplayMetrics().heightPixels, info.getScreenSize());
        assertEquals(android.os.Build.MODEL, info.getPhoneModel());
        assertEquals(android.os.Build.BRAND, info.getPhoneBrand());
        assertEquals(android.os.Build.VERSION.RELEASE, info.getFirmwareOS());
        assertEquals(new android.webkit.WebView(activity).getSettings().getUserAgentString(), info.getPhoneUA());
    }

    @Test
    public void udidFallsBackFromSharedAndroidIdToDeviceIdThenStoredUuidThenSerial() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, SHARED_ANDROID_ID);
        // With the shared ANDROID_ID, the UDID is derived from the IMEI instead.
        assertEquals(uuidOf("860000000000001"), new DK_GetPhoneInfo(activity).getDeviceUdid());

        // Without READ_PHONE_STATE the IMEI is out of reach, so a random UUID is made and kept; a
        // second instance reads back the same value.
        shadowOf(activity.getApplication()).denyPermissions("android.permission.READ_PHONE_STATE");
        String stored = new DK_GetPhoneInfo(activity).getDeviceUdid();
        assertEquals(36, stored.length());
        assertEquals(stored, new DK_GetPhoneInfo(activity).getDeviceUdid());
        // The phone number needs READ_PHONE_STATE too and becomes empty without it.
        assertEquals("", new DK_GetPhoneInfo(activity).getPhoneNumber());

        // Denying storage writes as well removes the stored-UUID step, so the UDID comes from
        // Build.SERIAL.
        shadowOf(activity.getApplication()).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        assertEquals(uuidOf(android.os.Build.SERIAL), new DK_GetPhoneInfo(activity).getDeviceUdid());
    }

    @Test
    public void netStateCodes() {
        // The same instance is read after each network change, so getNetState looks the state up
        // on every call rather than caching it.
        DK_GetPhoneInfo info = new DK_GetPhoneInfo(activity);
        // Both networks disconnected gives "0".
        assertEquals("0", info.getNetState());
        // A connected mobile network gives "2" with APN cmnet and "3" with cmwap.
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED, "cmnet");
        assertEquals("2", info.getNetState());
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED, "cmwap");
        assertEquals("3", info.getNetState());
        // With phone type NONE the connected mobile network no longer counts, and the code falls
        // back to "0".
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertEquals("0", info.getNetState());
    }
}
