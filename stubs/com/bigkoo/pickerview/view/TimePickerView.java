// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView, not served by a registry): the date
// picker: one NumberPicker per shown field (year, month, day) within the range, shown in the
// decor view; returnData hands the picked date to the select listener.
package com.bigkoo.pickerview.view;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerView {
    /**
     * Only year, month and day get a wheel, so entries of the builder's type past the third are
     * never read, whereas Android-PickerView also shows hour, minute and second wheels.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH};
    private final TimePickerBuilder builder;
    private final LinearLayout container;
    private final Calendar selected = Calendar.getInstance();
    private final List<NumberPicker> pickers = new ArrayList<>();

    public TimePickerView(TimePickerBuilder builder) {
        this.builder = builder;
        container = new LinearLayout(builder.context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        if (builder.date != null) selected.setTime(builder.date.getTime());
        for (int i = 0; i < FIELDS.length; i++) {
            if (!builder.type[i]) continue;
            final int field = FIELDS[i];
            final int offset = field == Calendar.MONTH ? 1 : 0;
            final String label = builder.labels[i];
            NumberPicker picker = new NumberPicker(builder.context);
            picker.setTag(field);
            picker.setFormatter(value -> value + label);
            picker.setOnValueChangedListener((p, oldValue, newValue) -> {
                selected.set(field, newValue - offset);
                updateRanges();
                if (builder.changeListener != null) builder.changeListener.onTimeSelectChanged(selected.getTime());
            });
            pickers.add(picker);
            container.addView(picker);
        }
        updateRanges();
    }

    /** Bounds each wheel by the range and the month's length, keeping the selection inside. */
    private void updateRanges() {
        if (builder.start != null && selected.before(builder.start)) selected.setTime(builder.start.getTime());
        if (builder.end != null && selected.after(builder.end)) selected.setTime(builder.end.getTime());
        for (NumberPicker picker : pickers) {
            int field = (Integer) picker.getTag();
            int offset = field == Calendar.MONTH ? 1 : 0;
            int min = selected.getActualMinimum(field);
            int max = selected.getActualMaximum(field);
            if (builder.start != null && sameAbove(builder.start, field)) min = Math.max(min, builder.start.get(field));
            if (builder.end != null && sameAbove(builder.end, field)) max = Math.min(max, builder.end.get(field));
            picker.setMinValue(min + offset);
            picker.setMaxValue(max + offset);
            picker.setValue(selected.get(field) + offset);
        }
    }

    /** Whether the bound agrees with the selection in every field above this one. */
    private boolean sameAbove(Calendar bound, int field) {
        for (int f : FIELDS) {
            if (f == field) return true;
            if (bound.get(f) != selected.get(f)) return false;
        }
        return true;
    }

    public ViewGroup getDialogContainerLayout() {
        return container;
    }

    public void show() {
        if (container.getParent() == null && builder.decorView != null) builder.decorView.addView(container);
    }

    public void dismiss() {
        ViewGroup parent = (ViewGroup) container.getParent();
        if (parent != null) parent.removeView(container);
    }

    public void returnData() {
        if (builder.selectListener != null) builder.selectListener.onTimeSelect(selected.getTime(), null);
    }
}
