/*
 * Lays out, animates and plays one card of the local player's hand, placed as slot myCardsIndex of
 * a two-row fan of up to 13 slots. initializeLayoutParams puts the card just below the board,
 * rotates it into the fan, then slides it up with a delay that grows with its slot, so the hand
 * deals in one at a time. After that the card is played either by tapping or by dragging it into a
 * central drop area, depending on the card-moving preference read in setEventListener. Every path
 * that plays the card moves it to the centre, shrinks it, removes its listeners and then hands it
 * to player.removeSelectedOwnCard and player.dropCard.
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
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.Player;
import com.obrilio.batak.utils.PreferencesUtils;

public class OwnIskambilView extends BaseIskambilView implements View.OnTouchListener, View.OnClickListener {

	/**
	 * Slot in the hand, used as the index into all four multiplier arrays: 0 to 5 is the six-card
	 * row, 6 to 12 the seven-card row.
	 */
	private int myCardsIndex;
	
	/**
	 * Resting position of the card, where a drag that is not accepted sends it back; it is set
	 * again when the deal animation ends.
	 */
	private int startX;
	private int startY;
	/**
	 * Offset between the finger's raw screen position and the card margins at ACTION_DOWN, so a
	 * drag moves the card without making it jump under the finger.
	 */
	private int _xDelta;
	private int _yDelta;
	
	//Transition multiplexer arrays
	private float[] yTransitionMultiplexArray = new float[] {
			11.1f, 11.7f, 12, 12, 11.7f, 11.1f, 
			3.3f, 4.05f, 4.5f, 4.6f, 4.5f, 4.05f, 3.3f};
	
	/**
	 * With the straight sequence both rows sit flat, at 12 and 5 card spacings, instead of the
	 * curved heights of the array above.
	 */
	private float[] yTransitionMultiplexArrayForDuz = new float[] {
			12, 12, 12, 12, 12, 12,
			5, 5, 5, 5, 5, 5, 5
	};
	
	/**
	 * Horizontal slot positions in units of cardOffset; the six-card row uses half steps so each
	 * card sits between two cards of the seven-card row.
	 */
	private float[] xTransitionMultiplexArray = new float[] {
			0.5f, 1.5f, 2.5f, 3.5f, 4.5f, 5.5f, 
			0, 1, 2, 3, 4, 5, 6 };
	
	/**
	 * Multiplied by 4 in setOwnCardLayoutParams to give degrees, so the fan spans -10 to 10
	 * degrees in the first row and -12 to 12 in the second.
	 */
	private float[] rotateTransitionMultiplexArray = new float[] {
			-2.5f,-1.5f,-0.5f,0.5f,1.5f,2.5f,
			-3, -2, -1, 0, 1, 2, 3
	};
	/**
	 * Vertical offset added to the centre target when the card is played; zero until
	 * setOwnCardLayoutParams runs.
	 */
	private int bottomMargin = 0;
	
	public OwnIskambilView(Context context, BaseBatakGame batakGame, IskambilModel model, int position, int myCardsIndex, int index, Player player, int gameMode, boolean kozKesilmeli) {
		super(context, batakGame, model, player, position, index, gameMode, kozKesilmeli);
		// Must be stored before init runs, because the layout methods index the arrays with it.
		this.myCardsIndex = myCardsIndex;
		init(context);
	}
	
	private void animateInitializeTranslation(){
		// A hardware layer is kept only while the slide runs and is dropped again in
		// onAnimationEnd.
		this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		//duz sira secilmis ise yTranslationDegeri belirlenmesinde farkilik olmakta.
		float[] yMultiplexArray = PreferencesUtils.getPreferredCardSequenceValue(context) == BaseBatakGame.CARD_SEQUENCE_DUZ ? yTransitionMultiplexArrayForDuz : yTransitionMultiplexArray;
		
		// Slides from the off-board start to boardHeight minus CARD_HEIGHT minus the row
		// multiplier times cardSpacing, so a larger multiplier lifts the card higher; the 6 to 12
		// slots have smaller multipliers and so form the lower row.
		ValueAnimator translationAnimator = ValueAnimator.ofInt(layoutParams.topMargin, (int) (boardHeight - CARD_HEIGHT - yMultiplexArray[myCardsIndex] * cardSpacing));
		translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				layoutParams.topMargin = (Integer) valueAnimator.getAnimatedValue();
				OwnIskambilView.this.requestLayout();
			}
		});
		
		translationAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {	}
			
			@Override
			public void onAnimationRepeat(Animator arg0) { }
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				// Overwrites the off-board start stored in setOwnCardLayoutParams, so a rejected
				// drag returns the card to its dealt place.
				startX = layoutParams.leftMargin;
				startY = layoutParams.topMargin;
				OwnIskambilView.this.setLayerType(View.LAYER_TYPE_NONE, null);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) { }
		});
		
	    // Staggers the deal: slot 0 starts at once and slot 12 after 1200 ms, each sliding for 200
	    // ms.
	    translationAnimator.setStartDelay(myCardsIndex * 100);
	    translationAnimator.setInterpolator(new LinearInterpolator());
	    translationAnimator.setDuration(200);
		translationAnimator.start();
	}
	
	//Bu fonksiyon drop iselemi sirasinda karti atmayi denediigmiz alani verir.
	private boolean isCardInDropArea(){
		// Checks the view's actual bounds, so it takes in the margins set by the current drag.
		int x1 = OwnIskambilView.this.getLeft();
		int x2 = x1 + OwnIskambilView.this.getWidth();
		int y1 = OwnIskambilView.this.getTop();
		int y2 = y1 + OwnIskambilView.this.getHeight();
		
		// The drop area is CARD_HEIGHT wide and centred; with boardWidth 1000 and CARD_HEIGHT 200
		// it runs from x 400 to 600 and from y 100 down to the middle of the board.
		int leftDropAreaBoundries = (boardWidth - CARD_HEIGHT) / 2;
		int rightDropAreaBoundries = (boardWidth + CARD_HEIGHT) / 2;
		int topDropAreaBoundries = (CARD_HEIGHT /2);
		int bottomDropAreaBoundries = boardHeight / 2;
		
		boolean isXInDropArea = false;
		boolean isYInDropArea = false;
		if(x2 >= leftDropAreaBoundries && x2 <= rightDropAreaBoundries)  //kartin sag ucu drop alani icinde mi diye kontrol edilmekte.
			isXInDropArea = true;
		
		if(x1 >= leftDropAreaBoundries && x1 <= rightDropAreaBoundries) //kartin sol ucu drop alani icinde mi diye kontrol edilmekte.
			isXInDropArea = true;
		
		if(y2 >= topDropAreaBoundries && y2 <= bottomDropAreaBoundries) //kartin alt ucu drop alani icinde mi diye kontrol edilmekte.
			isYInDropArea = true;
		
		if(y1 >= topDropAreaBoundries && y1 <= bottomDropAreaBoundries) //kartin ust ucu drop alani icinde mi diye kontrol edilmekte.
			isYInDropArea = true;
		
		//sira bu oyuncuda degilse kart birakilamaz.
		if(isXInDropArea && isYInDropArea && game.getTurn() != index) {
			return false;
		}
		
		return isXInDropArea && isYInDropArea;
	}
	
	private void setOwnCardLayoutParams(){
		//Kartin kendi kenar marginine gore ne miktarda dusmesi gerekiyor?
		if(gameMode != BaseBatakGame.ESLI_MODE) {
			// Negative, so the played card lands that many dp above the centre target. Eşli mode
			// uses 20 dp, the other modes 100 dp.
			bottomMargin = - (int)(100 * BatakApplication.getMetrics(context).density);
		}
		else{
			bottomMargin = -(int)(20 * BatakApplication.getMetrics(context).density);
		}
		
		//ekrandaki kartlarin genislikleri dikkate alinarak ortalanmis marjin degeri hesaplaniyor.
		int sideMargin = (boardWidth - cardOffset * 6 - CARD_WIDTH) / 2;
		
		// Creates fresh layout params that the animators and drag handling later change in place.
		layoutParams = new FrameLayout.LayoutParams(CARD_WIDTH, CARD_HEIGHT);

		// sideMargin centres the widest row, six offsets plus one card width; slot 0 with offset
		// 40 and sideMargin 100 gives 0.5 * 40 + 100 = 120.
		layoutParams.leftMargin = (int) (xTransitionMultiplexArray[myCardsIndex] * cardOffset) + sideMargin;
		// Starts 100 px below the board bottom, where the deal animation takes over.
		layoutParams.topMargin = boardHeight + 100;
		
		setLayoutParams(layoutParams);
		
		//Duz sira secilmemis ise kartlari donduruyoruz.
		int perObjectAngle = PreferencesUtils.getPreferredCardSequenceValue(context) != BaseBatakGame.CARD_SEQUENCE_DUZ ? (int) (rotateTransitionMultiplexArray[myCardsIndex] * 4) : 0;
		// restingRotation holds the resting angle, which is restored after a failed drag. Example: index
		// 0 gives -2.5 * 4 = -10 degrees, index 9 gives 0.
		restingRotation = perObjectAngle;
		// Applies the angle at once, so the card is already tilted while it slides in.
		setRotation(perObjectAngle);
		
		//Herbir karta su anki konumunu kaydediyoruz. Drop etmeye calistiginizda ya da birakmaya calistiginizda buraya verilecek
		startX = this.layoutParams.leftMargin;
		startY = this.layoutParams.topMargin;
	}
	
	@Override
	public void initializeLayoutParams() {
		// Slots outside 0 to 12 would overrun the arrays, so such a card gets no layout or deal
		// animation.
		if(myCardsIndex < xTransitionMultiplexArray.length && myCardsIndex >= 0){
			setOwnCardLayoutParams();
			animateInitializeTranslation();
		}
	}
	
	@Override
	public void onClick(View view) {
		// Taps outside this player's turn and cards the rules reject are ignored without any
		// feedback.
		if(game.getTurn() != index)
			return;
		
		//eger kart kullanilabilecek bir kart degilde hatali bir girislik yapiliyor ise fazlaca bir sey dondurmeden çikiyoruz.
		if(BatakRules.tryCanUseThisCard(context, index, game.getTrumpCardType(), game.getDropCards(), model, player.getCards(), game.getAllDroppedCards(), game.getGameMode(), game.getWhoBid(), this.kozKesilmeli) == false)
			return;
		
		if(PreferencesUtils.getPreferredSoundEffect(context)){
			((BaseActivity)context).playDealSound();
		}
		
		// Only in the second card-moving mode is further clicking paused for a moment after a
		// play.
		if(SettingsActivity.cardMovingArray[1].equals(PreferencesUtils.getPreferredCardMoving(context))){
			game.deactiveClickeventForAMoment();
		}
		
		// Moves the card to the centre target, turns it upright and scales it so its height
		// becomes SMALL_CARD_HEIGHT.
		Animations.animateTransitionWithRotationAndScale(
				this, boardWidth / 2 - getWidth() / 2, boardHeight / 2 + CARD_HEIGHT / 4 - getHeight() / 2 + bottomMargin, 0f, (float)SMALL_CARD_HEIGHT / getHeight(), layoutParams, TRANSITION_DURATION);
		
		// Listeners are removed at once so the card cannot be played a second time while it moves.
		this.setOnTouchListener(null);
        this.setOnClickListener(null);
        
        //Kartin atilma isleminden sonra kendi kartlarimizi da düzeltmemiz gerekli.
        Handler handler = new Handler();
		// The card leaves the player's hand only after TRANSITION_DURATION, once the move to the
		// centre has finished.
		handler.postDelayed(new Runnable()
		{
		    public void run()
		    {
		    	player.removeSelectedOwnCard(getIskambilModel());
		        player.dropCard(OwnIskambilView.this);
		    }
		}, TRANSITION_DURATION);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final int X = (int) event.getRawX();
	    final int Y = (int) event.getRawY();
	    switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
	            // Raw coordinates are used so the offset does not change as the view itself moves.
	            _xDelta = X - layoutParams.leftMargin;
	            _yDelta = Y - layoutParams.topMargin;
	            
	            if(PreferencesUtils.getPreferredCardSequenceValue(context) != BaseBatakGame.CARD_SEQUENCE_DUZ)
            	{
	            	Animations.animateRotation(this, 0f, 250);
            	}
	            break;
	        case MotionEvent.ACTION_UP: //Burasi eger ekrandan parmagini kaldirirsen
	            // On release the card is played only if its edges lie in the drop area on this
	            // player's turn and the rules allow it; otherwise it goes back.
	            if(this.isCardInDropArea() && BatakRules.tryCanUseThisCard(context, index, game.getTrumpCardType(), game.getDropCards(), model, player.getCards(), game.getAllDroppedCards(), game.getGameMode(), game.getWhoBid(), this.kozKesilmeli))
            {
            	
            	if(PreferencesUtils.getPreferredSoundEffect(context)){
            		((BaseActivity)context).playDealSound();
            	}
            	
            	Animations.animateLeftMarginTranslation(this, boardWidth / 2 - getWidth() / 2, layoutParams, TRANSITION_DURATION);
            	Animations.animateTopMarginTranslation(this, boardHeight / 2 + CARD_HEIGHT / 4 - getHeight() / 2 + bottomMargin, layoutParams, TRANSITION_DURATION);
	            Animations.animateScale(view, (float)SMALL_CARD_HEIGHT / getHeight(), SCALE_DURATION);
	            
	            this.setOnTouchListener(null);
	            this.setOnClickListener(null);
	            
	            // Unlike onClick, the drag path hands the card over at once, without waiting for
	            // the animation.
	            player.removeSelectedOwnCard(getIskambilModel());
	            player.dropCard(OwnIskambilView.this);
            }
	        else
	        {	
        		if(PreferencesUtils.getPreferredCardSequenceValue(context) != BaseBatakGame.CARD_SEQUENCE_DUZ)
            	{
        			Animations.animateRotation(this, restingRotation, 250);
            	}
	        	
	        	// Returns to startX and startY, the dealt position, and restores the fan angle
	        	// above.
	        	Animations.animateLeftMarginTranslation(view, startX, layoutParams, TRANSITION_DURATION);
            	Animations.animateTopMarginTranslation(view, startY, layoutParams, TRANSITION_DURATION);
	        }
	        break;
	        case MotionEvent.ACTION_MOVE:
	            layoutParams.leftMargin = X - _xDelta;
	            layoutParams.topMargin = Y - _yDelta;
	            view.setLayoutParams(layoutParams);
	            break;
	    }
	    
	    // Redraws the game on every touch event, and returning true consumes the whole gesture.
	    game.invalidate();
		return true;
	}
	
	public void setDisableEventListener(){
		setOnTouchListener(null);
		setOnClickListener(null);
	}
	
	public void setEventListener(){
		// The first card-moving mode enables dragging; any other value enables tapping, and only
		// one of the two listeners is left set.
		if(SettingsActivity.cardMovingArray[0].equals(PreferencesUtils.getPreferredCardMoving(context))){
			setOnTouchListener(OwnIskambilView.this);
			setOnClickListener(null);
		}
		else{
			setOnClickListener(OwnIskambilView.this);
			setOnTouchListener(null);
		}
    }
	
	public void simulateDropCard(){
		Handler handler = new Handler();
		
		// Plays the card with no turn or rule check of its own: after one TRANSITION_DURATION it
		// moves to the centre, and after a second the card is scaled and handed over.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(PreferencesUtils.getPreferredSoundEffect(context)){
					((BaseActivity)context).playDealSound();
				}
				
				if(PreferencesUtils.getPreferredCardSequenceValue(context) != BaseBatakGame.CARD_SEQUENCE_DUZ)
            	{
            		Animations.animateRotation(OwnIskambilView.this, 0f, 250);
            	}
				//bottomMargin bize kart talarinin ne kadar dustugunu bildiriyor.
            	Animations.animateTopMarginTranslation(OwnIskambilView.this, boardHeight / 2 + CARD_HEIGHT / 4 - getHeight() / 2 + bottomMargin, layoutParams, TRANSITION_DURATION);
            	Animations.animateLeftMarginTranslation(OwnIskambilView.this, boardWidth / 2 - getWidth() / 2, layoutParams, TRANSITION_DURATION);
            	// Scale comes from CARD_HEIGHT here rather than the view's measured height used in
            	// onClick and onTouch.
            	final float scale =(float)SMALL_CARD_HEIGHT / CARD_HEIGHT; 
            	
            	//Kartin atilma isleminden sonra normal kartlarimizi da düzeltmemiz gerekli.
        		Handler handler = new Handler();
        		// Waits for the move to finish before scaling and before removing the card from
        		// the hand.
        		handler.postDelayed(new Runnable()
        		{
        		    public void run()
        		    {
        		        Animations.animateScale(OwnIskambilView.this, scale, SCALE_DURATION);
        		        
        		        OwnIskambilView.this.setOnTouchListener(null);
        		        OwnIskambilView.this.setOnClickListener(null);
        		        
        		        player.removeSelectedOwnCard(getIskambilModel());
        		        player.dropCard(OwnIskambilView.this);
        		    }
        		}, TRANSITION_DURATION);
			}
		}, TRANSITION_DURATION);
	}
}
