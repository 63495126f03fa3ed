// Stand-in for bottomsheetpickers 2.x's BottomSheetTimePickerDialog: a dialog with Android's time
// picker that reports the chosen time to its listener.
package com.philliphsu.bottomsheetpickers.time;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.TimePicker;

public abstract class BottomSheetTimePickerDialog extends DialogFragment {

    protected OnTimeSetListener mListener;
    protected int mHourOfDay;
    protected int mMinute;
    protected boolean mIs24HourMode;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Shows the platform's TimePickerDialog, where the library lays out its own picker in a
        // bottom sheet.
        return new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mListener.onTimeSet(view, hourOfDay, minute);
            }
        }, mHourOfDay, mMinute, mIs24HourMode);
    }

    public interface OnTimeSetListener {
        void onTimeSet(ViewGroup viewGroup, int hourOfDay, int minute);
    }
}
