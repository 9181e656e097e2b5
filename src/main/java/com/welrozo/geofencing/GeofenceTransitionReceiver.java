package com.welrozo.geofencing;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

/**
 * Target of GeofenceRequester's PendingIntent: for each fence that triggered, posts a
 * notification whose text is the fence's id and writes the transition to the log file.
 */
public class GeofenceTransitionReceiver extends BroadcastReceiver {

	public static final String ACTION_GEOFENCE_TRANSITION = "com.welrozo.geofencing.ACTION_GEOFENCE_TRANSITION";
	private static final String CHANNEL_ID = "geofence_transitions";

	@Override
	public void onReceive(Context context, Intent intent) {
		GeofencingEvent event = GeofencingEvent.fromIntent(intent);
		// Every transition other than enter, dwell included, is labelled "Exited".
		String transition = event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER ? "Entered" : "Exited";

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist from Android O on. Creating an existing channel again keeps it, so doing
		// this on every broadcast is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, "Store regions", NotificationManager.IMPORTANCE_DEFAULT));
		}

		// One log writer serves every fence of this broadcast.
		WriteLog writeLog = new WriteLog(context);
		for (Geofence geofence : event.getTriggeringGeofences()) {
			// The fence id is both the notification text and, through its hash, the notification
			// id. Two ids with the same hash share one notification.
			String id = geofence.getRequestId();
			// A builder per fence: build() hands back the same Notification each time.
			Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
			builder.setSmallIcon(RHelper.getDrawable("ico_notify"))
					.setContentTitle(transition)
					.setContentText(id);
			// One notification per fence: a later transition of the same fence replaces it.
			notificationManager.notify(id.hashCode(), builder.build());
			// Logged in the same "Entered: id" or "Exited: id" form as the notification.
			writeLog.updatelog(transition + ": " + id);
		}
	}
}
