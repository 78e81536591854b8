/*
 * Supplies a two-page ViewPager whose pages each hold a ListView backed by an
 * IlerlemeliLeaderboardsAdapter. Page 0 lists users.get(0) with the viewer's level rank and page 1
 * lists users.get(1) with the overall rank, so users needs at least two lists. The page position
 * doubles as the row adapter's type, matching its LEVEL and OVERALL constants.
 */
package com.obrilio.batak.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import com.obrilio.batak.R;
import com.obrilio.batak.model.User;

import java.util.ArrayList;

public class LeaderboardsPagerAdapter extends PagerAdapter{


	private Context mContext;
	private LayoutInflater mInflater;
	public ArrayList<ArrayList<User>> users = new ArrayList<ArrayList<User>>();
	private String userId;
	private long userLevelRank;
	private long userOverallRank;
	private IlerlemeliLeaderboardsAdapter.OnUserInfoListener onUserInfoListener;
	public LeaderboardsPagerAdapter(Context context, String userId, long userLevelRank, long userOverallRank, ArrayList<ArrayList<User>> users, IlerlemeliLeaderboardsAdapter.OnUserInfoListener onUserInfoListener) {
		super();
		this.mContext = context;
		this.users = users;
		this.userId = userId;
		this.userLevelRank = userLevelRank;
		this.userOverallRank = userOverallRank;
		this.onUserInfoListener = onUserInfoListener;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated layout itself as the page key, so an identity check
		// is enough.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The layout is inflated without attaching and then added explicitly, so the same view can
		// be returned as the key.
		ViewGroup layout = (ViewGroup) mInflater.inflate(R.layout.view_pager_leaderboards_item, container, false);
		ListView listView = (ListView) layout.findViewById(R.id.leaderboardsLV);
		container.addView(layout);
		long rank ;
		if(position == 0)
			rank = userLevelRank;
		else
			rank = userOverallRank;
		IlerlemeliLeaderboardsAdapter leaderboardsAdapter = new IlerlemeliLeaderboardsAdapter(userId,mContext,rank, users.get(position), onUserInfoListener, position);
		listView.setAdapter(leaderboardsAdapter);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		// Removes the layout that instantiateItem added; a fresh row adapter is built whenever the
		// page is instantiated again.
		container.removeView((View) view);
	}

	@Override
	public int getCount() {
		return 2;
	}
	
	@Override 
	public CharSequence getPageTitle(int position) { 
	   // Position 0 gets the level ranking title; every other position gets the overall title.
	   if(position == 0)
		   return "Bitirilen Oyun S\u0131ralamas\u0131";
	   else
		   return "Overall S\u0131ralamas\u0131";
	}
	class ViewHolder {
	}
}
