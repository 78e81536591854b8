/*
 * Builds, without showing, a paged leaderboard dialog: it sizes the root view for tablet or phone
 * screens, hands every list to one pager adapter and enlarges the pager's title text. The caller
 * decides when to show the returned Dialog.
 */
package com.obrilio.batak.components;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.adapter.IlerlemeliLeaderboardsAdapter;
import com.obrilio.batak.adapter.LeaderboardsPagerAdapter;
import com.obrilio.batak.model.User;
import com.obrilio.batak.utils.ScreenUtils;

import java.util.ArrayList;

/**
 * Builds a cancelable dialog with a ViewPager over ilerlemeliLeaderboards. The whole list of
 * lists, with the user id, both ranks and listener, goes to LeaderboardsPagerAdapter.
 */
public class IlerlemeliLeaderboardsDialog {

    public static Dialog build(Context context, String userId, long userLevelRank,
                               long userOverallRank,
                               ArrayList<ArrayList<User>> ilerlemeliLeaderboards,
                               IlerlemeliLeaderboardsAdapter.OnUserInfoListener onUserInfoListener) {
        Dialog dialog = new Dialog(context, R.style.customDialogTheme);
        dialog.setContentView(R.layout.ilerlemeli_leaderboards_layout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        int width = 0;
        int height = 0;
        // Tablets get half the screen width and 60% of its height, so a 1600x2560 px screen gives
        // 800x1536 px. Phones get the full width less 30 dp and seven eighths of the height.
        if (ScreenUtils.isTablet(context)) {
            width = (int) (BatakApplication.getMetrics(context).widthPixels / 2.0f);
            height = (int) (BatakApplication.getMetrics(context).heightPixels * 0.6f);
        } else {
            width = (int) (BatakApplication.getMetrics(context).widthPixels - 30 * BatakApplication.getMetrics(context).density);
            // The int cast comes before the division by 4, so the division is integer division:
            // 1920 px tall gives 6720 / 4 = 1680 px. A phone 1080 px wide at density 3 gets a
            // width of 1080 - 90 = 990 px.
            height = (int) (3.5f * BatakApplication.getMetrics(context).heightPixels) / 4;
        }
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        dialog.findViewById(R.id.customDialogMain).setLayoutParams(layoutParams);
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.pager);
        PagerTitleStrip titleStrip = (PagerTitleStrip) dialog.findViewById(R.id.pager_title_strip);
        LeaderboardsPagerAdapter adapter = new LeaderboardsPagerAdapter(context, userId, userLevelRank,
                userOverallRank, ilerlemeliLeaderboards, onUserInfoListener);
        pager.setAdapter(adapter);
        titleStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
        return dialog;
    }
}
