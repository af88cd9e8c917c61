package com.facebook;

/** Stand-in for the Facebook SDK 3.x audience of what the app publishes. */
public enum SessionDefaultAudience { NONE, ONLY_ME, FRIENDS, EVERYONE }
