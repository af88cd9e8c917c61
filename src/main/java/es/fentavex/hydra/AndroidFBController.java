/*
 * Bridges a native program to the Facebook Android SDK through one enum instance: login,
 * permission requests, Graph requests, FQL queries and the app-request dialog. Each public method
 * stores the native receiver pointer it is given, starts an asynchronous SDK call, and the SDK
 * callbacks pass results back through the native methods at the end of the class. init must run
 * first because it creates the permission sets and the main-thread Handler that every timeout
 * uses. Session events from login and permission requests go through statusCallback. A single
 * request timer and a separate login timer let late replies be dropped and still produce a failure
 * for the native side.
 */
package es.fentavex.hydra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facebook controller implementation.
 */
public enum AndroidFBController {

    /**
     * Sole instance; every call from the native side reaches the controller through it, so all
     * fields are shared by every request.
     */
    instance;

    /**
     * Application ID for the next login only: login builds a new session with it and then sets it
     * back to null.
     */
    String newFbId = null;

    /**
     * Tag for the debug system output.
     */
    private static final String LOG_TAG = "Hydra Android-Java Bridge";

    /**
     * Types of responses from Facebook.
     */
    private static final int RESPONSE_GRAPH_USER_CALLBACK = 0;
    /**
     * These codes tell onRequestCompleted which kind of reply it gets. They are also stored as
     * timeOutResponseType, so an FQL timeout reports the same code with an empty JSON string.
     */
    private static final int RESPONSE_FRIENDS_LIST = 1;
    private static final int RESPONSE_CUSTOM_FQL_QUERY = 2;
    private static final int RESPONSE_SELF_PIC = 3;
    private static final int RESPONSE_GENERIC_USER_PIC = 4;

    /**
     * Duration after which a login request expires. Value in milliseconds.
     */
    private static final int LOGIN_TIMEOUT = 30000;

    /**
     * Duration after which a request expires. Value in milliseconds.
     */
    private static final int REQUEST_TIMEOUT = 30000;

    /**
     * Native object that receives the results.
     */
    private long cppPointer;

    /**
     * The api Context.
     */
    private Context context;

    /**
     * Permissions believed granted, which isPermissionGranted reads. They are refilled from
     * "me/permissions" after login and added to when a permission request succeeds.
     */
    private Set<String> grantedPermissions;
    /**
     * Permissions asked for by the pending permission request; the OPENED_TOKEN_UPDATED branch
     * compares against them and then clears them.
     */
    private Set<String> requestedPermissions;

    /**
     * Holds the current user. If it's null, no user is connected.
     */
    private GraphUser currentGraphUser;

