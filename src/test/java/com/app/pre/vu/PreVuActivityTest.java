/*
 * Robolectric tests drive PreVuActivity against AmsServer, a local HTTP backend started on port
 * 8765 before each test and stopped after it. HttpGet answers on its own thread and posts the
 * reply to the main looper. So each test opens the screen through launch() and waits with the
 * helpers, which sleep 25 ms and idle the main looper, up to 200 times, until the awaited state
 * appears. The tests cover restored fields, code formatting, validation toasts, a started app,
 * error dialogs, and replies that arrive after the screen is destroyed.
 */
package com.app.pre.vu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.zalnovio.app.ConduitApplication;
import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.audioplayer.AudioService;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.IServiceMap;
import com.zalnovio.app.core.services.ServiceMap;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AmsServer;

@RunWith(RobolectricTestRunner.class)
public class PreVuActivityTest {

	private HttpServer mServer;
	private ActivityController<PreVuActivity> mController;
	private PreVuActivity mActivity;

	@Before
	public void setUp() throws Exception {
		mServer = AmsServer.start(8765);
	}

	@After
	public void tearDown() {
		if (mServer != null) {
			mServer.stop(0);
		}
	}

	/** Opens the screen and waits until the service map that it asks for has arrived. */
	private PreVuActivity launch() throws Exception {
		// The Injector lives for the whole process, so a map from an earlier test may already be
		// present; comparing identity with the map held before launch shows that a new one
		// arrived.
		ServiceMap serviceMap = (ServiceMap) Injector.getInstance().inject(IServiceMap.class);
		JSONObject before = serviceMap.getCurrentMap();
		mController = Robolectric.buildActivity(PreVuActivity.class).setup();
		mActivity = mController.get();
		// At most 200 rounds of 25 ms, about five seconds, before the assertion below fails.
		for (int i = 0; i < 200 && serviceMap.getCurrentMap() == before; i++) {
			waitALittle();
		}
		assertNotSame("the service map is fetched", before, serviceMap.getCurrentMap());
		return mActivity;
	}

	private static void waitALittle() throws InterruptedException {
		Thread.sleep(25);
		// Runs the tasks posted to the main looper meanwhile, such as HttpGet's reply to the
		// callback.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private EditText email() {
		return (EditText) mActivity.findViewById(R.id.revu_email_et);
	}

	private EditText appCode() {
		return (EditText) mActivity.findViewById(R.id.revu_appid_et);
	}

	private void start(String email, String code) {
		email().setText(email);
		appCode().setText(code);
		mActivity.findViewById(R.id.start_btn).performClick();
	}

	/** Waits for the dialog that follows the progress dialog, and gives its message. */
	private static String awaitFailDialogMessage() throws InterruptedException {
		// A ProgressDialog is itself an AlertDialog, so the loop waits while the newest dialog is
		// still the progress dialog.
		for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog; i++) {
			waitALittle();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return shadowOf(dialog).getMessage().toString();
	}

	private Intent awaitStartedActivity() throws InterruptedException {
		// peek leaves the intent queued, and get then removes it, so a second call waits for the
		// next started activity rather than returning this one.
		for (int i = 0; i < 200 && shadowOf(mActivity).peekNextStartedActivity() == null; i++) {
			waitALittle();
		}
		return shadowOf(mActivity).getNextStartedActivity();
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ReVuPrefs", 0);
	}

	@Test
	public void openingRestoresSavedValuesFetchesTheServiceMapAndRegistersForAudio() throws Exception {
		// commit writes synchronously, so the values are stored before the screen reads them on
		// creation.
		prefs().edit().putString("email", "qa@example.com").putString("code", "QA-7X").commit();

		launch();

		assertEquals("qa@example.com", email().getText().toString());
		assertEquals("QA-7X", appCode().getText().toString());
		JSONObject map = ((ServiceMap) Injector.getInstance().inject(IServiceMap.class)).getCurrentMap();
		assertEquals("http://localhost:8765/ams/appid", map.getString("AMS_APPID_GET"));
		// The field is private with no getter, so it is read by reflection; the test expects the
		// screen to register itself as the class audio playback returns to.
		Field resumeClass = ConduitApplication.class.getDeclaredField("mAudioResumeActivityClass");
		resumeClass.setAccessible(true);
		assertEquals(PreVuActivity.class, resumeClass.get(mActivity.getApplication()));
	}

