package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK 3.x session (sign-in is not rebuilt). It opens for the app id in
 * Settings: silently from the token the app's preferences cache for that app id, or once the user
 * completes the sign-in dialog; a completed permission dialog adds the permissions asked for and
 * a new token. Every state change reaches the callbacks on the main thread.
 */
public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        private final Activity activity;
        private final List<String> permissions;
        private StatusCallback callback;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.activity = activity;
            this.permissions = permissions;
        }

        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
            // Everything the stand-in posts stays in GraphStore, whatever its audience.
            return this;
        }

        public NewPermissionsRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    private static Session activeSession;
    private final SharedPreferences tokenCache;
    private final String cacheKey;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private List<String> permissions = new ArrayList<String>();

    public Session(Context context) {
        tokenCache = context.getSharedPreferences("com.facebook.Session", Context.MODE_PRIVATE);
        cacheKey = "token:" + Settings.getApplicationId();
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        return openActiveSession(activity, allowLoginUI, new ArrayList<String>(), callback);
    }

    /** Null when nothing is cached and no sign-in UI may be shown. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
            StatusCallback callback) {
        Session session = new Session(activity);
        String cached = session.tokenCache.getString(session.cacheKey, null);
        if (cached == null && !allowLoginUI) {
            return null;
        }
        setActiveSession(session);
        if (callback != null) {
            session.addCallback(callback);
        }
        if (cached != null) {
            String[] parts = cached.split(" ", 2);
            session.accessToken = parts[0];
            session.permissions = new ArrayList<String>(Arrays.asList(TextUtils.split(parts[1], ",")));
            // Goes straight to OPENED: the SDK's OPENING and CREATED_TOKEN_LOADED states are never
            // passed through here.
            session.setState(SessionState.OPENED, null, null);
        } else {
            session.authorize(activity, permissions, SessionState.OPENED, null);
        }
        return session;
    }

    /**
     * Read and publish requests take the same path; nothing checks which kind each permission is,
     * whereas the SDK throws FacebookException for a publish permission in a read request.
     */
    public void requestNewReadPermissions(NewPermissionsRequest request) {
        requestNewPermissions(request);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        requestNewPermissions(request);
    }

    private void requestNewPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Permissions can only be asked for in an open session.");
        }
        authorize(request.activity, request.permissions, SessionState.OPENED_TOKEN_UPDATED, request.callback);
    }

    /** The sign-in / permission dialog: completed, the permissions are granted under a new token. */
    private void authorize(Activity activity, final List<String> asked, final SessionState granted,
            final StatusCallback callback) {
        new WebDialog(activity, this, null, null, null, new WebDialog.OnCompleteListener() {
            public void onComplete(Bundle values, FacebookException error) {
                if (error != null) {
                    setState(isOpened() ? state : SessionState.CLOSED_LOGIN_FAILED, error, callback);
                    return;
                }
                for (String permission : asked) {
                    if (!permissions.contains(permission)) {
                        permissions.add(permission);
                    }
                }
                accessToken = UUID.randomUUID().toString();
                tokenCache.edit().putString(cacheKey, accessToken + " " + TextUtils.join(",", permissions)).commit();
                setState(granted, null, callback);
            }
        }).show();
    }

    private void setState(final SessionState newState, final Exception exception, StatusCallback extra) {
        state = newState;
        final List<StatusCallback> told = new ArrayList<StatusCallback>(callbacks);
        if (extra != null) {
            told.add(extra);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (StatusCallback callback : told) {
                    callback.call(Session.this, newState, exception);
                }
            }
        });
    }

    /**
     * Package-private here, unlike the SDK's public isOpened().
     */
    boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public void addCallback(StatusCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public void closeAndClearTokenInformation() {
        tokenCache.edit().remove(cacheKey).commit();
        accessToken = null;
        permissions = new ArrayList<String>();
        if (!isClosed()) {
            setState(SessionState.CLOSED, null, null);
        }
    }
}
