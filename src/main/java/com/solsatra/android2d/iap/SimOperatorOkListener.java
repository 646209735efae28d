/*
 * OK button listener for a text-input dialog. The typed text goes to Device.setFakeSimOperator as
 * it is, even when it is empty.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.widget.EditText;

import com.solsatra.android2d.iap.utils.Device;

/**
 * The typed operator becomes the SIM operator that Device reports.
 */
class SimOperatorOkListener implements DialogInterface.OnClickListener {
    private final EditText input;

    SimOperatorOkListener(EditText input) {
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Device.setFakeSimOperator(input.getText().toString());
    }
}
