package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brasaria.android.opservice.Brasaria_OpService_Activity;
import brasaria.android.opservice.Brasaria_OpService_Entry;
import brasaria.android.pay.Brasaria_GetResId;

/**
 * The brasaria example (README): a host activity opens the customer-service screen with the op-service
 * stand-in running, the page asks for the reply evaluation, and the solved evaluation is submitted; prints
 * the page loaded, the toast and what the server recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class OpServiceExample {

    @Test
    public void evaluate() throws Exception {
        OpServiceServer server = new OpServiceServer(18082, "q1");
        server.start();
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            Brasaria_OpService_Entry.getInstance().openService(host);
            Activity service = Robolectric.buildActivity(Brasaria_OpService_Activity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            WebView page = (WebView) shadowOf(service).getContentView();
            System.out.println("Page loaded: " + shadowOf(page).getLastLoadedUrl());

            // What the page's button calls; Robolectric's WebView runs no JavaScript
            Brasaria_OpService_Entry pageInterface = (Brasaria_OpService_Entry) shadowOf(page).getJavascriptInterface("brasaria_opservice");
            pageInterface.showReplyEvaluate("q1", "1", "http://localhost:18082/opservice",
                    "{\"reasonList\":" + OpServiceServer.REASONS + "}");
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(Brasaria_GetResId.GetId(dialog.getContext(), "brasaria_service_evaluate_submit_btn", "id")).performClick();
            for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            System.out.println("Server recorded: " + server.evaluations);
        } finally {
            server.stop();
        }
    }
}