    /**
     * Facebook session callback.
     */
    private Session.StatusCallback statusCallback =
            new Session.StatusCallback() {
        // Routes session events to the native side: login failures, the two follow-up requests
        // made after the first open, and the outcome of permission requests.
        @Override
        public void call(Session session, SessionState state,
                Exception exception) {
            // A plain CLOSED without an exception is what close() and the login timeout cause, so
            // it is ignored. After the login timeout has fired, every event is ignored, because
            // onLoginFailed has already been sent.
            if ((state != SessionState.CLOSED || exception != null) &&
                    !loginTimeOutExpired) {
                // With an exception, only CLOSED_LOGIN_FAILED counts as a failed login; any other
                // state with an exception means the session was already open, so it is reported as
                // a refused permission request.
                if (exception != null) {
                    // A user cancel or any other error ends the login or the permission request.
                    if (state == SessionState.CLOSED_LOGIN_FAILED) {
                        onLoginFailed(true, cppPointer);
                    } else {
                        onPermissionsGranted(false, cppPointer);
                    }
                } else if (state.isOpened()) {
                    // OPENED arrives once, when login succeeds; later token refreshes arrive as
                    // OPENED_TOKEN_UPDATED and are handled below.
                    if (state == SessionState.OPENED) {
                        // Request user data and the granted permissions.
                        Request.newMeRequest(session,
                                new Request.GraphUserCallback() {
                            // The user is stored before the native side is told, because
                            // getFriendsList and performCustomFQLQuery refuse to run while
                            // currentGraphUser is null. A null user sends no notification at all.
                            @Override
                            public void onCompleted(GraphUser user,
                                    Response response) {
                                if (user != null) {
                                    currentGraphUser = user;
                                    onRequestCompleted(
                                            RESPONSE_GRAPH_USER_CALLBACK, "",
                                            cppPointer);
                                }
                            }
                        }).executeAsync();

                        // Fetches the granted permissions separately. Its reply may arrive before
                        // or after the user callback, and nothing waits for it.
                        Request.newGraphPathRequest(session, "me/permissions",
                                new Request.Callback() {
                            @Override
                            public void onCompleted(Response response) {
                                if (response != null) {
                                    try {
                                        GraphObject permsObj =
                                                response.getGraphObject();
                                        if (permsObj != null) {
                                            // Reads the keys of the first object in the "data"
                                            // array as permission names. A missing or differently
                                            // shaped "data" throws and is caught below; that
                                            // happens before the clear, so the old set is kept.
                                            JSONObject perm =
                                                    (JSONObject) ((JSONArray) permsObj.
                                                    getProperty("data")).get(0);
                                            // Clearing happens only once the first entry has been
                                            // read, so the set is replaced by the server's list
                                            // instead of merged with it.
                                            grantedPermissions.clear();

                                            @SuppressWarnings("unchecked")
                                            Iterator<String> permissionsKeys =
                                                    perm.keys();
                                            while (permissionsKeys.hasNext()) {
                                                grantedPermissions.add(
                                                        permissionsKeys.next());
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.i(LOG_TAG,
                                                "Permissions request failed");
                                    }
                                }
                            }
                        }).executeAsync();
                    } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
                        // Success requires every requested permission to be in the session. An
                        // empty requestedPermissions passes containsAll and reports success.
                        if (session.getPermissions().
                                containsAll(requestedPermissions)) {
                            Log.i(LOG_TAG, "New permissions granted. " +
                                    "Current set: " +
                                    grantedPermissions.toString());
                            // The requested set is merged in instead of reloaded from the server,
                            // so the cache matches the session without another request.
                            grantedPermissions.addAll(requestedPermissions);
                            onPermissionsGranted(true, cppPointer);
                        } else {
                            Log.i(LOG_TAG,
                                    "No new permissions granted. Current set: "+
                                    grantedPermissions.toString());
                            onPermissionsGranted(false, cppPointer);
                        }
                        // Cleared in both branches, so a later token update is not judged against
                        // permissions from an earlier request.
                        requestedPermissions.clear();
                    } else {
                        // Other opened states are only logged, and the native side is not
                        // notified.
                        Log.i(LOG_TAG, "SessionState not checked" + state);
                    }
                }
            }
        }
    };

    /**
     * Handler used to start executions with a delay.
     */
    private Handler mHandler;

    /**
     * Indicates if the timeout has finished.
     */
    private boolean timeOutExpired;
    /**
     * Set by loginTimeout and reset by login and setLoginTimeOut. While true, session events and
     * the friends-list and self-picture replies are dropped.
     */
    private boolean loginTimeOutExpired;
    /**
     * The request the timeout ends: its native request pointer, or 0 for an FQL request, which
     * answers with timeOutResponseType.
     */
    private long timeOutRequestPointer;
    private int timeOutResponseType;
    /**
     * One shared timer serves all non-login requests. setTimeOut moves it to the most recent
     * request, so an earlier request still in flight loses its timeout, and its late reply is
     * dropped once the newer timer fires.
     */
    private Runnable timeout = new Runnable() {
        public void run() {
            timeOutExpired = true;
            // Its late answer is dropped, so the native side hears of the failure now.
            if (timeOutRequestPointer != 0) {
                requestFailed(-1, cppPointer, timeOutRequestPointer);
            } else {
                onRequestCompleted(timeOutResponseType, "", cppPointer);
            }
        }
    };

    /**
     * Ends a login, or the friends-list and self-picture queries, that took too long. It closes
     * the session and tells the native side the login failed with failed set to false, which sets
     * it apart from the SDK-reported failure sent with true.
     */
    private Runnable loginTimeout = new Runnable() {
        public void run() {
            Session session = Session.getActiveSession();
            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
            }

            onLoginFailed(false, cppPointer);
            // Set after onLoginFailed, so from here on statusCallback, getFriendsList and the FQL
            // reply handlers ignore everything until login or setLoginTimeOut resets it.
            loginTimeOutExpired = true;
        }
    };

    /**
     * Returns active session.
     */
    public Session getActiveSession() {
        // Same as Session.getActiveSession(), so it may return null before any login.
        return Session.getActiveSession();
    }

    /**
     * Initializes the controller.
     *
     * @param context
     *   The application Activity Context.
     * @param appId
     *   The facebook application ID.
     */
    public void init(Context context, String appId) {
        // context is later cast to Activity by login, the permission methods and the request
        // methods, so it must be an Activity.
        this.context = context;
        grantedPermissions = new HashSet<String>();
        requestedPermissions = new HashSet<String>();
        // Bound to the main looper, so both timeout runnables run on the main thread whichever
        // thread set them.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /*
     * Forwards the activity result to the active Facebook session.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the Activity's onActivityResult so the SDK can finish the login or
        // permission screens it started; the session's callbacks then reach statusCallback.
        Session.getActiveSession().onActivityResult((Activity) context,
                requestCode, resultCode, data);
    }

