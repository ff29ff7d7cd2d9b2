package com.dornebex.ui.promotions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dornebex.utils.AppUtils;
import com.dornebex.utils.Logger;

/**
 * Web view client for WebViewFragment: sends YouTube and Play Store links, and the launch page's
 * links to other hosts, to an external app and shows the fragment's progress bar while a page
 * loads.
 */
class WebLinkClient extends WebViewClient {
	final WebViewFragment fragment;

	WebLinkClient(WebViewFragment frag) {
		super();
		this.fragment = frag;
	}

	/**
	 * Opens YouTube and Play Store links in an external application instead
	 * of loading them in the web view, and so the launch page's links to other
	 * hosts, which would otherwise reach its bridge.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean consumed;

		if (url.startsWith("vnd.youtube") || url.startsWith("https://play.google.com/store/apps/details?id=") || url.startsWith("market://")
				|| (fragment.getArguments().getBoolean("isLaunchMode", false) && !Uri.parse(fragment.url).getHost().equals(Uri.parse(url).getHost()))) {
			try {
				// Launch only while the fragment is attached, because Fragment.startActivity
				// throws when it is detached.
				if (fragment.isAdded())
					fragment.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(url)));

				// When urlType is 2, the host activity finishes with RESULT_OK after the link is
				// handed off, while the fragment is attached.
				if (fragment.urlType == 2 && fragment.isAdded())
				{
					fragment.getActivity().setResult(Activity.RESULT_OK);
					fragment.getActivity().finish();
				}

				// Returning true keeps the web view from loading this URL itself.
				consumed = true;

			} catch (android.content.ActivityNotFoundException anfe) {
				// No application can handle the link, so let the web view load it
				AppUtils.showMessage(fragment.getActivity(), "No compatible application found to open this link");
				consumed = super.shouldOverrideUrlLoading(view, url);
			}
		} else {
			consumed = super.shouldOverrideUrlLoading(view, url);
		}

		return consumed;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		fragment.progressBar.setVisibility(ProgressBar.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);

		fragment.progressBar.setVisibility(ProgressBar.GONE);
	}

	/**
	 * Catch errors from web page or failure to connect.
	 *
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, final String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		
		fragment.progressBar.setVisibility(ProgressBar.GONE);
		
		Logger.error(fragment.tag, errorCode + ": " + description);
		// Every load error shows the no-internet dialog, not only a failed connection.
		fragment.showNoInternetDialog();
	}
}
