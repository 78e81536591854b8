/*
 * Overlay that inflates arrow_layout into itself and holds four turn arrows and four bid labels,
 * one per table side. In init, its margins are chosen by the type of the parent game, and one
 * shared layoutParams object is kept for every later attach and resize. show and showForGommeli
 * add the layout to the parent and light one arrow. The plain methods map offsets 0–3 to bottom,
 * right, top and left; the Gommeli variants map 0–2 to bottom, right and left. dismiss detaches
 * the layout again.
 */
package com.obrilio.batak.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.eslibatak.EsliBatakGame;
import com.obrilio.batak.eslibatak.EsliBatakLevelGame;
import com.obrilio.batak.utils.PreferencesUtils;

public class ArrowsLayout extends LinearLayout {

    private Context context;

    /**
     * Container this layout adds itself to; its type also selects the top margin in init.
     */
    private BaseBatakGame parent;

    private ImageView topArrowImg;

    private ImageView leftArrowImg;

    private ImageView rightArrowImg;

    private ImageView bottomArrowImg;

    private TextView bottomBidTV;

    private TextView topBidTV;

    private TextView rightBidTV;

    private TextView leftBidTV;

    /**
     * One instance, changed in place by the partner-arrow methods and passed to addView by show,
     * so its margins persist between shows.
     */
    private FrameLayout.LayoutParams layoutParams;

    public ArrowsLayout(Context context, BaseBatakGame parent) {
        super(context);
        this.context = context;
        this.parent = parent;
        init();
    }

    private void init() {
        // Passing this as the root attaches the inflated children directly to this LinearLayout,
        // so the returned view is this layout itself.
        View arrowsLayout = LayoutInflater.from(context).inflate(R.layout.arrow_layout, this);
        topArrowImg = (ImageView) arrowsLayout.findViewById(R.id.topArrowImg);
        bottomArrowImg = (ImageView) arrowsLayout.findViewById(R.id.bottomArrowImg);
        leftArrowImg = (ImageView) arrowsLayout.findViewById(R.id.leftArrowImg);
        rightArrowImg = (ImageView) arrowsLayout.findViewById(R.id.rightArrowImg);

        // All arrows start hidden until nextArrow or nextArrowForGommeli lights one.
        rightArrowImg.setVisibility(View.INVISIBLE);
        leftArrowImg.setVisibility(View.INVISIBLE);
        topArrowImg.setVisibility(View.INVISIBLE);
        bottomArrowImg.setVisibility(View.INVISIBLE);

        leftBidTV = (TextView) arrowsLayout.findViewById(R.id.leftBidTV);
        rightBidTV = (TextView) arrowsLayout.findViewById(R.id.rightBidTV);
        topBidTV = (TextView) arrowsLayout.findViewById(R.id.topBidTV);
        bottomBidTV = (TextView) arrowsLayout.findViewById(R.id.bottomBidTV);

        layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = (int) (context.getResources().getDimension(R.dimen.card_width) * 2);
        // Reserves 135 dp plus one card height scaled by the card size preference at the bottom;
        // e.g. density 2, card_height 200 px, preference 1 gives 270 + 200 = 470 px.
        layoutParams.bottomMargin = (int) ((BatakApplication.getMetrics(context).density * 135) + context.getResources().getDimension(R.dimen.card_height) * PreferencesUtils.getPreferredCardSizeValue(context));
        // Both branches give the same side margins and differ only at the top: two card widths for
        // Esli games, 50 dp for all others.
        if (parent instanceof EsliBatakGame || parent instanceof EsliBatakLevelGame) {
            layoutParams.topMargin = (int) (context.getResources().getDimension(R.dimen.card_width) * 2);
            layoutParams.leftMargin = (int) context.getResources().getDimension(R.dimen.arrowLayoutLeftAndRightMargin);
            layoutParams.rightMargin = (int) context.getResources().getDimension(R.dimen.arrowLayoutLeftAndRightMargin);
        } else {
            layoutParams.topMargin = (int) (BatakApplication.getMetrics(context).density * 50);
            layoutParams.leftMargin = (int) context.getResources().getDimension(R.dimen.arrowLayoutLeftAndRightMargin);
            layoutParams.rightMargin = (int) context.getResources().getDimension(R.dimen.arrowLayoutLeftAndRightMargin);


        }
    }

