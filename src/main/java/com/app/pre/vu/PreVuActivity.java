/*
 * Login screen that takes an email and an app code, checks each against regular expressions from
 * resources, and asks a remote service to turn the code into an app id. onCreate registers the
 * screen with ConduitApplication as the audio resume activity, requests the service map early,
 * sends both the start button and the keyboard Done action to startButtonClicked, formats the code
 * field as the user types, and refills both fields from SharedPreferences. When a lookup succeeds,
 * the pair is saved back to those preferences, any audio playback is stopped, and ConduitFragAct
 * is started with the returned id. When it fails, an alert with an error message is shown.
 */
package com.app.pre.vu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnovio.app.ConduitApplication;
import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.audioplayer.AudioService;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.CallBack;
import com.zalnovio.app.core.services.IServiceMap;
import com.zalnovio.app.core.services.IServices;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PreVuActivity extends Activity {

	/**
	 * restorePrefs and storeParams share this preference file and these keys, so renaming any of
	 * them loses the values already saved.
	 */
	private static final String PREFS_NAME = "ReVuPrefs";
	private static final String PREF_EMAIL = "email";
	private static final String PREF_APP_CODE = "code";

	private EditText mEmail;
	private EditText mAppId;

	/**
	 * Both patterns are loaded in onCreate and applied with Pattern.matches, so the whole trimmed
	 * input must match, not just part of it.
	 */
	private String mAppCodeRegEx;
	private String mEmailRegEx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.revu_act);

		mAppCodeRegEx = getString(R.string.revu_reg_ex_app_code);
		mEmailRegEx = getString(R.string.revu_reg_ex_email);

        //register the ReVu as the resume activity for the audio playback
        Application app = getApplication();
        if (app instanceof ConduitApplication) {
            ConduitApplication conApp = (ConduitApplication) app;
            conApp.setAudioResumeActivityClass(getClass());
        }

        //download the service map in the loading screen
        IServiceMap serviceMapService = Injector.getInstance().inject(IServiceMap.class);
        // The callback does nothing on either outcome, so this call just starts the fetch while
        // the screen is showing.
        serviceMapService.getServiceMap(getString(R.string.servicemap_url), new CallBack<JSONObject>() {

			@Override
			public void success(JSONObject result) {
			}

			@Override
			public void fail(String errorMsg) {
			}
		});

        findViewById(R.id.start_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startButtonClicked(v);
			}
		});
		
		mAppId = findViewById(R.id.revu_appid_et);
		mEmail = findViewById(R.id.revu_email_et);
		
		mAppId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Any other IME action returns false, which leaves it to the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					startButtonClicked(v);
					handled = true;
				}
				return handled;
			}
		});
		mAppId.addTextChangedListener(new TextWatcher() {
			
			// Set when onTextChanged reports that nothing was inserted (count of 0), which means a
			// deletion. It is cleared at the end of every afterTextChanged.
			private boolean isDelete;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (count == 0) {
					isDelete = true;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// After a deletion that leaves exactly two characters, the second one is removed
				// too. For example, backspacing over the dash in "AB-" leaves "AB", and that
				// becomes "A".
				String source = s.toString().toUpperCase();
				int length = source.length();
				
				//handling the cases of deleting the separator
				if (isDelete && (length == 2)) {
					//if after deleting the 2 character the 3rd character is the separator, delete it too
					s.delete(1, 2);
				}
				else {
					String temp = source.replace("-", "");
					
					int separatorPos = 2;

					length = temp.length();
					
					// A separator is inserted after the second character once there are at least
					// two. For example, "ab" becomes "AB-" and "ab1" becomes "AB-1". Shorter input
					// is only upper-cased.
					if (separatorPos <= length) {
						temp = temp.substring(0, separatorPos) + "-" + temp.substring(separatorPos);
					}
					
					//assign the formatted text to the view
					if (!temp.equals(s.toString())) {
						// Replacing the text fires this watcher again. The second pass rebuilds
						// the same string, for example "AB-1" again, so the equality check ends
						// the recursion.
						s.replace(0, s.length(), temp);
					}
				}
				
				isDelete = false;
			}
		});
		
		// This runs after the watcher is attached, so a restored code is formatted as well.
		restorePrefs();
	}
	
	private void restorePrefs() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String email = settings.getString(PREF_EMAIL, "");
		String appCode = settings.getString(PREF_APP_CODE, "");

		mEmail.setText(email);
		mAppId.setText(appCode);
	}
	
	public void startButtonClicked(View button) {

		// The trimmed values are the ones that are validated, sent and saved.
		final String email = mEmail.getText().toString().trim();
		final String appCode = mAppId.getText().toString().trim();
		
		if (!Pattern.matches(mEmailRegEx, email)) {
			Toast.makeText(this, R.string.revu_email_error, Toast.LENGTH_SHORT).show();
			mEmail.requestFocus();
		}
		else if (!Pattern.matches(mAppCodeRegEx, appCode)) {
			Toast.makeText(this, R.string.revu_app_code_error, Toast.LENGTH_SHORT).show();
			mAppId.requestFocus();
		}
		else {
			try {
				JSONObject params = new JSONObject();
				params.put("email", email);
				params.put("code", appCode);
					
				final ProgressDialog dialog = new ProgressDialog(this);
				dialog.setMessage(getString(R.string.revu_app_loading));
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
				// Cancelling only closes the progress dialog. The request is not stopped, and its
				// callback still runs.
				dialog.setCancelable(true);
				dialog.show();
		
				IServices servicesService = Injector.getInstance().inject(IServices.class);
					
				// FORCE_NETWORK asks for a live lookup; the callback closes the progress dialog on
				// both success and failure, unless the screen is already destroyed.
				servicesService.executeService("AMS_APPID_GET", params, new CallBack<JSONObject>() {
		
					@Override
					public void success(JSONObject result) {
		
						// a screen that was closed while the lookup ran has no window for its dialogs
						if (!isDestroyed()) {
							dialog.dismiss();
						}
						
						boolean showFailDlg = true;
						
						try {
		
							// If "data" is missing, getString throws a JSONException. The catch
							// below leaves showFailDlg true, so the general error dialog is shown.
							String appId = result.getString("data");
		
							if (appId != null) {
		
								//save the valid params for next time
								storeParams(email, appCode);
		
								//stop audio playback, if any
								if (AudioService.getBinder() != null) {
									((AudioService.LocalBinder) AudioService.getBinder()).stop();
									// Playback is stopped and its notification removed before the
									// next screen opens.
									AudioService.dismissNotification(PreVuActivity.this);
								}
								
								Intent intent = new Intent(PreVuActivity.this, ConduitFragAct.class);
								intent.putExtra("appId", appId);
								startActivity(intent);
								showFailDlg = false;
							}
		
						} catch (JSONException e) {
						}
		
						// A destroyed activity has no window to show the alert in.
						if (showFailDlg && !isDestroyed()) {
							showFailDialog(R.string.revu_general_error);
						}
					}
		
					@Override
					public void fail(String errorMsg) {
		
						if (isDestroyed()) {
							return;
						}
						dialog.dismiss();
		
						int errorRes = R.string.revu_network_error;
		
						// Errors starting with "0000" are shown as the general error. Anything
						// else, including null, is shown as a network error.
						if (errorMsg != null && errorMsg.startsWith("0000")) {
							errorRes = R.string.revu_general_error;
						}
		
						showFailDialog(errorRes);
					}
		
				}, null, IServices.ExecType.FORCE_NETWORK, null);
		
			} catch (JSONException e) {
		
				e.printStackTrace();
		
			} catch (Exception e) {
		
				e.printStackTrace();
			}
		}
	}

	/**
	 * errorMsg is a string resource id, not text.
	 */
	private void showFailDialog(int errorMsg) {

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(errorMsg)
				.setPositiveButton(R.string.revu_close, null)
				.setIcon(android.R.drawable.ic_dialog_alert).create();

		dialog.show();
	}
	
	private void storeParams(String email, String appCode) {
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString(PREF_EMAIL, email);
		editor.putString(PREF_APP_CODE, appCode);
		
	    // commit writes to storage synchronously before it returns.
	    editor.commit();
	}
}
