/*
 * Tests the IAPLib services outside buying: freemium limits, limitation texts and dialogs, the
 * terms dialog, restore, the managed contents list, the running-service check, support URLs, the
 * typed SIM operator and stored receipts. Each test starts from the feed IAPTestBase loaded.
 * Answers that arrive later through IAP_CallBack are awaited with waitFor after the callback field
 * has been cleared. Several tests set IAPLib statics directly and set them back afterwards.
 */
package com.solsatra.android2d.iap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

import com.solsatra.android2d.iap.utils.Device;
import com.solsatra.android2d.iap.utils.ShopItem;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ServicesTest extends IAPTestBase {

    private static ShopItem item(int id) {
        // Items of the "cash" category, taken by index from the loaded shop profile.
        return IAPLib.getShopProfile().getItems("cash").get(id);
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void freemiumLimitationComesFromTheServersCount() throws Exception {
        // Item 0 at ¥6.00 is within the limits, so the check returns 0.
        assertEquals(0, IAPLib.CheckFreemiumLimitation(item(0)));
        // ¥128 passes the ¥100 spending limit
        assertEquals(403, IAPLib.CheckFreemiumLimitation(item(3)));
        // The 403 answer also passes the server's limit code, message and wait in seconds to
        // IAP_CallBack.
        assertEquals("LIMIT_SPEND", IAP_CallBack.limitCode);
        assertEquals("Spending limit reached", IAPLib.GetLimitationMessage());
        assertEquals("3600", IAPLib.GetLimitationSecondsBeforeNextTransaction());

        // Three paid ¥6.00 purchases on this device, ¥18 in all, reach the server's count limit
        // while still under the spend limit.
        for (int i = 1; i <= 3; i++) {
            paidPurchase("P" + i, "gems_100", "6.00");
        }
        // Cleared first so waitFor waits for this check's answer and not the one kept from before.
        IAP_CallBack.limitCode = null;
        IAPLib.GetLimitsValidation();
        waitFor(() -> IAP_CallBack.limitCode != null);
        assertEquals("LIMIT_COUNT", IAP_CallBack.limitCode);
        assertEquals("Too many purchases", IAPLib.GetLimitationMessage());

        IAP_CallBack.limitCode = null;
        // The WP check with no extra parameters gets the same count limit from the given URL.
        IAPLib.CheckWPLimitation("http://localhost:18081/iap/checklimit/wp", new HashMap<String, String>());
        waitFor(() -> IAP_CallBack.limitCode != null);
        assertEquals("LIMIT_COUNT", IAP_CallBack.limitCode);
    }

    @Test
    public void limitationTextsAndDialogsNeedFreemium() {
        // With freemium off, the help text is null.
        assertNull(IAPLib.getIAPLimitationHelp("Dragons", "Coins", "Gems", "en"));
        IAPLib.freemiumEnabled = true;
        assertEquals("In Dragons, Gems and Coins can be bought with real money. You can limit or turn off in-app purchases in your device settings.",
                IAPLib.getIAPLimitationHelp("Dragons", "Coins", "Gems", "en"));
        // An empty soft currency name is dropped from the sentence.
        assertTrue(IAPLib.getIAPLimitationHelp("Dragons", "", "Gems", "en").startsWith("In Dragons, Gems can be bought"));
        // An empty hard currency name yields an error text instead of help.
        assertEquals("gameName and hardCurrencyName must be inputed!", IAPLib.getIAPLimitationHelp("Dragons", "Coins", "", "en"));
        assertEquals("This purchase costs real money.", IAPLib.getIAPLimitationWarning("en"));

        IAPLib.showIAPLimitationInforming("Dragons", "Coins", "Gems");
        assertEquals("Dragons lets you buy Gems and Coins with real money.", latestMessage());
        AlertDialog informing = ShadowAlertDialog.getLatestAlertDialog();
        // A second call while the informing dialog exists shows no new dialog.
        IAPLib.showIAPLimitationInforming("Dragons", "Coins", "Gems");
        assertSame(informing, ShadowAlertDialog.getLatestAlertDialog());
        IAPLib.showIAPLimitationWarning("Mind your Gems");
        assertEquals("Mind your Gems", latestMessage());
        // Set back because the field is static and would otherwise carry into later tests.
        IAPLib.freemiumEnabled = false;
    }

    @Test
    public void termsDialogClosesWithOkOrBack() {
        IAPLib.termsDialogShown = true;
        // '|' is stripped from all three texts, and the two characters backslash-n in the body
        // become a line break.
        IAPLib.showTermAndConditionDialog("Te|rms", "One\\nTwo|", "O|K");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("One\nTwo", latestMessage());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets anything the click posted run before the dialog is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Closing the dialog clears termsDialogShown.
        assertFalse(IAPLib.termsDialogShown);

        IAPLib.termsDialogShown = true;
        IAPLib.showTermAndConditionDialog("Terms", "Text", "OK");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Back, on key up, also closes the dialog and clears the flag.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertFalse(IAPLib.termsDialogShown);
    }

    @Test
    public void restoreListsTheCategoriesOfManagedItemsBoughtHere() throws Exception {
        // No feed loaded: nothing to restore
        IAP_CallBack.restoreAnswered = false;
        // Init drops the loaded feed, and restore then answers at once with null.
        IAPLib.Init();
        IAPLib.GetListItemsRestore();
        assertTrue(IAP_CallBack.restoreAnswered);
        assertNull(IAP_CallBack.restoreItems);
        IAPLib.GetFeed();
        waitFor(() -> IAPLib.getResult() != 9);

        IAP_CallBack.restoreAnswered = false;
        // With the feed loaded but no purchases on this device, restore still answers null.
        IAPLib.GetListItemsRestore();
        waitFor(() -> IAP_CallBack.restoreAnswered);
        assertTrue(IAP_CallBack.restoreAnswered);
        assertNull(IAP_CallBack.restoreItems);

        // A paid purchase of a coin item makes restore list its category.
        paidPurchase("P1", "coins_1000", "1.00");
        IAP_CallBack.restoreAnswered = false;
        IAPLib.GetListItemsRestore();
        waitFor(() -> IAP_CallBack.restoreAnswered);
        assertArrayEquals(new String[] {"coin"}, IAP_CallBack.restoreItems);
    }

    @Test
    public void managedContentsListGivesTheServersAnswerCode() {
        assertEquals(0, IAPLib.downloadManagedContentsList());
        shop.stop();
        // With the server stopped, the list download returns -2 instead of 0.
        assertEquals(-2, IAPLib.downloadManagedContentsList());
    }

    @Test
    public void hackServiceCheckMatchesRunningServicesAgainstTheList() {
        // The first check fetches the service list, which has 2 entries.
        IAPLib.checkHKServices();
        assertEquals(1, IAPLib.hkServiceStatus);
        assertEquals(2, IAPLib.hkServices.size());

        ActivityManager manager = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningServiceInfo music = new ActivityManager.RunningServiceInfo();
        music.service = new ComponentName("com.music", "com.music.PlayerService");
        shadowOf(manager).setServices(List.of(music));
        // Only a service not on the list is running, so the status is 0.
        IAPLib.checkHKServices();
        assertEquals(0, IAPLib.hkServiceStatus);

        ActivityManager.RunningServiceInfo hack = new ActivityManager.RunningServiceInfo();
        hack.service = new ComponentName("com.speedhack", "com.speedhack.HackService");
        // With a listed service running, the status goes back to 1.
        shadowOf(manager).setServices(List.of(music, hack));
        IAPLib.checkHKServices();
        assertEquals(1, IAPLib.hkServiceStatus);
    }

    @Test
    public void customerCareAndCrmUrls() {
        // Without the hidden keys the money parameters cannot be encrypted: the URL stays as given
        assertEquals("http://localhost:18081/cc?game=ANCN", IAPLib.getCustomerURL("http://localhost:18081/cc?game=ANCN"));
        // An empty URL gives null.
        assertNull(IAPLib.getCustomerURL(""));
        assertEquals("http://localhost:18081/crm", IAPLib.GetCRMUrl());
    }

    @Test
    public void typedSimOperatorIsWhatDeviceReports() {
        // Reads what Device reports before the dialog, to compare with after cancelling.
        String phones = new Device().getSimOperator();
        IAPLib.showInputSimOperatorDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("46001");
        // The negative button discards the typed value, and Device keeps reporting the phone's own
        // operator.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(phones, new Device().getSimOperator());

        IAPLib.showInputSimOperatorDialog();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("46001");
        // The positive button stores the typed operator, and Device reports it from then on; the
        // base class clears it before the next test.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("46001", new Device().getSimOperator());
    }

    @Test
    public void recordsKeepReceiptsAndProfilesStatus() {
        // The profiles status reads "0" at the start.
        assertEquals("0", IAPLib.GetProfilesStatus());
        // Receipts are stored and read back as given, separators included.
        IAPLib.SetPurchaseReceipts("order-1;order-2");
        assertEquals("order-1;order-2", IAPLib.GetPurchaseReceipts());
        // GetIAPKey gives null for salt, as it does for kcc.
        assertNull(IAPLib.GetIAPKey("salt"));
    }
}
