/*
 * Binds a list of friend records to reusable list rows, each showing the friend's name, a
 * selection marker and a photo. getCount, getItem and getItemId let the hosting list size and
 * index the data. getView inflates a row only when none is recycled, keeps its child views in a
 * FriendViewHolder stored as the row's tag, and then refills them for the requested position.
 * Photos go through the supplied ImageLoader, and a fixed icon is shown when a friend has no photo
 * URL.
 */
package com.dornebex.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.R;
import com.dornebex.models.FriendModel;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.images.ImageLoader;

import java.util.List;

public class FriendListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<FriendModel> friends;
	private boolean selectionEnabled = false;
	private ImageLoader imageLoader;

	/*
	 * Constructor
	 */
	public FriendListAdapter(Context c, List<FriendModel> data, ImageLoader imageLoader) {
		this.context = c;
		this.friends = data;
		this.imageLoader = imageLoader;
		// The inflater is looked up once here so getView can inflate rows without fetching the
		// service each time.
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		// A null list counts as empty, so the list shows zero rows.
		return (friends != null ? friends.size() : 0);
	}

	public Object getItem(int position) {
		return friends.get(position);
	}

	public long getItemId(int position) {
		// The id is simply the position, so it follows the row slot rather than the friend shown
		// in it.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		FriendViewHolder holder;

		// With no recycled row, a new one is inflated and its child lookups run once, then are
		// kept in the tag for later reuse.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.friend_list_snippet,
					null);

			holder = new FriendViewHolder();
			holder.item = (RelativeLayout) convertView
					.findViewById(R.id.item);
			holder.title = (TextView) convertView
					.findViewById(R.id.titleTxtView);
			holder.image = (ImageView) convertView.findViewById(R.id.imgView);

			holder.selectionImage = (ImageView) convertView
					.findViewById(R.id.selectImageView);

			convertView.setTag(holder);
		} else {
			holder = (FriendViewHolder) convertView.getTag();
		}

		
		holder.title.setText(friends.get(position).getName());

		// Both branches set visibility because a recycled row may still show the marker left by
		// the friend it displayed before.
		if (friends.get(position).isSelected())
			holder.selectionImage.setVisibility(View.VISIBLE);
		else
			holder.selectionImage.setVisibility(View.GONE);

		String source = friends.get(position).getPhotoUrl();

		// With a URL, the loader gets the icon as a placeholder and photo_icon_size for both width
		// and height, a square target.
		if (!AppUtils.isNullOrEmpty(source))
			imageLoader.loadImage(source, holder.image,
					R.drawable.photo_icon,
					context.getResources().getDimension(R.dimen.photo_icon_size),
					context.getResources().getDimension(R.dimen.photo_icon_size));
		else
			holder.image.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.photo_icon));

		
		// Selected state lets a marquee-ellipsized TextView scroll a long name; blocking
		// descendant focus below keeps focus and clicks on the row itself.
		holder.title.setSelected(true);

		((ViewGroup) convertView)
				.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		return convertView;
	}

	public boolean getSelectionEnabled()
	{
		return this.selectionEnabled;
	}
	
	public void setSelectionEnabled(boolean enabled) {
		this.selectionEnabled = enabled;
	}

}
