// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView, not served by a registry): the date
// picker's builder. Keeps what the picker needs (which fields show, range, preselected date,
// labels, the view it shows in, listeners); styling calls are accepted and not applied.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.view.ViewGroup;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.view.WheelView;
import java.util.Calendar;

public class TimePickerBuilder {
    public final Context context;
    public final OnTimeSelectListener selectListener;
    public OnTimeSelectChangeListener changeListener;
    public boolean[] type = {true, true, true, false, false, false};
    public Calendar start;
    public Calendar end;
    public Calendar date;
    public String[] labels = {"", "", "", "", "", ""};
    public ViewGroup decorView;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.selectListener = listener;
    }

    public TimePickerBuilder setType(boolean[] type) { this.type = type; return this; }
    public TimePickerBuilder setRangDate(Calendar start, Calendar end) { this.start = start; this.end = end; return this; }
    public TimePickerBuilder setDate(Calendar date) { this.date = date; return this; }
    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        labels = new String[] {year, month, day, hours, mins, seconds};
        return this;
    }
    public TimePickerBuilder setDecorView(ViewGroup decorView) { this.decorView = decorView; return this; }
    public TimePickerBuilder setTimeSelectChangeListener(OnTimeSelectChangeListener listener) { changeListener = listener; return this; }
    public TimePickerBuilder setCancelText(String text) { return this; }
    public TimePickerBuilder setSubmitText(String text) { return this; }
    public TimePickerBuilder setTitleText(String text) { return this; }
    public TimePickerBuilder setLineSpacingMultiplier(float multiplier) { return this; }
    public TimePickerBuilder setItemVisibleCount(int count) { return this; }
    public TimePickerBuilder setContentTextSize(int size) { return this; }
    public TimePickerBuilder setTitleSize(int size) { return this; }
    /**
     * The flag is dropped here, whereas Android-PickerView's builder uses it to decide whether a
     * tap outside the picker dismisses it.
     */
    public TimePickerBuilder setOutSideCancelable(boolean cancelable) { return this; }
    /**
     * The flag is dropped here, whereas the library's builder makes the wheels loop around when it
     * is true.
     */
    public TimePickerBuilder isCyclic(boolean cyclic) { return this; }
    public TimePickerBuilder setTitleColor(int color) { return this; }
    public TimePickerBuilder setSubmitColor(int color) { return this; }
    public TimePickerBuilder setCancelColor(int color) { return this; }
    public TimePickerBuilder setTitleBgColor(int color) { return this; }
    public TimePickerBuilder setBgColor(int color) { return this; }
    public TimePickerBuilder setTextColorCenter(int color) { return this; }
    public TimePickerBuilder setTextColorOut(int color) { return this; }
    public TimePickerBuilder isCenterLabel(boolean center) { return this; }
    /**
     * The flag is dropped here, whereas the library's picker built with it true opens as a dialog
     * rather than inside the decor view.
     */
    public TimePickerBuilder isDialog(boolean dialog) { return this; }
    public TimePickerBuilder setDividerType(WheelView.DividerType type) { return this; }
    public TimePickerBuilder setDividerColor(int color) { return this; }

    public TimePickerView build() {
        return new TimePickerView(this);
    }
}
