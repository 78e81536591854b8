/*
 * Places and animates one card of the local player's hand in a fan of up to sixteen slots, two
 * rows of eight, chosen by myCardsIndex. The card can be dealt straight into place, slid up from
 * below, or flown in from either side. After that, a tap or a drag plays it, or a tap toggles
 * whether it is selected. The card's resting position is kept in startX/startY and
 * restingRotation, and every animation and snap-back depends on them. So initializeLayoutParams
 * must run before setEventListener makes the card respond to touches.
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
import com.obrilio.batak.SettingsActivity;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.base.BaseIskambilView;
import com.obrilio.batak.gameplay.BatakRules;
import com.obrilio.batak.gommeli.Gommeli358BatakGame;
import com.obrilio.batak.gommeli.Gommeli358BatakLevelGame;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.Player;
import com.obrilio.batak.utils.PreferencesUtils;

public class OwnGommeli358IskambilView extends BaseIskambilView implements View.OnTouchListener, View.OnClickListener {

	/**
	 * Row offsets for the straight ("duz") layout, in units of cardSpacing above the card's bottom
	 * edge: slots 0-7 sit 12 units up and slots 8-15 sit 5 units up, giving two flat rows.
	 */
	private float[] yTransitionMultiplexArrayForDuz = new float[] { 12, 12, 12,
			12, 12, 12, 12, 12, 5, 5, 5, 5, 5, 5, 5, 5 };
	/**
	 * Curved variant of the row offsets: middle cards rise higher, e.g. slot 0 uses 11.4 and slot
	 * 3 uses 13.0, so each row forms an arc.
	 */
	private float[] yTransitionMultiplexArray = new float[] { 11.4f, 12.2f,
			12.8f, 13.0f, 13.0f, 12.7f, 12.2f, 11.4f, 4.4f, 5.2f, 5.8f, 6.0f,
			6.0f, 5.7f, 5.2f, 4.4f };
	/**
	 * Column within the row, multiplied by X_TRANSITION_STEP; slot 8 wraps back to column 0, which
	 * is what splits the sixteen slots into two rows of eight.
	 */
	private float[] xTransitionMultiplexArray = new float[] { 0, 1, 2, 3, 4, 5,
			6, 7, 0, 1, 2, 3, 4, 5, 6, 7 };
	/**
	 * Multiplied by 4 to give the resting rotation in degrees, e.g. slot 0 gives -14 and slot 7
	 * gives 14; it is used only when the layout is not the straight one.
	 */
	private float[] rotateTransitionMultiplexArray = new float[] { -3.5f, -2.5f,
			-1.5f, -.5f, .5f, 1.5f, 2.5f, 3.5f, -3.5f, -2.5f, -1.5f, -.5f, .5f,
			1.5f, 2.5f, 3.5f };

	/**
	 * Resting left margin; a rejected drag animates back here.
	 */
	private int startX;
	/**
	 * Resting top margin; selecting a card lifts it relative to this, and deselecting returns it
	 * here.
	 */
	protected int startY;

	private int leftMarginOffset;
	/**
	 * Static, so every instance shares it, and each call to initializeLayoutParams overwrites it
	 * from the current density and layout preference.
	 */
	static protected int X_TRANSITION_STEP;

	/**
	 * Slot 0..15 that indexes all four position arrays; initializeLayoutParams does nothing when
	 * it is out of that range.
	 */
	private int myCardsIndex = 0;
	private boolean animate;
	/**
	 * Multiplies a 1000 ms delay so that cards flown in from the sides arrive one after another.
	 */
	private int animationIndex;

	
	
	
	
	/**********************************************************************************************************
	 * ************************************UI initialization***************************************
	 * *****************************************
	 **************************************************************************************************************************************/

	public OwnGommeli358IskambilView(Context context, BaseBatakGame game,
			IskambilModel iskambilModel, int position, int myCardsIndex,
			int index, Player player, boolean animate, int gameMode, boolean kozKesilmeli) {
		super(context, game, iskambilModel, player, position, index, gameMode, kozKesilmeli);

		this.myCardsIndex = myCardsIndex;
		this.animate = animate;
		init(context);
	}

	public OwnGommeli358IskambilView(Context context, BaseBatakGame game,
			IskambilModel iskambilModel, int position, int myCardsIndex,
			int index, Player player, boolean animate, int animationIndex, int gameMode, boolean kozKesilmeli) {
		super(context, game, iskambilModel, player, position, index, gameMode, kozKesilmeli);

		this.myCardsIndex = myCardsIndex;
		this.animate = animate;
		this.animationIndex = animationIndex;
		init(context);
	}

	// slides the card from its current top margin up to its place in the hand
	private void animateInitializeTranslation() {

		// Uses a hardware layer only for the length of the slide; onAnimationEnd switches it back
		// off.
		this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		float[] yTransitionMultiplex;
		if (PreferencesUtils.getPreferredCardSequenceValue(context) == BaseBatakGame.CARD_SEQUENCE_DUZ)
			yTransitionMultiplex = yTransitionMultiplexArrayForDuz;
		else
			yTransitionMultiplex = yTransitionMultiplexArray;

		// Animates from the current top margin, which is below the board when animate is set, to
		// the resting row height. Example: boardHeight 1000, CARD_HEIGHT 200, cardSpacing 10,
		// curved slot 3 gives 1000 - 200 - 130 = 670.
		ValueAnimator transition = ValueAnimator.ofInt(layoutParams.topMargin,
				(int) (boardHeight - CARD_HEIGHT - yTransitionMultiplex[myCardsIndex]
						* cardSpacing));
		transition.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				layoutParams.topMargin = (Integer) animation.getAnimatedValue();
				requestLayout();
			}
		});

		transition.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The resting position is captured only once the slide ends; until then startY
				// still holds the off-screen start value from setOwnCardLayoutParams.
				startX = layoutParams.leftMargin;
				startY = layoutParams.topMargin;
				setLayerType(View.LAYER_TYPE_NONE, null);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationStart(Animator animation) {
			}
		});

		// Staggers the deal, e.g. slot 5 starts 500 ms after slot 0.
		transition.setStartDelay(myCardsIndex * 100);
		transition.setInterpolator(new LinearInterpolator());
		transition.setDuration(200);
		transition.start();
	}

	private void animateInitializeTranslationForFirstComp() {
		// Centers the eight-column fan, whose span is seven steps plus one card width. Example:
		// boardWidth 1000, step 60, CARD_WIDTH 150 gives (1000 - 420 - 150) / 2 = 215.
		leftMarginOffset = (boardWidth - X_TRANSITION_STEP * 7 - CARD_WIDTH) / 2;

		layoutParams = new FrameLayout.LayoutParams(CARD_WIDTH, CARD_HEIGHT);
		// Starts the card beyond the right edge of the game view, a sixth of the way down.
		layoutParams.leftMargin = game.getWidth() + 80;
		layoutParams.topMargin = game.getHeight() / 6;

		setLayoutParams(layoutParams);

		restingRotation = (int) (rotateTransitionMultiplexArray[myCardsIndex] * 4);

		// The rotation starts 500 ms after the slide's own delay and only for the curved layout;
		// the straight layout keeps the card upright.
		if (PreferencesUtils.getPreferredCardSequenceValue(context) != BaseBatakGame.CARD_SEQUENCE_DUZ)
			Animations.animateRotation(this, restingRotation, 250, animationIndex * 1000
					+ 500);
		float[] yTransitionMultiplex;
		if (PreferencesUtils.getPreferredCardSequenceValue(context) == BaseBatakGame.CARD_SEQUENCE_DUZ)
			yTransitionMultiplex = yTransitionMultiplexArrayForDuz;
		else
			yTransitionMultiplex = yTransitionMultiplexArray;

		// Sets the resting position before the slide so later touches snap back to the final slot
		// even while the animation is still running.
		startX = (int) (xTransitionMultiplexArray[myCardsIndex] * X_TRANSITION_STEP)
				+ leftMarginOffset;
		startY = (int) (boardHeight - CARD_HEIGHT - yTransitionMultiplex[myCardsIndex]
				* cardSpacing);

		// Slides in over 900 ms after animationIndex seconds.
		Animations.animateLeftTopTransition(null, this, startX, startY,
				layoutParams,900, animationIndex * 1000);
	}

	/**
	 * Same as the right-hand entry except the card starts past the left edge, one card width plus
	 * 80 px off-screen.
	 */
	private void animateInitializeTranslationForSecondComp() {
		leftMarginOffset = (boardWidth - X_TRANSITION_STEP * 7 - CARD_WIDTH) / 2;

		layoutParams = new FrameLayout.LayoutParams(CARD_WIDTH, CARD_HEIGHT);
		layoutParams.leftMargin = -CARD_WIDTH - 80;
		layoutParams.topMargin = game.getHeight() / 6;

		setLayoutParams(layoutParams);

		restingRotation = (int) (rotateTransitionMultiplexArray[myCardsIndex] * 4);

		if (PreferencesUtils.getPreferredCardSequenceValue(context) != BaseBatakGame.CARD_SEQUENCE_DUZ)
			Animations.animateRotation(this, restingRotation, 250, animationIndex * 1000
					+ 500);
		float[] yTransitionMultiplex;
		if (PreferencesUtils.getPreferredCardSequenceValue(context) == BaseBatakGame.CARD_SEQUENCE_DUZ)
			yTransitionMultiplex = yTransitionMultiplexArrayForDuz;
		else
			yTransitionMultiplex = yTransitionMultiplexArray;

		startX = (int) (xTransitionMultiplexArray[myCardsIndex] * X_TRANSITION_STEP)
				+ leftMarginOffset;
		startY = (int) (boardHeight - CARD_HEIGHT - yTransitionMultiplex[myCardsIndex]
				* cardSpacing);

		Animations.animateLeftTopTransition(null, this, startX, startY,
				layoutParams,900, animationIndex * 1000);
	}

	/**
	 * The horizontal band is CARD_HEIGHT wide and centered on the board; the vertical band runs
	 * from half a card height down to the board's middle. A side counts as inside when the card's
	 * left or right edge, or its top or bottom edge, falls within the band. Example: boardWidth
	 * 1000, CARD_HEIGHT 200 gives x from 400 to 600.
	 */
	private boolean isCardInDropArea() {
		int left = getLeft();
		int right = getWidth() + left;
		int top = getTop();
		int bottom = getHeight() + top;

		int dropAreaLeft = (boardWidth - CARD_HEIGHT) / 2;
		int dropAreaRight = (boardWidth + CARD_HEIGHT) / 2;
		int dropAreaTop = (CARD_HEIGHT) / 2;
		int dropAreaBottom = (boardHeight) / 2;

		boolean isWide = false;
		boolean isHeight = false;

		if (right >= dropAreaLeft && right <= dropAreaRight)
			isWide = true;
		if (left >= dropAreaLeft && left <= dropAreaRight)
			isWide = true;
		if (bottom >= dropAreaTop && bottom <= dropAreaBottom)
			isHeight = true;
		if (top >= dropAreaTop && top <= dropAreaBottom)
			isHeight = true;

		if (isWide && isHeight) {
			// Even a card dropped inside the area is refused unless the game's turn equals this
			// view's index.
			if (game.getTurn() != index)
				return false;
			else
				return true;
		} else
			return false;
	}

	/**********************************************************************************************************
	 * ************************************UI
	 * initialization***************************************
	 *****************************************
	 * ***********************************************************************************
	 ***************************************************************************************************************************************/
	private int _xDelta;
	private int _yDelta;

	private void setOwnCardLayoutParams() {
		// Same centering as the fly-in methods, so every entry path lands on identical slots.
		leftMarginOffset = (boardWidth - X_TRANSITION_STEP * 7 - CARD_WIDTH) / 2;
		layoutParams = new FrameLayout.LayoutParams(CARD_WIDTH, CARD_HEIGHT);
		layoutParams.leftMargin = (int) (xTransitionMultiplexArray[myCardsIndex] * X_TRANSITION_STEP)
				+ leftMarginOffset;
		// With animation the card is parked 100 px below the game view, and
		// animateInitializeTranslation later brings it up to its row.
		if (animate)
			layoutParams.topMargin = game.getHeight() + 100;
		else {
			float[] yTransitionMultiplex;
			if (PreferencesUtils.getPreferredCardSequenceValue(context) == BaseBatakGame.CARD_SEQUENCE_DUZ)
				yTransitionMultiplex = yTransitionMultiplexArrayForDuz;
			else
				yTransitionMultiplex = yTransitionMultiplexArray;

			layoutParams.topMargin = (int) (boardHeight - CARD_HEIGHT - yTransitionMultiplex[myCardsIndex]
					* cardSpacing);
		}
		setLayoutParams(layoutParams);

		restingRotation = (int) (rotateTransitionMultiplexArray[myCardsIndex] * 4);
		// Applies the tilt at once, without animation, because this path either places the card
		// directly or leaves the movement to the slide.
		if (PreferencesUtils.getPreferredCardSequenceValue(context) != BaseBatakGame.CARD_SEQUENCE_DUZ)
			this.setRotation(restingRotation);

		// When animate is set these hold the off-screen start until the slide's end listener
		// replaces them.
		startX = layoutParams.leftMargin;
		startY = layoutParams.topMargin;
	}

	@Override
	public void initializeLayoutParams() {
		// Guards every array lookup below against an invalid slot.
		if (myCardsIndex >= xTransitionMultiplexArray.length || myCardsIndex < 0)
			return;
		float density = BatakApplication.getMetrics(context).density;

		// The step is given in dp and scaled by density, wider for the straight layout. Example:
		// density 2 on a wide screen with the straight layout gives 72 px.
		if (BatakApplication.isSmallWidth) {
			if (PreferencesUtils.getPreferredCardSequenceValue(context) == BaseBatakGame.CARD_SEQUENCE_DUZ)
				X_TRANSITION_STEP = (int) (30 * density);
			else
				X_TRANSITION_STEP = (int) (26 * density);
		} else {
			if (PreferencesUtils.getPreferredCardSequenceValue(context) == BaseBatakGame.CARD_SEQUENCE_DUZ)
				X_TRANSITION_STEP = (int) (36 * density);
			else
				X_TRANSITION_STEP = (int) (32 * density);
		}

		// Index 0 places the card directly. Indexes 1 and 2 fly it in from the right or the left
		// and then reset index to 0, so the later turn checks compare against 0.
		if (index == 0) {
			setOwnCardLayoutParams();
			if (animate)
				animateInitializeTranslation();
		} else if (index == 1) {

			index = 0;
			animateInitializeTranslationForFirstComp();
		} else if (index == 2) {

			index = 0;
			animateInitializeTranslationForSecondComp();
		}
	}

	@Override
	public void onClick(View view) {

		// Rebuilds missing layout params from the stored resting position so the animations below
		// have margins to work on.
		if (layoutParams == null) {
			layoutParams = new FrameLayout.LayoutParams(CARD_WIDTH, CARD_HEIGHT);
			layoutParams.leftMargin = startX;
			layoutParams.topMargin = startY;
			setLayoutParams(layoutParams);
		}

		if (cardType == WILL_DROP_CARD) {
			// Tapping a playable card does nothing out of turn or when BatakRules rejects it.
			if (game.getTurn() != index)
				return;

			if (BatakRules.tryCanUseThisCard(context, index, game.getTrumpCardType(), game.getDropCards(), model, player.getCards(),  
					game.getAllDroppedCards(), game.getGameMode(), game.getWhoBid(), kozKesilmeli) == false)
				return;
			else {
				if (PreferencesUtils.getPreferredSoundEffect(context))
					((BaseActivity) context).playDealSound();
				
				//deactivate click for a moment
				if (SettingsActivity.cardMovingArray[1].equals(PreferencesUtils
						.getPreferredCardMoving(context))) {
					game.deactiveClickeventForAMoment();
				}
			}
			
			try {
				// Moves the card to the board's horizontal center, 100 dp above a point a quarter
				// card below the middle, while rotating it to 0 and shrinking it to
				// SMALL_CARD_HEIGHT over its current height.
				Animations.animateTransitionWithRotationAndScale(this, boardWidth / 2 - getWidth() / 2,
								 boardHeight / 2 + CARD_HEIGHT / 4 - getHeight() / 2 - (int) (100 * BatakApplication.getMetrics(context).density), 0.0f,
								(float) SMALL_CARD_HEIGHT / getHeight(), layoutParams,
								TRANSITION_DURATION);
			}catch(Exception e){
				e.printStackTrace();
			}

			// Removing both listeners keeps the same card from being played twice while it is in
			// flight.
			this.setOnTouchListener(null);
			this.setOnClickListener(null);
			// The player's hand is updated only after TRANSITION_DURATION, once the flight has
			// finished.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					player.removeSelectedOwnCard(getIskambilModel());
					player.dropCard(OwnGommeli358IskambilView.this);
				}
			}, TRANSITION_DURATION);
		}else if( cardType == WILL_SELECTION_CARD){
			// selectable card: select it
			if(game instanceof Gommeli358BatakGame){
				// A card is added only while fewer cards are selected than the game allows, so a
				// tap at the limit is ignored. Any game that is not a Gommeli358BatakGame is
				// treated as a Gommeli358BatakLevelGame.
				if(((Gommeli358BatakGame)game).getSelectedCardIndexes().size() < 
					((Gommeli358BatakGame)game).getSelectableCardCount()){
					//we can add one more
					setCardType(SELECTED_CARD);
					
					((Gommeli358BatakGame)game).addNewIndex(myCardsIndex);
					((Gommeli358BatakGame)game).addNewSelectedCard(model);
					
					// The lift uses the horizontal column step as its vertical distance.
					Animations.animateTopMarginTranslation(this, startY - X_TRANSITION_STEP, layoutParams, 200);
				}
			}else{
				if(((Gommeli358BatakLevelGame)game).getSelectedCardIndexes().size() < 
						((Gommeli358BatakLevelGame)game).getSelectableCardCount()){
						//we can add one more
						setCardType(SELECTED_CARD);
						
						((Gommeli358BatakLevelGame)game).addNewIndex(myCardsIndex);
						((Gommeli358BatakLevelGame)game).addNewSelectedCard(model);
						
						Animations.animateTopMarginTranslation(this, startY - X_TRANSITION_STEP, layoutParams, 200);
					}
			}

		}else if(cardType == SELECTED_CARD){
			//remove from list
			if(game instanceof Gommeli358BatakGame){
				// Deselecting reverses the selection step: it sets the type back, removes the slot
				// and the model from the game, and lowers the card to startY.
				setCardType(WILL_SELECTION_CARD);
				
				((Gommeli358BatakGame)game).removeIndex(myCardsIndex);
				((Gommeli358BatakGame)game).removeSelectedCard(model);
				
				Animations.animateTopMarginTranslation(this, startY, layoutParams, 200);
			}else{
				setCardType(WILL_SELECTION_CARD);
				
				((Gommeli358BatakLevelGame)game).removeIndex(myCardsIndex);
				((Gommeli358BatakLevelGame)game).removeSelectedCard(model);
				
				Animations.animateTopMarginTranslation(this, startY, layoutParams, 200);
			}			
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		if (this.layoutParams == null) {
			this.layoutParams = new FrameLayout.LayoutParams(CARD_WIDTH, CARD_HEIGHT);
			this.layoutParams.leftMargin = startX;
			this.layoutParams.topMargin = startY;
			setLayoutParams(this.layoutParams);
		}

		// Raw screen coordinates; the deltas recorded on ACTION_DOWN keep the finger's offset
		// inside the card fixed while dragging.
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:

			_xDelta = X - this.layoutParams.leftMargin;
			_yDelta = Y - this.layoutParams.topMargin;
			// Straightens the card while it is held; it gets restingRotation back if the drop is
			// rejected.
			if (PreferencesUtils.getPreferredCardSequenceValue(context) != BaseBatakGame.CARD_SEQUENCE_DUZ)
				Animations.animateRotation(this, 0, 250);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:

			this.layoutParams.leftMargin = X - _xDelta;
			this.layoutParams.topMargin = Y - _yDelta;
			view.setLayoutParams(this.layoutParams);
			break;
		case MotionEvent.ACTION_UP:

			// Accepts the drop only inside the drop area, which also checks the turn, and only
			// when the rules allow the card.
			if (isCardInDropArea()
					&& BatakRules.tryCanUseThisCard(context, index, game.getTrumpCardType(), game.getDropCards(), model, player.getCards(),  game.getAllDroppedCards(), game.getGameMode(), game.getWhoBid(), kozKesilmeli) == true) {

				if (PreferencesUtils.getPreferredSoundEffect(context))
					((BaseActivity) context).playDealSound();
				Animations.animateLeftMarginTranslation(this, boardWidth / 2
						- getWidth() / 2, this.layoutParams, TRANSITION_DURATION);

				Animations
						.animateTopMarginTranslation(
								this,
								boardHeight / 2
										+ CARD_HEIGHT
										/ 4
										- getHeight() / 2 - (int) (100 * BatakApplication
										.getMetrics(context).density), this.layoutParams,
								TRANSITION_DURATION);

				// Scales by the card's current height, unlike simulateDropCard, which divides by
				// CARD_HEIGHT.
				Animations.animateScale(view, (float) SMALL_CARD_HEIGHT / getHeight(), SCALE_DURATION);
				this.setOnTouchListener(null);
				this.setOnClickListener(null);

				// Unlike the tap path, the hand is updated right away instead of after the flight.
				player.removeSelectedOwnCard(getIskambilModel());
				player.dropCard(this);
			} else { // if no card was placed there, let it go to last
						// position.
				if (PreferencesUtils.getPreferredCardSequenceValue(context) != BaseBatakGame.CARD_SEQUENCE_DUZ)
					Animations.animateRotation(this, restingRotation, 250);
				// Rejected drops animate back to the stored resting margins.
				Animations.animateLeftMarginTranslation(view,
						startX,
						this.layoutParams, TRANSITION_DURATION);
				Animations.animateTopMarginTranslation(view,
						startY,
						this.layoutParams, TRANSITION_DURATION);
			}
			break;
		}

		// Redraws the game after every touch event, and returning true consumes the whole gesture.
		game.invalidate();
		return true;
	}

	/**
	 * Plays the card without user input. After one TRANSITION_DURATION it flies to the center;
	 * after a second one it shrinks, detaches its listeners and is dropped from the player's hand.
	 * The result is the same end state as a tapped card.
	 */
	public void simulateDropCard() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				if (layoutParams == null) {
					layoutParams = new FrameLayout.LayoutParams(CARD_WIDTH, CARD_HEIGHT);
					layoutParams.leftMargin = startX;
					layoutParams.topMargin = startY;
					setLayoutParams(layoutParams);
				}

				if (PreferencesUtils.getPreferredSoundEffect(context))
					((BaseActivity) context).playDealSound();

				if (PreferencesUtils.getPreferredCardSequenceValue(context) != BaseBatakGame.CARD_SEQUENCE_DUZ)
					Animations.animateRotation(OwnGommeli358IskambilView.this, 0,
							250);
				Animations
						.animateTopMarginTranslation(
								OwnGommeli358IskambilView.this,
								boardHeight / 2
										+ CARD_HEIGHT
										/ 4
										- getHeight() / 2 - (int) (100 * BatakApplication
										.getMetrics(context).density), layoutParams,
								TRANSITION_DURATION);
				Animations.animateLeftMarginTranslation(
						OwnGommeli358IskambilView.this, boardWidth / 2
								- getWidth() / 2, layoutParams,
						TRANSITION_DURATION);

				// Computed once outside the inner runnable so it is ready when the delayed scale
				// runs.
				final float scale = (float) SMALL_CARD_HEIGHT / CARD_HEIGHT;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Animations.animateScale(OwnGommeli358IskambilView.this, scale,
								SCALE_DURATION);

						setOnTouchListener(null);
						setOnClickListener(null);
						player.removeSelectedOwnCard(getIskambilModel());
						player.dropCard(OwnGommeli358IskambilView.this);
					}
				}, TRANSITION_DURATION);
			}
		}, TRANSITION_DURATION);
	}
	
	/**
	 * Lowers the card and marks it selectable again; it does not touch the game's selected-card
	 * lists.
	 */
	public void putBackAnimation(){
		setCardType(WILL_SELECTION_CARD);
		Animations.animateTopMarginTranslation(this, startY, layoutParams, 200);
	}
	
	public void setDisableEventListener(){
		this.setOnTouchListener(null);
		this.setOnClickListener(null);
	}
	
	/**
	 * Exactly one listener stays active: the first card-moving option enables dragging, and any
	 * other value enables tapping.
	 */
	public void setEventListener(){
		if (SettingsActivity.cardMovingArray[0].equals(PreferencesUtils
				.getPreferredCardMoving(context))) {
			this.setOnTouchListener(this);
			this.setOnClickListener(null);
		}		
		else{
			this.setOnClickListener(this);
			this.setOnTouchListener(null);
		}
	}

	public int getMyCardsIndex() {
		return myCardsIndex;
	}
}
