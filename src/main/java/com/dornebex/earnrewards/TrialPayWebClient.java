/*
 * Routes link taps inside the TrialPay web view. Web pages load in place, other schemes go to the
 * system as a view intent, and the TrialPay screen's loading dialog is dismissed when a page
 * finishes.
 */
package com.dornebex.earnrewards;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dornebex.utils.AppUtils;

class TrialPayWebClient extends WebViewClient {
	final TrialPay trialPay;
	
	TrialPayWebClient(TrialPay pay) {
		super();
		this.trialPay = pay;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {				
			if (url.startsWith("http:") || url.startsWith("https:")) { // For web sites (HTML, Javascripts etc...)
                view.loadUrl(url);
            }   
			else { // For any other links
	            if(url.startsWith("tpbowhttp"))
	            	url = url.substring(5);
	            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));							            	
	            trialPay.startActivity(intent);
            }
		} catch (ActivityNotFoundException e) {
			AppUtils.showMessage(trialPay, "Unable to open this link. Please try again later");
		}
	    // Returning true means the web view never loads a URL by itself, so this method decides
	    // every case.
	    return true;
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		trialPay.dismissLoadingDialog();
	}
	

}
