/*
 * Builds a cancelable profile dialog for one leaderboard user, showing level count, rank, a score
 * with two decimals, a badge count, a display name and an avatar. type switches the score between
 * a value passed through GameMenuActivity.calcutaleOverall with the user's level (LEVEL_TYPE) and
 * the raw overall value. The avatar is either a bundled image chosen by a short numeric string or
 * any other string handed to Picasso as is. Parse and load errors are printed and leave the
 * layout's image in place.
 */
package com.obrilio.batak.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.GameMenuActivity;
import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.model.User;
import com.obrilio.batak.utils.OvalTransform;
import com.obrilio.batak.utils.ScreenUtils;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class LevelUserProfileDialog {

    /**
     * Any type other than LEVEL_TYPE is shown the OVERALL_TYPE way.
     */
    public final static int LEVEL_TYPE = 0;
    public final static int OVERALL_TYPE = 1;


    public static Dialog build(Context context, User user, int type) {
        final Dialog dialog = new Dialog(context, R.style.customDialogTheme);
        dialog.setContentView(R.layout.level_user_profile_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        int width = 0;
        // Tablets derive the width from the screen height, so 2560 px tall gives 2560 / 2.5 = 1024
        // px. Phones get the full width less 30 dp, and the height always wraps content.
        if (ScreenUtils.isTablet(context)) {
            width = (int) (BatakApplication.getMetrics(context).heightPixels / 2.5f);
        } else {
            width = (int) (BatakApplication.getMetrics(context).widthPixels - 30 * BatakApplication.getMetrics(context).density);
        }

        dialog.findViewById(R.id.customDialogMain).setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));

        TextView rankTV = (TextView) dialog.findViewById(R.id.rankTV);
        TextView levelCountTV = (TextView) dialog.findViewById(R.id.levelCountTV);
        TextView overallTV = (TextView) dialog.findViewById(R.id.overallTV);
        TextView rankingInfoTV = (TextView) dialog.findViewById(R.id.rankingInfoTV);
        TextView profileNameTV = (TextView) dialog.findViewById(R.id.profileNameTV);
        ImageView profileImg = (ImageView) dialog.findViewById(R.id.profileImg);
        ImageView badgeImg = (ImageView) dialog.findViewById(R.id.badgeImg);
        TextView badgeTV = (TextView) dialog.findViewById(R.id.badgeTV);

        levelCountTV.setText("" + user.level);
        rankTV.setText("" + user.rank);
        // The pattern #0.00 always gives two decimals and at least one integer digit, so 7.5
        // becomes "7.50" and 0.5 becomes "0.50".
        NumberFormat formatter = new DecimalFormat("#0.00");
        if (type == LEVEL_TYPE) {
            overallTV.setText("" + formatter.format(GameMenuActivity.calcutaleOverall(user.overall, (int) user.level)));
            rankingInfoTV.setText("(Bitirilen Oyun)");
        } else {
            overallTV.setText("" + formatter.format(user.overall));
            rankingInfoTV.setText("(Overall)");
        }

        // The badge image and count appear only when GameMenuActivity.calculateBadge returns a
        // nonzero count for the user's level.
        int badgeCount = GameMenuActivity.calculateBadge(context, (int) user.level);
        if (badgeCount == 0) {
            badgeImg.setVisibility(View.GONE);
            badgeTV.setVisibility(View.GONE);
        } else {
            badgeImg.setVisibility(View.VISIBLE);
            badgeTV.setVisibility(View.VISIBLE);
            badgeTV.setText("" + badgeCount);
        }


        // Blank names and the names "Siz" and "Seviye", spaces around them aside, are not shown.
        // The label then falls back to "user" plus the first six characters of userId. It keeps
        // the layout's text if userId has six or fewer characters. The trim writes back into the
        // passed User.
        if (user.name != null && !user.name.trim().equals("") && !user.name.trim().equals("Siz") && !user.name.trim().equals("Seviye")) {
            user.name = user.name.trim();
            profileNameTV.setText(user.name);
        } else if (user.userId != null && user.userId.length() > 6) {
            profileNameTV.setText("user" + user.userId.substring(0, 6));
        }


        try {
            if (user.image != null) {
                int avatarIndex = -1;
                // Strings shorter than three characters are tried as indexes into
                // BaseActivity.avatarIds, so "7" selects index 7. A short non-numeric string such
                // as "ab", or a negative number, leaves avatarIndex below 0 and goes to Picasso as
                // a location. An index past the array's end throws, and the outer catch skips the
                // image.
                if (user.image.length() < 3) {
                    try {
                        avatarIndex = Integer.parseInt(user.image);

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                if (avatarIndex >= 0) {
                    Picasso.get().load(BaseActivity.avatarIds[avatarIndex]).transform(new OvalTransform()).into(profileImg);
                } else {
                    try {
                        Picasso.get().load(user.image).transform(new OvalTransform()).into(profileImg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Button continueBtn = (Button) dialog.findViewById(R.id.continueBtn);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed only while the host activity is not finishing and the
                // dialog is showing. context must be a BaseActivity, or the cast fails when the
                // button is clicked.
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
