// Stand-in for betterpickers'
// com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment (served only
// as an AAR that needs a newer support library). Written from the app's calls alone: it hands on
// to the framework's DatePickerDialog, limited to the date range, and its listener gets the
// chosen day as a Date.
package com.codetroopers.betterpickers.calendardatepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class CalendarDatePickerDialogFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    public interface OnDateSetListener {
        void a(CalendarDatePickerDialogFragment dialog, Date date);
    }

    private OnDateSetListener listener;
    private MonthAdapter.CalendarDay preselected;
    private MonthAdapter.CalendarDay minDate;
    private MonthAdapter.CalendarDay maxDate;

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    /** The day shown first; month runs 0 to 11. */
    public void setPreselectedDate(int year, int monthOfYear, int dayOfMonth) {
        preselected = new MonthAdapter.CalendarDay(year, monthOfYear, dayOfMonth);
    }

    /** The first and last day that can be picked; null leaves that end open. */
    public void setDateRange(MonthAdapter.CalendarDay startDate, MonthAdapter.CalendarDay endDate) {
        minDate = startDate;
        maxDate = endDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        MonthAdapter.CalendarDay day = preselected != null ? preselected
                : new MonthAdapter.CalendarDay(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH));
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, day.year, day.month, day.day);
        if (minDate != null) {
            dialog.getDatePicker().setMinDate(minDate.getDateInMillis());
        }
        if (maxDate != null) {
            dialog.getDatePicker().setMaxDate(maxDate.getDateInMillis());
        }
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (listener != null) {
            listener.a(this, new Date(new MonthAdapter.CalendarDay(year, month, dayOfMonth).getDateInMillis()));
        }
    }
}
