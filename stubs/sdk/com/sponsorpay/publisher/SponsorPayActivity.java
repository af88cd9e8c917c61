package com.sponsorpay.publisher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the SponsorPay SDK's video and offer wall screens: the video is watched to its end
 * (result status CLOSE_FINISHED), the offer wall is closed; either way the screen finishes with its
 * result for the activity that started it.
 */
public class SponsorPayActivity extends Activity {
    static final String VIDEO = "video";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(VIDEO, false)) {
            setResult(RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", "CLOSE_FINISHED"));
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }
}
