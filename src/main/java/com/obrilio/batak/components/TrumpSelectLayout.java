/*
 * A suit picker panel that slides down over a BaseBatakGame and reports the chosen trump as an int
 * code. show() attaches the panel to the parent and animates it from one parent-height above into
 * place. A click starts the reverse slide and calls the listener straight away, without waiting
 * for the slide to end. The panel removes itself from the parent only when the exit animation
 * ends. show() must run before dismiss(), since dismiss() relies on the panel being a child of the
 * parent.
 */
package com.obrilio.batak.components;

import android.animation.Animator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseBatakGame;

public class TrumpSelectLayout extends LinearLayout implements View.OnClickListener
{
	public interface OnTrumpSelectedListener
	{
		public void onSelected(int trump);
	}

	
	private Context context;
	private ImageButton clubBtn, heartBtn, spadeBtn, diamondBtn;
	private FrameLayout.LayoutParams layoutParams;
	private BaseBatakGame parent;
	private OnTrumpSelectedListener onTrumpSelectedListener;
	public TrumpSelectLayout(Context context, BaseBatakGame parent, OnTrumpSelectedListener onTrumpSelectedListener)
	{
		super(context);
		this.context = context;
		this.parent = parent;
		this.onTrumpSelectedListener = onTrumpSelectedListener;
		init();
	}
	
	private void init()
	{
		
		LayoutInflater inf = LayoutInflater.from(context);
		View v = inf.inflate(R.layout.select_trump_card_layout, this);
		clubBtn = (ImageButton) v.findViewById(R.id.clubBtn);
		clubBtn.setOnClickListener(this);
		heartBtn = (ImageButton) v.findViewById(R.id.heartBtn);
		heartBtn.setOnClickListener(this);
		spadeBtn = (ImageButton) v.findViewById(R.id.spadeBtn);
		spadeBtn.setOnClickListener(this);
		diamondBtn = (ImageButton) v.findViewById(R.id.diamondBtn);
		diamondBtn.setOnClickListener(this);
		
		// Built once and reused by show(): the panel is centred in the parent and raised 40 dp
		// from the bottom.
		layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.bottomMargin = (int) (40*BatakApplication.getMetrics(context).density);
	}

	@Override
	public void onClick(View view)
	{
		dismiss();
		// Suit codes are club 0, diamond 1, spade 2 and heart 3; a view that matches none of the
		// buttons falls back to 0.
		int trump = 0;
		if(view == clubBtn)
			trump = 0;
		else if(view == diamondBtn)
			trump = 1;
		else if(view == spadeBtn)
			trump = 2;
		else if(view == heartBtn)
			trump = 3;
		if(onTrumpSelectedListener != null)
			onTrumpSelectedListener.onSelected(trump);
	}
	
	public void show()
	{
		// A hardware layer is kept on while the panel is attached and is released in
		// onAnimationEnd of the exit slide.
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
		parent.addView(this, layoutParams);
		// Starts one full parent height above its place and slides down over 500 ms; if the parent
		// has not been laid out, its height is 0 and no slide is visible.
		setTranslationY(-parent.getHeight());
		animate().translationY(0).setDuration(500);
	}
	public void dismiss()
	{
		animate().translationY(-parent.getHeight()).setDuration(500).setListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation)
			{
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// Removal happens here, after the slide finishes, so the panel stays visible while
				// it moves out.
				setLayerType(View.LAYER_TYPE_NONE, null);
				parent.removeView(TrumpSelectLayout.this);
			}
			
			@Override
			public void onAnimationCancel(Animator animation)
			{
				
			}
		});
	}
}
