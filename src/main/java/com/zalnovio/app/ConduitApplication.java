package com.zalnovio.app;

import android.app.Application;

/**
 * The application class. It keeps the activity that audio playback returns to.
 */
public class ConduitApplication extends Application {

	/**
	 * Null until setAudioResumeActivityClass is first called; each later call replaces the class.
	 */
	private Class<?> mAudioResumeActivityClass;

	/**
	 * @param activityClass The activity to resume from the audio playback
	 */
	public void setAudioResumeActivityClass(Class<?> activityClass) {
		mAudioResumeActivityClass = activityClass;
	}
}
