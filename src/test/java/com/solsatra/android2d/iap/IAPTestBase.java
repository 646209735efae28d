package com.solsatra.android2d.iap;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.solsatra.android.ANMP.GloftANCN.GLUtils.GameActivity;
import com.solsatra.android2d.iap.utils.Device;
import com.solsatra.android2d.iap.wrapper.Config;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ShopServer;

/** Starts the shop stand-in and the game, whose start inits IAP and loads the feed. */
@RunWith(RobolectricTestRunner.class)
public abstract class IAPTestBase {
    protected ShopServer shop;
    protected GameActivity game;

    @Before
    public void startGame() throws Exception {
        // Port 18081, which the feed and payment URLs the tests check use.
        shop = new ShopServer(18081, "stubs/standin/shop.json");
        shop.start();
        // IAPLib's statics outlive a test: start each from what a new process has
        IAPLib.setResult(0);
        IAPLib.setError(0);
        IAPLib.clearTransactionInProgressStatus();
        // -1 and "" are what a new process holds: no package purchased yet.
        IAPLib.instance.packageId = -1;
        IAPLib.instance.packageType = "";
        IAPLib.hkServices.clear();
        Device.setFakeSimOperator(null);
        Config.freemiumEnabled = false;
        Config.autoLoad = false;
        // A fixed ANDROID_ID, so this device's ID is the same in every test and matches the
        // purchases paidPurchase records.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c8e1d9a7b3c40");
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The start loads the feed; wait until that ends, whether it succeeded or failed.
        waitFor(() -> IAPLib.getResult() != 9);
    }

    @After
    public void stopShop() {
        // Off so no feed reload runs against the stopped server.
        IAPLib.autoLoad = false;
        shop.stop();
    }

    /**
     * Polls up to 250 times at 20 ms, about 5 s, running main looper tasks between checks. On
     * timeout it returns silently, so callers assert afterwards.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A purchase on this device that the player paid for, put in the stand-in by the test. */
    protected void paidPurchase(String id, String item, String price) throws Exception {
        // The device ID must be this device's for the server to count the purchase as bought here.
        shop.purchases.put(id, new JSONObject().put("item", item).put("price", price).put("billing", "HTTP")
                .put("device", Device.getDeviceId("HDIDFV")).put("status", "paid"));
    }
}
