package com.facebook;

/** Stand-in for the Facebook SDK 3.x session states. */
public enum SessionState { CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED }
