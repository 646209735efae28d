/*
 * Drives the question-reply evaluation dialog from end to end against a local server on port
 * 18082. Each test opens the service screen, asks its WebView's JavaScript interface for the
 * dialog, ticks choices and submits. It then reads back the toast, the evaluations the server
 * recorded and the URL the WebView loaded last. A submit the server answers, whether it accepts or
 * refuses, closes the dialog and reloads the page; a form with nothing ticked only warns.
 */
package brasaria.android.opservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brasaria.android.pay.Brasaria_GetResId;
import standin.OpServiceServer;

@RunWith(RobolectricTestRunner.class)
public class OpServiceEvaluateTest {
    /**
     * Reload URL handed to showReplyEvaluate; after a submit that reached the server the WebView
     * loads it, so tests compare getLastLoadedUrl with it.
     */
    private static final String RELOAD = "http://localhost:18082/opservice?page=2";
    private OpServiceServer server;
    private WebView webView;
    private Brasaria_OpService_Question_Reply_Evaluate dialog;

    @Before
    public void setUp() throws Exception {
        // The server is given the question id "q1", the same id that open passes to the dialog.
        server = new OpServiceServer(18082, "q1");
        server.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Brasaria_OpService_Entry.getInstance().openService(host);
        // openService only starts the service activity through an intent, so the test builds that
        // activity from the intent the host recorded.
        Brasaria_OpService_Activity activity = Robolectric.buildActivity(Brasaria_OpService_Activity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        webView = (WebView) shadowOf(activity).getContentView();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open(String reasons) {
        // 页面通过 JavaScript 接口请求评价框
        Brasaria_OpService_Entry entry = (Brasaria_OpService_Entry) shadowOf(webView).getJavascriptInterface("brasaria_opservice");
        // The arguments are the question id, the reply index, the URL to reload and a JSON object
        // whose reasonList fills the unsolved-reason drop-down.
        entry.showReplyEvaluate("q1", "2", RELOAD, "{\"reasonList\":" + reasons + "}");
        dialog = (Brasaria_OpService_Question_Reply_Evaluate) ShadowDialog.getLatestDialog();
    }

    private View view(String name) {
        // Views are found by resource name, resolved at run time through Brasaria_GetResId.
        return dialog.findViewById(Brasaria_GetResId.GetId(dialog.getContext(), name, "id"));
    }

    private String submit() throws InterruptedException {
        view("brasaria_service_evaluate_submit_btn").performClick();
        // The result toast comes later, so this polls up to 250 times 20 ms, about 5 s, idling the
        // main looper each round until a toast appears; on timeout it returns null.
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void solvedEvaluationIsSentThenDialogClosesAndPageReloads() throws Exception {
        assertEquals("http://localhost:18082/opservice", shadowOf(webView).getLastLoadedUrl());
        // The dialog opens with solved ticked, so submitting at once sends solve "1" and an empty
        // otherProblem.
        open(OpServiceServer.REASONS);
        assertEquals("感谢您的评价", submit());
        assertEquals(Map.of("qId", "q1", "index", "2", "solve", "1", "otherProblem", ""), server.evaluations.get(0));
        assertFalse(dialog.isShowing());
        assertEquals(RELOAD, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void unsolvedSendsChosenReasonAndEncodedDescription() throws Exception {
        open(OpServiceServer.REASONS);
        // Ticking unsolved shows the first reason of the list as the default choice.
        view("brasaria_evaluate_unsolved_layout").performClick();
        assertEquals("回复没有帮助", ((TextView) view("brasaria_evaluate_unsolved_type_text")).getText().toString());
        view("brasaria_evaluate_unsolved_type_layout").performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Position 1 picks the second reason, which brings up the free-text description field.
        list.performItemClick(null, 1, 1);
        // 下拉列表之外的位置被忽略
        dialog.onItemClick(2);
        assertEquals("其他原因", ((TextView) view("brasaria_evaluate_unsolved_type_text")).getText().toString());
        assertEquals(View.VISIBLE, view("brasaria_evaluate_unsolved_describe_layout").getVisibility());
        ((EditText) view("brasaria_evaluate_unsolved_describe_edittext")).setText("no reply");
        assertEquals("感谢您的评价", submit());
        assertEquals("-7", server.evaluations.get(0).get("solve"));
        // otherProblem carries the typed description in encoded form, not as the plain text.
        assertEquals("bm8gcmVwbHk=", server.evaluations.get(0).get("otherProblem"));
    }

    @Test
    public void neitherTickedOnlyWarns() throws Exception {
        open(OpServiceServer.REASONS);
        // Clicking the solved row clears the default tick and leaves neither choice ticked, so
        // submit stops with a warning before anything is sent.
        view("brasaria_evaluate_solve_layout").performClick();
        assertEquals("请选择已解决或未解决", submit());
        assertTrue(server.evaluations.isEmpty());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void emptyReasonListIsRefusedByTheServer() throws Exception {
        open("[]");
        view("brasaria_evaluate_unsolved_layout").performClick();
        view("brasaria_evaluate_unsolved_type_layout").performClick();
        // With an empty reason list the drop-down has nothing to show and no popup opens.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // The server refuses the empty reason, yet the dialog still closes and the page reloads as
        // it does on success.
        assertEquals("评价提交失败", submit());
        assertTrue(server.evaluations.isEmpty());
        assertFalse(dialog.isShowing());
        assertEquals(RELOAD, shadowOf(webView).getLastLoadedUrl());
    }
}
