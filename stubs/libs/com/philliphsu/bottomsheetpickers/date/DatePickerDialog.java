// Stand-in for bottomsheetpickers 2.x's DatePickerDialog: a dialog with Android's date picker
// that reports the chosen date to its listener.
package com.philliphsu.bottomsheetpickers.date;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

public class DatePickerDialog extends DialogFragment {

    protected OnDateSetListener mListener;
    protected int mYear;
    protected int mMonthOfYear;
    protected int mDayOfMonth;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The platform's own date dialog stands in for the library's bottom-sheet calendar layout.
        return new android.app.DatePickerDialog(getActivity(), new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mListener.onDateSet(DatePickerDialog.this, year, monthOfYear, dayOfMonth);
            }
        }, mYear, mMonthOfYear, mDayOfMonth);
    }

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }
}
