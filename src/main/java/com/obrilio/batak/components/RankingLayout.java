/*
 * Builds a score table overlay for a card game round. The constructor inflates the ranking layout
 * and caches its text views. sendValues fills in names, points and a "last N hands" label, and
 * show attaches the view to the given parent and animates it in. When the slide-in ends, dismiss
 * runs on its own: it holds the table for three seconds, slides it back up and removes it, so
 * callers only need sendValues and then show. Names on screen come from PreferencesUtils, not from
 * the name arguments.
 */
package com.obrilio.batak.components;

import android.animation.Animator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.utils.PreferencesUtils;

public class RankingLayout extends LinearLayout{

	private Context context;
	/**
	 * Container the table is added to and removed from; its height also sets how far the slide
	 * animations travel.
	 */
	private ViewGroup parent;

	private FrameLayout.LayoutParams layoutParams;
	/**
	 * Set once by the constructor and read by sendValues: 1 pairs players into two sides, and 3
	 * and 4 can hide one competitor column, depending on the overload.
	 */
	private int gameMode;

	private TextView titleTV;
	private TextView ownTotalPointTV;
	private TextView firstCompetitorTotalPointTV;
	private TextView secondCompetitorTotalPointTV;
	private TextView thirdCompetitorTotalPointTV;
	private TextView handCountTV;

	private TextView ownPlayerNameTV;
	private TextView firstPlayerNameTV;
	private TextView secondPlayerNameTV;
	private TextView thirdPlayerNameTV;
	private String ownName;
	private String firstCompName;
	private String secondCompName;
	private String thirdCompName;

	public RankingLayout(Context context, ViewGroup parent, int gameMode) {
		super(context);
		this.context = context;
		this.parent = parent;
		this.gameMode = gameMode;
		init();
	}

	public RankingLayout (Context context, ViewGroup parent, int gameMode, String ownName, String firstCompName, String secondCompName, String thirdCompName) {
		super(context);
		this.context = context;
		this.parent = parent;
		this.gameMode = gameMode;
		this.ownName = ownName;
		this.firstCompName = firstCompName;
		this.secondCompName = secondCompName;
		this.thirdCompName = thirdCompName;
		init();
	}

	/**
	 * Reverses the show animation. After a 3000 ms delay it fades to half opacity over 300 ms
	 * while moving up by half the parent height, then removes the view from parent. Setting a new
	 * listener replaces the one from show, so the end of this animation does not call dismiss
	 * again.
	 */
	private void dismiss() {
		animate().alpha(0.5f).translationY(-parent.getHeight()/2).setDuration(300).setStartDelay(3000).setListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				parent.removeView(RankingLayout.this);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
	}

	private void init() {
		// Full width, content height, pinned to the top center; these params are only applied when
		// show adds the view to parent.
		layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		// Each margin is 15 dp converted to pixels by the screen density and truncated by the int
		// cast, e.g. density 2.0 gives 30 px.
		layoutParams.leftMargin = (int)(15 * BatakApplication.getMetrics(context).density);
		layoutParams.rightMargin = (int)(15 * BatakApplication.getMetrics(context).density);
		layoutParams.topMargin = (int)(15 * BatakApplication.getMetrics(context).density);
		// Inflating with this as root attaches the layout's children to this LinearLayout, which
		// is what lets the findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.ranking_layout, this);

		titleTV = (TextView) findViewById(R.id.titleTV);
		ownTotalPointTV = (TextView) findViewById(R.id.ownTotalPointTV);
		firstCompetitorTotalPointTV = (TextView) findViewById(R.id.firstCompetitorTotalPointTV);
		secondCompetitorTotalPointTV = (TextView) findViewById(R.id.secondCompetitorTotalPointTV);
		thirdCompetitorTotalPointTV = (TextView) findViewById(R.id.thirdCompetitorTotalPointTV);
		handCountTV = (TextView) findViewById(R.id.handCountTV);

		ownPlayerNameTV = (TextView) findViewById(R.id.ownPlayerNameTV);
		firstPlayerNameTV = (TextView) findViewById(R.id.firstPlayerNameTV);
		secondPlayerNameTV= (TextView) findViewById(R.id.secondPlayerNameTV);
		thirdPlayerNameTV = (TextView) findViewById(R.id.thirdPlayerNameTV);
	}

