/*
 * Every notification comes from the one private builder, so all share the play icon, the ongoing
 * and alert-once flags and a tap intent that depends on the calling context. A service first
 * creates its channel, then inflates its RemoteViews from a layout, then builds either the
 * title-only notification or one with the small and big custom views. Instances come from
 * Holder.getInstance, which attaches the application context, or from getInstance, which attaches
 * none.
 */
package com.baijiahulian.maodou.radio.manager

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.baijiahulian.maodou.radio.poem.RadioPoemService
import com.baijiahulian.maodou.ui.RadioTransferActivity
import com.baijiahulian.maodou.ui.RadioTransferPoemActivity
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat

/**
 * Builds the radio services' notifications: a channel (Android 8+), the custom views from a
 * layout, and the notification showing them, which opens the radio again when tapped.
 */
class NotificationBuilder private constructor() {
    private var context: Context? = null

    /**
     * Keeps the application context, not the one passed in, and returns this so the call can be
     * chained as Holder.getInstance does.
     */
    fun attach(context: Context): NotificationBuilder {
        this.context = context.applicationContext
        return this
    }

    /**
     * IMPORTANCE_LOW posts the notification without sound. Below Android O the call does nothing,
     * and a null manager also skips creation.
     */
    fun createNotificationChannel(id: String, name: String, description: String, manager: NotificationManager?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW)
            channel.description = description
            manager?.createNotificationChannel(channel)
        }
    }

    fun createChannel(id: String, name: String, description: String, manager: NotificationManager?) =
        createNotificationChannel(id, name, description, manager)

    fun createRemoteViews(context: Context, layoutId: Int) = RemoteViews(context.packageName, layoutId)

    fun buildViews(context: Context, layoutId: Int) = createRemoteViews(context, layoutId)

    /**
     * Ongoing keeps the notification from being swiped away, and setOnlyAlertOnce stops each
     * rebuild from alerting again. FLAG_ACTIVITY_NEW_TASK is needed because the context here is
     * usually a service, not an activity. Request code 0 with FLAG_UPDATE_CURRENT means each build
     * reuses the PendingIntent for the same target activity.
     */
    private fun builder(title: String, channelId: String, context: Context) =
        NotificationCompat.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(title)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(PendingIntent.getActivity(context, 0, Intent(context, transferFor(context))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT))

    /** A tap on the notification goes back to the radio through the transfer screen of its service. */
    private fun transferFor(context: Context) =
        if (context is RadioPoemService) RadioTransferPoemActivity::class.java else RadioTransferActivity::class.java

    /** A plain notification with the title only, shown until the custom views are ready. */
    fun buildDefaultNotification(title: String, channelId: String, context: Context): Notification =
        builder(title, channelId, context).build()

    fun buildNotification(title: String, channelId: String, context: Context) = buildDefaultNotification(title, channelId, context)

    fun buildChannelNotification(title: String, channelId: String, low: RemoteViews, big: RemoteViews, context: Context): Notification =
        builder(title, channelId, context).setCustomContentView(low).setCustomBigContentView(big).build()

    /**
     * The same as buildChannelNotification, except that it takes nullable views.
     */
    fun buildNotification(title: String, channelId: String, low: RemoteViews?, big: RemoteViews?, context: Context): Notification =
        builder(title, channelId, context).setCustomContentView(low).setCustomBigContentView(big).build()

    /**
     * Passes an empty channel id to the overload above.
     */
    fun buildNotification(title: String, low: RemoteViews?, big: RemoteViews?, context: Context): Notification =
        buildNotification(title, "", low, big, context)

    /**
     * Returns a new, already attached builder on each call. Nothing is cached.
     */
    object Holder {
        fun getInstance(context: Context) = NotificationBuilder().attach(context)
    }

    /**
     * getInstance returns a builder with no attached context. It can still build notifications
     * because every build method takes its context as a parameter.
     */
    companion object {
        fun getHolder() = Holder

        fun getInstance() = NotificationBuilder()
    }
}
