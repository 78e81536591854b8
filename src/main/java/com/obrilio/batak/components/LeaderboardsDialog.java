/*
 * Builds, without showing, a single-list leaderboard dialog. The root view is sized for the
 * screen, then a LeaderboardsAdapter fed with the user id, the user's rank, the users and the
 * click listener fills the one ListView.
 */
package com.obrilio.batak.components;

import android.app.Dialog;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.adapter.LeaderboardsAdapter;
import com.obrilio.batak.model.User;
import com.obrilio.batak.utils.ScreenUtils;

import java.util.ArrayList;

public class LeaderboardsDialog {

    public static Dialog build(Context context, String userId, long userRank, ArrayList<User> users,
                               LeaderboardsAdapter.OnUserInfoListener onUserInfoListener) {
        Dialog dialog = new Dialog(context, R.style.customDialogTheme);
        dialog.setContentView(R.layout.leaderboards_layout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        int width = 0;
        int height = 0;
        // Same sizing as the paged leaderboard dialog: half the width and 60% of the height on
        // tablets; on phones the full width less 30 dp and 3.5/4 of the height, truncated to int
        // before the division by 4.
        if (ScreenUtils.isTablet(context)) {
            width = (int) (BatakApplication.getMetrics(context).widthPixels / 2.0f);
            height = (int) (BatakApplication.getMetrics(context).heightPixels * 0.6f);
        } else {
            width = (int) (BatakApplication.getMetrics(context).widthPixels - 30 * BatakApplication.getMetrics(context).density);
            height = (int) (3.5f * BatakApplication.getMetrics(context).heightPixels) / 4;
        }
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        dialog.findViewById(R.id.customDialogMain).setLayoutParams(layoutParams);
        ListView leaderboardsLV = (ListView) dialog.findViewById(R.id.leaderboardsLV);
        // LeaderboardsAdapter takes userId before context, the reverse of the pager adapter's
        // argument order.
        LeaderboardsAdapter adapter = new LeaderboardsAdapter(userId, context, userRank, users, onUserInfoListener);
        leaderboardsLV.setAdapter(adapter);
        return dialog;
    }


}
