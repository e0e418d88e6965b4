/*
 * Decides what the splash screen does when its countdown ends: it opens the main activity if
 * SplashActivity's data is ready, and otherwise marks the timer expired and shows a loading dialog
 * kept in the activity's progressDialog. Ticks are ignored, so only the end of the countdown
 * matters.
 */
package com.cyvibex.app;

import android.os.CountDownTimer;

import app.dialog.LoadingDialog;

class SplashTimer extends CountDownTimer {
    final SplashActivity activity;

    SplashTimer(SplashActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        // Any exception from either branch is swallowed, leaving the splash screen with neither a
        // dialog nor navigation.
        try {
            if (!activity.dataReady) {
                activity.timerExpired = true;
                activity.progressDialog = LoadingDialog.open(activity);
            } else {
                activity.openMainActivity();
            }
        } catch (Exception ignored) {
        }
    }
}
