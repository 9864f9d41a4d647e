// Stands in for com.bigkoo.pickerview.TimePickerView (the Android-PickerView date-time picker),
// with the members the app calls, built on the platform DatePicker and TimePicker in a dialog.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public enum Type {
        ALL
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final AlertDialog dialog;
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private OnTimeSelectListener listener;

    /**
     * The type is never read, so the dialog always shows both date and time; the library's Type
     * also has date-only and time-only forms, which this enum lacks.
     */
    public TimePickerView(Context context, Type type) {
        // The Holo theme gives the spinner forms of both pickers on every API level.
        Context spinnerContext = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light);
        datePicker = new DatePicker(spinnerContext);
        datePicker.setCalendarViewShown(false);
        timePicker = new TimePicker(spinnerContext);
        timePicker.setIs24HourView(true);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(timePicker, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The library draws its own wheels in a panel at the bottom of the window, while this stub
        // opens a platform AlertDialog with Cancel and OK buttons.
        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        datePicker.clearFocus();
                        timePicker.clearFocus();
                        if (listener != null) {
                            listener.onTimeSelect(getTime());
                        }
                    }
                })
                .create();
        setTime(null);
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    /**
     * Limits the pick to the years startYear to endYear, both whole.
     */
    public void setRange(int startYear, int endYear) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(startYear, Calendar.JANUARY, 1);
        long min = calendar.getTimeInMillis();
        calendar.set(endYear + 1, Calendar.JANUARY, 1);
        long max = calendar.getTimeInMillis() - 1;
        datePicker.setMinDate(min);
        datePicker.setMaxDate(max);
    }

    /**
     * Whether the wheels wrap around past their first and last values.
     */
    public void setCyclic(boolean cyclic) {
        setWrap(datePicker, cyclic);
        setWrap(timePicker, cyclic);
    }

    private static void setWrap(View view, boolean wrap) {
        if (view instanceof NumberPicker) {
            ((NumberPicker) view).setWrapSelectorWheel(wrap);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setWrap(group.getChildAt(i), wrap);
            }
        }
    }

    /**
     * Shows the given date and time in the pickers; null shows now.
     */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    private Date getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        return calendar.getTime();
    }
}
