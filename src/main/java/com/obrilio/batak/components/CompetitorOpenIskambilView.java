/*
 * Shows a face-up card held by another seat, deals it into a fan and plays it either from user
 * input or automatically. initializeLayoutParams sets the card offset and places the card just off
 * the seat's screen edge with a per-card fan step and rotation. It then animates the card into
 * place, staggered by partnerCardsIndex. For seat 2, setEventListener attaches drag handling or
 * tap handling. Both paths check the turn and BatakRules, move the card to the centre, remove the
 * listeners and hand the card to player.dropCard. The simulate methods play the card with no
 * input. startX and startY hold the position that a rejected drag returns to.
 */
package com.obrilio.batak.components;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.obrilio.batak.Animations;
import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.SettingsActivity;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.base.BaseIskambilView;
import com.obrilio.batak.gameplay.BatakRules;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.Player;
import com.obrilio.batak.utils.PreferencesUtils;
import com.obrilio.batak.utils.ScreenUtils;

public class CompetitorOpenIskambilView extends BaseIskambilView implements View.OnTouchListener, View.OnClickListener {
    /**
     * startX/startY are the settled margins captured after the deal animation. dropTop/dropLeft
     * are the targets for simulateDropCard. partnerCardsIndex indexes the 13-entry arrays, so it
     * must be 0 to 12.
     */
    private int bottomMargin, startX, startY, dropTop, dropLeft, partnerCardsIndex;
    private int _xDelta;
    /**
     * Offset from the finger to the card's margins, set on ACTION_DOWN so the card does not jump
     * while dragged.
     */
    private int _yDelta;

    /**
     * Multipliers of cardSpacing for seat 2's final top margin. The straight array keeps the first
     * seven cards at 1 and the last six at 8; the reverse array uses 6 and -2.
     */
    private float[] yTransitionMultiplexArrayForSecondCompStraightForDuz = {1, 1, 1, 1, 1, 1, 1, 8.0f, 8.0f, 8.0f, 8.0f, 8.0f, 8.0f};
    private float[] yTransitionMultiplexArrayForSecondCompReverseForDuz = {6, 6, 6, 6, 6, 6, -2f, -2f, -2f, -2f, -2f, -2f, -2f};

    /**
     * Fan steps multiplied by cardOffset. Seat 2 uses them for its left margin; seats 1 and 3 use
     * the reverse array for their top margin. Index 6 is 0 in both arrays.
     */
    private float[] xTransitionMultiplexArrayForSecondCompStraight = {6.0f, 5.0f, 4.0f, 3.0f, 2.0f, 1.0f, 0f, 5.5f, 4.5f, 3.5f, 2.5f, 1.5f, 0.5f};
    private float[] xTransitionMultiplexArrayForSecondCompReverse = {0.5f, 1.5f, 2.5f, 3.5f, 4.5f, 5.5f, 0f, 1.0f, 2.0f, 3.0f, 4.0f, 5.0f, 6.0f};
    /**
     * Multipliers of cardSpacing for the final left margin of seats 1 and 3, with the first six
     * cards in one group and the last seven in another.
     */
    private int[] yTransitionMultiplexArrayForFirstCompForDuz = {3, 3, 3, 3, 3, 3, -2, -2, -2, -2, -2, -2, -2};
    private int[] yTransitionMultiplexArrayForThirdCompForDuz = {1, 1, 1, 1, 1, 1, -4, -4, -4, -4, -4, -4, -4};

    public CompetitorOpenIskambilView(Context context, BaseBatakGame game, IskambilModel model, int position, int partnerCardsIndex, int index, Player player, int gameMode, boolean kozKesilmeli) {
        super(context, game, model, player, position, index, gameMode, kozKesilmeli);
        this.partnerCardsIndex = partnerCardsIndex;
        init(context);
    }

