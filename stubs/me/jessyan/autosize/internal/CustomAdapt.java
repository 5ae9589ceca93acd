// Stand-in for AndroidAutoSize's CustomAdapt (me.jessyan.autosize, not served by a registry):
// an Activity or Fragment that picks its own design size and base side.
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
