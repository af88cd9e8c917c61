package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.GraphStore;
import com.facebook.Session;

/**
 * Stand-in for the Facebook SDK 3.x web dialog (sign-in, feed story, app request). Shown, the user
 * completes it on the main thread's next turn (GraphStore answers it) unless it was cancelled
 * first, which ends it with FacebookOperationCanceledException.
 */
public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final Session session;
    private final String path;
    private final Bundle params;
    private final String resultKey;
    private final OnCompleteListener listener;

    /** path: where completing it posts params (null for sign-in); resultKey: the posted id's key. */
    public WebDialog(Context context, Session session, String path, Bundle params, String resultKey,
            final OnCompleteListener listener) {
        super(context);
        this.session = session;
        this.path = path;
        this.params = params;
        this.resultKey = resultKey;
        this.listener = listener;
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                listener.onComplete(null, new FacebookOperationCanceledException("User canceled the dialog."));
            }
        });
    }

    @Override
    public void show() {
        super.show();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!isShowing()) {
                    return;
                }
                dismiss();
                Bundle values = null;
                FacebookException error = null;
                try {
                    values = GraphStore.completeDialog(session, path, params, resultKey);
                } catch (FacebookException e) {
                    error = e;
                }
                listener.onComplete(values, error);
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final Session session;
        private final String path;
        private final Bundle params;
        private final String resultKey;
        private OnCompleteListener listener;

        Builder(Context context, Session session, String path, Bundle params, String resultKey) {
            this.context = context;
            this.session = session;
            this.path = path;
            this.params = params;
            this.resultKey = resultKey;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, session, path, params, resultKey, listener);
        }
    }

    public static class FeedDialogBuilder extends Builder {
        /**
         * Has no setters such as setLink or setName, unlike the SDK's builder; whatever is posted
         * must already be in params.
         */
        public FeedDialogBuilder(Context context, Session session, Bundle params) {
            super(context, session, "/me/feed", params, "post_id");
        }
    }

    public static class RequestsDialogBuilder extends Builder {
        public RequestsDialogBuilder(Context context, Session session, Bundle params) {
            // Only the request id comes back, under "request"; the SDK's dialog also returns each
            // recipient, as to[0], to[1] and so on.
            super(context, session, "/me/apprequests", params, "request");
        }
    }
}