    /**
     * Animates the top margin for seat 2 and the left margin otherwise, from the off-screen start
     * to the fanned target. For example, seat 1 with boardWidth 1000, index 0 (multiplier 3),
     * cardSpacing 30 and CARD_HEIGHT 200 targets 1000 - 90 - 100 = 810.
     */
    private void animateInitializeTranslation() {
        int fromValue, toValue;
        int PARTNER_ANIM_DELAY = 100;
        switch (index) {
            case 1:
                fromValue = layoutParams.leftMargin;
                toValue = boardWidth - (PreferencesUtils.getPreferredCardSequenceValue(context) == BaseBatakGame.CARD_SEQUENCE_BUKET ?
                        yTransitionMultiplexArrayForFirstCompForDuz[partnerCardsIndex] : yTransitionMultiplexArrayForFirstCompForDuz[partnerCardsIndex]) * cardSpacing - (CARD_HEIGHT / 2);
                break;
            case 2:
                fromValue = layoutParams.topMargin;
                // Direction preference 0 selects the straight array. For example, index 8 with
                // cardSpacing 30 gives 8 × 30 = 240 straight, or -2 × 30 = -60 reverse.
                toValue = (int) ((PreferencesUtils.getPreferredCardDirectionValue(context) == 0 ?
                        (PreferencesUtils.getPreferredCardSequenceValue(context) == BaseBatakGame.CARD_SEQUENCE_BUKET
                                ? yTransitionMultiplexArrayForSecondCompStraightForDuz[partnerCardsIndex]
                                : yTransitionMultiplexArrayForSecondCompStraightForDuz[partnerCardsIndex])
                        : (PreferencesUtils.getPreferredCardSequenceValue(context) == BaseBatakGame.CARD_SEQUENCE_BUKET
                        ? yTransitionMultiplexArrayForSecondCompReverseForDuz[partnerCardsIndex]
                        : yTransitionMultiplexArrayForSecondCompReverseForDuz[partnerCardsIndex])) * cardSpacing);
                break;
            case 3:
                fromValue = layoutParams.leftMargin;
                toValue = (PreferencesUtils.getPreferredCardSequenceValue(context) == BaseBatakGame.CARD_SEQUENCE_BUKET ?
                        yTransitionMultiplexArrayForThirdCompForDuz[partnerCardsIndex] : yTransitionMultiplexArrayForThirdCompForDuz[partnerCardsIndex]) * cardSpacing;
                break;
            default:
                // With an unknown seat the animation still runs, and the update listener pins
                // leftMargin to 0.
                fromValue = 0;
                toValue = 0;
                break;
        }
        // A hardware layer is used only while animating; onAnimationEnd resets it to none.
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ValueAnimator anim = ValueAnimator.ofInt(fromValue, toValue);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The axis chosen here must match the one chosen for fromValue above.
                if (index == 2) {
                    layoutParams.topMargin = (Integer) animation.getAnimatedValue();
                } else {
                    layoutParams.leftMargin = (Integer) animation.getAnimatedValue();
                }
                requestLayout();
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Replaces the off-screen start recorded during layout with the settled fan
                // position, so that is where rejected drags return.
                startX = layoutParams.leftMargin;
                startY = layoutParams.topMargin;
                CompetitorOpenIskambilView.this.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Card 0 starts after 250 ms and card 12 after 1450 ms; each runs 200 ms linearly.
        anim.setStartDelay(partnerCardsIndex * PARTNER_ANIM_DELAY + 250);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(200);
        anim.start();
    }

    /**
     * Tests whether an edge lies in a square one card-height wide around the board centre, e.g.
     * 400 to 600 horizontally for boardWidth 1000 and CARD_HEIGHT 200. When it is not this seat's
     * turn the result is always false, and a toast appears only if the card was over the area.
     */
    private boolean isCardInDropArea() {
        int thisLeft = getLeft();
        int thisRight = thisLeft + getWidth();
        int thisTop = getTop();
        int thisBottom = thisTop + getHeight();

        int areaLeft = (boardWidth - CARD_HEIGHT) / 2;
        int areaRight = (boardWidth + CARD_HEIGHT) / 2;
        int areaTop = (boardHeight / 2) - (CARD_HEIGHT / 2);
        int areaBottom = (boardHeight / 2) + (CARD_HEIGHT / 2);

        boolean rightIsInArea = false;
        boolean leftIsInArea = false;
        boolean bottomIsInArea = false;
        boolean topIsInArea = false;

        if (thisRight >= areaLeft && thisRight <= areaRight) {
            rightIsInArea = true;
        }
        if (thisLeft >= areaLeft && thisLeft <= areaRight) {
            leftIsInArea = true;
        }
        if (thisBottom >= areaTop && thisBottom <= areaBottom) {
            bottomIsInArea = true;
        }
        if (thisTop >= areaTop && thisTop <= areaBottom) {
            topIsInArea = true;
        }

        // The card counts as inside when one horizontal and one vertical edge lie in the area
        if (game.getTurn() != index) {
            if ((rightIsInArea || leftIsInArea) && (bottomIsInArea || topIsInArea)) {
                BaseActivity.showToast(context, context.getString(R.string.notYourTurn), BaseActivity.ALERT);
            }
            return false;
        }

        return (rightIsInArea || leftIsInArea) && (bottomIsInArea || topIsInArea);
    }

