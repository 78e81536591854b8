/*
 * Abstract image view for one card, built from an IskambilModel, a Player and a game mode. The
 * constructor derives animation durations, card spacing, card offset and two card sizes from
 * preferences, screen density and mode, then reads the board size from the hosting
 * BaseGameActivity. Durations, spacing and offset are static, so each new card overwrites the
 * values every other card sees. After construction, init loads the model's image and lets the
 * subclass build its layout parameters; cardType then records the card's state.
 */
package com.obrilio.batak.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.components.CompetitorOpenIskambilView;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.Player;
import com.obrilio.batak.utils.PreferencesUtils;

public abstract class BaseIskambilView extends AppCompatImageView {

    /**
     * Named values for cardType; setCardType accepts any int, and new cards start as
     * WILL_DROP_CARD.
     */
    public static final int WILL_DROP_CARD = 0;
    public static final int DROPPED_CARD = 1;
    public static final int REMOVED_CARD = 2;
    public static final int SELECTED_CARD = -1;
    public static final int WILL_SELECTION_CARD = -2;
    /**
     * Static and reassigned by every constructor, so the most recently built card sets spacing and
     * offset for all cards.
     */
    protected static int cardSpacing;
    protected static int cardOffset;
    public static int SCALE_DURATION = 500;
    public static int TRANSITION_DURATION = 500;
    public static final int ROTATE_DURATION = 250;
    public static final int SELECTION_ANIMATION_DURATION = 200;
    private static float CARD_SCALE = 0.85f;
    public int CARD_HEIGHT;
    public int CARD_WIDTH;
    public int SMALL_CARD_HEIGHT;
    public int SMALL_CARD_WIDTH;
    protected BaseBatakGame game;
    protected IskambilModel model;
    protected Player player;
    protected int index;
    protected FrameLayout.LayoutParams layoutParams;
    protected int position;
    protected int gameMode;
    protected boolean kozKesilmeli;
    protected int cardType = WILL_DROP_CARD; // will fall down card

    protected Context context;

    protected int restingRotation;

    protected int boardWidth;
    protected int boardHeight;