    /**
     * Log in the specified Facebook account.
     *
     * @param cppPointer
     *    The native object that receives the results.
     */
    public void login(long cppPointer) {
        // The pointer is overwritten by every public call, and all callbacks read the field, so
        // results go to whichever native object called last.
        this.cppPointer = cppPointer;
        // A new login is heard again after an earlier login timeout.
        loginTimeOutExpired = false;
        Session session = Session.getActiveSession();

        // Changing the app ID discards the old session and its token, then builds an unopened
        // session for the new ID and makes it the active one.
        if (newFbId != null) {
            if (session != null) {
                session.closeAndClearTokenInformation();
            }
            Session.Builder builder = new Session.Builder(context);
            builder.setApplicationId(newFbId);
            session = builder.build();
            Session.setActiveSession(session);
            newFbId = null;
        }

        // An existing session that is neither open nor closed is still in its created state, as a
        // freshly built one is, so it is opened for read directly with the status callback.
        if (session != null && !session.isOpened() && !session.isClosed()) {
            Session.OpenRequest newSession = new Session.OpenRequest(
                    (Activity) context).setCallback(statusCallback);
            session.openForRead(newSession);
        } else {
            // Otherwise the SDK opens or creates the active session and may show the login UI
            // because allowLoginUI is true. The permissions added here come from the session held
            // before this call, not from any session the call creates.
            Session.openActiveSession((Activity) context, true, statusCallback);
            if (session != null) {
                grantedPermissions.addAll(session.getPermissions());
            }
        }
    }

