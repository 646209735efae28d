/*
 * Shows a modal tip dialog with the host app's icon, a message, a confirm button and an optional
 * cancel button, and reports the user's choice to an OnTipClickListener. The constructor only
 * stores the texts and the listener. onCreate builds the views and wires the buttons to
 * ConfirmClickListener and CancelClickListener, which each dismiss the dialog before calling the
 * listener. Outside touches and the back, search and menu keys do not close it, so closing is left
 * to the buttons or to code that calls dismiss.
 */
package brasaria.android.pay.gw.chargtype;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.tools.android.logs.Logs;

public class Brasaria_QueryResult extends Dialog{
    private String mCancelText;
    private Context mContext;
    private String mConfirmText;
    private String mMessage;
    private boolean mHideCancel;
    /**
     * Package-private so the click listeners in this package can reach it; it must be non-null,
     * because both buttons call it right after dismissing.
     */
    OnTipClickListener mOnTipClickListener;

    /**
     * A null confirmText or cancelText keeps the button text from the layout, and hideCancel
     * removes the cancel button.
     */
    public Brasaria_QueryResult(Context context, boolean hideCancel, String confirmText, String cancelText, String message, OnTipClickListener onTipClickListener) {
        // The theme is looked up by name at run time, so a style with this name must exist in the
        // app's resources.
        super(context, Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
        this.mContext = context;
        this.mHideCancel = hideCancel;
        this.mConfirmText = confirmText;
        this.mCancelText = cancelText;
        this.mMessage = message;
        this.mOnTipClickListener = onTipClickListener;
        setCanceledOnTouchOutside(false);
    }

    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        Logs.i("info", "dispatchKeyEvent, KEYCODE == " + keyEvent.getKeyCode());
        // Back, search and menu are consumed here, so hardware keys cannot dismiss the dialog or
        // reach the activity.
        return (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK || keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MENU) ? true : super.dispatchKeyEvent(keyEvent);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout and the view ids below are also resolved by name, so these resource names
        // must exist.
        setContentView(Brasaria_GetResId.GetId(this.mContext, "brasaria_queryresult", "layout"));
        ((ImageView) findViewById(Brasaria_GetResId.GetId(this.mContext, "brasaria_tip_title_img", "id"))).setBackgroundResource(this.mContext.getApplicationInfo().icon);
        ((TextView) findViewById(Brasaria_GetResId.GetId(this.mContext, "brasaria_tip_message", "id"))).setText(this.mMessage);
        Button confirmButton = (Button) findViewById(Brasaria_GetResId.GetId(this.mContext, "brasaria_tip_queryresult_btn", "id"));
        if (this.mConfirmText != null) {
            confirmButton.setText(this.mConfirmText);
        }
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
        Button cancelButton = (Button) findViewById(Brasaria_GetResId.GetId(this.mContext, "brasaria_tip_cancel_btn", "id"));
        if (this.mCancelText != null) {
            cancelButton.setText(this.mCancelText);
        }
        cancelButton.setOnClickListener(new CancelClickListener(this));
        if (this.mHideCancel) {
            // A hidden cancel button takes no space in the layout.
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Both methods are called after the dialog has been dismissed.
     */
    public interface OnTipClickListener {
        void onClickCancel();

        void onClickConfirm();
    }
}
