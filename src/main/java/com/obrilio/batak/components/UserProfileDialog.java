/*
 * Builds, but does not show, a cancelable profile dialog for one User. It sizes the root view to
 * the screen and fills the win, loss, score and rank texts. It picks a display name and an avatar,
 * then finds the level and the progress inside it from ScoreConstants.levelPoints to size a bar
 * and format a percentage. The caller must show the returned Dialog; its continue button dismisses
 * it.
 */
package com.obrilio.batak.components;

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
import com.obrilio.batak.constants.ScoreConstants;
import com.obrilio.batak.model.User;
import com.obrilio.batak.utils.OvalTransform;
import com.obrilio.batak.utils.ScreenUtils;
import com.squareup.picasso.Picasso;

public class UserProfileDialog {

	/**
	 * Precondition: context must be a BaseActivity, because the continue button's listener casts
	 * it, and user must be non-null.
	 */
	public static Dialog build(final Context context , User user) {
		final Dialog dialog = new Dialog(context, R.style.customDialogTheme);
		dialog.setContentView(R.layout.user_profile_dialog);
		dialog.setCancelable(true);
		// The back key still cancels the dialog; only taps outside it are ignored.
		dialog.setCanceledOnTouchOutside(false);
		int width = 0;
		// Tablet width is the screen height over 2.5, e.g. 1600 px gives 640. Otherwise it is the
		// screen width minus 30 dp, e.g. 1080 px at density 3 gives 990.
		if (ScreenUtils.isTablet(context)) {

			width = (int) (BatakApplication.getMetrics(context).heightPixels / 2.5F);
		}
		else {
			width = (int) (BatakApplication.getMetrics(context).widthPixels - (BatakApplication.getMetrics(context).density * 30));

		}
		View mainView = dialog.findViewById(R.id.customDialogMain);
		mainView.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));

		TextView scoreTV = (TextView) dialog.findViewById(R.id.scoreTV);
		TextView wonCountTV = (TextView) dialog.findViewById(R.id.wonCountTV);
		TextView lostCountTV = (TextView) dialog.findViewById(R.id.lostCountTV);

		TextView levelTV = (TextView) dialog.findViewById(R.id.levelTV);
		LinearLayout percentLL = (LinearLayout) dialog.findViewById(R.id.percentLL);
		TextView percentTV = (TextView) dialog.findViewById(R.id.percentTV);
		TextView profileNameTV = (TextView) dialog.findViewById(R.id.profileNameTV);
		ImageView profileImg = (ImageView) dialog.findViewById(R.id.profileImg);
		TextView rankingTV = (TextView) dialog.findViewById(R.id.rankingTV);

		LinearLayout.LayoutParams percentLLParams;

		wonCountTV.setText(user.win + "");
		lostCountTV.setText(user.lose + "");
		scoreTV.setText(user.score + "");
		rankingTV.setText(user.rank + "");

		// Blank or placeholder names, spaces around them aside, fall back to "user" plus the first
		// six characters of userId. With a null userId, or one of six characters or fewer, the name
		// view keeps its layout text.
		if (user.name == null || user.name.trim().equals("") || user.name.trim().equals("Siz") || user.name.trim().equals("Seviye")) {
			if (user.userId != null && user.userId.length() > 6) {
				profileNameTV.setText("user" + user.userId.substring(0, 6));
			}
		} else {
			// The name is trimmed in place, so the caller's User keeps the trimmed value.
			user.name = user.name.trim();
			profileNameTV.setText(user.name);
		}

		try {

			// Indexes at or past the end of avatarIds fall back to the first avatar. Any exception
			// thrown while looking up or loading the image is printed, and the image view keeps
			// what the layout gave it.
			if (user.avatarIndex < BaseActivity.avatarIds.length) {
				Picasso.get().load(BaseActivity.avatarIds[user.avatarIndex]).transform(new OvalTransform())
						.into(profileImg);
			} else {

				Picasso.get().load(BaseActivity.avatarIds[0]).transform(new OvalTransform()).into(profileImg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The starting values of 1 and 1 make the fraction 1 when the loop is skipped. Scores from
		// 0 to 1000069 always match a row, since levelPoints is contiguous over that span, so
		// level never stays 0 on that path. The 1000069 in the check below is the last row's
		// maximum and must change with it.
		int level = 0;
		long levelProgress = 1;
		long levelSpan = 1;

		// Negative scores are level 1 at 0% and scores above the last levelPoints maximum are
		// level 12 at 100%.
		if (user.score < 0) {
			level = 1;
			levelProgress = 0;
		} else if (user.score > 1000069) {
			level = 12;
		} else {
			levelProgress = 0;
			for (int i = 0; i < ScoreConstants.levelPoints.length; i++) {

				int min_point = ScoreConstants.levelPoints[i][0];
				int max_point = ScoreConstants.levelPoints[i][1];
				if (min_point <= user.score && max_point >= user.score) {
					// levelProgress is the progress inside the level and levelSpan is its size. For
					// example, 240 points in level 2 (80–399) gives 160 and 319.
					levelProgress = user.score - min_point;
					levelSpan = max_point - min_point;
					level = i + 1;
					break;

				}

			}
		}

		levelTV.setText(BaseActivity.getLevelName(context, level));

		float percent = ((float) levelProgress / (float) levelSpan);
		// The fraction becomes whole dp of a 74 dp bar before scaling to pixels: 160/319 is about
		// 0.50, 74 × 0.50 truncates to 37 dp, which is 111 px at density 3.
		int barWidth = (int) ((int) (74 * percent) * BatakApplication.getMetrics(context).density);
		int barHeight = (int) (8 * BatakApplication.getMetrics(context).density);

		percentLLParams = new LinearLayout.LayoutParams(barWidth, barHeight);
		percentLLParams.topMargin = (int) (1 * BatakApplication.getMetrics(context).density);
		percentLLParams.leftMargin = (int) (3 * BatakApplication.getMetrics(context).density);

		percentLL.setLayoutParams(percentLLParams);

		String percentFormat = "%.2f";
		// Levels 1–4 show no decimals, 5–7 show one, 8 and up show two. String.format uses the
		// default locale, so the separator may be a comma, and the sign goes in front, e.g. "%50".
		if (level < 5) {
			percentFormat = "%.0f";
		} else if (level < 8) {
			percentFormat = "%.1f";
		} else {
			percentFormat = "%.2f";
		}

		percentTV.setText("%" + String.format(percentFormat, (percent * 100)));

		Button continueBtn = (Button) dialog.findViewById(R.id.continueBtn);
		continueBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Dismisses only while the host activity is not finishing and the dialog is
				// showing; otherwise the click does nothing.
				if (!((BaseActivity) context).isFinishing()) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});
		return dialog;
	}



}
