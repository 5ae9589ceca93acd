// Stand-in for the pre-AndroidX support library's ActivityCompat (com.android.support:support-v4), which
// ARouter 1.5.2 calls to start the activity of a route. Its AARs clash with AndroidX here, and Maven does
// not jetify: the two calls go to AndroidX's ActivityCompat, as the jetified ARouter would.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityCompat {
    protected ActivityCompat() {}

    public static void startActivity(Context context, Intent intent, Bundle options) {
        androidx.core.content.ContextCompat.startActivity(context, intent, options);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
        androidx.core.app.ActivityCompat.startActivityForResult(activity, intent, requestCode, options);
    }
}
