/*
 * Builds and posts a high-importance notification that opens a given Intent when tapped, and
 * cancels notifications by id. sendNotification holds a full wake lock while it prepares the tap
 * PendingIntent and resolves the bundled sound resource. On Android O and later it also makes sure
 * the notification channel exists, then posts through NotificationManager under the caller's id.
 * That id is the key clearNotification later cancels, and posting again with the same id replaces
 * the earlier notification. A private static counter supplies the badge number.
 */
package com.telvazo.customer.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import java.util.Objects;

import androidx.core.app.NotificationCompat;

import com.telvazo.customer.R;
import com.telvazo.customer.helper.WakeLocker;

public class NotificationHelper {
	
	/**
	 * Badge count shared by all instances; only sendNotification changes it, and nothing here
	 * resets it.
	 */
	private static int notificationCount = 0;
	
	public void sendNotification(Context activityContext, String notificationTicker, int id, String message, Intent notificationIntent, boolean isAlreadyTaskRunning) {

		// The release comes after the outer try, which catches any Exception, so a failure while
		// building or posting still reaches it.
		WakeLocker.acquireFullWake(activityContext);
		try {
			PendingIntent contentIntent = null;

			if (isAlreadyTaskRunning) { // clear and continue from task
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else { // start task
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}

			// The id is also the request code: the same id reuses the existing PendingIntent, and
			// FLAG_UPDATE_CURRENT replaces its extras with this intent's.
			contentIntent = PendingIntent.getActivity(activityContext, id,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Uri uri = null;
			try {
				uri = Uri.parse("android.resource://"
						+ activityContext.getPackageName() + "/" + R.raw.notification);
			} catch (Exception e) {
				ExceptionHandler.printStackTrace(e);
			}

			NotificationCompat.Builder mBuilder2 = null;
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
					NotificationManager mNotificationManager = (NotificationManager) activityContext.getSystemService(Context.NOTIFICATION_SERVICE);
					// Deleted and recreated when its saved sound differs, because Android keeps an existing
					// channel's sound, vibration and importance once it has been created.
					// Recreating it makes the settings below apply.
					NotificationChannel existingChannel = mNotificationManager.getNotificationChannel("sixapptnccustomernotification_channel_01");
					if (existingChannel != null && !Objects.equals(existingChannel.getSound(), uri)) {
						mNotificationManager.deleteNotificationChannel("sixapptnccustomernotification_channel_01");
					}
					final String channelId = "sixapptnccustomernotification_channel_01";
					NotificationChannel notificationChannel = new NotificationChannel(channelId,"Breaking News_1", NotificationManager.IMPORTANCE_HIGH);
					notificationChannel.enableLights(true);
					notificationChannel.enableVibration(true);
					notificationChannel.setLightColor(Color.WHITE);
					long[] pattern = { 100, 200, 100, 200, 100, 200, 100 };
					notificationChannel.setVibrationPattern(pattern);
					AudioAttributes audioAttributes = new AudioAttributes.Builder().build();
					notificationChannel.setSound(uri,audioAttributes);
					mBuilder2 = new NotificationCompat.Builder(activityContext, channelId).setSmallIcon(R.mipmap.ic_launcher);
					mNotificationManager.createNotificationChannel(notificationChannel);
				}else {
					mBuilder2 = new NotificationCompat.Builder(activityContext).setSmallIcon(R.mipmap.ic_launcher);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Fallback for when channel setup threw before a builder was made, so the steps below
			// always have a builder.
			if (mBuilder2==null){
				mBuilder2 = new NotificationCompat.Builder(activityContext).setSmallIcon(R.mipmap.ic_launcher);
			}

			mBuilder2.setContentTitle(notificationTicker);
			mBuilder2.setContentText(message);
			// Subtext comes from the intent's "subtext" extra, which is null when the extra is
			// absent.
			mBuilder2.setSubText(notificationIntent.getStringExtra("subtext"));
			mBuilder2.setAutoCancel(true);

			// The sound is also set on the notification itself because builds below O take it from
			// here rather than from a channel.
			if (uri!=null) {
				mBuilder2.setSound(uri);
			}
			mBuilder2.setContentIntent(contentIntent);
			// Pre-increment, so the first notification posted shows 1.
			mBuilder2.setNumber(++notificationCount);
			((NotificationManager) activityContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, mBuilder2.build());

		} catch (Exception e) {
			ExceptionHandler.printStackTrace(e);
		}
		WakeLocker.releaseFullWake();
	}

	public static void clearNotification(Context context, int id) {

		Logger.w("MyFirebaseMessagingService AFTER clear id == " , "" +  id);
		
		// -1 means there is nothing to cancel; any other id cancels whatever notification
		// sendNotification posted under that id.
		if (id == -1) { // no notification to clear
			return;
		}
		
		try{
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(id);
		} catch(Exception e) {
			ExceptionHandler.printStackTrace(e);;
		}
	}
}
