package com.appoxee.activities;

import android.app.Activity;

/**
 * Stand-in for the Appoxee push SDK's inbox screen: an empty activity (the inbox's messages come
 * from the service, which is not rebuilt).
 */
public class Inbox extends Activity {
}
