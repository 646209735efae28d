/*
 * Confirm-button handler: it dismisses the Brasaria_QueryResult, then reports onClickConfirm to
 * that dialog's listener.
 */
package brasaria.android.pay.gw.chargtype;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
	final private Brasaria_QueryResult queryResult;

	ConfirmClickListener(Brasaria_QueryResult queryResult) {
		this.queryResult = queryResult;

	}

	@Override
	public void onClick(View v) {
		queryResult.dismiss();
		queryResult.mOnTipClickListener.onClickConfirm();

	}

}
