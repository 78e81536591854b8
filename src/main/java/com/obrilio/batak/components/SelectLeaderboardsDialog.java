/*
 * Builds a two-button dialog for choosing a leaderboard and returns it without showing it. Each
 * button closes the dialog if the BaseActivity is not finishing, then reports BATAK_BUTTON_ID or
 * ILERLEMELI_BATAK_BUTTON_ID to the listener, if one was given.
 */
package com.obrilio.batak.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.utils.ScreenUtils;

public class SelectLeaderboardsDialog
{
	public interface OnLeaderbordsSelectDialogButtonClickListener
	{
		public void onClicked(int buttonId);
	}
	
	public static final int BATAK_BUTTON_ID = 0;
	public static final int ILERLEMELI_BATAK_BUTTON_ID = 1;
	
	public static Dialog build(final Context context, final OnLeaderbordsSelectDialogButtonClickListener onClickListener)
	{
		final Dialog d = new Dialog(context, R.style.customDialogTheme);
		d.setContentView(R.layout.leaderboards_select_dialog);
		
		// Tablets use a fixed 360 dp width; other devices use the screen width less 40 dp.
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
		
		Button playBatakBtn = (Button) d.findViewById(R.id.showBatakLeaderboardsBtn);
		playBatakBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(!((BaseActivity) context).isFinishing())
				{
					if(d != null && d.isShowing())
						d.dismiss();
				}
				// A null listener means the click only closes the dialog.
				if(onClickListener != null)
					onClickListener.onClicked(BATAK_BUTTON_ID);
			}
		});
		
		Button playIlerlemeliBatakBtn = (Button) d.findViewById(R.id.showIlerlemeliBatakLeaderboardsBtn);
		playIlerlemeliBatakBtn.setOnClickListener(new View.OnClickListener()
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
					onClickListener.onClicked(ILERLEMELI_BATAK_BUTTON_ID);
			}
		});
		
		return d;
	}
}
