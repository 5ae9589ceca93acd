// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView, not served by a registry): the wheel
// widget's divider types, the one member the app names.
package com.contrarywind.view;

public class WheelView {
    public enum DividerType { FILL, WRAP, CIRCLE }
}
