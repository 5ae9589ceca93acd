// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView, not served by a registry): hears each
// change of the wheels.
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
