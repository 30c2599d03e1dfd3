/*
 * Shows server-delivered HTML ad text in a WebView overlay. The two-argument constructor wires the
 * layout and starts AdLoadTask, which fetches the text off the main thread with fetchText and
 * passes it to showAd. A response over 500 characters is wrapped in a script element and loaded,
 * and the close and later buttons appear; otherwise the WebView is hidden. Either outcome is
 * reported to the hosting Context, and clicked links go to an external activity.
 */
package com.miritor.scratchdraw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * The ad text only runs with JavaScript enabled, so the lint warning for
 * setJavaScriptEnabled(true) is suppressed.
 */
@SuppressLint("SetJavaScriptEnabled")
public class AdView extends RelativeLayout implements View.OnClickListener
{
	private AdVisibilityListener listener;
	private String baseUrl = "https://ads.example/am";
	private String adUrl;

	private RelativeLayout container;
	private LayoutInflater inflater;
	private WebView webView;
	private Button closeButton;
	private Button laterButton;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);

		adUrl = baseUrl + "/www/delivery/al.php?zoneid=6&" +
				"layerstyle=simple&align=center&valign=middle&padding=2&padding=2&shifth=0" +
				"&shiftv=0&closebutton=f&nobg=t&noborder=t";

		// Throws ClassCastException unless the Context that inflates this view implements
		// AdVisibilityListener; showAd reports through this reference.
		listener = (AdVisibilityListener) context;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root the inflater attaches the layout to this view and returns the root,
		// so container is this AdView and hiding it hides everything.
		container = (RelativeLayout) inflater.inflate(R.layout.interestitial_ad,this);

		webView = container.findViewById(R.id.adWebView);

		  //set click listener on close button
		  closeButton = container.findViewById(R.id.baclose);
		  closeButton.setOnClickListener(this);
		  // Both buttons stay invisible until showAd finds a usable ad.
		  closeButton.setVisibility(INVISIBLE);

		  laterButton = container.findViewById(R.id.button_later);
		  laterButton.setOnClickListener(this);
		  laterButton.setVisibility(INVISIBLE);

		  //set WebView client so links open in new browser, not inside app
		  webView.setWebViewClient(new AdWebViewClient());
		  webView.setBackgroundColor(Color.TRANSPARENT);
		  webView.getSettings().setLoadsImagesAutomatically(true);
		  webView.getSettings().setAllowFileAccess(false);
		  webView.getSettings().setJavaScriptEnabled(true);
		  try {
			//get HTML for ad in background thread
			new AdLoadTask().execute();
		  }
		  catch (Exception e) { e.printStackTrace(); }
	}

	public void setZoneId(int zoneId) {

	}

	/**
	 * Unlike the two-argument constructor, this one starts no AdLoadTask, leaves the buttons
	 * visible and sets no listener; it points the WebView at adUrl directly.
	 */
	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		container = (RelativeLayout) inflater.inflate(R.layout.interestitial_ad,this);
		
			webView = container.findViewById(R.id.adWebView);
			
		  //set click listener on close button
		  closeButton = container.findViewById(R.id.baclose);
		  closeButton.setOnClickListener(this);
		  
		  laterButton = container.findViewById(R.id.button_later);
		  laterButton.setOnClickListener(this);

		  webView.getSettings().setLoadsImagesAutomatically(true);
		  webView.getSettings().setAllowFileAccess(false);
		  webView.getSettings().setJavaScriptEnabled(true);
		  
		  webView.loadUrl(adUrl);	  	  
	}
	
	//call when X close button clicked
	@Override
	public void onClick(View v) {
		// Both branches write the same four keys with opposite values: close sets the 30-minute
		// flag and time and resets the 12-hour pair, and later does the reverse. commit writes
		// synchronously before the view is hidden, and any other view id does nothing.
		switch(v.getId()) {
		  case R.id.baclose:
			  prefs = getContext().getSharedPreferences("12HourSharePref", SplashScreen.adIndex);
			   prefsEditor = prefs.edit();
			   prefsEditor.putBoolean("Flag30Min", true);
			   prefsEditor.putLong("Date30Min", System.currentTimeMillis());
			   prefsEditor.putBoolean("Flag12Hour", false);
			   prefsEditor.putLong("Date12Hour", 0);
			   prefsEditor.commit(); 
		  	container.setVisibility(RelativeLayout.GONE);		  	
			break;
		case R.id.button_later:
			prefs = getContext().getSharedPreferences("12HourSharePref", SplashScreen.adIndex);
		    prefsEditor = prefs.edit();
		    prefsEditor.putBoolean("Flag30Min", false);
		    prefsEditor.putLong("Date30Min", 0);
		    prefsEditor.putBoolean("Flag12Hour", true);
		    prefsEditor.putLong("Date12Hour", System.currentTimeMillis());
		    prefsEditor.commit();
			container.setVisibility(RelativeLayout.GONE);
			break;
		}
	}	 
	
	/**
	 * Network access must stay off the main thread, so the fetch runs in doInBackground and showAd
	 * runs in onPostExecute on the UI thread, where views may be touched.
	 */
	private class AdLoadTask extends AsyncTask<String, Void, String>
	{	
		@Override
		protected String doInBackground(String... args) {
		    try {
				return fetchText(adUrl); //get html source
			}
			catch (Exception e) { 
				e.printStackTrace();
				return null;
			}			 
		}
		
		@Override
		protected void onPostExecute(String html) { //to show the ad
			showAd(html);
		}
		
		protected void showAd(String html)
		{
			try {
			  // A null result from a failed fetch throws here and lands in the catch block, which
			  // takes the same hidden path as a response of 500 characters or fewer.
			  if(html.length() > 500) { //check to be fairly sure we have an ad
			  	webView.setVisibility(VISIBLE);
			    // The fetched text runs as script in the head of an otherwise empty page, so it
			    // must create the visible ad itself.
			    html = "<html><head>" +
			    		"<script language=\"javascript\">" +
			    			html + //append ad source

			    		"</script>" +
			    		"</head><body></body></html>";			    
			    webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

			    closeButton.setVisibility(VISIBLE); 
			    laterButton.setVisibility(VISIBLE);
			    
			    listener.onAdVisibilityChanged(true);
			  }
			  else {
			  	closeButton.setVisibility(INVISIBLE); 
			    laterButton.setVisibility(INVISIBLE);
			  	webView.setVisibility(GONE);
			  	
			  	listener.onAdVisibilityChanged(false);
			  }		  
			}
			catch(Exception e) {
				e.printStackTrace();
				closeButton.setVisibility(INVISIBLE);
				laterButton.setVisibility(INVISIBLE);
			    webView.setVisibility(GONE);

				listener.onAdVisibilityChanged(false);
			}
		}
	}
		
	//this opens all links in new brower, not inside your app
	private class AdWebViewClient extends WebViewClient
	{
	    /**
	     * Returning true stops the WebView from loading the link. Instead the overlay is hidden,
	     * and an ACTION_VIEW intent with no component or selector lets the system pick an external
	     * handler.
	     */
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
	    {
	      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 	  
		  container.setVisibility(RelativeLayout.GONE);
		  
	      intent.addCategory(Intent.CATEGORY_BROWSABLE);
	      intent.setComponent(null);
	      intent.setSelector(null);
	      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	      view.getContext().startActivity(intent);	      
	      return true;
	    }
	}
	
	/**
	 * Reads the whole response line by line and appends a newline to each line, so a\r\nb becomes
	 * a\nb\n. On any exception it prints the trace and returns null instead of throwing.
	 */
	public static String fetchText(String url) throws Exception 
	{
	   try {
		 StringBuilder sb = new StringBuilder();
		 URLConnection c = new URL(url).openConnection();
		 BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));

		 String line = null;
		 while ((line = br.readLine()) != null) {
		   sb.append(line + "\n");
		 }

		 br.close();
		 return sb.toString();
	   }
	   catch (Exception e) { 
		   e.printStackTrace();
		   return null;
	   }	   
	}

	public interface AdVisibilityListener
	{
		public void onAdVisibilityChanged(boolean visible);
	}
}