	public void sendValues(int ownPoint, int firstCompetitorPoint, int secondCompetitorPoint, int thirdCompetitorPoint, int firstHandCount, int lastHandCount) {
		// The range is inclusive. First 4 and last 6 give 3, shown with the numbered label; equal
		// values give 1 and the single-hand label.
		int handCount = lastHandCount - firstHandCount + 1;
		titleTV.setText("Puan Tablosu");
		if(handCount == 1) {
			handCountTV.setText("( Son El )");
		}else {
			handCountTV.setText("( Son "+handCount+" El )");
		}

		// Mode 1 is two paired sides. Only the own and first point columns stay visible, the first
		// name shows the first and third competitors joined, and the own name pairs the player
		// with the second competitor.
		if(gameMode == 1) {
			secondCompetitorTotalPointTV.setVisibility(GONE);
			thirdCompetitorTotalPointTV.setVisibility(GONE);
			secondPlayerNameTV.setVisibility(GONE);
			thirdPlayerNameTV.setVisibility(GONE);
			firstPlayerNameTV.setText(PreferencesUtils.getPreferredFirstCompName(context) + " ve " + PreferencesUtils.getPreferredThirdCompName(context));
			ownPlayerNameTV.setText("Siz ve " + PreferencesUtils.getPreferredSecondCompName(context));
		}else {
			firstPlayerNameTV.setText(PreferencesUtils.getPreferredFirstCompName(context));
			secondPlayerNameTV.setText(PreferencesUtils.getPreferredSecondCompName(context));
			thirdPlayerNameTV.setText(PreferencesUtils.getPreferredThirdCompName(context));
			// In modes 3 and 4, secondCompetitorPoint goes into the third column while the second
			// column is hidden. The visible scores are then own, first and secondCompetitorPoint,
			// and thirdCompetitorPoint is ignored.
			if(gameMode == 3 || gameMode == 4) {
				thirdCompetitorTotalPointTV.setText(""+secondCompetitorPoint);
			}else {
				secondCompetitorTotalPointTV.setText(""+secondCompetitorPoint);
				thirdCompetitorTotalPointTV.setText(""+thirdCompetitorPoint);
			}
			if(gameMode == 3 || gameMode == 4){
				secondCompetitorTotalPointTV.setVisibility(GONE);
				secondPlayerNameTV.setVisibility(GONE);
			}else {
				secondCompetitorTotalPointTV.setVisibility(VISIBLE);
				secondPlayerNameTV.setVisibility(VISIBLE);
			}
		}
		ownTotalPointTV.setText(""+ownPoint);
		firstCompetitorTotalPointTV.setText(""+firstCompetitorPoint);
	}

	/**
	 * Same flow as the other overload, but it also stores the four names and uses a different
	 * column rule. Mode 3 hides the third column, while mode 4 and other modes besides 1 show all
	 * three competitor columns with their matching points.
	 */
	public void sendValues(String ownName, String firstCompName, String secondCompName, String thirdCompName,
						   int ownPoint, int firstCompetitorPoint, int secondCompetitorPoint, int thirdCompetitorPoint, int firstHandCount, int lastHandCount) {
		this.ownName = ownName;
		this.firstCompName = firstCompName;
		this.secondCompName = secondCompName;
		this.thirdCompName = thirdCompName;
		int handCount = lastHandCount - firstHandCount + 1;
		titleTV.setText("Puan Tablosu");
		if(handCount == 1) {
			handCountTV.setText("( Son El )");
		}else {
			handCountTV.setText("( Son "+handCount+" El )");
		}

		if(gameMode == 1) {
			secondCompetitorTotalPointTV.setVisibility(GONE);
			thirdCompetitorTotalPointTV.setVisibility(GONE);
			secondPlayerNameTV.setVisibility(GONE);
			thirdPlayerNameTV.setVisibility(GONE);
			firstPlayerNameTV.setText(PreferencesUtils.getPreferredFirstCompName(context) + " ve " + PreferencesUtils.getPreferredThirdCompName(context));
			ownPlayerNameTV.setText("Siz ve " + PreferencesUtils.getPreferredSecondCompName(context));
		}else {
			firstPlayerNameTV.setText(PreferencesUtils.getPreferredFirstCompName(context));
			secondPlayerNameTV.setText(PreferencesUtils.getPreferredSecondCompName(context));
			thirdPlayerNameTV.setText(PreferencesUtils.getPreferredThirdCompName(context));
			secondCompetitorTotalPointTV.setText("" + secondCompetitorPoint);
			thirdCompetitorTotalPointTV.setText("" + thirdCompetitorPoint);

			if(gameMode == 3){
				thirdCompetitorTotalPointTV.setVisibility(GONE);
				thirdPlayerNameTV.setVisibility(GONE);
			}else {
				thirdCompetitorTotalPointTV.setVisibility(VISIBLE);
				thirdPlayerNameTV.setVisibility(VISIBLE);
			}

		}
		ownTotalPointTV.setText("" + ownPoint);
		firstCompetitorTotalPointTV.setText("" + firstCompetitorPoint);
	}

	public void show() {
		// Skips the add while the view is still attached; once dismiss has removed it, a later
		// call adds it and animates it again.
		if(getParent() == parent) {
			return;
		}
		parent.addView(RankingLayout.this, layoutParams);
		setAlpha(0.5f);
		// Starts half transparent and shifted up by half the parent height using integer division,
		// e.g. 800 px gives -400. If the parent has not been laid out yet its height is 0, so the
		// table only fades in.
		setTranslationY(-parent.getHeight()/2);
		// The start delay is reset to 0 because animate() returns the same animator each time and
		// dismiss leaves a 3000 ms delay on it; without the reset, a second show would wait three
		// seconds.
		animate().alpha(1.0f).translationY(0).setDuration(300).setStartDelay(0).setListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				// Chains exit after entry, so the table stays fully visible for the start delay
				// that dismiss sets.
				dismiss();
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
	}
}
