/*
 * Builds the game-mode chooser dialog and returns it without showing it. Each play button closes
 * the dialog and reports one of the five button ID constants to the listener. The quit button
 * finishes the activity, and the settings button opens SettingsActivity for a result. The dialog
 * width depends on whether ScreenUtils reports a tablet.
 */
package com.obrilio.batak.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.SettingsActivity;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.utils.ScreenUtils;

/**
 * Game-mode chooser. The context must be a BaseActivity, because the buttons cast it.
 */
public class SelectGameDialog
{
	
	public interface OnGameSelectDialogButtonClickListener
	{
		public void onClicked(int buttonId);
	}
	
	/**
	 * Values passed to OnGameSelectDialogButtonClickListener.onClicked, one for each play button;
	 * the receiver compares against these constants.
	 */
	public static final int BATAK_BUTTON_ID = 0;
	public static final int ESLI_BATAK_BUTTON_ID = 1;
	public static final int KOZ_MACA_BUTTON_ID = 2;
	public static final int GOMMELI_BATAK_BUTTON_ID = 3;
	public static final int GOMMELI_358_BATAK_BUTTON_ID = 4;
	
	public static Dialog build(final Context context, final OnGameSelectDialogButtonClickListener onClickListener)
	{
		final Dialog d = new Dialog(context, R.style.customDialogTheme);
		d.setContentView(R.layout.game_select_dialog);

		
		// Tablets get a fixed 360 dp width. Other devices get the screen width less 40 dp; for
		// example, 720 px at density 2 gives 720 - 80 = 640 px.
		if(ScreenUtils.isTablet(context))
		{
			View main = d.findViewById(R.id.customDialogMain);
			int width = (int) (360*BatakApplication.getMetrics(context).density);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
			main.setLayoutParams(lp);
		}else
		{
			View main = d.findViewById(R.id.customDialogMain);
			int width = (int)(BatakApplication.getMetrics(context).widthPixels - 40*BatakApplication.getMetrics(context).density);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
			main.setLayoutParams(lp);
		}

		Button quitBtn = (Button) d.findViewById(R.id.quitBtn);
		quitBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Closes the dialog only if the activity is not finishing and the dialog is
				// showing; the activity is finished either way.
				if(!((BaseActivity) context).isFinishing())
				{
					if(d != null && d.isShowing())
						d.dismiss();
				}
				((Activity) context).finish();
			}
		});
		Button playBatakBtn = (Button) d.findViewById(R.id.playBatakBtn);
		playBatakBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Each play button uses the same order: dismiss first, then report its ID. A null
				// listener only closes the dialog.
				if(!((BaseActivity) context).isFinishing())
				{
					if(d != null && d.isShowing())
						d.dismiss();
				}
				if(onClickListener != null)
					onClickListener.onClicked(BATAK_BUTTON_ID);
			}
		});
		Button playEsliBatakBtn = (Button) d.findViewById(R.id.playEsliBatakBtn);
		playEsliBatakBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(!((BaseActivity) context).isFinishing())
				{
					if(d != null && d.isShowing())
						d.dismiss();
				}
				if(onClickListener != null)
					onClickListener.onClicked(ESLI_BATAK_BUTTON_ID);
			}
		});

		
		Button playSimpleBatakBtn = (Button) d.findViewById(R.id.playSimpleBatakBtn);
		playSimpleBatakBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(!((BaseActivity) context).isFinishing())
				{
					if(d != null && d.isShowing())
						d.dismiss();
				}
				// The button's view is playSimpleBatakBtn, but it reports KOZ_MACA_BUTTON_ID, so
				// the ID sent is this constant and not one named after the view.
				if(onClickListener != null)
					onClickListener.onClicked(KOZ_MACA_BUTTON_ID);
				
			}
		});
		Button playGommeliBatakBtn = (Button) d.findViewById(R.id.playGommeliBatakBtn);
		playGommeliBatakBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(!((BaseActivity) context).isFinishing())
				{
					if(d != null && d.isShowing())
						d.dismiss();
				}
				if(onClickListener != null)
					onClickListener.onClicked(GOMMELI_BATAK_BUTTON_ID);
			}
		});

		Button playGommeliBatak358Btn = (Button) d.findViewById(R.id.playGommeli358BatakBtn);
		playGommeliBatak358Btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(!((BaseActivity) context).isFinishing())
				{
					if(d != null && d.isShowing())
						d.dismiss();
				}
				if(onClickListener != null)
					onClickListener.onClicked(GOMMELI_358_BATAK_BUTTON_ID);
			}
		});
		 

		Button settingsBtn = (Button) d.findViewById(R.id.settingsBtn);
		settingsBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Dismisses before launching, so the dialog is not left open behind the settings
				// screen.
				if(!((BaseActivity) context).isFinishing())
				{
					if(d != null && d.isShowing())
						d.dismiss();
				}
				// The result goes to the activity's onActivityResult as SETTINGS.
				Intent i = new Intent(context, SettingsActivity.class);
				((Activity) context).startActivityForResult(i, BaseActivity.SETTINGS);
			}
		});
		return d;
	}
}