    private PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);

    public BaseIskambilView(Context context, BaseBatakGame game, IskambilModel iskambilModel, Player player, int position, int turn, int gameMode, boolean kozKesilmeli) {
        super(context);
        this.context = context;
        this.game = game;
        this.index = turn;
        this.model = iskambilModel;
        this.player = player;
        this.position = position;
        this.gameMode = gameMode;
        this.kozKesilmeli = kozKesilmeli;
        // The 500 base is multiplied by the speed preference, e.g. a value of 0.5 gives 250; like
        // spacing, these statics follow the latest card built.
        SCALE_DURATION = (int) (500 * PreferencesUtils.getPreferredGameVelocityValue(context));
        TRANSITION_DURATION = (int) (500 * PreferencesUtils.getPreferredGameVelocityValue(context));
        // The 0.85 factor applies only on a narrow screen in ESLI_MODE; otherwise it is 1 and
        // leaves every size unchanged.
        float smallWidthMultiplier = (BatakApplication.isSmallWidth && gameMode == BaseBatakGame.ESLI_MODE) ? 0.85f : 1;
        // Density is truncated before the factor: at density 2.625, 10 * 2.625 = 26.25 becomes 26,
        // then 26 * 0.85 = 22.1 becomes 22.
        cardSpacing = (int) ((int) (10 * ((BatakApplication.getMetrics(context).density))) * smallWidthMultiplier);
        // Offset is 40 or 35 dp on narrow screens and 45 or 40 dp otherwise, the larger value
        // going to CARD_SEQUENCE_DUZ; e.g. density 2, wide screen, DUZ gives 90.
        if (BatakApplication.isSmallWidth) {
            if (PreferencesUtils.getPreferredCardSequenceValue(context) == BaseBatakGame.CARD_SEQUENCE_DUZ)
                cardOffset = (int) (BatakApplication.getMetrics(context).density * 40);
            else
                cardOffset = (int) (BatakApplication.getMetrics(context).density * 35);
        } else {
            if (PreferencesUtils.getPreferredCardSequenceValue(context) == BaseBatakGame.CARD_SEQUENCE_DUZ)
                cardOffset = (int) (BatakApplication.getMetrics(context).density * 45);
            else
                cardOffset = (int) (BatakApplication.getMetrics(context).density * 40);
        }
        // CompetitorOpenIskambilView cards use a fixed 0.9 scale and ignore the card size
        // preference.
        if (!(this instanceof CompetitorOpenIskambilView)) {
            CARD_HEIGHT = (int) (context.getResources().getDimension(R.dimen.card_height) * PreferencesUtils.getPreferredCardSizeValue(context) * smallWidthMultiplier);
            CARD_WIDTH = (int) (context.getResources().getDimension(R.dimen.card_width) * PreferencesUtils.getPreferredCardSizeValue(context) * smallWidthMultiplier);
        } else {
            CARD_HEIGHT = (int) (context.getResources().getDimension(R.dimen.card_height) * 0.9f * smallWidthMultiplier);
            CARD_WIDTH = (int) (context.getResources().getDimension(R.dimen.card_width) * 0.9f * smallWidthMultiplier);
        }
        // The narrow-screen factor is applied twice here. With game mode 1 on a narrow screen, this
        // gives 0.85 * 0.85 * 0.85 = about 0.61 of the preferred size.
        SMALL_CARD_HEIGHT = (int) (context.getResources().getDimension(R.dimen.card_height) * CARD_SCALE * PreferencesUtils.getPreferredCardSizeValue(context) * smallWidthMultiplier * smallWidthMultiplier);
        SMALL_CARD_WIDTH = (int) (context.getResources().getDimension(R.dimen.card_width) * CARD_SCALE * PreferencesUtils.getPreferredCardSizeValue(context) * smallWidthMultiplier * smallWidthMultiplier);

        // The context must be a BaseGameActivity or this cast throws ClassCastException; board
        // size is copied once here, so it is 0 if the activity got no extras.
        BaseGameActivity baseGameActivity = (BaseGameActivity) context;
        boardWidth = baseGameActivity.getGameWidth();
        boardHeight = baseGameActivity.getGameHeight();
    }

    public void init(Context context) {
        // FIT_XY stretches the card image to the view's exact bounds, ignoring the image's aspect
        // ratio.
        setScaleType(ScaleType.FIT_XY);
        setImageResource(model.image);
        // Runs after the image is set, so the subclass sees the model and the sizes computed in
        // the constructor.
        initializeLayoutParams();
    }

    public abstract void initializeLayoutParams();

    @Override
    protected void onDraw(Canvas canvas) {
        // The filter adds bitmap filtering, which smooths card images when they are scaled or
        // rotated during drawing.
        if (paintFlagsDrawFilter != null) {
            canvas.setDrawFilter(paintFlagsDrawFilter);
        }
        super.onDraw(canvas);
    }

    /**
     * Swaps only the model and its image; layout parameters and cardType are left as they were.
     */
    public void setIskambilModel(IskambilModel model) {
        this.model = model;
        setImageResource(model.image);
    }

    public void clearWhiteAndBlackSaturation() {
        // Removes whatever color filter is set, including the grey one from
        // setWhiteAndBlackSaturation.
        clearColorFilter();
    }

    public int getCardType() {
        return cardType;
    }

    public IskambilModel getIskambilModel() {
        return model;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setWhiteAndBlackSaturation() {
        // MULTIPLY scales each color channel by 0xBB/0xFF, about 73%, so the card appears dimmed.
        setColorFilter(Color.parseColor("#FFBBBBBB"), PorterDuff.Mode.MULTIPLY);
    }
}
