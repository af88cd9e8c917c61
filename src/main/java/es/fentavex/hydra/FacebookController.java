/*
 * Bridges native code to the Facebook Android SDK through a single enum instance. Native callers
 * start login, logout, permission requests, feed and request dialogs and Graph queries, and each
 * result goes back through a matching native *Finish method together with the caller's cppPointer.
 * onCreate must run first, because it stores the Activity, creates the UiLifecycleHelper and sets
 * the API version that every Request uses, and the hosting activity forwards its lifecycle calls
 * here. Each public operation wraps a do* method that fills an ErrorInfo subclass, posts SDK work
 * to the UI thread and routes SDK errors through handleException and handleFinish. Those two
 * either report the error, rerun the same do* call or report success.
 */
package es.fentavex.hydra;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookServiceException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Session.NewPermissionsRequest;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Being an enum with one constant makes instance the only object, so the Activity, the helper and
 * the settings below are shared by every caller.
 */
public enum FacebookController {
	instance;

	/**
	 * Callback through which each asynchronous step hands its result to the next step or to the
	 * native bridge.
	 */
	public interface InfoRunnable<E> {
		void run(E info);
	}

	/**
	 * Result record passed between steps; subclasses add the payload each operation returns.
	 */
	class ErrorInfo {
		public String errorTag = "";
		public boolean errorForUser = false;
		public String errorMsg = "";
		public int errorCode = 0;

		/**
		 * Only a non-empty message counts as an error, so a nonzero errorCode with an empty
		 * message reads as success. The cancel case sets both: code 101 with "Dialog was
		 * cancelled." is an error.
		 */
		public boolean hasError() {
			return errorMsg != null && !errorMsg.equals("");
		}
	}

	class SessionInfo extends ErrorInfo {
		public Map<String, String> user = new HashMap<String, String>();
	}

	class PermissionsInfo extends ErrorInfo {
		public String[] permissions = {};
	}

	class ResponseInfo extends ErrorInfo {
		public String response = "";
	}

	private static final String LOG_TAG = "Hydra Facebook Controller";

	// Some constants
	private static final String DEFAULT_API_VERSION = "v2.2";
	/**
	 * Sent as the "limit" parameter of each friends request.
	 */
	private static final String REQUEST_FRIEND_LIMIT = "1000";
	private static final String kErrorTagAuthorize = "fb_authorize";
	private static final String kErrorTagGetUserInfo = "fb_get_user_info";
	private static final String kErrorTagRequestPermissions = "fb_request_permissions";
	private static final String kErrorTagGetFriendsInfo = "fb_get_friends_info";
	/**
	 * Codes 100, 101 and 113 are set here rather than by the SDK and reach native code through
	 * errorCode.
	 */
	private static final int kErrorLoginNeedsUI = 100;
	private static final int kErrorDialogCancelled = 101;
	private static final int kErrorUserDataEmpty = 113;

	// Members
	private Activity mActivity;
	/**
	 * Created in onCreate; every lifecycle forwarder below dereferences it, so they must not run
	 * before onCreate.
	 */
	private UiLifecycleHelper mUiHelper;
	/**
	 * Seconds to wait before retrying a throttled request; handleFinish turns it into
	 * milliseconds.
	 */
	private float mThrottlingDelay = 0.3f;
	/**
	 * Remembers the last withUi passed to doLogin so that getAccessToken reopens the session the
	 * same way.
	 */
	private boolean mLoginWithUi = false;
	private String mAppId = "";
	private String mApiVersion = "";
	/**
	 * Zero or less leaves the picture field out of friends queries.
	 */
	private long mDefaultFriendsPhotoSize = 0;
	private boolean mHasCanvasVersion = true;
	/**
	 * Read permissions are passed to openActiveSession in doLogin; publish permissions are
	 * requested after authorization in login.
	 */
	private String[] mLoginReadPermissions;
	private String[] mLoginPublishPermissions;

	public Session getActiveSession() {
		return Session.getActiveSession();
	}

