/*
 * Fills a non-cancelable level information dialog: star rating, level number, a progress bar
 * through the chapter, four optional info rows and up to four mission rows with pass or fail
 * icons, plus attempt shares for the next level. mode selects the variant: START_TYPE offers a
 * quit button that finishes the host activity, and INFO_TYPE shows the attempt number and how
 * often failed missions were done. Both variants keep the continue button, which calls the
 * listener and then dismisses. The attempt shares come from BatakApplication.gameTryCounts, so
 * that block shows only when context is an Activity whose application is a BatakApplication.
 */
package com.obrilio.batak.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseGameActivity;
import com.obrilio.batak.model.Chapter;
import com.obrilio.batak.model.Game;
import com.obrilio.batak.model.GameTryCount;

import java.util.ArrayList;

public class LevelInfoDialog {

    /**
     * build compares mode against each constant separately, so a value that is neither acts like
     * INFO_TYPE in some branches and like START_TYPE in others.
     */
    public final static int START_TYPE = 0;
    public final static int INFO_TYPE = 1;


    /**
     * A mission counts as passed only when its succeedN equals 1. succeedCount2 comes before
     * succeedCount1 in the parameter list, so callers must pass them in that order.
     * chapterStartIndex is subtracted from game.index to get the position within the chapter.
     */
    public static Dialog build(Context context, Game game, Chapter chapter, int chapterStartIndex, OnContinueListener continueListener,
                               int succeed1, int succeed2, int succeed3, int succeed4, int tryCount, int mode, int succeedCount2, int succeedCount1) {
        final Dialog dialog = new Dialog(context, R.style.customDialogTheme);
        dialog.setContentView(R.layout.level_info_layout);
        View customDialogMain = dialog.findViewById(R.id.customDialogMain);
        // The width is the screen width less 20 dp, with the height wrapping content: 1080 px at
        // density 3 gives 1080 - 60 = 1020 px. The density product is truncated before the
        // subtraction.
        int width = BatakApplication.getMetrics(context).widthPixels - (int) (BatakApplication.getMetrics(context).density * 20);
        customDialogMain.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Neither the back key nor an outside touch closes the dialog, which leaves the continue
        // and quit buttons as the way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView levelTV = (TextView) dialog.findViewById(R.id.levelTV);
        TextView percentTV = (TextView) dialog.findViewById(R.id.percentTV);
        TextView gameModeTV = (TextView) dialog.findViewById(R.id.gameModeTV);
        TextView handCountTV = (TextView) dialog.findViewById(R.id.handCountTV);
        TextView kozKesilmeliTV = (TextView) dialog.findViewById(R.id.kozKesilmeliTV);
        TextView scoreTV = (TextView) dialog.findViewById(R.id.scoreTV);
        TextView firstMissionTV = (TextView) dialog.findViewById(R.id.firstMissionTV);
        TextView secondMissionTV = (TextView) dialog.findViewById(R.id.secondMissionTV);
        TextView thirdMissionTV = (TextView) dialog.findViewById(R.id.thirdMissionTV);
        TextView fourthMissionTV = (TextView) dialog.findViewById(R.id.fourthMissionTV);
        TextView firstTryPercentTV = (TextView) dialog.findViewById(R.id.firstTryPercentTV);
        TextView secondTryPercentTV = (TextView) dialog.findViewById(R.id.secondTryPercentTV);
        TextView thirdTryPercentTV = (TextView) dialog.findViewById(R.id.thirdTryPercentTV);
        ImageView star1 = (ImageView) dialog.findViewById(R.id.star1);
        ImageView star2 = (ImageView) dialog.findViewById(R.id.star2);
        ImageView star3 = (ImageView) dialog.findViewById(R.id.star3);
        ImageView star4 = (ImageView) dialog.findViewById(R.id.star4);
        ImageView star5 = (ImageView) dialog.findViewById(R.id.star5);
        ImageView firstMissionImg = (ImageView) dialog.findViewById(R.id.firstMissionImg);
        ImageView secondMissionImg = (ImageView) dialog.findViewById(R.id.secondMissionImg);
        ImageView thirdMissionImg = (ImageView) dialog.findViewById(R.id.thirdMissionImg);
        ImageView fourthMissionImg = (ImageView) dialog.findViewById(R.id.fourthMissionImg);
        LinearLayout percentLL = (LinearLayout) dialog.findViewById(R.id.percentLL);
        LinearLayout firstTryPercentLL = (LinearLayout) dialog.findViewById(R.id.firstTryPercentLL);
        LinearLayout secondTryPercentLL = (LinearLayout) dialog.findViewById(R.id.secondTryPercentLL);
        LinearLayout thirdTryPercentLL = (LinearLayout) dialog.findViewById(R.id.thirdTryPercentLL);
        LinearLayout infoLL = (LinearLayout) dialog.findViewById(R.id.infoLL);
        TextView tryCountTV = (TextView) dialog.findViewById(R.id.tryCountTV);
        TextView totalPlayTV = (TextView) dialog.findViewById(R.id.totalPlayTV);

        // Attempt text appears only outside START_TYPE and only for a positive tryCount; 3 gives
        // "(3. Denemeniz)".
        if (mode == START_TYPE) {
            tryCountTV.setVisibility(View.GONE);
        } else {
            if (tryCount > 0) {
                tryCountTV.setText("(" + tryCount + ". Denemeniz)");
            } else {
                tryCountTV.setVisibility(View.GONE);
            }
        }

        final ArrayList<ImageView> stars = new ArrayList<ImageView>();
        stars.add(star1);
        stars.add(star2);
        stars.add(star3);
        stars.add(star4);
        stars.add(star5);
        // The first game.star images get the filled star and the rest get the disabled one.
        // game.star must lie in 0..5, since stars holds five entries.
        for (int i = 0; i < game.star; i++) {
            stars.get(i).setImageResource(R.drawable.star);
        }
        for (int i = game.star; i < 5; i++) {
            stars.get(i).setImageResource(R.drawable.star_disable);
        }
        levelTV.setText("" + game.level);
        // Float division keeps the fraction from truncating to 0. With game.index 15,
        // chapterStartIndex 10 and gameCount 20 the result is 0.25, shown as "%25".
        float percent = ((float) (game.index - chapterStartIndex)) / chapter.gameCount;
        percentTV.setText("%" + (int) (percent * 100));
        // The bar is 120 dp wide at 100%. The dp width is truncated before scaling by density, so
        // 0.25 gives 30 dp, or 90 px at density 3, with a height of 8 dp (24 px).
        int w = (int) (120 * percent);
        w = (int) (w * BatakApplication.getMetrics(context).density);
        int h = (int) (8 * BatakApplication.getMetrics(context).density);
        percentLL.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        // s1 to s4 replace the layout's text only when non-null. Otherwise the layout's own text
        // stays and the view stays visible, unlike the mission rows below, which are hidden when
        // their string is null.
        String temp = game.s1;
        if (temp != null) {
            gameModeTV.setText(temp);
        }
        temp = game.s2;
        if (temp != null) {
            handCountTV.setText(temp);
        }
        temp = game.s3;
        if (temp != null) {
            kozKesilmeliTV.setText(temp);
        }
        temp = game.s4;
        if (temp != null) {
            scoreTV.setText(temp);
        }
        // Missions one and two show the thumbs-up on a pass in both modes. On a fail the negative
        // icon is set; in INFO_TYPE a nonzero succeedCount is appended to the text, and in any
        // other mode the icon is hidden, so the row shows no mark.
        temp = game.s5;
        if (temp != null) {
            firstMissionTV.setText(temp);
            if (succeed1 == 1) {
                firstMissionImg.setImageResource(R.drawable.ic_thumb_up_dteal_48dp);
            } else {
                firstMissionImg.setImageResource(R.drawable.negative_icon);
                if (mode == INFO_TYPE) {
                    if (succeedCount1 != 0) {
                        firstMissionTV.setText(game.s5 + " (" + succeedCount1 + " kez yapıldı)");
                    }
                } else {
                    firstMissionImg.setVisibility(View.GONE);
                }
            }
        } else {
            firstMissionTV.setVisibility(View.GONE);
            firstMissionImg.setVisibility(View.GONE);
        }
        temp = game.s6;
        if (temp != null) {
            secondMissionTV.setText(temp);
            if (succeed2 == 1) {
                secondMissionImg.setImageResource(R.drawable.ic_thumb_up_dteal_48dp);
            } else {
                secondMissionImg.setImageResource(R.drawable.negative_icon);
                if (mode == INFO_TYPE) {
                    if (succeedCount2 != 0) {
                        secondMissionTV.setText(game.s6 + " (" + succeedCount2 + " kez yapıldı)");
                    }
                } else {
                    secondMissionImg.setVisibility(View.GONE);
                }
            }
        } else {
            secondMissionTV.setVisibility(View.GONE);
            secondMissionImg.setVisibility(View.GONE);
        }
        // Missions three and four append no count, and in START_TYPE their icon is hidden whether
        // the mission passed or not.
        temp = game.s7;
        if (temp != null) {
            thirdMissionTV.setText(temp);
            if (succeed3 == 1) {
                thirdMissionImg.setImageResource(R.drawable.ic_thumb_up_dteal_48dp);
            } else {
                thirdMissionImg.setImageResource(R.drawable.negative_icon);
            }
            if (mode == START_TYPE) {
                thirdMissionImg.setVisibility(View.GONE);
            }

        } else {
            thirdMissionTV.setVisibility(View.GONE);
            thirdMissionImg.setVisibility(View.GONE);
        }
        temp = game.s8;
        if (temp != null) {
            fourthMissionTV.setText(temp);
            if (succeed4 == 1) {
                fourthMissionImg.setImageResource(R.drawable.ic_thumb_up_dteal_48dp);
            } else {
                fourthMissionImg.setImageResource(R.drawable.negative_icon);
            }
            if (mode == START_TYPE) {
                fourthMissionImg.setVisibility(View.GONE);
            }
        } else {
            fourthMissionTV.setVisibility(View.GONE);
            fourthMissionImg.setVisibility(View.GONE);
        }

        // Statistics are looked up for the level after this one, game.index + 1. A missing entry,
        // a context that is not an Activity with a BatakApplication, or any exception thrown
        // inside the block hides infoLL.
        int nextLevelIndex = game.index + 1;
        try {
            BatakApplication application = ((BatakApplication) ((Activity) context).getApplication());
            GameTryCount gameTryCount = application.gameTryCounts.get(nextLevelIndex);
            if (gameTryCount != null) {
                infoLL.setVisibility(View.VISIBLE);
                // The total includes tryOther, which gets no bar of its own, so the three
                // percentages can sum to less than 100. Try counts of 50, 30, 15 and 5 give a
                // total of 100 and shares of %50, %30 and %15, with bars of 30, 18 and 9 dp out of
                // 60.
                int totalGameCount = (int) (gameTryCount.try1 + gameTryCount.try2 + gameTryCount.try3 + gameTryCount.tryOther);
                totalPlayTV.setText("Bu bölümü " + totalGameCount + " kişi bitirdi.");
                float share = ((float) gameTryCount.try1) / totalGameCount;
                firstTryPercentTV.setText("%" + (int) (100 * share));
                w = (int) (60 * share);
                w = (int) (w * BatakApplication.getMetrics(context).density);
                h = (int) (6 * BatakApplication.getMetrics(context).density);
                firstTryPercentLL.setLayoutParams(new LinearLayout.LayoutParams(w, h));
                share = ((float) gameTryCount.try2) / totalGameCount;
                secondTryPercentTV.setText("%" + (int) (100 * share));
                w = (int) (60 * share);
                w = (int) (w * BatakApplication.getMetrics(context).density);
                h = (int) (6 * BatakApplication.getMetrics(context).density);
                secondTryPercentLL.setLayoutParams(new LinearLayout.LayoutParams(w, h));
                share = ((float) gameTryCount.try3) / totalGameCount;
                thirdTryPercentTV.setText("%" + (int) (100 * share));
                w = (int) (60 * share);
                w = (int) (w * BatakApplication.getMetrics(context).density);
                h = (int) (6 * BatakApplication.getMetrics(context).density);
                thirdTryPercentLL.setLayoutParams(new LinearLayout.LayoutParams(w, h));
            } else {
                infoLL.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            infoLL.setVisibility(View.GONE);
        }


        Button continueBtn = (Button) dialog.findViewById(R.id.continueBtn);
        // The listener runs before dismiss, so the dialog is still showing while onContinue
        // executes.
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (continueListener != null) {
                    continueListener.onContinue();
                }
                if (dialog != null) {
                    dialog.dismiss();
                }

            }
        });
        Button levelUpBtn = (Button) dialog.findViewById(R.id.levelUpBtn);
        // levelUpBtn stays hidden in either mode.
        levelUpBtn.setVisibility(View.GONE);
        Button quitBtn = (Button) dialog.findViewById(R.id.quitBtn);
        if (mode == START_TYPE) {
            quitBtn.setVisibility(View.VISIBLE);
        } else {
            quitBtn.setVisibility(View.GONE);
        }
        // Quit dismisses first and then finishes the host activity. context must be a
        // BaseGameActivity, or the cast fails when the button is clicked.
        quitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                ((BaseGameActivity) context).finish();
            }
        });
        return dialog;
    }

    /**
     * Callback for the continue button. It may be null, in which case the button only dismisses.
     */
    public interface OnContinueListener {
        public void onContinue();
    }

    public interface OnConsumeListener {
        public void consume(Dialog dialog);
    }
}
