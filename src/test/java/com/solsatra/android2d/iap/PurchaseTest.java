/*
 * Runs each billing path of IAPLib against the shop server: HTTP, the store activity, WAP, SMS,
 * redeem and the VB gamer request. confirm starts a purchase and accepts its confirmation dialog;
 * the test then waits for the result code and checks the purchase records on both sides. The
 * result codes seen here are 1 while waiting for the store, 2 once the SMS is sent, 3 when a
 * request ends unpaid or cancelled, and 7 once unlocked.
 */
package com.solsatra.android2d.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.solsatra.android2d.iap.billings.google.GoogleBilling;
import com.solsatra.android2d.iap.utils.RMS;
import com.tencent.tmgp.gameloft.android.ANMP.GloftANCN.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PurchaseTest extends IAPTestBase {

    private Dialog confirm(int id, String category) {
        // SendRequest with an index and a category shows the confirmation dialog first; the
        // purchase starts only once OK is clicked.
        IAPLib.SendRequest(id, category);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.iap_confirm_ok).performClick();
        return dialog;
    }

    private void waitForResult(int result) throws InterruptedException {
        // waitFor gives up after about 5 s, so the assertion then reports a result that never
        // came.
        waitFor(() -> IAPLib.getResult() == result);
        assertEquals(result, IAPLib.getResult());
    }

    @Test
    public void httpPurchaseStaysUnpaidUntilPaidThenUpdateDelivers() throws Exception {
        Dialog dialog = confirm(0, "cash");
        assertEquals("Buy it for ¥6.00?", ((TextView) dialog.findViewById(R.id.iap_confirm_text)).getText().toString());
        // The server records the purchase as unpaid, so the request ends with result 3 and error
        // -1.
        waitForResult(3);
        assertEquals(-1, IAPLib.getError());
        assertTrue(IAP_CallBack.purchaseRequestSent);
        assertEquals("unpaid", shop.purchases.get("T1").getString("status"));
        // Update ends the transaction and keeps the pending records
        assertEquals(3, IAPLib.Update());
        assertEquals("T1", RMS.getWAPPurchaseID());

        // Once the server marks T1 paid, CheckPendingVerification checks the kept purchase again
        // and the next Update reports 7.
        shop.markPaid("T1");
        IAPLib.CheckPendingVerification();
        assertEquals(7, IAPLib.Update());
        // The money spent reflects the ¥6.00 item.
        assertEquals("6.0", IAPLib.getMoneySpentInfo());
        // The delivered status reaches the server after the result, so the test waits for it.
        waitFor(() -> "delivered".equals(shop.purchases.get("T1").optString("status")));
        assertEquals("delivered", shop.purchases.get("T1").getString("status"));
        assertEquals("C100", IAPLib.GetLastContentIdPurchased());
        assertEquals(6.0f, IAPLib.GetLastPriceValuePurchased(), 0);
        assertEquals("HTTP", IAPLib.GetLastBillingType());
        assertEquals(100, IAPLib.GetLastVirtualCurrencyPurchased());
        // The pending WAP purchase id is cleared after delivery, and the next Update has nothing
        // left to report.
        assertEquals("", RMS.getWAPPurchaseID());
        assertEquals(0, IAPLib.Update());
    }

    @Test
    public void googlePurchaseByContentIdGoesDirectToTheStoreAndItsResultDecides() throws Exception {
        // SendRequest by content id skips the confirmation dialog and starts the store activity
        // for a result, with the content id as ITEM_ID.
        IAPLib.SendRequest("C2500", 0);
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        Intent store = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(GoogleBilling.ACTION_PURCHASE, store.getAction());
        assertEquals("C2500", store.getStringExtra("ITEM_ID"));
        // Unanswered, the purchase stays unpaid
        assertEquals(1, IAPLib.getResult());
        shadowOf(game).receiveResult(store, Activity.RESULT_OK, new Intent().putExtra("ORDER_ID", "GPA.1"));
        // RESULT_OK with an ORDER_ID completes the purchase, and the order id becomes the
        // transaction id.
        assertEquals(7, IAPLib.getResult());
        assertEquals("GPA.1", IAPLib.GetTransactionID());

        // The result is set back to 1 so that the cancelled answer below is judged from the same
        // waiting state.
        IAPLib.setResult(1);
        shadowOf(game).receiveResult(store, Activity.RESULT_CANCELED, null);
        // A cancelled store result ends the purchase with 3.
        assertEquals(3, IAPLib.getResult());
    }

    @Test
    public void cancelledConfirmationOrRequestInProgressBuysNothing() throws Exception {
        IAPLib.SendRequest(0, "coin");
        ShadowDialog.getLatestDialog().findViewById(R.id.iap_confirm_cancel).performClick();
        // Cancelling the confirmation ends with 3 and leaves no transaction in progress.
        assertEquals(3, IAPLib.getResult());
        assertFalse(IAPLib.isTransactionInProgress());

        // While a transaction is marked in progress, SendRequestExec does nothing; no result
        // change follows to wait for, so a fixed 200 ms sleep gives any work the time to show.
        IAPLib.markTransactionInProgressStatus();
        IAPLib.setResult(0);
        IAPLib.SendRequestExec(0, "coin", 0);
        Thread.sleep(200);
        assertEquals(0, IAPLib.getResult());
        assertTrue(shop.purchases.isEmpty());
    }

    @Test
    public void wapPurchaseConfirmsWithExtraTextAndOpensThePaymentPage() throws Exception {
        Dialog dialog = confirm(1, "coin");
        // A WAP item adds its extra text to the confirmation.
        assertEquals("Paid through PayPal.", ((TextView) dialog.findViewById(R.id.iap_confirm_extra)).getText().toString());
        waitForResult(3);
        // The payment page for transaction T1 opens as the data URI of a started activity.
        assertEquals("http://localhost:18081/iap/billing/pay?transaction=T1", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void smsPurchaseUnlocksWithTheRightCodeOnly() throws Exception {
        confirm(1, "cash");
        // SMS billing stops at result 2 once the message is sent and waits for the unlock code.
        waitForResult(2);
        String code = IAPLib.getUnlockCode();
        assertEquals("10661234", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        // The message is the item's content id followed by the unlock code.
        assertEquals("C500 " + code, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertTrue(IAPLib.isSMSSent());

        // Picks a code sure to differ from the real one; a wrong code returns false and leaves the
        // result at 2.
        assertFalse(IAPLib.verifyRequest(code.equals("1000") ? "1001" : "1000"));
        assertEquals(2, IAPLib.getResult());
        // The int overload accepts the right code, unlocks with 7 and clears the sent flag.
        assertTrue(IAPLib.verifyRequest(Integer.parseInt(code)));
        assertEquals(7, IAPLib.getResult());
        assertFalse(IAPLib.isSMSSent());
    }

    @Test
    public void redeemOfFlowSevenAsksFirstThenSettlesThePendingPurchase() throws Exception {
        // Item 2 of cash uses flow seven, where redeem asks for confirmation before checking the
        // pending purchase again.
        confirm(2, "cash");
        waitForResult(3);
        IAPLib.redeemCode();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Redeem your last purchase?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // While the purchase is still unpaid, redeem ends with 3 and error -1 again.
        waitForResult(3);
        assertEquals(-1, IAPLib.getError());

        shop.markPaid("T1");
        IAPLib.redeemCode();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After payment, redeem settles the purchase with 7, unlocked silently.
        waitForResult(7);
        assertTrue(IAPLib.itemUnlockedSilent());
    }

    @Test
    public void vbGamerRequestIsRecordedAsTheTransactionInProgress() {
        // The request is recorded by the time SendVBGamerRequest returns, so the getters below
        // read it with no wait.
        IAPLib.SendVBGamerRequest("unicom");
        assertTrue(IAPLib.isTransactionInProgress());
        assertEquals("vbgamer", IAPLib.GetLastBillingType());
        assertEquals("unicom", IAPLib.GetPackageTypePurchased());
        assertEquals(0, IAPLib.GetPackageIDPurchased());
        assertNull(IAPLib.GetLastOfflineItemsPurchased());
    }
}
