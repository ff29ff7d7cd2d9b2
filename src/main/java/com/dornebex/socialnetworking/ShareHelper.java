/*
 * Lets the user pick an app to share to and then sends content straight to that app.
 * showShareChooser finds activities that accept an image ACTION_SEND intent, sorts them by label
 * and shows them in a popup grid. A tap passes the chosen ResolveInfo and ShareType to the
 * ShareTargetListener. The caller then uses one of the share...ViaTarget methods, each of which
 * builds an explicit intent for that activity from its package and class name.
 */
package com.dornebex.socialnetworking;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.dornebex.R;
import com.dornebex.utils.Logger;
import com.dornebex.utils.image.ImageShare;

import java.util.Collections;
import java.util.List;

public class ShareHelper {

	public static void showSharePopup(Context context,
			List<ResolveInfo> targets, View parent, ShareTargetListener listener,
			ShareType type) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.share_list, null,
				false);
		PopupWindow popup = new PopupWindow(context);
		popup.setWidth(context.getResources().getDimensionPixelSize(
				R.dimen.share_popup_width));
		popup.setHeight(context.getResources().getDimensionPixelSize(
				R.dimen.share_popup_height));
		popup.setFocusable(true);
		popup.setContentView(popupView);
		GridView gview = (GridView) popupView.findViewById(R.id.list);
		// The adapter and the click listener get the same list, so a clicked position maps to the
		// ResolveInfo shown there.
		gview.setAdapter(new ShareTargetAdapter(context, targets));
		gview.setOnItemClickListener(new ShareItemClickListener(listener,
				targets, type, popup));
		popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	public static void shareTextViaTarget(ResolveInfo targetInfo,
			Context context, String link, String message, String title,
			String imgUrl) {
		ActivityInfo activityInfo = targetInfo.activityInfo;
		ComponentName name = new ComponentName(
				activityInfo.applicationInfo.packageName, activityInfo.name);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setComponent(name);
		shareIntent.setType("text/plain");
		shareIntent.setType("image/*");
		// With message "Hi", link L and imgUrl U, the text is "Hi", a blank line, "Click here: L",
		// a blank line and "Image: U".
		shareIntent.putExtra(Intent.EXTRA_TEXT, message + "\n\n"
				+ "Click here: " + link + "\n\n" + "Image: " + imgUrl);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		shareIntent.putExtra(Intent.EXTRA_TITLE, title);
		// The context must be an Activity; otherwise the cast throws, and that, like a failed
		// start, is only logged. The result comes back with request code 101.
		try {
			((Activity) context).startActivityForResult(shareIntent, 101);
		} catch (Exception ex) {
			Logger.logException("ShareUtils", "" + ex.getMessage());
		}
	}

	public static void shareImageViaTarget(ResolveInfo targetInfo,
			Activity context, String link, String message, String title,
			Bitmap image, String imgUrl, ShareTargetListener listener) {
		ActivityInfo activityInfo = targetInfo.activityInfo;
		ComponentName name = new ComponentName(
				activityInfo.applicationInfo.packageName, activityInfo.name);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setComponent(name);
		shareIntent.setType("image/*");
		String shareMsg = message + "\n\n" + "Click here: " + link;
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
		// The same text goes in sms_body for messaging apps that read that extra instead of
		// EXTRA_TEXT.
		shareIntent.putExtra("sms_body", shareMsg);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		shareIntent.putExtra(Intent.EXTRA_TITLE, title);
		// The intent is not started here; ImageShare.shareWithImage receives it along with the
		// bitmap, its URL and the listener.
		ImageShare.shareWithImage(image, imgUrl, context, listener, shareIntent);
	}

	public static void shareLinkViaTarget(ResolveInfo targetInfo,
			Context context, String link, String message) {
		ActivityInfo activityInfo = targetInfo.activityInfo;
		ComponentName name = new ComponentName(
				activityInfo.applicationInfo.packageName, activityInfo.name);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setComponent(name);
		// No MIME type is set, and the text is the message, a newline, then the link.
		shareIntent.putExtra(Intent.EXTRA_TEXT, message + "\n" + link);
		try {
			((Activity) context).startActivityForResult(shareIntent, 101);
		} catch (Exception ex) {
			Logger.logException("ShareUtils", "" + ex.getMessage());
		}
	}

	public static void showShareChooser(Activity context,
			ShareTargetListener listener, View parent, ShareType type) {
		final PackageManager pm = context.getPackageManager();
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("*/*");
		shareIntent.setType("image/*");
		// The matching activities are sorted in place by display label before they back the popup.
		List<ResolveInfo> targets = pm.queryIntentActivities(shareIntent, 0);
		Collections.sort(targets, new ResolveInfo.DisplayNameComparator(pm));
		showSharePopup(context, targets, parent, listener, type);
	}
}