    private void setPartnerCardLayoutParams() {

        // A raise of 20 dp subtracted from the drop targets.
        bottomMargin = (int) (20 * BatakApplication.getMetrics(context).density);
        int fanShift;

        // The fan moves up by 50 dp on large tablets and 100 dp elsewhere.
        if (ScreenUtils.isLargeScreenTablet(context)) {
            fanShift = (int) (50 * BatakApplication.getMetrics(context).density);
        } else {
            fanShift = (int) (100 * BatakApplication.getMetrics(context).density);
        }

        switch (index) {
            case 1:
                // dropLeft and dropTop are assigned only in the seat 1 and 3 branches.
                dropLeft = (boardWidth / 2) - (CARD_WIDTH / 8);
                dropTop = (boardHeight / 2) - (CARD_HEIGHT / 2) - bottomMargin;

                layoutParams = new FrameLayout.LayoutParams(CARD_WIDTH, CARD_HEIGHT);
                // Starts past the right edge by a card height plus 100 px; the deal animation then
                // brings leftMargin in.
                layoutParams.leftMargin = boardWidth + CARD_HEIGHT + 100;
                // Centres a span of six offsets plus a card vertically, then adds this card's
                // step. For example, boardHeight 1000, cardOffset 80 and CARD_WIDTH 120 give (1000
                // - 480 - 120) / 2 + 480 = 680, before the fan shift and the step.
                layoutParams.topMargin = ((boardHeight - (cardOffset * 6) - CARD_WIDTH) / 2) + (cardOffset * 6) - fanShift + (int) (xTransitionMultiplexArrayForSecondCompReverse[partnerCardsIndex] * -cardOffset);
                setLayoutParams(layoutParams);

                // restingRotation holds the resting rotation in degrees. It is restored when a drag is
                // rejected.
                restingRotation = -90;
                setRotation(restingRotation);

                startX = layoutParams.leftMargin;
                startY = layoutParams.topMargin;
                break;
            case 2:
                float[] fanSteps;
                if (PreferencesUtils.getPreferredCardDirectionValue(context) == 0) {
                    fanSteps = this.xTransitionMultiplexArrayForSecondCompStraight;
                } else {
                    fanSteps = this.xTransitionMultiplexArrayForSecondCompReverse;
                }
                layoutParams = new FrameLayout.LayoutParams(CARD_WIDTH, CARD_HEIGHT);
                // For example, boardWidth 1000, cardOffset 80 and CARD_WIDTH 120 give 200 for
                // straight index 0 (step 6) and 680 for index 6 (step 0).
                layoutParams.leftMargin = ((boardWidth - (cardOffset * 6) - CARD_WIDTH) / 2) + (cardOffset * 6) + (int) (fanSteps[partnerCardsIndex] * -cardOffset);
                // Starts above the top edge; the deal animation brings topMargin down.
                layoutParams.topMargin = -CARD_HEIGHT - 100;
                setLayoutParams(layoutParams);

                restingRotation = 0;

                // Rotation is applied only when the card sequence is not DUZ.
                if (PreferencesUtils.getPreferredCardSequenceValue(context) != BaseBatakGame.CARD_SEQUENCE_DUZ) {
                    setRotation(restingRotation);
                }

                startX = layoutParams.leftMargin;
                startY = layoutParams.topMargin;
                break;
            case 3:
                dropLeft = (boardWidth / 2) - CARD_WIDTH;
                dropTop = (boardHeight / 2) - (CARD_HEIGHT / 2) - bottomMargin;

                layoutParams = new FrameLayout.LayoutParams(CARD_WIDTH, CARD_HEIGHT);
                // Starts past the left edge, mirroring seat 1.
                layoutParams.leftMargin = -CARD_HEIGHT - 100;
                // Mirrors seat 1 by adding the step instead of subtracting it, e.g. index 0 (step
                // 0.5) with cardOffset 80 adds 40.
                layoutParams.topMargin = ((boardHeight - (cardOffset * 6) - CARD_WIDTH) / 2) - fanShift + (int) (xTransitionMultiplexArrayForSecondCompReverse[partnerCardsIndex] * cardOffset);
                setLayoutParams(layoutParams);

                restingRotation = 90;
                setRotation(restingRotation);

                startX = layoutParams.leftMargin;
                startY = layoutParams.topMargin;
                break;
            default:
                break;
        }
    }

