/*
 * Binds leaderboard rows for one ranking list: each User becomes a recycled row showing rank,
 * avatar, display name, a level or overall score and a badge count. The first ten positions are
 * numbered 1 to 10, and later positions get ranks counted from the viewer's own rank, so the list
 * is expected to hold a top ten followed by the rows around the viewer. Tapping a row stores the
 * computed rank in the User and passes it, with the list type, to the listener. The type field
 * picks which score is shown and matches LEVEL or OVERALL.
 */
package com.obrilio.batak.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilio.batak.GameMenuActivity;
import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.model.User;
import com.obrilio.batak.utils.OvalTransform;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class IlerlemeliLeaderboardsAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private Context context;
	private ArrayList<User> users = new ArrayList<User>();
	/**
	 * User id of the viewer; the row whose userId equals it is labeled as the viewer and colored
	 * red.
	 */
	private String id;
	/**
	 * Rank of the viewer in this list, used to number every row from position 10 onward.
	 */
	private long userRank;
	private OnUserInfoListener onUserInfoListener;
	private int type;
	public IlerlemeliLeaderboardsAdapter(String id, Context context, long userRank, ArrayList<User> list, OnUserInfoListener onUserInfoListener, int type) {
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.users = list;
		this.id = id;
		this.userRank = userRank;
		this.onUserInfoListener = onUserInfoListener;
		this.type = type;
	}
	
	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are inflated and looked up only for new rows; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.leaderboards_row, null);
			holder = new ViewHolder();
			holder.profileImg = (ImageView) convertView.findViewById(R.id.profileImg);
			holder.badgeImg = (ImageView) convertView.findViewById(R.id.badgeImg);
			holder.badgeTV = (TextView) convertView.findViewById(R.id.badgeTV);
			holder.nameTV = (TextView) convertView.findViewById(R.id.profileNameTV);
			holder.rankTV = (TextView) convertView.findViewById(R.id.rankingTV);
			holder.scoreTV = (TextView) convertView.findViewById(R.id.scoreTV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final User user = (User) getItem(position);

		long rank;
		if(user != null) {
			// first ten rows are the top list, the rest surround the user's own rank
			if(position < 10 ) {
				rank = position + 1;
			}else{
				// The last row always gets userRank + 10 and earlier rows count down from it; e.g.
				// with 21 users and userRank 100, position 10 gets 100 and position 20 gets 110.
				rank = userRank + position - (users.size()-11);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The rank computed at bind time is captured, so the User handed on carries
					// the rank shown in this row.
					user.rank = rank;
					if(onUserInfoListener!= null)
						onUserInfoListener.getUserInfo(user, type);
				}
			});
			try {
				if(user.image != null) {
					// short image values are indexes into the built-in avatars, others are URLs
					int avatarIndex = -1;
					// A value such as "7" selects avatarIds[7]; a short non-numeric value leaves
					// the index at -1 and is loaded as a URL instead. An index past avatarIds
					// throws, and the outer catch logs it.
					if(user.image.length()<3)
						try {
							avatarIndex = Integer.parseInt(user.image);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					if(avatarIndex>=0) {
						Picasso.get().load(BaseActivity.avatarIds[avatarIndex]).transform(new OvalTransform()).into(holder.profileImg);
					}else {
						try {
							Picasso.get().load(user.image).transform(new OvalTransform()).into(holder.profileImg);
						}catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
			
			// Empty names and these placeholder words count as no name; the row then shows "user"
			// plus the first six characters of a userId longer than six characters.
			if(user.name != null && !user.name.equals("") && !user.name.equals("Siz") && !user.name.equals("Seviye") && !user.name.equals("Level") && !user.name.equals("You")) {
				user.name = user.name.trim();
				holder.nameTV.setText(user.name);
			}else if(user.userId != null && user.userId.length() > 6) {
				holder.nameTV.setText("user"+user.userId.substring(0, 6) );
			}
			// Colors are set in both branches because a recycled row may still carry the other
			// styling.
			if(id.equals(user.userId)) {
				holder.nameTV.setText(context.getString(R.string.you));

				holder.nameTV.setTextColor(context.getResources().getColor(R.color.redDarkColor));
				holder.rankTV.setTextColor(context.getResources().getColor(R.color.redDarkColor));
				holder.scoreTV.setTextColor(context.getResources().getColor(R.color.redDarkAlphaColor));
			}else {
				holder.nameTV.setTextColor(context.getResources().getColor(R.color.grayColor));
				holder.rankTV.setTextColor(context.getResources().getColor(R.color.grayColor));
				holder.scoreTV.setTextColor(context.getResources().getColor(R.color.grayAlphaColor));

			}
			holder.rankTV.setText("#"+rank);
			// Level boards show the whole level; other boards show overall with two decimals, e.g.
			// 3.14159 becomes 3.14.
			if(type == IlerlemeliLeaderboardsAdapter.LEVEL) {
				holder.scoreTV.setText(""+user.level);
			}else {
				NumberFormat formatter = new DecimalFormat("#0.00");
				holder.scoreTV.setText(""+formatter.format(user.overall));
			}

			final int colCount = GameMenuActivity.calculateBadge(context,(int) user.level);
			// A badge count of zero hides both badge views; any other count shows both with the
			// number.
			if(colCount == 0){
				holder.badgeImg.setVisibility(View.GONE);
				holder.badgeTV.setVisibility(View.GONE);
			}else{
				holder.badgeImg.setVisibility(View.VISIBLE);
				holder.badgeTV.setVisibility(View.VISIBLE);
				holder.badgeTV.setText(""+colCount);
			}
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView rankTV,scoreTV,nameTV,badgeTV;
		ImageView profileImg,badgeImg;
	}
	
	public interface OnUserInfoListener {
		void getUserInfo(User user, int type);
	}
	
	/**
	 * Replaces the list reference and redraws; rank numbering then follows the new list size.
	 */
	public void setData(ArrayList<User> list) {
		users = list;
		notifyDataSetChanged();
	}

	/**
	 * The pager passes its page position as the type, so page 0 is LEVEL and page 1 is OVERALL.
	 */
	public static final int LEVEL = 0;
	public static final int OVERALL = 1;
}
