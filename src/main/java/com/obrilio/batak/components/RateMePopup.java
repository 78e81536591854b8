/*
 * Two delayed prompts that ask the player to rate the app. show waits one second and, on the fifth
 * recorded app start and only if it has not already done so, launches the Play in-app review flow.
 * showRewarded waits 100 ms and shows a non-cancelable dialog that offers 500 points for opening
 * the store page. Both read and write flags through ProfileInfoSharedPreferences, and both create
 * their Handler on the calling thread, which therefore needs a Looper, such as the main thread.
 */
package com.obrilio.batak.components;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.obrilio.batak.AppData;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;

public class RateMePopup {

    /**
     * context must be an Activity, since it is cast to one both for the finishing check and to
     * launch the review flow.
     */
    public static void show(final Context context) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The checks run after the delay, so an activity that began finishing during that
                // second gets no prompt. The start count must equal 5 exactly, so later starts
                // never qualify.
                if(context != null && !((Activity) context).isFinishing() && !ProfileInfoSharedPreferences.getIsRatePopupShown(context) && ProfileInfoSharedPreferences.getAppStartCount(context) == 5) {
                    try {
                        // The flag is written and saved before the review request, so a failed or
                        // unsuccessful request is not retried on a later start.
                        ProfileInfoSharedPreferences.setIsRatePopupShown(context, true);
                        AppData.saveAppData(context);

                        ReviewManager manager = ReviewManagerFactory.create(context);
                        Task<ReviewInfo> request = manager.requestReviewFlow();
                        // The request completes asynchronously; on failure nothing is shown and
                        // nothing is reset. The surrounding try/catch only covers exceptions
                        // thrown while starting the request.
                        request.addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                // We can get the ReviewInfo object
                                ReviewInfo reviewInfo = task.getResult();
                                Task<Void> flow = manager.launchReviewFlow((Activity) context, reviewInfo);
                                // The completion listener is empty, so the flow's outcome is not
                                // used.
                                flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) { }
                                });
                            }
                        });

                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        },1000);
    }

    /**
     * The caller decides when to offer this; the method itself only checks that the activity
     * exists and is not finishing.
     */
    public static void showRewarded(final BaseActivity baseActivity) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(baseActivity != null && !baseActivity.isFinishing()) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
                        builder.setTitle("500 PUAN KAZAN!");
                        builder.setMessage("Oyunumuza oy verin, 500 puan toplayın!")
                                .setCancelable(false)
                                .setPositiveButton("Şimdi Oyla", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        ProfileInfoSharedPreferences.setIsRewardedRatePopupPositiveButtonClicked(baseActivity, true);
                                        dialog.cancel();
                                        try {
                                            // Opens the store page through a market: URI with
                                            // request code 1. If this throws, the exception is
                                            // printed and the click handler carries on.
                                            baseActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"com.game.pisti")), 1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The points are granted after the store attempt, whether
                                        // or not it succeeded.
                                        baseActivity.addPlayerPoint(500);
                                    }
                                }).setNegativeButton("Hayır, Teşekkürler", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Declines are counted. On the first and second decline
                                        // the rewarded start counter is reset to 0; on the third,
                                        // the same flag the positive button sets is written
                                        // instead.
                                        ProfileInfoSharedPreferences.setRewardedRatePopupNegativeButtonClickCount(baseActivity, ProfileInfoSharedPreferences.getRewardedRatePopupNegativeButtonClickCount(baseActivity) + 1);
                                        if(ProfileInfoSharedPreferences.getRewardedRatePopupNegativeButtonClickCount(baseActivity) >= 3) {
                                            ProfileInfoSharedPreferences.setIsRewardedRatePopupPositiveButtonClicked(baseActivity, true);
                                        }else {
                                            ProfileInfoSharedPreferences.setAppStartCountForRewardedRateApp(baseActivity, 0);
                                        }
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        },100);

    }
}
