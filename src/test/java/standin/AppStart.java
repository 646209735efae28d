package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftANCN.GLUtils.GameActivity;
import com.solsatra.android2d.iap.IAPLib;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric (README): the shop stand-in, then the launcher activity; prints
 * what its screen and Update() show, and the catalogue that the feed loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShopServer shop = new ShopServer(18081, "stubs/standin/shop.json");
        shop.start();
        try {
            // A device has an android_id; Robolectric's has none until one is set
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c8e1d9a7b3c40");
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            for (int i = 0; i < 250 && IAPLib.getResult() == 9; i++) {
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            System.out.println("Screen: " + ((TextView) shadowOf(game).getContentView()).getText());
            for (String category : new String[] {"cash", "coin"}) {
                for (int i = 0; i < IAPLib.GetItemNumber(category); i++) {
                    System.out.println(category + " " + i + ": " + IAPLib.GetItemName(i, category) + ", "
                            + IAPLib.GetPrice(i, category) + ", billing " + IAPLib.GetBillingType(i, category));
                }
            }
        } finally {
            shop.stop();
        }
    }
}
