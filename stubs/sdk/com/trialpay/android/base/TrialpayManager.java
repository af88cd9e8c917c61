package com.trialpay.android.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the TrialPay SDK's manager (the offer service is not rebuilt), one per activity: a
 * registered touchpoint is available; open shows a touchpoint's screen, and close (a test's or
 * run's call: the user closes it, credited or not) tells the listeners, as a balance update when
 * balance checks run and the user was credited.
 */
public class TrialpayManager {
    public interface EventListener {
        void onCloseAndBalanceUpdate(String touchpointName);

        void onClose(String touchpointName);
    }

    private static TrialpayManager instance;
    private final Activity activity;
    private final Map<String, String> vics = new HashMap<String, String>();
    private final List<EventListener> listeners = new ArrayList<EventListener>();
    private boolean balanceChecks;
    private String opened;

    private TrialpayManager(Activity activity) {
        this.activity = activity;
    }

    public static synchronized TrialpayManager getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new TrialpayManager(activity);
        }
        return instance;
    }

    /** The user id only matters to the offer service, which is not rebuilt. */
    public void setSid(String sid) {
    }

    public void registerVic(String touchpointName, String vic) {
        vics.put(touchpointName, vic);
    }

    public void initiateBalanceChecks() {
        balanceChecks = true;
    }

    public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    public boolean isAvailable(String touchpointName) {
        return vics.containsKey(touchpointName);
    }

    /**
     * Only records the name: no screen shows, and the touchpoint need not be registered.
     */
    public void open(String touchpointName) {
        opened = touchpointName;
    }

    public void close(boolean credited) {
        if (opened == null) {
            return;
        }
        for (EventListener listener : listeners) {
            if (credited && balanceChecks) {
                listener.onCloseAndBalanceUpdate(opened);
            } else {
                listener.onClose(opened);
            }
        }
        opened = null;
    }
}
