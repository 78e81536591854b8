/*
 * Builds the modal result dialog shown at the end of a hand or a game, using one shared layout in
 * three variants that differ in buttons and extra panels. Each build inflates result_dialog, sizes
 * it for tablet or phone, fills player names from preferences and the final points passed in, and
 * shows or hides rows and buttons by finishType and gameType. Button handlers dismiss the dialog
 * and then hand control to caller-supplied listeners, except the first variant's quit button,
 * which finishes the activity itself. The getPointOrder helpers turn point totals into the
 * finishing place used in the title.
 */
package com.obrilio.batak.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.utils.PreferencesUtils;
import com.obrilio.batak.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class RankingDialog {

    /**
     * Only FINISH_GAME_TYPE is tested in the build methods, so any finishType other than 1, not
     * just 0, takes the between-hands branch.
     */
    public static final int FINISH_HAND_TYPE = 0;
    public static final int FINISH_GAME_TYPE = 1;

    /**
     * Callback interfaces for the dialog buttons; every listener passed to build may be null, and
     * a click then only dismisses the dialog.
     */
    public interface OnRepeatGameListener {
        void onRepeat();
    }

    public interface OnNextHandGameListener {
        void onNext();
    }

    public interface OnWatchVideoListener {
        void watch();
    }

    public interface OnQuitGameListener {
        void onQuit();
    }

    public interface OnShowScoreTableListener {
        void show();
    }

    /**
     * First variant. At game end it offers repeat and quit; between hands it offers continue. Quit
     * needs no listener because it closes the hosting activity directly. The caller must pass a
     * BaseActivity as context, since every click handler casts it, and must call show() on the
     * returned dialog.
     */
    public static Dialog build(final Context context, int finishType, int gameType, int startingHandCount, int handCount,
                               int userFinishPoints, int competitor1FinishPointsLast,
                               int competitor2FinishPointsLast, int competitor3FinishPointsLast,
                               final OnRepeatGameListener onRepeatGameListener,
                               final OnNextHandGameListener onNextHandGameListener) {
        // Every findViewById below assumes result_dialog contains these ids; a missing id would
        // give null and fail at the first setVisibility or setText call.
        final Dialog dialog = new Dialog(context, R.style.customDialogTheme);
        dialog.setContentView(R.layout.result_dialog);

        // Tablets get a fixed 420dp width, and phones the full screen width less 40dp. For
        // example, density 2.0 gives 840 px on a tablet, and a 1080 px wide phone at density 3.0
        // gives 1080 − 120 = 960 px.
        if(ScreenUtils.isTablet(context))//TABLET
            dialog.findViewById(R.id.customDialogMain).setLayoutParams(new FrameLayout.LayoutParams((int) (420 * BatakApplication.getMetrics(context).density), FrameLayout.LayoutParams.WRAP_CONTENT));
        else
            dialog.findViewById(R.id.customDialogMain).setLayoutParams(new FrameLayout.LayoutParams((int) (BatakApplication.getMetrics(context).widthPixels - 40 * BatakApplication.getMetrics(context).density), FrameLayout.LayoutParams.WRAP_CONTENT));

        // With cancel and outside-touch dismissal both off, the back key and taps outside leave
        // the dialog open, so the buttons set up below are the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        final TextView titleTV = (TextView) dialog.findViewById(R.id.titleTV);
        final TextView ownTotalPoint = (TextView) dialog.findViewById(R.id.ownTotalPointTV);
        TextView firstCompetitorTotalPoint = (TextView) dialog.findViewById(R.id.firstCompetitorTotalPointTV);
        TextView secondCompetitorTotalPoint = (TextView) dialog.findViewById(R.id.secondCompetitorTotalPointTV);
        TextView thirdCompetitorTotalPoint = (TextView) dialog.findViewById(R.id.thirdCompetitorTotalPointTV);

        TextView ownPlayerName = (TextView) dialog.findViewById(R.id.ownPlayerNameTV);
        TextView firstPlayerName = (TextView) dialog.findViewById(R.id.firstPlayerNameTV);
        TextView secondPlayerName = (TextView) dialog.findViewById(R.id.secondPlayerNameTV);
        TextView thirdPlayerName = (TextView) dialog.findViewById(R.id.thirdPlayerNameTV);

        TextView handCountTV = (TextView) dialog.findViewById(R.id.handCountTV);

        // The score, retry-count and earned-point panels belong to other uses of this layout and
        // are hidden in this variant.
        LinearLayout scoreLL = (LinearLayout) dialog.findViewById(R.id.scoreLL);
        scoreLL.setVisibility(View.GONE);

        LinearLayout tryCountLL = (LinearLayout) dialog.findViewById(R.id.tryCountLL);
        tryCountLL.setVisibility(View.GONE);

        LinearLayout earnPointLL = (LinearLayout) dialog.findViewById(R.id.earnPointLL);
        earnPointLL.setVisibility(View.GONE);

        // The ranking-table heading is only a default; a finished game replaces it with the place
        // or a win/lose message further down.
        titleTV.setText(context.getString(R.string.rankingTable));

        // Shows how many hands have been played since the starting count, e.g. handCount 12 and
        // startingHandCount 4 give 8 between the "last" and "hand" strings.
        handCountTV.setText("(" + " " + context.getString(R.string.last)+" "+(handCount-startingHandCount) + " " + context.getString(R.string.hand) + " )");

        Button watchVideoBtn = (Button) dialog.findViewById(R.id.watchVideoBtn);
        watchVideoBtn.setVisibility(View.GONE);
        final Button quitBtn = (Button) dialog.findViewById(R.id.quitBtn);
        // Quit dismisses the dialog and then finishes the activity after a 100 ms delay; nothing
        // is reported to a listener.
        quitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss is skipped once the activity is already finishing, and also when the
                // dialog is not showing.
                if (!((BaseActivity) context).isFinishing()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                // The no-argument Handler binds to the looper of the thread running the click,
                // which is the UI thread, so finish() runs there after the delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) context).finish();
                    }
                }, 100);
            }
        });
        final Button repeatGameBtn = (Button) dialog.findViewById(R.id.repeatGameBtn);
        repeatGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((BaseActivity) context).isFinishing()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                // The repeat listener runs after the dismiss attempt and is called whether or not
                // the dismiss happened.
                if (onRepeatGameListener != null)
                    onRepeatGameListener.onRepeat();
            }
        });
        final Button continueBtn = (Button) dialog.findViewById(R.id.continueBtn);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((BaseActivity) context).isFinishing()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                if (onNextHandGameListener != null)
                    onNextHandGameListener.onNext();
            }
        });

        // End of game: the title becomes the result, the hand counter is hidden, and only repeat
        // and quit stay visible. Between hands only continue is visible.
        if (finishType == FINISH_GAME_TYPE) {

            // Game types 0 and 2 rank against three competitors and types 3 and 4 against two. The
            // place is then put before a hardcoded text rather than a string resource; for
            // example, ranking second gives "2. " followed by that text.
            if (gameType == 0 || gameType == 2)
                titleTV.setText(getPointOrder(userFinishPoints, competitor1FinishPointsLast, competitor2FinishPointsLast, competitor3FinishPointsLast) + ". " + "Sırada Bitirdiniz.");
            else if (gameType == 3 || gameType == 4)
                titleTV.setText(getPointOrder(userFinishPoints, competitor1FinishPointsLast, competitor2FinishPointsLast) + ". " + "Sırada Bitirdiniz.");
            else {
                // Every other game type, 1 included, compares the user only with competitor 1, and
                // a tie counts as a win.
                if (userFinishPoints >= competitor1FinishPointsLast)
                    titleTV.setText(context.getString(R.string.winMessage));
                else
                    titleTV.setText(context.getString(R.string.loseMessage));
            }

            // The played-hand counter is only meaningful between hands, so it is hidden on the
            // final screen.
            handCountTV.setVisibility(View.GONE);

            repeatGameBtn.setVisibility(View.VISIBLE);
            continueBtn.setVisibility(View.GONE);
            quitBtn.setVisibility(View.VISIBLE);

        } else {

            repeatGameBtn.setVisibility(View.GONE);
            continueBtn.setVisibility(View.VISIBLE);
            quitBtn.setVisibility(View.GONE);

        }

        // Game type 1 shows just two rows: the user row and the first row, each labelled with two
        // names joined by the word " ve ". The second and third rows are hidden, and competitor 2
        // and 3 points are not written.
        if (gameType == 1) {

            secondCompetitorTotalPoint.setVisibility(View.GONE);
            thirdCompetitorTotalPoint.setVisibility(View.GONE);
            secondPlayerName.setVisibility(View.GONE);
            thirdPlayerName.setVisibility(View.GONE);

            // The first row pairs the first and third competitor names from preferences; the user
            // row pairs the user with the second competitor.
            firstPlayerName.setText(PreferencesUtils.getPreferredFirstCompName(context) + " ve " + PreferencesUtils.getPreferredThirdCompName(context));
            ownPlayerName.setText("Siz ve " + PreferencesUtils.getPreferredSecondCompName(context));

        } else {

            firstPlayerName.setText(PreferencesUtils.getPreferredFirstCompName(context));
            secondPlayerName.setText(PreferencesUtils.getPreferredSecondCompName(context));
            thirdPlayerName.setText(PreferencesUtils.getPreferredThirdCompName(context));

            // For types 3 and 4, competitor 2's points go into the third row, and the second row
            // is hidden just below. This leaves the user, first and third rows visible for a
            // three-player table.
            if (gameType == 3 || gameType == 4) {
                thirdCompetitorTotalPoint.setText(competitor2FinishPointsLast + "");
            } else {
                secondCompetitorTotalPoint.setText(competitor2FinishPointsLast + "");
                thirdCompetitorTotalPoint.setText(competitor3FinishPointsLast + "");
            }

            if (gameType == 3 || gameType == 4) {
                secondCompetitorTotalPoint.setVisibility(View.GONE);
                secondPlayerName.setVisibility(View.GONE);
            } else {
                // The second row is explicitly shown again for the four-player types, whatever its
                // visibility in the layout.
                secondCompetitorTotalPoint.setVisibility(View.VISIBLE);
                secondPlayerName.setVisibility(View.VISIBLE);
            }

        }

        // The user and competitor 1 points are written for every game type, because those two rows
        // are visible in every layout arrangement.
        ownTotalPoint.setText(userFinishPoints + "");
        firstCompetitorTotalPoint.setText(competitor1FinishPointsLast + "");


        return dialog;
    }

    /**
     * Second variant: the same layout and logic as the first, plus a score breakdown at game end
     * and a quit button that reports to onQuitListener instead of finishing the activity.
     * regularScore, scoreBasedOnRowWins, totalScore and scoreMultiplier are shown only when the
     * game has finished.
     */
    public static Dialog build(final Context context, int finishType, int gameType, int startingHandCount, int handCount,
                               int userFinishPoints, int competitor1FinishPointsLast,
                               int competitor2FinishPointsLast, int competitor3FinishPointsLast,
                               final OnRepeatGameListener onRepeatGameListener,
                               final OnNextHandGameListener onNextHandGameListener,
                               final OnQuitGameListener onQuitListener,
                               int regularScore,
                               int scoreBasedOnRowWins,
                               int totalScore,
                               int scoreMultiplier) {
        final Dialog dialog = new Dialog(context, R.style.customDialogTheme);
        dialog.setContentView(R.layout.result_dialog);

        if(ScreenUtils.isTablet(context))//TABLET
            dialog.findViewById(R.id.customDialogMain).setLayoutParams(new FrameLayout.LayoutParams((int) (420 * BatakApplication.getMetrics(context).density), FrameLayout.LayoutParams.WRAP_CONTENT));
        else
            dialog.findViewById(R.id.customDialogMain).setLayoutParams(new FrameLayout.LayoutParams((int) (BatakApplication.getMetrics(context).widthPixels - 40 * BatakApplication.getMetrics(context).density), FrameLayout.LayoutParams.WRAP_CONTENT));

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        final TextView titleTV = (TextView) dialog.findViewById(R.id.titleTV);
        final TextView ownTotalPoint = (TextView) dialog.findViewById(R.id.ownTotalPointTV);
        TextView firstCompetitorTotalPoint = (TextView) dialog.findViewById(R.id.firstCompetitorTotalPointTV);
        TextView secondCompetitorTotalPoint = (TextView) dialog.findViewById(R.id.secondCompetitorTotalPointTV);
        TextView thirdCompetitorTotalPoint = (TextView) dialog.findViewById(R.id.thirdCompetitorTotalPointTV);

        TextView ownPlayerName = (TextView) dialog.findViewById(R.id.ownPlayerNameTV);
        TextView firstPlayerName = (TextView) dialog.findViewById(R.id.firstPlayerNameTV);
        TextView secondPlayerName = (TextView) dialog.findViewById(R.id.secondPlayerNameTV);
        TextView thirdPlayerName = (TextView) dialog.findViewById(R.id.thirdPlayerNameTV);

        TextView handCountTV = (TextView) dialog.findViewById(R.id.handCountTV);

        TextView scoreMultiplierTV = (TextView) dialog.findViewById(R.id.rankMultiplexerTV);
        TextView handCountMultiplierTV = (TextView) dialog.findViewById(R.id.handCountMultiplexerTV);
        TextView regularScoreTV = (TextView) dialog.findViewById(R.id.regularScoreTV);
        TextView scoreBasedOnRowWinsTV = (TextView) dialog.findViewById(R.id.rowScoreTV);
        TextView totalScoreTV = (TextView) dialog.findViewById(R.id.totalScoreTV);
        TextView rowWinMessageTV = (TextView) dialog.findViewById(R.id.rowScoreMessageTV);

        // scoreLL starts hidden and is only revealed in the finished-game branch when totalScore
        // is positive. Unlike the other variants, tryCountLL is not touched here.
        LinearLayout scoreLL = (LinearLayout) dialog.findViewById(R.id.scoreLL);
        scoreLL.setVisibility(View.GONE);

        LinearLayout earnPointLL = (LinearLayout) dialog.findViewById(R.id.earnPointLL);
        earnPointLL.setVisibility(View.GONE);

        titleTV.setText(context.getString(R.string.rankingTable));

        handCountTV.setText("(" + " " + context.getString(R.string.last)+" "+(handCount-startingHandCount) + " " + context.getString(R.string.hand) + " )");

        Button watchVideoBtn = (Button) dialog.findViewById(R.id.watchVideoBtn);
        watchVideoBtn.setVisibility(View.GONE);
        final Button quitBtn = (Button) dialog.findViewById(R.id.quitBtn);
        quitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((BaseActivity) context).isFinishing()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                // Closing the activity, if wanted, is left to the quit listener; this variant
                // posts no delayed finish.
                if(onQuitListener != null)
                    onQuitListener.onQuit();

            }
        });
        final Button repeatGameBtn = (Button) dialog.findViewById(R.id.repeatGameBtn);
        repeatGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((BaseActivity) context).isFinishing()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                if (onRepeatGameListener != null)
                    onRepeatGameListener.onRepeat();
            }
        });
        final Button continueBtn = (Button) dialog.findViewById(R.id.continueBtn);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((BaseActivity) context).isFinishing()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                if (onNextHandGameListener != null)
                    onNextHandGameListener.onNext();
            }
        });

        if (finishType == FINISH_GAME_TYPE) {

            // The score breakdown appears only when something was earned; totalScore of 0 or less
            // keeps scoreLL hidden. tryCountLL stays hidden, as the layout has it.
            if(totalScore > 0) {
                scoreLL.setVisibility(View.VISIBLE);
                // The multiplier lines and the regular score are filled only when regularScore is
                // positive. Otherwise those views keep whatever text the layout gives them.
                if (regularScore > 0) {
                    scoreMultiplierTV.setText(scoreMultiplier+"x");
                    // The stored hand count must be a decimal integer string, because
                    // Integer.parseInt throws NumberFormatException on anything else and the
                    // dialog would not be built.
                    int preferredHandCount = Integer.parseInt(PreferencesUtils.getPreferredHandCount(context));
                    // The hand-count multiplier is half the preferred hand count rounded up by
                    // integer division, e.g. 11 hands give (11+1)/2 = 6x and 12 hands give 13/2 =
                    // 6x.
                    handCountMultiplierTV.setText(((preferredHandCount+1)/2)+"x");
                    regularScoreTV.setText(regularScore+" Puan");
                }
                if(scoreBasedOnRowWins > 0){
                    // the row bonus amount tells how many games were won in a row
                    int numberOfWin = 3;
                    // Bonus amounts 15, 40 and 100 map to 3, 5 and 10 wins in a row. Any other
                    // positive amount keeps the starting value and is shown as 3.
                    if(scoreBasedOnRowWins == 15)
                        numberOfWin = 3;
                    if(scoreBasedOnRowWins == 40)
                        numberOfWin = 5;
                    if(scoreBasedOnRowWins == 100)
                        numberOfWin = 10;
                    rowWinMessageTV.setText(numberOfWin+" oyun arka arkaya kazandınız: ");
                    scoreBasedOnRowWinsTV.setText(scoreBasedOnRowWins+" Puan");
                    scoreBasedOnRowWinsTV.setVisibility(View.VISIBLE);
                    rowWinMessageTV.setVisibility(View.VISIBLE);
                } else{
                    rowWinMessageTV.setVisibility(View.GONE);
                    scoreBasedOnRowWinsTV.setVisibility(View.GONE);
                }
                // The total line is set only inside the totalScore > 0 branch, so it is never
                // written for a zero or negative total.
                totalScoreTV.setText("Toplam "+totalScore+" puan kazandınız!");
            }

            if (gameType == 0 || gameType == 2)
                titleTV.setText(getPointOrder(userFinishPoints, competitor1FinishPointsLast, competitor2FinishPointsLast, competitor3FinishPointsLast) + ". " + "Sırada Bitirdiniz.");
            else if (gameType == 3 || gameType == 4)
                titleTV.setText(getPointOrder(userFinishPoints, competitor1FinishPointsLast, competitor2FinishPointsLast) + ". " + "Sırada Bitirdiniz.");
            else {
                if (userFinishPoints >= competitor1FinishPointsLast)
                    titleTV.setText(context.getString(R.string.winMessage));
                else
                    titleTV.setText(context.getString(R.string.loseMessage));
            }

            handCountTV.setVisibility(View.GONE);

            repeatGameBtn.setVisibility(View.VISIBLE);
            continueBtn.setVisibility(View.GONE);
            quitBtn.setVisibility(View.VISIBLE);

        } else {

            repeatGameBtn.setVisibility(View.GONE);
            continueBtn.setVisibility(View.VISIBLE);
            quitBtn.setVisibility(View.GONE);

        }

        if (gameType == 1) {

            secondCompetitorTotalPoint.setVisibility(View.GONE);
            thirdCompetitorTotalPoint.setVisibility(View.GONE);
            secondPlayerName.setVisibility(View.GONE);
            thirdPlayerName.setVisibility(View.GONE);

            firstPlayerName.setText(PreferencesUtils.getPreferredFirstCompName(context) + " ve " + PreferencesUtils.getPreferredThirdCompName(context));
            ownPlayerName.setText("Siz ve " + PreferencesUtils.getPreferredSecondCompName(context));

        } else {

            firstPlayerName.setText(PreferencesUtils.getPreferredFirstCompName(context));
            secondPlayerName.setText(PreferencesUtils.getPreferredSecondCompName(context));
            thirdPlayerName.setText(PreferencesUtils.getPreferredThirdCompName(context));

            if (gameType == 3 || gameType == 4) {
                thirdCompetitorTotalPoint.setText(competitor2FinishPointsLast + "");
            } else {
                secondCompetitorTotalPoint.setText(competitor2FinishPointsLast + "");
                thirdCompetitorTotalPoint.setText(competitor3FinishPointsLast + "");
            }

            if (gameType == 3 || gameType == 4) {
                secondCompetitorTotalPoint.setVisibility(View.GONE);
                secondPlayerName.setVisibility(View.GONE);
            } else {
                secondCompetitorTotalPoint.setVisibility(View.VISIBLE);
                secondPlayerName.setVisibility(View.VISIBLE);
            }

        }

        ownTotalPoint.setText(userFinishPoints + "");
        firstCompetitorTotalPoint.setText(competitor1FinishPointsLast + "");


        return dialog;
    }

    /**
     * Third variant: a single continue button, relabelled with hardcoded text, dismisses the
     * dialog and calls onShowScoreTableListener. This happens for both finish types; repeat and
     * quit are never shown. As in the other variants, context must be a BaseActivity for the click
     * cast.
     */
    public static Dialog build(final Context context, int finishType, int gameType, int startingHandCount, int handCount,
                               int userFinishPoints, int competitor1FinishPointsLast,
                               int competitor2FinishPointsLast, int competitor3FinishPointsLast,
                               final OnShowScoreTableListener onShowScoreTableListener) {
        final Dialog dialog = new Dialog(context, R.style.customDialogTheme);
        dialog.setContentView(R.layout.result_dialog);

        if(ScreenUtils.isTablet(context))//TABLET
            dialog.findViewById(R.id.customDialogMain).setLayoutParams(new FrameLayout.LayoutParams((int) (420 * BatakApplication.getMetrics(context).density), FrameLayout.LayoutParams.WRAP_CONTENT));
        else
            dialog.findViewById(R.id.customDialogMain).setLayoutParams(new FrameLayout.LayoutParams((int) (BatakApplication.getMetrics(context).widthPixels - 40 * BatakApplication.getMetrics(context).density), FrameLayout.LayoutParams.WRAP_CONTENT));

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        final TextView titleTV = (TextView) dialog.findViewById(R.id.titleTV);
        final TextView ownTotalPoint = (TextView) dialog.findViewById(R.id.ownTotalPointTV);
        TextView firstCompetitorTotalPoint = (TextView) dialog.findViewById(R.id.firstCompetitorTotalPointTV);
        TextView secondCompetitorTotalPoint = (TextView) dialog.findViewById(R.id.secondCompetitorTotalPointTV);
        TextView thirdCompetitorTotalPoint = (TextView) dialog.findViewById(R.id.thirdCompetitorTotalPointTV);

        TextView ownPlayerName = (TextView) dialog.findViewById(R.id.ownPlayerNameTV);
        TextView firstPlayerName = (TextView) dialog.findViewById(R.id.firstPlayerNameTV);
        TextView secondPlayerName = (TextView) dialog.findViewById(R.id.secondPlayerNameTV);
        TextView thirdPlayerName = (TextView) dialog.findViewById(R.id.thirdPlayerNameTV);

        TextView handCountTV = (TextView) dialog.findViewById(R.id.handCountTV);

        LinearLayout scoreLL = (LinearLayout) dialog.findViewById(R.id.scoreLL);
        scoreLL.setVisibility(View.GONE);

        LinearLayout tryCountLL = (LinearLayout) dialog.findViewById(R.id.tryCountLL);
        tryCountLL.setVisibility(View.GONE);

        LinearLayout earnPointLL = (LinearLayout) dialog.findViewById(R.id.earnPointLL);
        earnPointLL.setVisibility(View.GONE);

        titleTV.setText(context.getString(R.string.rankingTable));

        handCountTV.setText("(" + " " + context.getString(R.string.last)+" "+(handCount-startingHandCount) + " " + context.getString(R.string.hand) + " )");

        Button watchVideoBtn = (Button) dialog.findViewById(R.id.watchVideoBtn);
        watchVideoBtn.setVisibility(View.GONE);
        final Button quitBtn = (Button) dialog.findViewById(R.id.quitBtn);
        // Quit and repeat get no click listeners here and are hidden up front; both finish-type
        // branches below keep them hidden.
        quitBtn.setVisibility(View.GONE);

        final Button repeatGameBtn = (Button) dialog.findViewById(R.id.repeatGameBtn);
        repeatGameBtn.setVisibility(View.GONE);
        final Button continueBtn = (Button) dialog.findViewById(R.id.continueBtn);
        // The new label replaces the layout's continue text because in this variant the button
        // leads to the score table rather than to the next hand.
        continueBtn.setText("Puan Sayfasına Git");
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((BaseActivity) context).isFinishing()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                // The score-table callback runs after the dismiss attempt, even if the activity
                // was already finishing and the dismiss was skipped.
                if (onShowScoreTableListener != null)
                    onShowScoreTableListener.show();
            }
        });

        // Both branches give the same button set, so finishType here only changes the title and
        // whether the played-hand counter is shown.
        if (finishType == FINISH_GAME_TYPE) {

            if (gameType == 0 || gameType == 2)
                titleTV.setText(getPointOrder(userFinishPoints, competitor1FinishPointsLast, competitor2FinishPointsLast, competitor3FinishPointsLast) + ". " + "Sırada Bitirdiniz.");
            else if (gameType == 3 || gameType == 4)
                titleTV.setText(getPointOrder(userFinishPoints, competitor1FinishPointsLast, competitor2FinishPointsLast) + ". " + "Sırada Bitirdiniz.");
            else {
                if (userFinishPoints >= competitor1FinishPointsLast)
                    titleTV.setText(context.getString(R.string.winMessage));
                else
                    titleTV.setText(context.getString(R.string.loseMessage));
            }

            handCountTV.setVisibility(View.GONE);

            repeatGameBtn.setVisibility(View.GONE);
            continueBtn.setVisibility(View.VISIBLE);
            quitBtn.setVisibility(View.GONE);

        } else {

            repeatGameBtn.setVisibility(View.GONE);
            continueBtn.setVisibility(View.VISIBLE);
            quitBtn.setVisibility(View.GONE);

        }

        if (gameType == 1) {

            secondCompetitorTotalPoint.setVisibility(View.GONE);
            thirdCompetitorTotalPoint.setVisibility(View.GONE);
            secondPlayerName.setVisibility(View.GONE);
            thirdPlayerName.setVisibility(View.GONE);

            // Unlike the other variants, game type 1 labels the first row with the generic
            // competitor string and leaves the user row name as the layout provides it.
            firstPlayerName.setText(context.getString(R.string.competitor));

        } else {

            firstPlayerName.setText(PreferencesUtils.getPreferredFirstCompName(context));
            secondPlayerName.setText(PreferencesUtils.getPreferredSecondCompName(context));
            thirdPlayerName.setText(PreferencesUtils.getPreferredThirdCompName(context));

            if (gameType == 3 || gameType == 4) {
                thirdCompetitorTotalPoint.setText(competitor2FinishPointsLast + "");
            } else {
                secondCompetitorTotalPoint.setText(competitor2FinishPointsLast + "");
                thirdCompetitorTotalPoint.setText(competitor3FinishPointsLast + "");
            }

            if (gameType == 3 || gameType == 4) {
                secondCompetitorTotalPoint.setVisibility(View.GONE);
                secondPlayerName.setVisibility(View.GONE);
            } else {
                secondCompetitorTotalPoint.setVisibility(View.VISIBLE);
                secondPlayerName.setVisibility(View.VISIBLE);
            }

        }

        ownTotalPoint.setText(userFinishPoints + "");
        firstCompetitorTotalPoint.setText(competitor1FinishPointsLast + "");


        return dialog;
    }

    /**
     * The place is 1 plus the number of opponents with strictly more points. For example, user 80
     * against 100 and 60 gives 1 + 1 = 2, and the result always lies between 1 and 3.
     */
    public static int getPointOrder(int userFinishPoints, int competitor1FinishPointsLast, int competitor2FinishPointsLast) {
        List<Integer> pointList = new ArrayList<>();
        int count = 0;
        pointList.add(competitor1FinishPointsLast);
        pointList.add(competitor2FinishPointsLast);
        for (int i = 0; i < pointList.size(); i++) {
            // The comparison is strict, so opponents tied with the user do not push them down.
            // User 100 against 100 and 100 gives place 1.
            if (userFinishPoints < pointList.get(i))
                count++;
        }
        return count + 1;
    }

    /**
     * Four-player form of the same rule, with a result between 1 and 4. For example, user 120
     * against 150, 120 and 90 counts only the 150 and returns 2.
     */
    public static int getPointOrder(int userFinishPoints, int competitor1FinishPointsLast, int competitor2FinishPointsLast, int competitor3FinishPointsLast) {
        List<Integer> pointList = new ArrayList<>();
        int count = 0;
        pointList.add(competitor1FinishPointsLast);
        pointList.add(competitor2FinishPointsLast);
        pointList.add(competitor3FinishPointsLast);
        for (int i = 0; i < pointList.size(); i++) {
            if (userFinishPoints < pointList.get(i))
                count++;
        }
        return count + 1;
    }

}
