/*
 * Text view that swaps its font for the Roboto Medium asset while keeping a bold or italic style
 * from XML. Typefaces loads each asset path once and caches it in a synchronized table that
 * belongs to this class alone.
 */
package com.obrilio.batak.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Hashtable;

public class RobotoMediumTextView extends AppCompatTextView{
	public static class Typefaces {
		private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();
		/**
		 * A failed load returns null and caches nothing, so the next call tries again; init then
		 * leaves the current font in place.
		 */
		public static Typeface get(Context context, String assetPath) {
			synchronized (cache) {
				if (!cache.containsKey(assetPath)) {
					try {
						Typeface t = Typeface.createFromAsset(context.getAssets(),
								assetPath);
						cache.put(assetPath, t);
					} catch (Exception e) {
						return null;
					}
				}
				return cache.get(assetPath);
			}
		}
	}

	public RobotoMediumTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public void init() {
		Typeface tf = Typefaces.get(getContext(), "fonts/Roboto-Medium.ttf");
		if (tf == null)
			return;

		Typeface currentTypeface = getTypeface();
		// Only plain BOLD or ITALIC carries over; any other style, bold-italic included, becomes
		// NORMAL.
		if (currentTypeface != null && currentTypeface.getStyle() == Typeface.BOLD) {
			setTypeface(tf, Typeface.BOLD);
		}else if(currentTypeface != null && currentTypeface.getStyle() == Typeface.ITALIC){
			setTypeface(tf, Typeface.ITALIC);
		} else {
			setTypeface(tf, Typeface.NORMAL);
		}
	}

	public RobotoMediumTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RobotoMediumTextView(Context context) {
		super(context);
		init();
	}

	@Override
	protected void onDraw(Canvas c){

		super.onDraw(c);
	}

}
