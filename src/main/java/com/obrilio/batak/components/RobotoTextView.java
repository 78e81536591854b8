/*
 * Text view whose font is picked by the robotoFont XML attribute. The constructors that take
 * attributes read it and call setCustomFont, which maps the id to a bundled Roboto asset and loads
 * it through this class's own cached Typefaces. The one-argument constructor leaves the default
 * font, and callers can still call setCustomFont later.
 */
package com.obrilio.batak.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.obrilio.batak.R;

import java.util.Hashtable;

public class RobotoTextView extends AppCompatTextView {

	public static class Typefaces {
		private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();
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
	
	private static final String pathL = "fonts/Roboto-Light.ttf";
	private static final String pathR = "fonts/Roboto-Regular.ttf";
	private static final String pathM = "fonts/Roboto-Medium.ttf";
	private static final String pathB = "fonts/Roboto-Bold.ttf";

	public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setFontFromAttributeSet(context, attrs);
	}

	private void setFontFromAttributeSet(Context context, AttributeSet attrs) {
		// Get font name from attributes
		int fontId = -1;
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RobotoTextView);
		// getIndex lists only the attributes actually set, so without robotoFont, fontId stays -1
		// and the font is left unchanged.
		if (typedArray.length() > 0) {
			for (int i = 0; i < typedArray.length(); i++) {
				int index = typedArray.getIndex(i);
				switch (index) {
					case R.styleable.RobotoTextView_robotoFont:
						fontId = typedArray.getInt(index, -1);
						break;
				}
			}
			// Set custom font
			if (fontId != -1) {
				setCustomFont(fontId);
			}
		}
		// TypedArray instances are pooled and must be recycled once read.
		typedArray.recycle();
	}

	public void setCustomFont(int fontId) {
		String font = getFontFromId(fontId);
		// Unlike RobotoLightTextView, this does not carry over the current bold or italic style.
		setTypeface(Typefaces.get(getContext(), font));
	}

	public RobotoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFontFromAttributeSet(context, attrs);
	}

	public RobotoTextView(Context context) {
		super(context);
	}

	/**
	 * @param id id
	 * @return Path
	 */
	private String getFontFromId(int id) {
		// Ids 0 to 3 pick medium, regular, light and bold; any other id, e.g. 7, falls back to
		// light.
		switch (id) {
			case 0:
				return pathM;
			case 1:
				return pathR;
			case 2:
				return pathL;
			case 3:
				return pathB;
			default:
				return pathL;
		}
	}

}
