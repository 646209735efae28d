/*
 * Checks the query-result tip dialog: its two buttons, what their clicks do and how it treats
 * hardware keys. The listener logs each click in clicks, so the order and count of callbacks can
 * be asserted. JUnit makes a new test instance per test, so each test gets an empty log and its
 * own activity.
 */
package brasaria.android.pay.gw.chargtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import brasaria.android.pay.Brasaria_GetResId;

@RunWith(RobolectricTestRunner.class)
public class QueryResultTest {
    private final List<String> clicks = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Only hideCancel varies; "Pay" ends up as the confirm button's text, as the first test
     * asserts.
     */
    private Brasaria_QueryResult show(boolean hideCancel) {
        Brasaria_QueryResult dialog = new Brasaria_QueryResult(activity, hideCancel, "Pay", null, "message",
                new Brasaria_QueryResult.OnTipClickListener() {
                    public void onClickCancel() {
                        clicks.add("cancel");
                    }

                    public void onClickConfirm() {
                        clicks.add("confirm");
                    }
                });
        dialog.show();
        return dialog;
    }

    private Button button(Brasaria_QueryResult dialog, String name) {
        return (Button) dialog.findViewById(Brasaria_GetResId.GetId(activity, name, "id"));
    }

    @Test
    public void confirmAndCancelDismissThenReachTheListener() {
        Brasaria_QueryResult dialog = show(false);
        assertEquals("Pay", button(dialog, "brasaria_tip_queryresult_btn").getText().toString());
        // The cancel button shows a fixed label, not one passed in by show.
        assertEquals("取消", button(dialog, "brasaria_tip_cancel_btn").getText().toString());
        button(dialog, "brasaria_tip_queryresult_btn").performClick();
        assertFalse(dialog.isShowing());
        // A dismissed dialog is not reused, so a fresh one is shown to test the cancel path.
        dialog = show(false);
        button(dialog, "brasaria_tip_cancel_btn").performClick();
        assertFalse(dialog.isShowing());
        // Each click both dismissed its dialog and called the listener once, in click order.
        assertEquals(List.of("confirm", "cancel"), clicks);
    }

    @Test
    public void hiddenCancelTakesNoRoomAndKeysAreEaten() {
        Brasaria_QueryResult dialog = show(true);
        // GONE rather than INVISIBLE, so the hidden button takes no room in the layout.
        assertEquals(View.GONE, button(dialog, "brasaria_tip_cancel_btn").getVisibility());
        for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_SEARCH}) {
            // dispatchKeyEvent returns true for back, menu and search, so the dialog consumes
            // them; as the next checks show, back cannot close it or reach the listener.
            assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        }
        assertTrue(dialog.isShowing());
        assertTrue(clicks.isEmpty());
    }
}