    /**
     * Logs the list, records it as requested and asks the open session for publish rights. If no
     * session is open, nothing is requested and no callback is sent.
     */
    public void requestNewPublishPermissions(String[] permissions,
            long cppPointer) {
        String perm = "";
        for (String s: permissions)
            perm += s + ", ";
        // Drops the trailing ", "; for {"a", "b"} the string "a, b, " becomes "a, b". An empty
        // array leaves "" and substring(0, -2) throws StringIndexOutOfBoundsException, so at least
        // one permission is required.
        perm = perm.substring(0, perm.length() - 2);
        Log.i(LOG_TAG, "New publish permissions requested: " + perm + ".");
        this.cppPointer = cppPointer;
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            Session.NewPermissionsRequest npr = new Session.NewPermissionsRequest(
                (Activity) context, Arrays.asList(permissions));
            // Recorded before the request is made, so statusCallback can compare the session's
            // permissions against this set when OPENED_TOKEN_UPDATED arrives.
            requestedPermissions.addAll(Arrays.asList(permissions));
            session.requestNewPublishPermissions(npr);
        }
    }

    /**
     * Same flow as requestNewPublishPermissions, but asks for read permissions; the answer arrives
     * through statusCallback as onPermissionsGranted.
     */
    public void requestNewReadPermissions(String[] permissions,
            long cppPointer) {
        String perm = "";
        for (String s: permissions)
            perm += s + ", ";
        // As in the publish variant, an empty array makes this substring call throw.
        perm = perm.substring(0, perm.length() - 2);
        Log.i(LOG_TAG, "New read permissions requested: " + perm + ".");
        this.cppPointer = cppPointer;
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            Session.NewPermissionsRequest npr = new Session.NewPermissionsRequest(
                (Activity)context, Arrays.asList(permissions));
            requestedPermissions.addAll(Arrays.asList(permissions));
            session.requestNewReadPermissions(npr);
        }
    }

    /**
     * Send a graph request to the user's app requests.
     *
     * @param params
     *    An array with keys and values that are passed as request
     *    parameters.
     * @param cppPointer
     *    The native object that receives the results.
     */
    public void sendNewRequest(String[] params, long cppPointer,
            final long requestPointer) {
        Log.i(LOG_TAG, "Facebook send new request");
        this.cppPointer = cppPointer;

        // An empty array passes this check and sends the request without parameters.
        if (params.length % 2 != 0)
            throw new IllegalArgumentException(
                "Params length must be even, and contain key/value pairs.");

        Bundle bundle = new Bundle();
        // Walks the array two at a time; for {"k1", "v1", "k2", "v2"}, i takes 0 and 2 and adds
        // k1=v1 and k2=v2. A repeated key keeps its last value.
        for (int i = 0; i < params.length - 1; i = i + 2) {
            bundle.putString(params[i], params[i + 1]);
        }

        Session session = Session.getActiveSession();
        final Request request = new Request(session,
                "/me/apprequests",
                bundle,
                HttpMethod.GET,
                new Request.Callback() {
            public void onCompleted(Response response) {
                Log.i(LOG_TAG, "Request result: " + response.toString());
                // A reply that arrives after the timeout fired is dropped, because failure was
                // already reported. If the session closed, the reply is dropped but the timer
                // stays armed, so the timeout still sends requestFailed(-1).
                if (!timeOutExpired && !session.isClosed()) {
                    mHandler.removeCallbacks(timeout);
                    FacebookRequestError error = response.getError();
                    if (error == null) {
                        String result = getResponseJSON(response);
                        Log.d(LOG_TAG, "Result inner JSON: " + result);
                        requestDidLoad(result, cppPointer, requestPointer);
                    } else {
                        Log.i(LOG_TAG, "Request failed with message: " +
                                error.getErrorMessage());
                        requestFailed(error.getErrorCode(), cppPointer,
                                requestPointer);
                    }
                }
            }
        });

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                // The request is sent and the shared timer armed in one main-thread task, with
                // this request's pointer as the one the timeout reports.
                Request.executeBatchAsync(request);
                setTimeOut(0, requestPointer, 0);
            }
        });
    }

    /**
     * Send a delete graph request.
     *
     * @param params
     *    An array with keys and values that are passed as request
     *    parameters.
     * @param cppPointer
     *    The native object that receives the results.
     */
    public void deleteRequest(String graph, String[] params, long cppPointer,
            final long requestPointer) {
        // Same flow as sendNewRequest, but sends a DELETE to the given graph path.
        Log.i(LOG_TAG, "Delete Facebook request");
        this.cppPointer = cppPointer;

        // As in sendNewRequest, an empty array is accepted and sends no parameters.
        if (params.length % 2 != 0)
            throw new IllegalArgumentException(
                "Params length must be even, and contain key/value pairs.");

        Bundle bundle = new Bundle();
        for (int i = 0; i < params.length - 1; i = i + 2) {
            bundle.putString(params[i], params[i + 1]);
        }

        Session session = Session.getActiveSession();
        final Request request =  new Request(session,
                graph,
                bundle,
                HttpMethod.DELETE,
                new Request.Callback() {
            public void onCompleted(Response response) {
                Log.i(LOG_TAG, "Request result: " + response.toString());
                // Late replies and replies for a closed session are handled as in sendNewRequest.
                if (!timeOutExpired && !session.isClosed()) {
                    mHandler.removeCallbacks(timeout);
                    FacebookRequestError error = response.getError();
                    if (error == null) {
                        String result = getResponseJSON(response);
                        Log.d(LOG_TAG, "Result inner JSON: " + result);
                        requestDidLoad(result, cppPointer, requestPointer);
                    } else {
                        Log.i(LOG_TAG, "Request failed with message: " +
                                error.getErrorMessage());
                        requestFailed(error.getErrorCode(), cppPointer,
                                requestPointer);
                    }
                }
            }
        });

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                // Arms the shared timer for this request, replacing any timer still pending for an
                // earlier one.
                Request.executeBatchAsync(request);
                setTimeOut(0, requestPointer, 0);
            }
        });
    }

    /**
     * Send a publish wall request. If it fails with error code -1 the
     * request is sent once more.
     *
     * @param params
     *    A String vector as follows:</br>
     *    "key1", "value1", "key2", "value2", ...
     * @param cppPointer
     *    The native object that receives the results.
     * @param requestPointer
     *    The native object of the request.
     */
    public void sendNewWallPublish(String[] params, long cppPointer,
            final long requestPointer) {
        Log.i(LOG_TAG, "Facebook send new wall publish request");
        this.cppPointer = cppPointer;

        // Unlike sendNewRequest and deleteRequest, an empty array is also rejected, so a feed post
        // always carries at least one pair.
        if (params.length == 0 || params.length % 2 != 0)
            throw new IllegalArgumentException(
                "Params length must be even, and contain key/value pairs.");

        Bundle bundle = new Bundle();
        for (int i = 0; i < params.length - 1; i = i + 2) {
            bundle.putString(params[i], params[i + 1]);
        }

        // Captured by the callback below, which uses it both for the closed check and to build the
        // retry request.
        final Session session = Session.getActiveSession();
        final Request.Callback wallPublishCallback = new Request.Callback() {
            public void onCompleted(Response response) {
                Log.i(LOG_TAG, "Request result: " + response.toString());
                if (!timeOutExpired && !session.isClosed()) {
                    mHandler.removeCallbacks(timeout);
                    FacebookRequestError error = response.getError();
                    if (error == null) {
                        String result = getResponseJSON(response);
                        Log.d(LOG_TAG, "Result inner JSON: " + result);
                        requestDidLoad(result, cppPointer, requestPointer);
                    } else if (error.getErrorCode() == -1) {
                        // Rebuilt from the captured params, because the outer bundle is a separate
                        // local and each request is given its own bundle.
                        Bundle bundle = new Bundle();
                        for (int i = 0; i < params.length - 1; i = i + 2) {
                            bundle.putString(params[i], params[i + 1]);
                        }
                        final Request request = new Request(session,
                                "/me/feed",
                                bundle,
                                HttpMethod.POST,
                                new Request.Callback() {
                            public void onCompleted(Response response) {
                                Log.i(LOG_TAG, "Request result: " +
                                        response.toString());
                                if (!timeOutExpired && !session.isClosed()) {
                                    mHandler.removeCallbacks(timeout);
                                    FacebookRequestError error =
                                            response.getError();
                                    if (error == null) {
                                        String result =
                                                getResponseJSON(response);
                                        Log.d(LOG_TAG,
                                                "Result inner JSON: " + result);
                                        requestDidLoad(result, cppPointer,
                                                requestPointer);
                                    } else {
                                        Log.i(LOG_TAG,
                                                "Request failed with message: "+
                                                error.getErrorMessage() +
                                                "\nException: " +
                                                error.getException());
                                        requestFailed(error.getErrorCode(),
                                                cppPointer, requestPointer);
                                    }
                                }
                            }
                        });
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                Request.executeBatchAsync(request);
                                // The timeout was removed when the first reply arrived, so it is
                                // armed again here for the resend, with the same request pointer.
                                setTimeOut(0, requestPointer, 0);
                            }
                        });
                    } else {
                        Log.i(LOG_TAG, "Request failed with message: " +
                                error.getErrorMessage() + "\nException: " +
                                error.getException());
                        requestFailed(error.getErrorCode(), cppPointer,
                                requestPointer);
                    }
                }
            }
        };
        // The first attempt; its outcome goes to wallPublishCallback above.
        Request request = new Request(session,
                "/me/feed",
                bundle,
                HttpMethod.POST,
                wallPublishCallback);

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                // Sent and timed from the main thread, as in the other request methods.
                Request.executeBatchAsync(request);
                setTimeOut(0, requestPointer, 0);
            }
        });
    }

    /**
     * Display a Facebook dialog to send a custom message to a user's friends.
     *
     * @param params
     *    A String vector as follows:</br>
     *    "key1", "value1", "key2", "value2", ...
     * @param cppPointer
     *    The native object that receives the results.
     * @param requestPointer
     *    The native object of the request.
     */
    public void sendNewMessage(String[] params, long cppPointer,
            final long requestPointer) {
        Log.i(LOG_TAG, "Facebook send new message");
        this.cppPointer = cppPointer;

        // The same non-empty, even-length rule as sendNewWallPublish applies.
        if (params.length == 0 || params.length % 2 != 0)
            throw new IllegalArgumentException(
                "Params length must be even, and contain key/value pairs.");

        // Add the frictionless parameter to use the Facebook frictionless UI.
        final Bundle bundle = new Bundle();
        for (int i = 0; i < params.length - 1; i = i + 2) {
            bundle.putString(params[i], params[i + 1]);
        }
        // Added after the caller's pairs, so it replaces any "frictionless" value the caller
        // passed.
        bundle.putString("frictionless", "1");

        ((Activity) context).runOnUiThread(new Runnable() {
            // The dialog is built and shown on the main thread because it is a UI window.
            public void run() {
                WebDialog dialog = new WebDialog.Builder(context,
                        Session.getActiveSession(),
                        "apprequests",
                        bundle).setOnCompleteListener(new
                            WebDialog.OnCompleteListener() {
                    public void onComplete(Bundle values, FacebookException e) {
                        // A non-empty result bundle with no exception is a completed send and is
                        // passed to the native side as Bundle.toString() text, not JSON. No
                        // request timeout applies to the dialog.
                        if (e == null && !values.isEmpty()) {
                            requestMessageDidLoad(values.toString(), cppPointer,
                                    requestPointer);
                        } else if (values == null || values.isEmpty()) {
                            Log.i(LOG_TAG, "Request canceled by user.");
                            onRequestCanceled(cppPointer, requestPointer);
                        } else {
                            // An exact class match is required, so only
                            // FacebookOperationCanceledException itself is reported as a cancel
                            // here, and no other exception is sent to the native side from this
                            // branch.
                            if (e.getClass() ==
                                    FacebookOperationCanceledException.class) {
                                Log.i(LOG_TAG, "Request canceled with message: "
                                        + e.getMessage());
                                onRequestCanceled(cppPointer, requestPointer);
                            }
                        }
                    }
                }).build();

                Window _window = dialog.getWindow();
                // Both flags and mask are FLAG_FULLSCREEN, so the dialog window hides the status
                // bar.
                _window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                    );

                // Not cancelable, so the back key does not dismiss the dialog; it closes only
                // through its own completion, which reaches the listener above.
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    /**
     * Answers from the cached set, not from the server, and answers false whenever there is no
     * open session.
     */
    public boolean isPermissionGranted(String permission) {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            return grantedPermissions.contains(permission);
        } else {
            return false;
        }
    }

    public void onCanceledException() {
    }

    /**
     * Closes Facebook session.
     *
     * @param cppPointer
     *    The native object that receives the results.
     */
    public void close(long cppPointer) {
        // Leads statusCallback to a plain CLOSED, which it ignores, so the native side gets no
        // notification for a logout.
        Log.i(LOG_TAG, "Facebook logout request");
        this.cppPointer = cppPointer;

        Session session = Session.getActiveSession();
        // The active session is used without a null check, so a session must already exist.
        if (!session.isClosed()) {
            session.closeAndClearTokenInformation();
        }
    }

    /**
     * Makes an FQL request to get the user's current friends list. Response
     * is returned with the following fields:</br>
     * - name</br>
     * - uid</br>
     * - pic_square</br>
     * - is_app_user</br>
     *
     * @param cppPointer
     *    The native object that receives the results.
     */
    public boolean getFriendsList(final long cppPointer) {
        Log.i(LOG_TAG, "Request friends list");
        // Cancels any pending login timer. If that timer already fired, the login is treated as
        // failed and no query is made.
        mHandler.removeCallbacks(loginTimeout);
        if (loginTimeOutExpired){
            return false;
        }

        this.cppPointer = cppPointer;

        // FQL queries can only be done by a connected user.
        if (currentGraphUser == null) {
            // Returns false before setUserData when the login's user request has not finished yet.
            return false;
        }

        // Sends the user's name, ID and access token to the native side before the friends query
        // starts.
        setUserData(currentGraphUser.getName(), currentGraphUser.getId(),
                Session.getActiveSession().getAccessToken(), cppPointer);

        // Prepare the FQL query and the parameter bundle to send the request.
        final String fqlQuery =
                "SELECT name, uid, pic_square, is_app_user " +
                        "FROM user WHERE uid IN (SELECT uid2 FROM friend " +
                        "WHERE uid1 = me())";
        Bundle params = new Bundle();
        params.putString("q", fqlQuery);
        Session session = Session.getActiveSession();

        //Make the request
        final Request request = new Request(session,
                "/fql",
                params,
                HttpMethod.GET,
                new Request.Callback() {
            public void onCompleted(Response response) {
                Log.i(LOG_TAG, "Get user info result: " + response.toString());
                // Guarded by the login timer instead of the request timer, so a slow friends list
                // ends the whole login through loginTimeout.
                if (!loginTimeOutExpired && !session.isClosed()) {
                    mHandler.removeCallbacks(loginTimeout);
                    String result = getResponseJSON(response);
                    // An empty result is still forwarded, so the native side gets
                    // RESPONSE_FRIENDS_LIST with "" and must handle that case itself.
                    if (result.isEmpty()) {
                        Log.e(LOG_TAG, "Facebook controller failed retrieving "+
                                    "friends list. Session:" + session.toString());
                    }
                    onRequestCompleted(RESPONSE_FRIENDS_LIST, result, cppPointer);
                }
            }
        });

        // Sent from the calling thread, unlike the request methods, which go through
        // runOnUiThread; the login timer is then restarted for this query.
        Request.executeBatchAsync(request);
        setLoginTimeOut(0);
        return true;
    }

    /**
     * Makes a FQL request to get the current user's picture. The response is
     * returned with the following fields:</br>
     * - pic_square</br>
     *
     * @param cppPointer
     *    The native object that receives the results.
     */
    public boolean getSelfUserPic(final long cppPointer) {
        Log.i(LOG_TAG, "Request self user picture");
        // Unlike getFriendsList, this needs neither a connected user nor an unexpired login timer,
        // but its reply is still guarded by the login timer.
        this.cppPointer = cppPointer;

        // Prepare the FQL query and the parameter bundle to send the request.
        final String fqlQuery =
                "SELECT pic_square FROM user WHERE uid = me()";
        Bundle params = new Bundle();
        params.putString("q", fqlQuery);
        Session session = Session.getActiveSession();

        // Make the request
        final Request request = new Request(session,
                "/fql",
                params,
                HttpMethod.GET,
                new Request.Callback() {
            public void onCompleted(Response response) {
                Log.i(LOG_TAG, "Get user pic result: " + response.toString());
                // If the login timer has fired, the reply is dropped and the native side has
                // already received onLoginFailed instead.
                if (!loginTimeOutExpired && !session.isClosed()) {
                    mHandler.removeCallbacks(loginTimeout);
                    String result = getResponseJSON(response);
                    result = result.replace("https", "http");
                    onRequestCompleted(RESPONSE_SELF_PIC, result, cppPointer);
                }
            }
        });

        // Restarts the login timer, which also restarts it for a friends-list query still waiting,
        // since both share loginTimeout.
        Request.executeBatchAsync(request);
        setLoginTimeOut(0);
        return true;
    }

    /**
     * Makes a FQL request to get any user's picture. The response is returned
     * with the following fields:</br>
     * - uid</br>
     * - pic_square</br>
     * - name</br>
     *
     * @param ids
     *    User IDs of the Facebook users that must be returned. The IDs must be
     *    of type long.
     * @param cppPointer
     *    The native object that receives the results.
     */
    public boolean getAnyUsersPic(String[] ids, long cppPointer) {
        Log.i(LOG_TAG, "Request users pictures");
        this.cppPointer = cppPointer;

        // An empty list would build "WHERE ()", so it is rejected here.
        if (ids.length == 0)
            throw new IllegalArgumentException(
                "At least one user ID must be provided.");

        // Prepare the FQL query and the parameter bundle to send the request.
        StringBuilder builder = new StringBuilder(
                "SELECT uid, pic_square, name FROM user WHERE (");
        // IDs go into the query unquoted and joined by OR; for {"1", "2"} the query becomes
        // "SELECT uid, pic_square, name FROM user WHERE (uid = 1 OR uid = 2)". They must therefore
        // be numeric.
        for (int i = 0; i < ids.length; ++i) {
            String id = ids[i];
            builder.append("uid = " + id);
            if (i < ids.length - 1)
                builder.append(" OR ");
        }
        builder.append(")");
        final String fqlQuery = builder.toString();
        Bundle params = new Bundle();
        params.putString("q", fqlQuery);
        Session session = Session.getActiveSession();

        // Make the request
        final Request request = new Request(session,
                "/fql",
                params,
                HttpMethod.GET,
                new Request.Callback() {
            public void onCompleted(Response response) {
                Log.i(LOG_TAG, "Users pictures result: " + response.toString());
                // Guarded by the shared request timer; if it fires, the native side gets
                // RESPONSE_GENERIC_USER_PIC with an empty string.
                if (!timeOutExpired && !session.isClosed()) {
                    mHandler.removeCallbacks(timeout);
                    String result = getResponseJSON(response);
                    result = result.replace("https", "http");
                    onRequestCompleted(
                            RESPONSE_GENERIC_USER_PIC, result, cppPointer);
                }
            }
        });

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                Request.executeBatchAsync(request);
                // Pointer 0 tells the timeout to answer through onRequestCompleted with this
                // response type instead of requestFailed.
                setTimeOut(0, 0, RESPONSE_GENERIC_USER_PIC);
            }
        });
        return true;
    }

    /**
     * Performs a custom FQL query.
     *
     * @param fqlQuery
     *    The FQL query.
     * @param cppPointer
     *    The native object that receives the results.
     */
    public boolean performCustomFQLQuery(String fqlQuery, long cppPointer) {
        Log.i(LOG_TAG, "Request custom fql query");
        this.cppPointer = cppPointer;

        // FQL queries can only be done by a connected user.
        if (currentGraphUser == null) {
            // Returns false until the login's user request has stored a user.
            return false;
        }

        // Prepare the parameter bundle to send the request.
        Bundle params = new Bundle();
        params.putString("q", fqlQuery);
        Session session = Session.getActiveSession();

        // Make the request
        final Request request = new Request(session,
                "/fql",
                params,
                HttpMethod.GET,
                new Request.Callback() {
            public void onCompleted(Response response) {
                Log.i(LOG_TAG, "Custom fql query result: " + 
                        response.toString());
                // A late reply is dropped after the timeout, which has already sent
                // RESPONSE_CUSTOM_FQL_QUERY with an empty string.
                if (!timeOutExpired && !session.isClosed()) {
                    mHandler.removeCallbacks(timeout);
                    String result = getResponseJSON(response);
                    onRequestCompleted(
                            RESPONSE_CUSTOM_FQL_QUERY, result, cppPointer);
                }
            }
        });

        // Sent from the calling thread, not through runOnUiThread; the timer still runs on the
        // main looper.
        Request.executeBatchAsync(request);
        setTimeOut(0, 0, RESPONSE_CUSTOM_FQL_QUERY);
        return true;
    }

    /**
     * Takes effect only at the next login, which rebuilds the session for this ID.
     */
    public void setFBId(String fbId) {
        this.newFbId = fbId;
    }

    /**
     * Parse the http response and returns the result. It replaces "https" for 
     * "http".
     *
     * @param response
     *    The http response.
     *
     * @return
     *    A String with the inner JSON contained in the retrieved graph object.
     */
    private String getResponseJSON(Response response) {
        // Empty string when the response has no graph object or no inner JSON, including error
        // replies, so callers cannot tell a failure from an empty result.
        String result = "";
        GraphObject go = response.getGraphObject();
        if (go != null) {
            JSONObject jo = go.getInnerJSONObject();
            if (jo != null) {
                // Convert to string and change from https to http.
                result = jo.toString().replace("https", "http");
            }
        }
        return result;
    }

    /**
     * A time of 0 or less uses REQUEST_TIMEOUT (30000 ms). Resets the expired flag, records which
     * request to report, and replaces any pending timer, so only the most recent request is timed.
     */
    private void setTimeOut(int time, long requestPointer, int responseType) {
        int delay = (time > 0) ? time : REQUEST_TIMEOUT;
        timeOutExpired = false;
        timeOutRequestPointer = requestPointer;
        timeOutResponseType = responseType;
        mHandler.removeCallbacks(this.timeout);
        mHandler.postDelayed(this.timeout, delay);
    }

    /**
     * Same scheme as setTimeOut, but uses LOGIN_TIMEOUT (30000 ms) and the loginTimeout runnable;
     * it also clears loginTimeOutExpired, which re-enables statusCallback.
     */
    private void setLoginTimeOut(int time) {
        int delay = (time > 0) ? time : LOGIN_TIMEOUT;
        loginTimeOutExpired = false;
        mHandler.removeCallbacks(this.loginTimeout);
        mHandler.postDelayed(this.loginTimeout, delay);
    }
    
    /**
     * Notifies the native side that a request has completed.
     *
     * @param responseType
     *    The type of the response.
     * @param json
     *    The JSON returned by the Facebook server.
     * @param cppPointer
     *    The native object that receives the results.
     */
    native private void onRequestCompleted(int responseType,
            String json, long cppPointer);

    /**
     * Notifies the native side that a request has loaded.
     *
     * @param responseObject
     *    The JSON returned by the Facebook server with the request result.
     * @param cppPointer
     *    The native object that receives the results.
     */
    native private void requestDidLoad(String responseObject, long cppPointer,
            long requestPointer);

    /**
     * Notifies the native side that a request has failed.
     *
     * @param errorCode
     *    The error's code returned by the Facebook server.
     * @param cppPointer
     *    The native object that receives the results.
     */
    native private void requestFailed(int errorCode, long cppPointer,
            long requestPointer);

    /**
     * Notifies the native side that a message dialog has completed.
     *
     * @param result
     *    The dialog result.
     * @param cppPointer
     *    The native object that receives the results.
     * @param requestPointer
     *    The native object of the request.
     */
    native private void requestMessageDidLoad(String result, long cppPointer,
            long requestPointer);

     /**
     * Notifies the native side that a request was canceled.
     *
     * @param cppPointer
     *    The native object that receives the results.
     * @param requestPointer
     *    The native object of the request.
     */
    native private void onRequestCanceled(long cppPointer, long requestPointer);

    /**
     * Sets the user info on the native side.
     *
     * @param name
     *    The user name string to be processed.
     * @param uid
     *    The user uid string to be processed.
     * @param cppPointer
     *    The native object that receives the results.
     */
    native private void setUserData(String name, String uid,
            String accessToken, long cppPointer);

    /**
     * Notifies the native side the login request has failed.
     */
    native private void onLoginFailed(boolean failed, long cppPointer);
    /**
     * granted is true only when the session holds every requested permission. It is false when not
     * all were granted, or when the SDK reports an exception while the session is open.
     */
    native private void onPermissionsGranted(boolean granted, long cppPointer);

}
