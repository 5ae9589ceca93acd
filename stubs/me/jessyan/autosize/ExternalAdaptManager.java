// Stand-in for AndroidAutoSize (me.jessyan.autosize, JessYanCoding; not served by a registry).
package me.jessyan.autosize;

import java.util.HashMap;
import java.util.Map;

/** Adapt info registered per activity class. */
public class ExternalAdaptManager {
    private final Map<String, ExternalAdaptInfo> infos = new HashMap<>();
    private boolean run;

    public ExternalAdaptManager setRun(boolean run) {
        this.run = run;
        return this;
    }

    public boolean isRun() {
        return run;
    }

    public ExternalAdaptManager addExternalAdaptInfoOfActivity(Class<?> activityClass, ExternalAdaptInfo info) {
        infos.put(activityClass.getCanonicalName(), info);
        return this;
    }

    public ExternalAdaptInfo getExternalAdaptInfoOfActivity(Class<?> activityClass) {
        return infos.get(activityClass.getCanonicalName());
    }
}
