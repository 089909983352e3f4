package com.zalnovio.app.audioplayer;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Plays audio in the background. While it runs, its binder is available through
 * {@link #getBinder()}.
 */
public class AudioService extends Service {

	private static final int NOTIFICATION_ID = 1;

	/**
	 * Static so callers can reach the running service without binding. It is set in onCreate and
	 * cleared in onDestroy, so it is null whenever no instance is alive.
	 */
	private static LocalBinder sBinder;

	/**
	 * The binder of the running service.
	 */
	public class LocalBinder extends Binder {

		/**
		 * Stops the playback and the service.
		 */
		public void stop() {
			stopSelf();
		}
	}

	/**
	 * @return The binder of the running service, or null when none runs.
	 */
	public static IBinder getBinder() {
		return sBinder;
	}

	/**
	 * Cancels the notification of the service.
	 */
	public static void dismissNotification(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels by id with no tag, so it removes only a notification posted under
		// NOTIFICATION_ID without a tag.
		manager.cancel(NOTIFICATION_ID);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sBinder = new LocalBinder();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return sBinder;
	}

	@Override
	public void onDestroy() {
		// Cleared before super.onDestroy, so getBinder does not return the binder of a service
		// that is being destroyed.
		sBinder = null;
		super.onDestroy();
	}
}