	@Test
	public void appCodeIsUpperCasedWithADashAfterTheSecondCharacter() throws Exception {
		launch();

		appCode().setText("abcd");
		assertEquals("AB-CD", appCode().getText().toString());

		// deleting the dash that follows two characters takes the second character with it
		appCode().setText("ab");
		assertEquals("AB-", appCode().getText().toString());
		appCode().getText().delete(2, 3);
		assertEquals("A", appCode().getText().toString());
	}

	@Test
	public void startWithABadEmailOrABadCodeShowsOneErrorToastAndMovesFocus() throws Exception {
		launch();

		start("not-an-email", "AB-CD");
		// Toast counts add up over the whole test, so the second bad input brings the count to 2.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(mActivity.getString(R.string.revu_email_error), ShadowToast.getTextOfLatestToast());
		assertTrue(email().isFocused());

		start("tester@example.com", "A");
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(mActivity.getString(R.string.revu_app_code_error), ShadowToast.getTextOfLatestToast());
		assertTrue(appCode().isFocused());
	}

	@Test
	public void startWithAKnownAppOpensItSavesTheValuesAndStopsTheAudio() throws Exception {
		// Created before launch so that AudioService.getBinder() is not null; isStoppedBySelf then
		// shows that starting the app stopped the service through the binder's stopSelf.
		AudioService audio = Robolectric.buildService(AudioService.class).create().get();
		launch();

		// The spaces around the email are expected to be trimmed while its case is kept, and
		// "abcd" is expected to be saved formatted as "AB-CD".
		start(" Tester@Example.com ", "abcd");
		Intent intent = awaitStartedActivity();

		assertEquals(ConduitFragAct.class.getName(), intent.getComponent().getClassName());
		assertEquals("app-1001", intent.getStringExtra("appId"));
		assertEquals("Tester@Example.com", prefs().getString("email", null));
		assertEquals("AB-CD", prefs().getString("code", null));
		assertTrue(shadowOf(audio).isStoppedBySelf());

		// Done on the keyboard of the code field starts too
		email().setText("qa@example.com");
		appCode().setText("QA-7X");
		appCode().onEditorAction(EditorInfo.IME_ACTION_DONE);
		intent = awaitStartedActivity();

		assertNotNull(intent);
		assertEquals("app-2002", intent.getStringExtra("appId"));
		assertEquals("QA-7X", prefs().getString("code", null));
	}

	@Test
	public void refusedOrUnreachableBackendShowsItsErrorDialog() throws Exception {
		launch();

		// The stub backend answers 404 for this pair, which reaches the callback as a message
		// starting with "0000"; after the server stops, a refused connection arrives as the
		// IOException's own message. The test expects these to show the general and the network
		// error respectively.
		start("tester@example.com", "ZZ-99");
		assertEquals(mActivity.getString(R.string.revu_general_error), awaitFailDialogMessage());

		mServer.stop(0);
		// Cleared so that tearDown does not stop the server a second time.
		mServer = null;
		start("tester@example.com", "AB-CD");
		assertEquals(mActivity.getString(R.string.revu_network_error), awaitFailDialogMessage());
		assertEquals(null, shadowOf(mActivity).getNextStartedActivity());
	}

	@Test
	public void aReplyAfterTheScreenIsClosedLeavesItsDialogsAlone() throws Exception {
		launch();

		start("tester@example.com", "AB-CD");
		start("tester@example.com", "ZZ-99");
		// Both requests are still in flight when the screen is destroyed; the first succeeds and
		// the second gets a 404.
		mController.pause().stop().destroy();
		Intent intent = awaitStartedActivity();
		// About half a second more, so that the second reply is also delivered before the dialogs
		// are checked.
		for (int i = 0; i < 20; i++) {
			waitALittle();
		}

		// the app still opens, but neither reply dismisses or shows a dialog on the closed screen
		assertEquals("app-1001", intent.getStringExtra("appId"));
		// Only the dialogs shown by the two presses exist, and neither was dismissed.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertTrue(dialog.isShowing());
		}
	}
}