	/**
	 * Must be called from the activity's onCreate before any other method here, since most methods
	 * use mActivity or mUiHelper.
	 */
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		mActivity = activity;
		mUiHelper = new UiLifecycleHelper(activity, null);
		mUiHelper.onCreate(savedInstanceState);
		setApiVersion(DEFAULT_API_VERSION);
	}

	public void onResume() {
		mUiHelper.onResume();
	}

	public void onPause() {
		mUiHelper.onPause();
	}

	public void onDestroy() {
		mUiHelper.onDestroy();
	}

	public void onSaveInstanceState(Bundle outState) {
		mUiHelper.onSaveInstanceState(outState);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mUiHelper.onActivityResult(requestCode, resultCode, data);
	}

	// Some utility functions

	private String getPackageAppId() {
		// Falls back to the application id declared in the manifest meta-data. Any failure, such
		// as missing meta-data, is swallowed and leaves "", and a missing key can yield null, so
		// callers check for both.
		String appId = "";
		try {
			ApplicationInfo app = mActivity.getPackageManager()
					.getApplicationInfo(mActivity.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;
			appId = bundle.getString("com.facebook.sdk.ApplicationId");
		} catch (Exception e) {
		}
		return appId;
	}

	/**
	 * Produces the Base64 SHA digest of the app's signing certificate, used only to build a
	 * readable key-hash error message.
	 */
	private String getPackageKeyHash() {
		try {
			PackageInfo info = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
			// Returns inside the first iteration, so only the first signature is hashed; no
			// signatures or any exception gives "".
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				return Base64.encodeToString(md.digest(), Base64.DEFAULT);
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Pins each Graph request to mApiVersion so that setApiVersion affects later requests.
	 */
	private Request setupRequest(Request req) {
		req.setVersion(mApiVersion);
		return req;
	}

	/**
	 * Converts an SDK exception into an ErrorInfo. A null exception produces an info with an empty
	 * message, which callers treat as success, so status callbacks can pass their exception
	 * straight through.
	 */
	private void handleException(Exception exception, String errorTag,
			final InfoRunnable<ErrorInfo> finish, final Runnable retry) {
		// Service exceptions carry a structured request error, so they take the same
		// category-based path (retry, throttle or report) as failed Graph responses.
		if (exception instanceof FacebookServiceException) {
			FacebookRequestError err = ((FacebookServiceException) exception)
					.getRequestError();
			handleFinish(err, errorTag, finish, retry);
		} else {
			ErrorInfo info = new ErrorInfo();
			// getLocalizedMessage can return null, hence the reset to "" below so that hasError
			// and contains never see null.
			if (exception != null) {
				info.errorMsg = exception.getLocalizedMessage();
			}
			if (info.errorMsg == null) {
				info.errorMsg = "";
			}
			info.errorTag = errorTag;

			// A user cancelling a dialog or login is reported with its own code so native code can
			// tell it from real failures.
			if (exception instanceof FacebookOperationCanceledException) {
				info.errorMsg = "Dialog was cancelled.";
				info.errorCode = kErrorDialogCancelled;
			}

			// Rewrites the SDK's key-hash mismatch message to include this package's actual hash,
			// which must be registered in the app's developer settings.
			if (info.errorMsg
					.contains("does not match any stored key hashes.")) {
				info.errorMsg = "The package key hash " + getPackageKeyHash()
						+ " is not on your fb dev settings.";
			}

			Log.e(LOG_TAG, "FACEBOOK ERROR: " + info.errorMsg + " ("
					+ info.errorTag + ")");
			finish.run(info);
		}
	}

	/**
	 * With a null error, finish receives an empty ErrorInfo, meaning success. Otherwise the error
	 * is reported, or finish is skipped and retry is run instead.
	 */
	private void handleFinish(FacebookRequestError err, String errorTag,
			final InfoRunnable<ErrorInfo> finish, final Runnable retry) {
		ErrorInfo info = new ErrorInfo();
		// errorTag is set only on failure, so a success always carries an empty tag.
		if (err != null) {
			info.errorTag = errorTag;
			info.errorCode = err.getErrorCode();
			info.errorMsg = err.getErrorMessage();
			// When the SDK says the user should be told, its user-facing message replaces the
			// developer message and errorForUser is set.
			if (err.shouldNotifyUser()) {
				info.errorMsg = err.getErrorUserMessage();
				info.errorForUser = true;
			} else {
				switch (err.getCategory()) {
				// Retries at once without calling finish; the retry reruns the whole do* method,
				// which reports when it finally ends.
				case AUTHENTICATION_RETRY:
					retry.run();
					return;
					// no break
				case THROTTLING:
					Handler handler = new Handler();
					handler.postDelayed(retry, (long) (1000 * mThrottlingDelay));
					return;
					// no break
				case OTHER:
				default:
					break;
				}
			}
			Log.e(LOG_TAG, "FACEBOOK ERROR: " + err.getErrorMessage() + " ("
					+ errorTag + ")");
		}
		// Reached on success and on reported errors; retry paths return above, so finish runs at
		// most once per attempt.
		finish.run(info);
	}

	// Login

	private native void loginFinish(String errorMsg, int errorCode,
			String errorTag, boolean errorForUser, Map<String, String> user,
			String[] permissions, long cppPointer);

	/**
	 * Opens the active session with the configured read permissions and reports once, when the
	 * session reaches OPENED or an exception occurs.
	 */
	private void doLogin(final boolean withUi,
			final InfoRunnable<ErrorInfo> finish) {
		final ErrorInfo info = new ErrorInfo();
		info.errorTag = kErrorTagAuthorize;

		// An id set through setAppId wins; the manifest value is used only when none was set.
		String appId = mAppId;
		if (appId == null || appId.equals("")) {
			appId = getPackageAppId();
		}
		// No code is set here, only a message, which is enough for hasError to report failure.
		if (appId == null || appId.equals("")) { // If still nothing, that's bad
			info.errorMsg = "Could not find appId.";
			finish.run(info);
			return;
		}

		// Rerunning doLogin repeats the app id lookup and opens the session again with the same
		// withUi and finish.
		final Runnable retry = new Runnable() {
			public void run() {
				doLogin(withUi, finish);
			}
		};

		mLoginWithUi = withUi;

		// On OPENED the exception is null, so handleException reports success. The callback
		// removes itself so later state changes of the same session are not reported again.
		final Session.StatusCallback statusCallback = new Session.StatusCallback() {
			public void call(Session session, SessionState state,
					Exception exception) {
				if (state == SessionState.OPENED || exception != null) {
					handleException(exception, kErrorTagAuthorize, finish,
							retry);
					session.removeCallback(this);
				}
			};
		};

		// Session opening runs on the UI thread; exceptions thrown there are routed through
		// handleException like callback errors.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Session session = Session.openActiveSession(mActivity,
							withUi, Arrays.asList(mLoginReadPermissions),
							statusCallback);
					// Without UI, openActiveSession returns null when no cached token can open the
					// session, and this is reported as code 100 so native code can retry with UI.
					if (session == null && !withUi) {
						info.errorMsg = "Need to show UI to login.";
						info.errorCode = kErrorLoginNeedsUI;
						finish.run(info);
					}
				} catch (Exception e) {
					Log.i(LOG_TAG, "login exception: " + e.getMessage());
					handleException(e, kErrorTagAuthorize, finish, retry);
				}
			}
		});
	}

	/**
	 * Reopens the active session without a callback, reusing the last login's UI choice, and
	 * returns "" when no session can be obtained.
	 */
	public String getAccessToken() {
		Session session = Session.openActiveSession(mActivity, mLoginWithUi,
				null);
		return (session != null) ? session.getAccessToken()
				: new String();
	}

	/**
	 * Runs login as a chain: authorize, then ensure the publish permissions, then collect user and
	 * friends data, and reports the combined result to native code once through the loginFinish
	 * native method.
	 */
	public void login(final boolean withUi, final long cppPointer,
			final boolean hasCanvasApp) {

		final InfoRunnable<ErrorInfo> errFinish = new InfoRunnable<ErrorInfo>() {
			public void run(ErrorInfo info) {
				loginFinish(info.errorMsg, info.errorCode, info.errorTag,
						info.errorForUser, new HashMap<String, String>(),
						new String[]{}, cppPointer);
			}
		};

		// This local shares the native method's name, but Java keeps variables and methods apart,
		// so the loginFinish(...) call further down still calls the native method.
		InfoRunnable<ErrorInfo> loginFinish = new InfoRunnable<ErrorInfo>() {
			public void run(ErrorInfo info) {
				if (info.hasError()) {
					errFinish.run(info);
					return;
				}
				// An empty audience leaves the session's default audience unchanged.
				doAskForPermissions(mLoginPublishPermissions, "PUBLISH", "",
						new InfoRunnable<PermissionsInfo>() {
							public void run(PermissionsInfo info) {
								if (info.hasError()) {
									errFinish.run(info);
									return;
								}
								// Saved here because the inner callback's own info parameter hides
								// this one.
								final String[] permissions = info.permissions;
								doGetSessionInfo(hasCanvasApp,
										new InfoRunnable<SessionInfo>() {
											public void run(SessionInfo info) {
												// True when id or token is missing or empty. For
												// example, a user map with an id but an empty token
												// string counts as empty.
												boolean userDataEmpty = ((!info.user
														.containsKey("id")
														|| info.user.get("id")
																.length() == 0) || (!info.user
														.containsKey("token") || info.user
														.get("token").length() == 0));

												// Empty user data without another error clears the
												// stored session, so a later login starts fresh, and
												// is reported as code 113.
												if (!info.hasError()
														&& userDataEmpty) {
													clearStoredSession();

													info.errorCode = kErrorUserDataEmpty;
													info.errorMsg = "User data is empty";
													info.errorTag = kErrorTagGetUserInfo;
												}

												loginFinish(info.errorMsg,
														info.errorCode,
														info.errorTag,
														info.errorForUser,
														info.user,
														permissions,
														cppPointer);
											}
										});
							}
						});
			}
		};

		// Everything above only runs once doLogin's session callback or error path calls
		// loginFinish.
		doLogin(withUi, loginFinish);
	}

	// Logout

	private native void logoutFinish(String errorMsg, int errorCode,
			String errorTag, boolean errorForUser, long cppPointer);

	/**
	 * Closes the session and reports the outcome to native code through logoutFinish.
	 */
	public void logout(final long cppPointer) {
		doLogout(new InfoRunnable<ErrorInfo>() {
			public void run(ErrorInfo info) {
				logoutFinish(info.errorMsg, info.errorCode, info.errorTag,
						info.errorForUser, cppPointer);
			}
		});
	}

	/**
	 * Requires an active session: the callback is added to whatever getActiveSession returns and
	 * then that session is closed.
	 */
	public void doLogout(final InfoRunnable<ErrorInfo> finish) {
		final Session session = Session.getActiveSession();

		final Runnable retry = new Runnable() {
			public void run() {
				doLogout(finish);
			}
		};

		// Registered before closing so the CLOSED transition triggered below is caught; the tag is
		// empty, so errors from logout carry no tag.
		session.addCallback(new Session.StatusCallback() {
			public void call(Session session, SessionState state,
					Exception exception) {
				if (state == SessionState.CLOSED || exception != null) {
					handleException(exception, "", finish, retry);
					session.removeCallback(this);
				}
			};
		});

		// Closing also clears the cached token, so the next login cannot reopen it silently.
		session.closeAndClearTokenInformation();
	}

	// Session info

	public void doGetSessionInfo(final boolean hasCanvasApp,
			final InfoRunnable<SessionInfo> finish) {
		// One SessionInfo is shared by all steps: user fields and each friends list are added to
		// the same map as the steps complete.
		final SessionInfo info = new SessionInfo();

		// Invitable friends are fetched only for API versions above v1.0 with a canvas app;
		// otherwise the chain ends after /me/friends.
		final InfoRunnable<SessionInfo> stepFinish = (apiVersionGreaterThan("v1.0") && hasCanvasApp)
				? new InfoRunnable<SessionInfo>() {
					public void run(SessionInfo info) {
						doGetSessionFriendsInfo("/me/invitable_friends",
								"invitable_friends", info, finish);
					}
				}
				: finish;

		// The friends step runs even when the user step failed, so its error stays in info only
		// unless a later step fails too.
		InfoRunnable<SessionInfo> nextStep = new InfoRunnable<SessionInfo>() {
			public void run(SessionInfo info) {
				doGetSessionFriendsInfo("/me/friends", "friends", info,
						stepFinish);
			}
		};

		// Order: user info, then /me/friends, then optionally /me/invitable_friends, then finish.
		doGetSessionUserInfo(info, nextStep);
	}

	/**
	 * Fills id, name and the session's access token from a /me request; the login validation
	 * depends on the id and token keys.
	 */
	private void doGetSessionUserInfo(final SessionInfo info,
			final InfoRunnable<SessionInfo> finish) {
		final Session session = Session.getActiveSession();

		final Runnable retry = new Runnable() {
			public void run() {
				doGetSessionUserInfo(info, finish);
			}
		};

		// Copies the error fields even on success, where they are blank, because this is the first
		// step and nothing earlier can be lost.
		final InfoRunnable<ErrorInfo> errFinish = new InfoRunnable<ErrorInfo>() {
			public void run(ErrorInfo errInfo) {
				info.errorMsg = errInfo.errorMsg;
				info.errorCode = errInfo.errorCode;
				info.errorTag = errInfo.errorTag;
				info.errorForUser = errInfo.errorForUser;
				finish.run(info);
			}
		};

		final Request req = Request.newMeRequest(session,
				new Request.GraphUserCallback() {
					public void onCompleted(GraphUser user, Response response) {
						FacebookRequestError err = response.getError();
						// A null user leaves the map without id and token, which login then
						// reports as empty user data.
						if (user != null) {
							info.user.put("id", user.getId());
							info.user.put("name", user.getName());
							info.user.put("token", session.getAccessToken());
						}
						handleFinish(err, kErrorTagGetUserInfo, errFinish,
								retry);
					}
				});

		// The version is set before executeAsync is posted, so the request uses the current API
		// version.
		setupRequest(req);
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				req.executeAsync();
			}
		});
	}

	/**
	 * Requests a friends edge and stores its whole JSON response as one string under infoKey, for
	 * example "friends" or "invitable_friends".
	 */
	private void doGetSessionFriendsInfo(final String path,
			final String infoKey, final SessionInfo info,
			final InfoRunnable<SessionInfo> finish) {
		final Session session = Session.getActiveSession();

		final Runnable retry = new Runnable() {
			public void run() {
				doGetSessionFriendsInfo(path, infoKey, info, finish);
			}
		};

		// Copies only on failure, so a successful friends step does not wipe an error recorded by
		// the user step, while a failing one replaces it.
		final InfoRunnable<ErrorInfo> errFinish = new InfoRunnable<ErrorInfo>() {
			public void run(ErrorInfo errInfo) {
				// A success keeps the error of an earlier step.
				if (errInfo.hasError()) {
					info.errorMsg = errInfo.errorMsg;
					info.errorCode = errInfo.errorCode;
					info.errorTag = errInfo.errorTag;
					info.errorForUser = errInfo.errorForUser;
				}
				finish.run(info);
			}
		};

		// With a photo size of 100, fields becomes
		// "id,name,installed,picture.width(100).height(100)".
		Bundle params = new Bundle();
		String fields = "id,name,installed";
		if (mDefaultFriendsPhotoSize > 0) {
			fields += ",picture.width(" + mDefaultFriendsPhotoSize
					+ ").height(" + mDefaultFriendsPhotoSize + ")";
		}
		params.putString("fields", fields);
		params.putString("limit", REQUEST_FRIEND_LIMIT);

		final Request req = new Request(session, path, params, HttpMethod.GET,
				new Request.Callback() {
					public void onCompleted(Response response) {
						FacebookRequestError err = response.getError();
						GraphObject obj = response.getGraphObject();
						// Raw JSON is stored even when the response also carries an error, and
						// handleFinish decides the reported outcome.
						if (obj != null) {
							info.user.put(infoKey, obj.getInnerJSONObject()
									.toString());
						}

						handleFinish(err, kErrorTagGetFriendsInfo, errFinish,
								retry);
					}
				});

		setupRequest(req);
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				req.executeAsync();
			}
		});
	}

	// Permissions

	public boolean hasPermissions(String[] permissions) {
		// Returns true only if every requested name is in the active session's permissions; an
		// empty array gives true. For ["email", "user_friends"] against ["email"], the second
		// lookup fails and the loop stops with false.
		boolean result = true;
		List<String> aperms = Session.getActiveSession().getPermissions();
		for (String perm : permissions) {
			result = false;
			for (String aperm : aperms) {
				if (aperm.equals(perm)) {
					result = true;
					break;
				}
			}
			if (!result) {
				break;
			}
		}
		return result;
	}

	private native void askForPermissionsFinish(String errorMsg,
			int errorCode, String errorTag, boolean errorForUser,
			String[] permissions, long cppPointer);

	/**
	 * Requests permissions and reports the error fields and resulting permission list to native
	 * code.
	 */
	public void askForPermissions(String[] permissions, String type,
			String audience, final long cppPointer) {
		doAskForPermissions(permissions, type, audience,
				new InfoRunnable<PermissionsInfo>() {

					public void run(PermissionsInfo info) {
						askForPermissionsFinish(info.errorMsg, info.errorCode,
								info.errorTag, info.errorForUser,
								info.permissions, cppPointer);
					}

				});
	}

	/**
	 * Type "PUBLISH" requests publish permissions and any other value requests read permissions.
	 * The callback reports the session's permissions after the request.
	 */
	public void doAskForPermissions(final String[] permissions,
			final String type, final String audience,
			final InfoRunnable<PermissionsInfo> finish) {
		final Session session = Session.getActiveSession();

		final PermissionsInfo info = new PermissionsInfo();

		// Already granted permissions finish at once with no UI and no error, and the current list
		// is reported.
		if (hasPermissions(permissions)) {
			info.permissions = session.getPermissions().toArray(
					info.permissions);
			finish.run(info);
			return;
		}

		final Runnable retry = new Runnable() {
			public void run() {
				doAskForPermissions(permissions, type, audience, finish);
			}
		};

		final InfoRunnable<ErrorInfo> errFinish = new InfoRunnable<ErrorInfo>() {
			public void run(ErrorInfo errInfo) {
				info.errorMsg = errInfo.errorMsg;
				info.errorCode = errInfo.errorCode;
				info.errorTag = errInfo.errorTag;
				info.errorForUser = errInfo.errorForUser;
				// The session's list is read at report time, so it reflects what the user actually
				// granted, not what was asked. Passing the empty array makes toArray allocate one
				// of the right size.
				info.permissions = session.getPermissions().toArray(
						info.permissions);
				finish.run(info);
			}
		};

		final NewPermissionsRequest req = new NewPermissionsRequest(mActivity,
				Arrays.asList(permissions));

		// The audience must be the name of a SessionDefaultAudience constant, because valueOf
		// throws for any other string, and this runs on the caller's thread outside any try.
		if (audience != null && !audience.equals("")) {
			req.setDefaultAudience(SessionDefaultAudience.valueOf(audience));
		}

		// The SDK can call this more than once, so mFinished keeps the result from being reported
		// twice.
		req.setCallback(new Session.StatusCallback() {
			// Reports the result only once
			boolean mFinished = false;

			public void call(Session session, SessionState state,
					Exception exception) {
				if (mFinished) {
					return;
				}

				// OPENED_TOKEN_UPDATED marks the permission change; other states are ignored until
				// it or an exception arrives.
				if (state == SessionState.OPENED_TOKEN_UPDATED
						|| exception != null) {
					mFinished = true;
					handleException(exception, kErrorTagRequestPermissions,
							errFinish, retry);
				}
			};
		});

		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// The request is issued on the UI thread; a synchronous throw is reported with
					// an empty tag instead of the permissions tag.
					if (type.equals("PUBLISH")) {
						session.requestNewPublishPermissions(req);
					} else {
						session.requestNewReadPermissions(req);
					}
				} catch (Exception e) {
					Log.i(LOG_TAG, "askForPermissions exception: "
							+ e.getMessage());
					handleException(e, "", errFinish, retry);
				}
			}
		});
	}

	// Posts

	private native void postOnWallWithDialogFinish(String errorMsg,
			int errorCode, String errorTag, boolean errorForUser,
			String response, long cppPointer);

	/**
	 * Shows the feed dialog and reports the resulting post id to native code.
	 */
	public void postOnWallWithDialog(final Map<String, String> params,
			final long cppPointer) {
		doPostOnWallWithDialog(params, new InfoRunnable<ResponseInfo>() {
			public void run(ResponseInfo info) {
				postOnWallWithDialogFinish(info.errorMsg, info.errorCode,
						info.errorTag, info.errorForUser, info.response,
						cppPointer);
			}
		});
	}

	/**
	 * Each params entry becomes a dialog parameter; the post id from the completion values becomes
	 * the response.
	 */
	public void doPostOnWallWithDialog(final Map<String, String> params,
			final InfoRunnable<ResponseInfo> finish) {
		final ResponseInfo info = new ResponseInfo();
		final Bundle bundle = new Bundle();
		for (String key : params.keySet()) {
			bundle.putString(key, params.get(key));
		}

		final Runnable retry = new Runnable() {
			public void run() {
				doPostOnWallWithDialog(params, finish);
			}
		};

		final InfoRunnable<ErrorInfo> errFinish = new InfoRunnable<ErrorInfo>() {
			public void run(ErrorInfo errInfo) {
				info.errorMsg = errInfo.errorMsg;
				info.errorCode = errInfo.errorCode;
				info.errorTag = errInfo.errorTag;
				info.errorForUser = errInfo.errorForUser;
				finish.run(info);
			}
		};

		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					WebDialog dialog = (new WebDialog.FeedDialogBuilder(
							mActivity, Session.getActiveSession(), bundle))
							.setOnCompleteListener(new WebDialog.OnCompleteListener() {
								public void onComplete(Bundle values,
										FacebookException exception) {
									// Values can be present even with an exception; the id is kept
									// and handleException decides whether the result is an error.
									if (values != null) {
										info.response = values
												.getString("post_id");
									}

									// Completion without an exception reports success; a cancel
									// arrives as FacebookOperationCanceledException and becomes
									// code 101.
									handleException(exception, "", errFinish,
											retry);
								}

							}).build();

					Window dialogWindow = dialog.getWindow();
					// The dialog window is made fullscreen before show().
					dialogWindow.setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);

					dialog.show();
				} catch (Exception e) {
					Log.i(LOG_TAG, "postOnWallWithDialog exception: "
							+ e.getMessage());
					handleException(e, "", errFinish, retry);
				}
			}
		});
	}

	// Requests

	private native void sendAppRequestFinish(String errorMsg, int errorCode,
			String errorTag, boolean errorForUser, String response,
			long cppPointer);

	public void sendAppRequest(final Map<String, String> params,
			final long cppPointer) {
		doSendAppRequest(params, new InfoRunnable<ResponseInfo>() {
			public void run(ResponseInfo info) {
				sendAppRequestFinish(info.errorMsg, info.errorCode,
						info.errorTag, info.errorForUser, info.response,
						cppPointer);
			}
		});
	}

	/**
	 * Same flow as the feed dialog, but uses the requests dialog and returns the "request" value
	 * from its completion.
	 */
	public void doSendAppRequest(final Map<String, String> params,
			final InfoRunnable<ResponseInfo> finish) {
		final ResponseInfo info = new ResponseInfo();
		final Bundle bundle = new Bundle();
		for (String key : params.keySet()) {
			bundle.putString(key, params.get(key));
		}

		final Runnable retry = new Runnable() {
			public void run() {
				doSendAppRequest(params, finish);
			}
		};

		final InfoRunnable<ErrorInfo> errFinish = new InfoRunnable<ErrorInfo>() {
			public void run(ErrorInfo errInfo) {
				info.errorMsg = errInfo.errorMsg;
				info.errorCode = errInfo.errorCode;
				info.errorTag = errInfo.errorTag;
				info.errorForUser = errInfo.errorForUser;
				finish.run(info);
			}
		};

		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					WebDialog dialog = (new WebDialog.RequestsDialogBuilder(
							mActivity, Session.getActiveSession(), bundle))
							.setOnCompleteListener(new WebDialog.OnCompleteListener() {
								public void onComplete(Bundle values,
										FacebookException exception) {
									if (values != null) {
										info.response = values
												.getString("request");
									}

									handleException(exception, "", errFinish,
											retry);
								}
							}).build();

					// Made fullscreen before show(), as with the feed dialog.
					Window dialogWindow = dialog.getWindow();
					dialogWindow.setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);

					dialog.show();
				} catch (Exception e) {
					Log.i(LOG_TAG, "sendAppRequest exception: "
							+ e.getMessage());
					handleException(e, "", errFinish, retry);
				}
			}
		});
	}

	// Graph

	private native void queryGraphFinish(String errorMsg, int errorCode,
			String errorTag, boolean errorForUser, String response,
			long cppPointer);

	public void queryGraph(final String method, final String path,
			final Map<String, String> params, final long cppPointer) {
		doQueryGraph(method, path, params, new InfoRunnable<ResponseInfo>() {
			public void run(ResponseInfo info) {
				queryGraphFinish(info.errorMsg, info.errorCode, info.errorTag,
						info.errorForUser, info.response, cppPointer);
			}
		});
	}

	/**
	 * method must name an HttpMethod constant such as "GET" or "POST"; valueOf throws otherwise,
	 * on the caller's thread. On success the response is the Graph object's JSON text.
	 */
	public void doQueryGraph(final String method, final String path,
			final Map<String, String> params,
			final InfoRunnable<ResponseInfo> finish) {
		final ResponseInfo info = new ResponseInfo();

		final Bundle bundle = new Bundle();
		// Parameters are copied into the Bundle once, so a retry rebuilds it from the same map.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			bundle.putString(entry.getKey(), entry.getValue());
		}

		final Runnable retry = new Runnable() {
			public void run() {
				doQueryGraph(method, path, params, finish);
			}
		};

		final InfoRunnable<ErrorInfo> errFinish = new InfoRunnable<ErrorInfo>() {
			public void run(ErrorInfo errInfo) {
				info.errorMsg = errInfo.errorMsg;
				info.errorCode = errInfo.errorCode;
				info.errorTag = errInfo.errorTag;
				info.errorForUser = errInfo.errorForUser;
				finish.run(info);
			}
		};

		final Request req = new Request(Session.getActiveSession(), path,
				bundle, HttpMethod.valueOf(method), new Request.Callback() {
					public void onCompleted(Response response) {
						FacebookRequestError err = response.getError();
						// The body is read only when there is no error; failures leave response as
						// "".
						if (err == null) {
							info.response = response.getGraphObject()
									.getInnerJSONObject().toString();
						}

						handleFinish(err, "", errFinish, retry);
					}
				});

		setupRequest(req);
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				req.executeAsync();
			}
		});
	}

	// Settings

	public void setAppId(String appId) {
		mAppId = appId;
		Settings.setApplicationId(appId);
	}

	public void clearStoredSession() {
		// Ensures no cached token survives: an existing session is closed and cleared, and with
		// none a new session for the activity is made active and then cleared.
		Session session = Session.getActiveSession();

		if (session != null) {
			if (!session.isClosed()) {
				Log.w(LOG_TAG, "Clearing existing facebook session");
				session.closeAndClearTokenInformation();
			}
		} else {
			// A fresh session is installed so that later getActiveSession calls have a session to
			// use.
			Log.w(LOG_TAG, "Clearing a new facebook session");
			session = new Session(mActivity);
			Session.setActiveSession(session);
		}

		// Runs in every branch, so an already closed session also has its token information
		// cleared.
		session.closeAndClearTokenInformation();
	}

	/**
	 * Compatibility mode is enabled only for versions not above "v1.0": "v1.0" enables it and the
	 * default "v2.2" disables it.
	 */
	public void setApiVersion(String version) {
		mApiVersion = version;
		Settings.setPlatformCompatibilityEnabled(!apiVersionGreaterThan("v1.0"));
	}

	public String getApiVersion() {
		return mApiVersion;
	}

	/**
	 * Seconds; converted to milliseconds only when a throttled request is retried.
	 */
	public void setThrottlingDelay(float seconds) {
		mThrottlingDelay = seconds;
	}

	/**
	 * Applies to later friends requests, including retries.
	 */
	public void setDefaultFriendsPhotoSize(long size) {
		mDefaultFriendsPhotoSize = size;
	}

	/**
	 * Used by the next doLogin; it is not copied, so later changes to the array are seen too.
	 */
	public void setLoginReadPermissions(String[] perms) {
		mLoginReadPermissions = perms;
	}

	public void setLoginPublishPermissions(String[] perms) {
		mLoginPublishPermissions = perms;
	}

	// Utility private functions
	private boolean apiVersionGreaterThan(String version) {
		// Plain string comparison: "v2.2" against "v1.0" differs first at '2' versus '1', so the
		// result is greater and true.
		return mApiVersion.compareTo(version) > 0;
	}
}
