// Stand-in for the support library's MediaSessionCompat (androidx.media:media keeps this package;
// the artifact is not on the registries this build reaches): a framework MediaSession whose media
// buttons go to the given receiver component.
package android.support.v4.media.session;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;

public class MediaSessionCompat {
    private final MediaSession session;

    public MediaSessionCompat(Context context, String tag, ComponentName mediaButtonEventReceiver,
                              PendingIntent mediaButtonIntent) {
        session = new MediaSession(context, tag);
        if (mediaButtonIntent == null && mediaButtonEventReceiver != null) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(mediaButtonEventReceiver);
            mediaButtonIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }
        if (mediaButtonIntent != null) session.setMediaButtonReceiver(mediaButtonIntent);
    }

    public void release() {
        session.release();
    }
}
