/*
 * Feeds share targets to the popup grid, showing each ResolveInfo's label and icon in a
 * share_snippet row. It keeps a reference to the list it is given rather than a copy.
 */
package com.dornebex.socialnetworking;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornebex.R;

import java.util.List;

public class ShareTargetAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ResolveInfo> resolveInfos;

	public ShareTargetAdapter(Context context, List<ResolveInfo> target) {
		super();
		this.context = context;
		this.resolveInfos = target;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return resolveInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return resolveInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareViewHolder holder;
		View targetView = convertView;
		// New rows are inflated once and get a ShareViewHolder as their tag; recycled rows reuse
		// that holder so findViewById is not called again.
		if (convertView == null) {
			targetView = inflater.inflate(R.layout.share_snippet, null);
			holder = new ShareViewHolder();
			holder.label = (TextView) targetView.findViewById(R.id.label);
			holder.icon = (ImageView) targetView.findViewById(R.id.icon);
			targetView.setTag(holder);
		} else {
			holder = (ShareViewHolder) targetView.getTag();
		}
		// The label and icon are loaded from the PackageManager on every bind, including for
		// recycled rows.
		holder.label.setText(resolveInfos.get(position).loadLabel(context
				.getPackageManager()));
		holder.icon.setImageDrawable(resolveInfos.get(position).loadIcon(
				context.getPackageManager()));
		return targetView;
	}
}
