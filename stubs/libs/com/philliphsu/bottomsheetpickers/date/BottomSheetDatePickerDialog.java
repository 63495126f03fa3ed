// Stand-in for bottomsheetpickers 2.x's BottomSheetDatePickerDialog: the date picker dialog,
// starting at the given date (month from 0).
package com.philliphsu.bottomsheetpickers.date;

public class BottomSheetDatePickerDialog extends DatePickerDialog {

    public static BottomSheetDatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        BottomSheetDatePickerDialog dialog = new BottomSheetDatePickerDialog();
        dialog.mListener = listener;
        dialog.mYear = year;
        dialog.mMonthOfYear = monthOfYear;
        dialog.mDayOfMonth = dayOfMonth;
        return dialog;
    }
}