    @Override
    public void initializeLayoutParams() {
        // setPartnerCardLayoutParams reads cardOffset, so it must be set first.
        cardOffset = (int) (40 * BatakApplication.getMetrics(context).density);
        setPartnerCardLayoutParams();
        animateInitializeTranslation();
    }

    @Override
    public void onClick(View v) {

        // A tap out of turn shows a toast; a tap that breaks the rules does nothing.
        if (game.getTurn() != index) {
            BaseActivity.showToast(context, context.getString(R.string.notYourTurn), BaseActivity.ALERT);
            return;
        }

        if (BatakRules.tryCanUseThisCard(context, index, game.getTrumpCardType(), game.getDropCards(), model, player.getCards(), game.getAllDroppedCards(), game.getGameMode(), game.getWhoBid(), kozKesilmeli)) {
            if (PreferencesUtils.getPreferredSoundEffect(context)) {
                ((BaseActivity) context).playDealSound();
            }
            if (SettingsActivity.cardMovingArray[1].equals(PreferencesUtils.getPreferredCardMoving(context))) {
                game.deactiveClickeventForAMoment();
            }
            // Moves the card to the centre, raised by a third of a card plus bottomMargin, at
            // rotation 0. It is scaled so its height matches SMALL_CARD_HEIGHT.
            Animations.animateTransitionWithRotationAndScale(CompetitorOpenIskambilView.this, (boardWidth / 2) - (getWidth() / 2), (boardHeight / 2) - (CARD_HEIGHT / 3) - (getHeight() / 2) - bottomMargin, 0, (float)SMALL_CARD_HEIGHT/getHeight(), layoutParams, TRANSITION_DURATION);
            // Listeners are removed at once so a second tap cannot play the card again mid-flight.
            setOnTouchListener(null);
            setOnClickListener(null);
            // Removal from the hand waits until the move finishes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    player.removeSelectedOwnCard(getIskambilModel());
                    player.dropCard(CompetitorOpenIskambilView.this);
                }
            }, TRANSITION_DURATION);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw screen coordinates are used, so the deltas from ACTION_DOWN keep the grab point
        // fixed under the finger.
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                _xDelta = X - layoutParams.leftMargin;
                _yDelta = Y - layoutParams.topMargin;
                // The card straightens to 0° when picked up.
                Animations.animateRotation(CompetitorOpenIskambilView.this, 0f, 250);
                break;
            case MotionEvent.ACTION_UP:
                // The area test runs first and returns false out of turn, so the rules are checked
                // only on this seat's turn over the area.
                if (isCardInDropArea() && BatakRules.tryCanUseThisCard(context, index, game.getTrumpCardType(), game.getDropCards(), model, player.getCards(), game.getAllDroppedCards(), game.getGameMode(), game.getWhoBid(), kozKesilmeli)) {
                    if (PreferencesUtils.getPreferredSoundEffect(context)) {
                        ((BaseActivity) context).playDealSound();
                    }
                    Animations.animateLeftMarginTranslation(CompetitorOpenIskambilView.this, (boardWidth / 2) - (getWidth() / 2), layoutParams, TRANSITION_DURATION);
                    Animations.animateTopMarginTranslation(CompetitorOpenIskambilView.this, (boardHeight / 2) - (CARD_HEIGHT / 3) - (getHeight() / 2) - bottomMargin, layoutParams, TRANSITION_DURATION);
                    Animations.animateScale(view, (float)SMALL_CARD_HEIGHT/getHeight(), SCALE_DURATION);
                    setOnTouchListener(null);
                    setOnClickListener(null);
                    // Unlike onClick, the card leaves the hand immediately while the animations
                    // run.
                    player.removeSelectedOwnCard(getIskambilModel());
                    player.dropCard(CompetitorOpenIskambilView.this);
                } else {
                    // A rejected drop rotates back to restingRotation, except with the DUZ
                    // sequence, then slides back to startX/startY.
                    if (PreferencesUtils.getPreferredCardSequenceValue(context) != BaseBatakGame.CARD_SEQUENCE_DUZ) {
                        Animations.animateRotation(CompetitorOpenIskambilView.this, restingRotation, 250);
                    }
                    Animations.animateLeftMarginTranslation(view, startX, layoutParams, TRANSITION_DURATION);
                    Animations.animateTopMarginTranslation(view, startY, layoutParams, TRANSITION_DURATION);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                layoutParams.leftMargin = X - _xDelta;
                layoutParams.topMargin = Y - _yDelta;
                view.setLayoutParams(layoutParams);
                break;
        }
        // Returns true so the view consumes the gesture and keeps receiving MOVE and UP after
        // DOWN.
        game.invalidate();
        return true;
    }

    public void setDisableEventListener() {
        setOnTouchListener(null);
        setOnClickListener(null);
    }

    public void setEventListener() {
        // Only seat 2 becomes interactive. It uses dragging when the preference equals
        // cardMovingArray[0] and tapping otherwise.
        if (index == 2) {
            if (SettingsActivity.cardMovingArray[0].equals(PreferencesUtils.getPreferredCardMoving(context))) {
                setOnTouchListener(CompetitorOpenIskambilView.this);
            } else {
                setOnClickListener(CompetitorOpenIskambilView.this);
            }
        }
    }

    /**
     * Waits one TRANSITION_DURATION, then moves in 0.8 of that time to dropLeft/dropTop. It
     * straightens and scales to small size in a third of SCALE_DURATION, then drops the card after
     * another TRANSITION_DURATION.
     */
    public void simulateDropCard() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PreferencesUtils.getPreferredSoundEffect(context)) {
                    ((BaseActivity) context).playDealSound();
                }
                Animations.animateRotation(CompetitorOpenIskambilView.this, 0f, 250);
                Animations.animateTopMarginTranslation(CompetitorOpenIskambilView.this, dropTop, layoutParams, (int) (TRANSITION_DURATION * 0.8f));
                Animations.animateLeftMarginTranslation(CompetitorOpenIskambilView.this, dropLeft, layoutParams, (int) (TRANSITION_DURATION * 0.8f));
                Animations.animateScale(CompetitorOpenIskambilView.this, (float) SMALL_CARD_HEIGHT / CARD_HEIGHT, SCALE_DURATION / 3);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setOnTouchListener(null);
                        setOnClickListener(null);
                        player.removeSelectedOwnCard(getIskambilModel());
                        player.dropCard(CompetitorOpenIskambilView.this);
                    }
                }, TRANSITION_DURATION);
            }
        }, TRANSITION_DURATION);
    }

    /**
     * Plays at once toward a centre lowered by a quarter card height, without the bottomMargin
     * raise that onClick applies.
     */
    public void simulateDropCardForPartner() {
        if (PreferencesUtils.getPreferredSoundEffect(context)) {
            ((BaseActivity) context).playDealSound();
        }
        if (SettingsActivity.cardMovingArray[1].equals(PreferencesUtils.getPreferredCardMoving(context))) {
            game.deactiveClickeventForAMoment();
        }
        Animations.animateTransitionWithRotationAndScale(CompetitorOpenIskambilView.this, (boardWidth / 2) - (getWidth() / 2), (boardHeight / 2) - (CARD_HEIGHT / 4) - (getHeight() / 2), 0, (float)SMALL_CARD_HEIGHT/getHeight(), layoutParams, TRANSITION_DURATION);
        setOnTouchListener(null);
        setOnClickListener(null);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                player.removeSelectedOwnCard(getIskambilModel());
                player.dropCard(CompetitorOpenIskambilView.this);
            }
        }, TRANSITION_DURATION);
    }
}