    /**
     * Undoes setLayoutParamsForPartnerArrow: the top margin and the full height come back.
     */
    public void clearLayoutParamsForPartnerArrow() {
        layoutParams.height = LayoutParams.MATCH_PARENT;
        layoutParams.topMargin = (int) (context.getResources().getDimension(R.dimen.card_width) * 2);
        // Re-applying the changed params makes the parent lay this view out again with the
        // restored height and margin.
        this.setLayoutParams(layoutParams);
        this.invalidate();
    }

    public void goneArrows() {
        bottomArrowImg.setVisibility(View.INVISIBLE);
        leftArrowImg.setVisibility(View.INVISIBLE);
        rightArrowImg.setVisibility(View.INVISIBLE);
        topArrowImg.setVisibility(View.INVISIBLE);
    }

    public void goneBidTexts() {
        bottomBidTV.setVisibility(INVISIBLE);
        topBidTV.setVisibility(INVISIBLE);
        leftBidTV.setVisibility(INVISIBLE);
        rightBidTV.setVisibility(INVISIBLE);
    }

    /**
     * Hides every arrow first so only one shows; e.g. offset 2 lights the top arrow, and any
     * offset outside 0–3 leaves all four hidden.
     */
    public void nextArrow(int offset) {
        rightArrowImg.setVisibility(View.INVISIBLE);
        leftArrowImg.setVisibility(View.INVISIBLE);
        topArrowImg.setVisibility(View.INVISIBLE);
        bottomArrowImg.setVisibility(View.INVISIBLE);
        switch (offset) {
            case 0:
                bottomArrowImg.setVisibility(View.VISIBLE);
                break;
            case 1:
                rightArrowImg.setVisibility(View.VISIBLE);
                break;
            case 2:
                topArrowImg.setVisibility(View.VISIBLE);
                break;
            case 3:
                leftArrowImg.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Three-seat mapping, where offset 2 means left rather than top; the top arrow never lights,
     * and offsets above 2 leave everything hidden.
     */
    public void nextArrowForGommeli(int offset) {
        rightArrowImg.setVisibility(View.INVISIBLE);
        leftArrowImg.setVisibility(View.INVISIBLE);
        topArrowImg.setVisibility(View.INVISIBLE);
        bottomArrowImg.setVisibility(View.INVISIBLE);
        switch (offset) {
            case 0:
                bottomArrowImg.setVisibility(View.VISIBLE);
                break;
            case 1:
                rightArrowImg.setVisibility(View.VISIBLE);
                break;
            case 2:
                leftArrowImg.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Concatenating with an empty string turns a null bid into the text "null"; offsets outside
     * 0–3 change no label.
     */
    public void setBids(int offset, String newBid) {
        switch (offset) {
            case 0:
                bottomBidTV.setText("" + newBid);
                break;
            case 1:
                rightBidTV.setText("" + newBid);
                break;
            case 2:
                topBidTV.setText("" + newBid);
                break;
            case 3:
                leftBidTV.setText("" + newBid);
                break;
        }
    }

    /**
     * Same seat mapping as nextArrowForGommeli, so the top label is never written here.
     */
    public void setBidsForGommeli(int offset, String newBid) {
        switch (offset) {
            case 0:
                bottomBidTV.setText("" + newBid);
                break;
            case 1:
                rightBidTV.setText("" + newBid);
                break;
            case 2:
                leftBidTV.setText("" + newBid);
                break;
        }
    }

    public void setLayoutParamsForPartnerArrow() {
        // Relies on getHeight, so the view must already be laid out. The top edge moves 0.3 card
        // widths lower than the Esli margin of two card widths, and the height shrinks by the same
        // amount. For example, height 1000 and card_width 100 give height 970 and top margin 230.
        layoutParams.height = getHeight() - (int) (context.getResources().getDimension(R.dimen.card_width) * 0.3f);
        layoutParams.topMargin = (int) (context.getResources().getDimension(R.dimen.card_width) * 2.3f);
        this.setLayoutParams(layoutParams);
        this.invalidate();
    }

    public void show(int offset) {
        // A view that already has a parent cannot be added again without an IllegalStateException,
        // so dismiss has to run before the next show.
        parent.addView(this, layoutParams);
        nextArrow(offset);
    }

    public void showBidTexts() {
        bottomBidTV.setVisibility(VISIBLE);
        topBidTV.setVisibility(VISIBLE);
        leftBidTV.setVisibility(VISIBLE);
        rightBidTV.setVisibility(VISIBLE);
    }

    public void showForGommeli(int offset) {
        parent.addView(this, layoutParams);
        nextArrowForGommeli(offset);
    }

    public void dismiss() {
        // Detaches from the parent but keeps layoutParams and the visibility of arrows and labels
        // for the next show.
        parent.removeView(this);
    }
}
