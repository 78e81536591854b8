/*
 * Places and animates a card played by a computer-controlled opponent seat. When
 * initializeLayoutParams runs, the card gets a small-card layout whose margins depend on the seat
 * index and game type. It then slides toward the table centre, a deal sound is posted after 800
 * ms, and the card goes to the player's drop logic after twice the transition duration. Layout
 * must come first, because the slide reads the layoutParams and bottomMargin that it sets.
 */
package com.obrilio.batak.components;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.obrilio.batak.Animations;
import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.base.BaseGameActivity;
import com.obrilio.batak.base.BaseIskambilView;
import com.obrilio.batak.gommeli.Gommeli358BatakGame;
import com.obrilio.batak.gommeli.Gommeli358BatakLevelGame;
import com.obrilio.batak.gommeli.GommeliBatakGame;
import com.obrilio.batak.gommeli.GommeliBatakLevelGame;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.Player;
import com.obrilio.batak.utils.PreferencesUtils;

public class CompetitorIskambilView extends BaseIskambilView {

    /**
     * Raise in pixels set during layout and reused by the seat-2 slide target; it stays 0 until
     * setCompetitorPlayerCardLayoutParams runs.
     */
    private int bottomMargin = 0;


    public CompetitorIskambilView(Context context, BaseBatakGame game, IskambilModel model, int position, int index, Player player, int gameMode, boolean kozKesilmeli) {
        super(context, game, model, player, position, index, gameMode, kozKesilmeli);
        init(context);
    }

    /**
     * Seat 1 slides by left margin and seat 3 by right margin. Seat 2 uses the right margin in the
     * four Gommeli game types and the bottom margin otherwise. Any other index gets no slide, but
     * the sound and the drop are still scheduled.
     */
    private void dropCardAnimation() {
        switch (index) {
            case 1:
                Animations.animateLeftMarginWithDelayTranslation(context, this, CARD_WIDTH / 3, layoutParams, TRANSITION_DURATION);
                break;
            case 2:
                if (game instanceof GommeliBatakGame ||
                        game instanceof Gommeli358BatakGame ||
                        game instanceof GommeliBatakLevelGame ||
                        game instanceof Gommeli358BatakLevelGame) {
                    Animations.animateRightMarginWithDelayTranslation(context, this, CARD_WIDTH / 3, layoutParams, TRANSITION_DURATION);
                } else {
                    // Target is a quarter card height plus the raise, e.g. CARD_HEIGHT 200 and
                    // bottomMargin 200 give 250.
                    Animations.animateBottomMarginWithDelayTransition(context, this, (CARD_HEIGHT / 4) + bottomMargin, layoutParams, TRANSITION_DURATION);
                }
                break;
            case 3:
                Animations.animateRightMarginWithDelayTranslation(context, this, CARD_WIDTH / 3, layoutParams, TRANSITION_DURATION);
                break;
            default:
                break;
        }
        // The cast requires the view to live in a BaseGameActivity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PreferencesUtils.getPreferredSoundEffect(context)) {
                    ((BaseGameActivity) context).playDealSound();
                }
            }
        }, 800);
        // Fires after twice TRANSITION_DURATION, so the slide has finished before the card leaves
        // the hand and is dropped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                player.removeSelectedOwnCard(getIskambilModel());
                player.dropCard(CompetitorIskambilView.this);
            }
        }, TRANSITION_DURATION * 2);
    }

    private void setCompetitorPlayerCardLayoutParams() {
        // Raise of 100 dp, or 20 dp in ESLI_MODE. At density 2.0 that gives 200 px or 40 px.
        if (gameMode != BaseBatakGame.ESLI_MODE) {
            bottomMargin = (int) (100 * BatakApplication.getMetrics(context).density);
        } else {
            bottomMargin = (int) (20 * BatakApplication.getMetrics(context).density);
        }
        layoutParams = new FrameLayout.LayoutParams(SMALL_CARD_WIDTH, SMALL_CARD_HEIGHT);
        layoutParams.gravity = Gravity.CENTER;
        switch (index) {
            case 1:
                // For example, boardWidth 1000 and CARD_WIDTH 120 give a left margin of 620.
                layoutParams.leftMargin = (boardWidth / 2) + CARD_WIDTH;
                layoutParams.bottomMargin = bottomMargin;
                break;
            case 2:
                if (game instanceof GommeliBatakGame ||
                        game instanceof Gommeli358BatakGame ||
                        game instanceof GommeliBatakLevelGame ||
                        game instanceof Gommeli358BatakLevelGame) {
                    layoutParams.rightMargin = (boardWidth / 2) + CARD_WIDTH;
                    layoutParams.bottomMargin = bottomMargin;
                } else {
                    // Non-Gommeli seat 2 sits above centre by half the board height plus a card,
                    // with no raise.
                    layoutParams.bottomMargin = (boardHeight / 2) + CARD_HEIGHT;
                }
                break;
            case 3:
                layoutParams.rightMargin = (boardWidth / 2) + CARD_WIDTH;
                layoutParams.bottomMargin = bottomMargin;
                break;
            default:
                break;
        }
        setLayoutParams(layoutParams);
    }

    /**
     * Layout must precede the animation, which reads the layoutParams built here.
     */
    @Override
    public void initializeLayoutParams() {
        setCompetitorPlayerCardLayoutParams();
        dropCardAnimation();
    }


}
