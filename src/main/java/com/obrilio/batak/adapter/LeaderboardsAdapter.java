/*
 * Binds leaderboard rows for a single score ranking, showing each User's rank, built-in avatar,
 * display name and a whole-number score with dot grouping. Positions below ten are ranked 1 to 10
 * and later positions are ranked relative to the viewer's rank, which sits at position 20. The
 * viewer's own row is labeled, colored red and given a gray background. Tapping a row writes the
 * displayed rank into the User and passes it to the listener.
 */
package com.obrilio.batak.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.model.User;
import com.obrilio.batak.utils.OvalTransform;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class LeaderboardsAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private Context context;
	private ArrayList<User> users = new ArrayList<User>();
	/**
	 * User id of the viewer, compared with each row's userId to pick the highlight.
	 */
	private String id;
	private long userRank;
	private OnUserInfoListener onUserInfoListener;
	public LeaderboardsAdapter(String id, Context context, long userRank, ArrayList<User> list, OnUserInfoListener onUserInfoListener) {
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.users = list;
		this.id = id;
		this.userRank = userRank;
		this.onUserInfoListener = onUserInfoListener;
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
		// Views are inflated and looked up only for new rows; recycled rows reuse the holder from
		// their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.leaderboards_row, null);
			holder = new ViewHolder();
			holder.profileImg = (ImageView) convertView.findViewById(R.id.profileImg);
			holder.nameTV = (TextView) convertView.findViewById(R.id.profileNameTV);
			holder.rankTV = (TextView) convertView.findViewById(R.id.rankingTV);
			holder.scoreTV = (TextView) convertView.findViewById(R.id.scoreTV);
			holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.leaderboardRowRL);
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
				// Position 20 holds the viewer's own rank; e.g. with userRank 500, position 10
				// gets 490 and position 25 gets 505.
				rank = userRank + position - 20;
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The captured rank is the one shown in this row, so the listener receives a
					// User carrying it.
					user.rank = rank;
					if(onUserInfoListener!= null)
						onUserInfoListener.getUserInfo(user);
				}
			});
			try {
				// Indexes at or past the end of the avatar table fall back to the first avatar;
				// any exception while loading is logged by the catch.
				if(user.avatarIndex < BaseActivity.avatarIds.length) {
					Picasso.get().load(BaseActivity.avatarIds[user.avatarIndex]).transform(new OvalTransform()).into(holder.profileImg);
				}else {
					Picasso.get().load(BaseActivity.avatarIds[0]).transform(new OvalTransform()).into(holder.profileImg);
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
			// Colors and background are reset in both branches because recycled rows may carry the
			// other styling.
			if(id.equals(user.userId)) {
				holder.nameTV.setText(context.getString(R.string.you));

				holder.nameTV.setTextColor(context.getResources().getColor(R.color.redDarkColor));
				holder.rankTV.setTextColor(context.getResources().getColor(R.color.redDarkColor));
				holder.scoreTV.setTextColor(context.getResources().getColor(R.color.redDarkAlphaColor));
				holder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.grayLeaderboardRowColor));
			}else {
				holder.nameTV.setTextColor(context.getResources().getColor(R.color.grayColor));
				holder.rankTV.setTextColor(context.getResources().getColor(R.color.grayColor));
				holder.scoreTV.setTextColor(context.getResources().getColor(R.color.grayAlphaColor));
				holder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.transparentColor));

			}
			holder.rankTV.setText("#"+rank);
			 DecimalFormat formatter = new DecimalFormat("#,##0.00");
			 // Italian symbols give '.' for grouping and ',' for decimals, so 1234567 formats as
			 // "1.234.567,00".
			 DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ITALY);
			 formatter.setDecimalFormatSymbols(otherSymbols);
			 BigDecimal bigDecimal = new BigDecimal(user.score);
			 String formatted = formatter.format(bigDecimal);
			 // drop the decimal separator and the two decimals
			 int point = formatted.length()-3;
			 // The pattern always yields at least "0,00", so point is at least 1; e.g.
			 // "1.234.567,00" becomes "1.234.567".
			 if(point > 0) {
				 formatted = formatted.substring(0, point);
			 }
			holder.scoreTV.setText(formatted);

		}
		
		return convertView;
	}

	class ViewHolder {
		TextView rankTV,scoreTV,nameTV;
		ImageView profileImg;
		RelativeLayout rowLayout;
	}
	
	public interface OnUserInfoListener {
		void getUserInfo(User user);
	}
	
	/**
	 * Replaces the list reference and redraws the rows.
	 */
	public void setData(ArrayList<User> list) {
		users = list;
		notifyDataSetChanged();
	}
}
