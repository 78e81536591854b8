/*
 * Builds the end-of-game score dialog, a screen that cannot be cancelled, and returns it without
 * showing it, so the caller must call show(). It fills the dialog's views from the Game, the
 * Chapter, the four mission results and the scores passed in. It adds optional play statistics
 * read from the application's gameTryCounts. The continue button routes to onNextListener after a
 * win or to onRepeatListener after a loss, and the quit button finishes the activity. The context
 * must be a BaseActivity, because the quit button casts it; the statistics block also casts it to
 * Activity but catches any failure.
 */
package com.obrilio.batak.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.model.Chapter;
import com.obrilio.batak.model.Game;
import com.obrilio.batak.model.GameTryCount;

import java.util.ArrayList;

public class ScoreInfoDialog
{
	public interface OnNextGameListener
	{
		public void onNext();
	}

	/**
	 * A mission result of exactly 1 counts as passed; any other value shows the negative icon.
	 * overallScore is treated as a fraction of 1 and shown out of 100.
	 */
	public static Dialog build(final Context context, final Game game, final Chapter chapter, final int firstIndex, final OnNextGameListener onNextListener, final RankingDialog.OnRepeatGameListener onRepeatListener
		, final int mission1Result, final int mission2Result, final int mission3Result, final int mission4Result, final boolean won, final int gameScore, final int tryScore, final int tries, final double overallScore)
	{
		final Dialog d = new Dialog(context, R.style.customDialogTheme);
		d.setContentView(R.layout.score_table_layout);

		View main = d.findViewById(R.id.customDialogMain);
		// Makes the dialog the screen width less 20 dp; for example, 1080 px at density 3 gives
		// 1080 - 60 = 1020 px.
		int width = BatakApplication.getMetrics(context).widthPixels - (int)(BatakApplication.getMetrics(context).density*20);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
		main.setLayoutParams(lp);

		// With both cancel paths off, the dialog can close only through the continue or quit
		// buttons.
		d.setCancelable(false);
		d.setCanceledOnTouchOutside(false);

		TextView levelTV = (TextView) d.findViewById(R.id.levelTV);
		TextView percentTV = (TextView) d.findViewById(R.id.percentTV);

		TextView firstMissionTV = (TextView) d.findViewById(R.id.firstMissionTV);
		TextView secondMissionTV = (TextView) d.findViewById(R.id.secondMissionTV);
		TextView thirdMissionTV = (TextView) d.findViewById(R.id.thirdMissionTV);
		TextView fourthMissionTV = (TextView) d.findViewById(R.id.fourthMissionTV);

		TextView firstTryTV = (TextView) d.findViewById(R.id.firstTryPercentTV);
		TextView secondTryTV = (TextView) d.findViewById(R.id.secondTryPercentTV);
		TextView thirdTryTV = (TextView) d.findViewById(R.id.thirdTryPercentTV);

		ImageView star1 = (ImageView) d.findViewById(R.id.star1);
		ImageView star2 = (ImageView) d.findViewById(R.id.star2);
		ImageView star3 = (ImageView) d.findViewById(R.id.star3);
		ImageView star4 = (ImageView) d.findViewById(R.id.star4);
		ImageView star5 = (ImageView) d.findViewById(R.id.star5);

		ImageView firstMissionImg = (ImageView) d.findViewById(R.id.firstMissionImg);
		ImageView secondMissionImg = (ImageView) d.findViewById(R.id.secondMissionImg);
		ImageView thirdMissionImg = (ImageView) d.findViewById(R.id.thirdMissionImg);
		ImageView fourthMissionImg = (ImageView) d.findViewById(R.id.fourthMissionImg);

		LinearLayout percentLL = (LinearLayout) d.findViewById(R.id.percentLL);

		LinearLayout firstTryPercentLL = (LinearLayout) d.findViewById(R.id.firstTryPercentLL);
		LinearLayout secondTryPercentLL = (LinearLayout) d.findViewById(R.id.secondTryPercentLL);
		LinearLayout thirdTryPercentLL = (LinearLayout) d.findViewById(R.id.thirdTryPercentLL);


		LinearLayout scoreLL = (LinearLayout) d.findViewById(R.id.scoreLL);
		TextView gameScoreTV = (TextView) d.findViewById(R.id.gameScoreTV);

		LinearLayout tryScoreLL = (LinearLayout) d.findViewById(R.id.tryScoreLL);
		TextView tryScoreTV = (TextView) d.findViewById(R.id.tryScoreTV);

		TextView totalScoreTV = (TextView) d.findViewById(R.id.totalScoreTV);

		LinearLayout infoLL = (LinearLayout) d.findViewById(R.id.infoLL);
		TextView tryCountTV = (TextView) d.findViewById(R.id.tryCountTV);
		TextView totalPlayerCountTV = (TextView) d.findViewById(R.id.totalPlayTV);
		TextView overallScoreTV = (TextView) d.findViewById(R.id.overallTV);

		// The score row is shown only after a win, but its texts below are filled either way.
		if(won)
			scoreLL.setVisibility(View.VISIBLE);
		else
			scoreLL.setVisibility(View.GONE);

		gameScoreTV.setText(gameScore+"");

		// The try-bonus row is hidden when tryScore is 0, while the total still adds it; for
		// example, 120 + 30 shows 150.
		if(tryScore == 0)
			tryScoreLL.setVisibility(View.GONE);
		else
			tryScoreLL.setVisibility(View.VISIBLE);

		tryScoreTV.setText(tryScore+"");
		totalScoreTV.setText((gameScore+tryScore)+"");

		// Truncates rather than rounds: 0.876 becomes 87, shown as "87/100".
		overallScoreTV.setText(((int)(overallScore*100))+"/100");

		if(!won)
			tryCountTV.setText("("+tries+". Denemenizde başarısız oldunuz)");
		else
			tryCountTV.setText("("+tries+". Denemenizde bitirdiniz)");


		ArrayList<ImageView> stars = new ArrayList<ImageView>();
		stars.add(star1);stars.add(star2);stars.add(star3);stars.add(star4);stars.add(star5);

		// Fills the first game.star icons and greys the rest, so game.star must lie between 0 and
		// 5 to match the five star views.
		for(int i = 0; i < game.star; i++)
			stars.get(i).setImageResource(R.drawable.star);
		for(int i = game.star; i < 5; i++)
			stars.get(i).setImageResource(R.drawable.star_disable);

		levelTV.setText(game.level+"");
		// Chapter progress is the game's offset from firstIndex over the chapter size; for
		// example, index 12, firstIndex 10 and gameCount 20 give p = 0.1, which shows "%10". The
		// bar is p of 120 dp, truncated to whole dp before scaling by density: 12 dp, or 24 px at
		// density 2.
		float p = (float)(game.index-firstIndex)/(float)chapter.gameCount;

		percentTV.setText("%"+(int)(p*100));

		int percentW = (int)((int)(p * 120) * BatakApplication.getMetrics(context).density);
		int percentH = (int)(8 * BatakApplication.getMetrics(context).density);
		LinearLayout.LayoutParams percentLP = new LinearLayout.LayoutParams(percentW, percentH);
		percentLL.setLayoutParams(percentLP);

		// Each of s5 to s8 drives one mission row; a null value hides both the row's text and its
		// icon.
		if(game.s5 != null)
		{
			firstMissionTV.setText(game.s5);
			if(mission1Result == 1)
				firstMissionImg.setImageResource(R.drawable.ic_thumb_up_dteal_48dp);
			else
				firstMissionImg.setImageResource(R.drawable.negative_icon);
		}else
		{
			firstMissionTV.setVisibility(View.GONE);
			firstMissionImg.setVisibility(View.GONE);
		}

		if(game.s6 != null)
		{
			secondMissionTV.setText(game.s6);
			if(mission2Result == 1)
				secondMissionImg.setImageResource(R.drawable.ic_thumb_up_dteal_48dp);
			else
				secondMissionImg.setImageResource(R.drawable.negative_icon);
		}else
		{
			secondMissionTV.setVisibility(View.GONE);
			secondMissionImg.setVisibility(View.GONE);
		}

		if(game.s7 != null)
		{
			thirdMissionTV.setText(game.s7);
			if(mission3Result == 1)
				thirdMissionImg.setImageResource(R.drawable.ic_thumb_up_dteal_48dp);
			else
				thirdMissionImg.setImageResource(R.drawable.negative_icon);
		}else
		{
			thirdMissionTV.setVisibility(View.GONE);
			thirdMissionImg.setVisibility(View.GONE);
		}

		if(game.s8 != null)
		{
			fourthMissionTV.setText(game.s8);
			if(mission4Result == 1)
				fourthMissionImg.setImageResource(R.drawable.ic_thumb_up_dteal_48dp);
			else
				fourthMissionImg.setImageResource(R.drawable.negative_icon);
		}else
		{
			fourthMissionTV.setVisibility(View.GONE);
			fourthMissionImg.setVisibility(View.GONE);
		}

		// Statistics are looked up under game.index + 1. A null entry or any exception, including
		// a failed cast of the context, hides the whole info block. For example, try counts of 30,
		// 50, 15 and 5 give a total of 100, so the first-try label shows "%30" and its bar is
		// (int)(0.3 * 60) = 18 dp wide.
		int index = game.index+1;
		try{
			GameTryCount gtc = ((BatakApplication)((Activity)context).getApplication()).gameTryCounts.get(index);
			if(gtc != null)
			{
				infoLL.setVisibility(View.VISIBLE);
				int total_play = (int)(gtc.try1+gtc.try2+gtc.try3+gtc.tryOther);
				totalPlayerCountTV.setText("Bu bölümü "+total_play+" kişi bitirdi.");


				float percent1 = gtc.try1/(float)total_play;
				firstTryTV.setText("%"+(int)(percent1*100));
				int w = (int)((int)(percent1 * 60) * BatakApplication.getMetrics(context).density);
				int h = (int)(6* BatakApplication.getMetrics(context).density);
				percentLP = new LinearLayout.LayoutParams(w, h);
				firstTryPercentLL.setLayoutParams(percentLP);


				float percent2 = gtc.try2/(float)total_play;
				secondTryTV.setText("%"+(int)(percent2*100));
				w = (int)((int)(percent2 * 60) * BatakApplication.getMetrics(context).density);
				h = (int)(6* BatakApplication.getMetrics(context).density);
				percentLP = new LinearLayout.LayoutParams(w, h);
				secondTryPercentLL.setLayoutParams(percentLP);


				float percent3 = gtc.try3/(float)total_play;
				thirdTryTV.setText("%"+(int)(percent3*100));
				w = (int)((int)(percent3 * 60) * BatakApplication.getMetrics(context).density);
				h = (int)(6* BatakApplication.getMetrics(context).density);
				percentLP = new LinearLayout.LayoutParams(w, h);
				thirdTryPercentLL.setLayoutParams(percentLP);
			}else infoLL.setVisibility(View.GONE);
		}catch (Exception e)
		{
			infoLL.setVisibility(View.GONE);
		}


		Button continueBtn = (Button) d.findViewById(R.id.continueBtn);
		if(won)
			continueBtn.setText("Sonraki Oyun");
		else
			continueBtn.setText("Tekrar Dene");
		// The dialog is dismissed before either callback runs, and a null listener just closes the
		// dialog.
		continueBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				d.dismiss();
				if(won)
				{
					if(onNextListener != null)
						onNextListener.onNext();
				}else
				{
					if(onRepeatListener != null)
						onRepeatListener.onRepeat();
				}
			}
		});
		Button quitBtn = (Button) d.findViewById(R.id.quitBtn);
		quitBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
                // Dismisses only while the activity is not already finishing, then finishes the
                // activity in every case.
                if (!((BaseActivity) context).isFinishing())
                {
                    if (d != null && d.isShowing())
                    {
                        d.dismiss();
                    }
                }
                ((BaseActivity) context).finish();
			}
		});
		return d;
	}
}
