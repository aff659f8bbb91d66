/*
 * Shows a list of centres in a WebView. It loads the result page from a string resource, and after
 * each page finishes it injects JavaScript that adds one row per centre. The centres come from the
 * centres.xml asset, filtered by the city, specialty and id in the launching intent. A splash
 * image covers the WebView until a page finishes. Taps on links are handled outside the WebView:
 * web links open a browser, map links open Maps with the chosen id, and anything else reopens
 * SearchActivity.
 */
package ma.egov.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ResultActivity extends Activity{
	private WebView webView;
	private ImageView splashView;
	/**
	 * Location and home-city extras from the intent, kept only so sendSearch can pass them on
	 * unchanged to Maps.
	 */
	public String location_x = null;
	public String location_y = null;
	public String myville = null;
	@Override
	  protected void onCreate(Bundle savedInstanceState) { 
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    setContentView(R.layout.activity_result);
	    // Recuperer la ville selectionnee
	    Intent intent  = getIntent();
	    // The WebViewClient below captures these three values and uses them each time a page
	    // finishes to rebuild the centre list.
	    final String specialite = intent.getStringExtra("SPECIALITE");
	    final String ville  = intent.getStringExtra("VILLE");
	    final String id  = intent.getStringExtra("ID");	
	    this.location_x = intent.getStringExtra("LOCATION_X");
	    this.location_y = intent.getStringExtra("LOCATION_Y");
	    this.myville = intent.getStringExtra("MY_VILLE");
	    webView = (WebView) findViewById(R.id.webView1); 
	    splashView = (ImageView) findViewById(R.id.spashview);
	    
	    // On a fresh start the splash stays up until the first page finishes; after recreation the
	    // restored WebView is shown at once.
	    if (savedInstanceState == null){
	    	webView.setVisibility(View.GONE);
			splashView.setVisibility(View.VISIBLE);
	    }
	    else{
	    	splashView.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
	    }
	    
	    webView.setWebViewClient(new WebViewClient(){    	
	    	@Override
	      public void onLoadResource(WebView view, String url) {
				Log.d("map", "chargement - url = "+url);
	    		// The splash comes back whenever the result page URL itself loads again, compared
	    		// ignoring case; onPageFinished hides it again.
	    		if (getResources().getString(R.string.url_result).equalsIgnoreCase(url)){
					splashView.setVisibility(View.VISIBLE);
				}
	    	  }
	    	
	    	@Override
	    	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	    		 // Cancelling refuses the page whose certificate failed, so that page is not
	    		 // shown.
	    		 handler.cancel() ;
	    	}
	    	
	    	@Override
	    	public void onPageFinished(WebView view, String url) {
	    		if (splashView.getVisibility() != View.GONE) {
					splashView.setVisibility(View.GONE);
	    		}
	    		if (webView.getVisibility() != View.VISIBLE){
	    			webView.setVisibility(View.VISIBLE);
	    			webView.requestFocus(View.FOCUS_DOWN);
	    		}
	    		// This runs after every finished page, so the rows are added again each time. The
	    		// script blanks the page title and then runs the output of afficher inside an
	    		// anonymous function.
	    		webView.loadUrl("javascript:(function(){document.title='';"+afficher(ville, specialite, id)+"})()");
	    		Log.d("map", "url = "+url+" charge");
	    		// This relies on CookieSyncManager.createInstance, which onCreate calls before any
	    		// page is loaded.
	    		CookieSyncManager.getInstance().sync();
	    	}
	    	@Override
	    	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    		String summary = "error code:" + errorCode;
	    		Log.d("map", summary);
	    		super.onReceivedError(view, errorCode, description, failingUrl);
	    	}
	    	
	      	@Override
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	      		// Returning true stops the WebView from loading the URL itself. Only the map-link
	      		// branch returns false, so the WebView also follows that link.
	      		boolean b = true;
	      		if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
	    				Uri uri = Uri.parse(url);
	                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
	                    startActivity(browserIntent);
	      		}
	      		// Lien interne : on extrait l'identifiant du centre
	      		else if (url.contains("maroc.maps.")){
	      			// The centre id is everything after the first 33 characters of the link,
	      			// passed to Maps as it is.
	      			sendSearch(url.substring(33));
	      			b = false;
	      		}else{
	      			// Any other URL reopens the search screen and is not loaded.
	      			reload();
	      		}
	      		return b;
	     	}
	     });
	    
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setUseWideViewPort(true);
	    webView.getSettings().setDomStorageEnabled(true);
   		webView.getSettings().setDatabaseEnabled(true);
   		webView.getSettings().setAllowFileAccess(true);
   		// A private app directory serves as the WebView database location.
   		String databasePath = this.getApplicationContext().getDir("database", MODE_PRIVATE).getPath();		

   		webView.getSettings().setDatabasePath(databasePath);
    	
    	
    	webView.getSettings().setBuiltInZoomControls(true);
    	webView.getSettings().setSupportZoom(false);
    	
    	// The setting is looked up by reflection only on API 16 and later. Any reflection failure
    	// is just printed, and the WebView keeps its default.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
	    	Class<?> clazz = webView.getSettings().getClass();
	      	Method method;
			try {
				method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
				if(method != null) {
					
					method.invoke(webView.getSettings(), false);
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
    	}
	    	
    	CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(webView.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieSyncManager.sync();
    
		// With a null bundle this loads the result URL; otherwise it restores the saved WebView
		// history and page.
		restorePreviousUrl(savedInstanceState);
    	
		// The network check runs off the UI thread and only reports through a dialog; loading goes
		// ahead either way.
		AsyncTestconnectivity connectivity = new AsyncTestconnectivity(this);
		connectivity.execute();
	    
	  }

	 @Override  
	 public boolean onKeyDown(int keyCode, KeyEvent event) {     
		 boolean b = false;
		 // Back opens SearchActivity and closes this screen, consuming the event; other keys keep
		 // their default handling.
		 if (keyCode == KeyEvent.KEYCODE_BACK){ 
			    // detect back-key action here
			    // returning true means you have consumed the event.
			 reload();
			 this.finish();
			 Log.d("map", "go - back");
			 b = true;
		 }
		 else {
			 b = super.onKeyDown(keyCode, event);
		 }
		 return b;
	 }
	 @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	    }

	    @Override
	    public void onSaveInstanceState(Bundle state) {
	        super.onSaveInstanceState(state);
	        Log.d("map", "sauvegarde -> url = "+webView.getUrl());
	        // Saving the WebView state lets onCreate restore the page instead of loading the
	        // result URL again.
	        webView.saveState(state);
	    }
	    @Override
	    public void onRestoreInstanceState(Bundle savedInstanceState){
	        super.onRestoreInstanceState(savedInstanceState);
	        // onCreate already restores through restorePreviousUrl, so this branch only acts on a
	        // null bundle.
	        if(savedInstanceState == null){
	            restorePreviousUrl(savedInstanceState);
	        }
	    }
	    private void restorePreviousUrl (Bundle savedInstanceState) {
	    	if (savedInstanceState == null){
	    		webView.loadUrl(getResources().getString(R.string.url_result));
	    	}
	    	else{
		        webView.restoreState(savedInstanceState);
		        Log.d("map", "restoration - url = "+webView.getUrl());
	    	}
	    }
	    
	  /**
	   * Builds the script run after a page loads: one addLigne(id,'name','address') call per
	   * matching centre, then listview('refresh') on #result. For centres with ids 3 and 7 it
	   * gives addLigne(3,...);addLigne(7,...); followed by the refresh. If the asset can't be
	   * read, the error is printed and only the refresh call is returned.
	   */
	  private String afficher(String ville, String specialite, String id) {
			String s = "";
			// On lit le fichier des centres dans les assets
			try (InputStream in_s = this.getApplicationContext().getAssets().open("centres.xml")) {
			    CentreAction actionCentre = new CentreAction();
			    List<Centre> liste = actionCentre.getListeCentre(ville,specialite, id,in_s); 
				for (Centre ligne:liste){
					// Name and address sit inside single quotes, so they go through jsString; the
					// id is written bare.
					s  = s+"addLigne("+ligne.getId()+",'"+jsString(ligne.getNom())+"','"+jsString(ligne.getAdresse())+"');";
				}
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
		    
			s = s + "$('#result').listview('refresh');";
		   return s; 
		}

	  private static String jsString(String value) {
		  StringBuilder sb = new StringBuilder();
		  for (char c : value.toCharArray()) {
			  if (Character.isLetterOrDigit(c) || c == ' ' || c == ',' || c == '.' || c == '-') {
				  sb.append(c);
			  } else {
				  sb.append(String.format("\\u%04x", (int) c));
			  }
		  }
		  return sb.toString();
	  }

	  
	  /**
	   * Opens Maps in search mode for one centre, with an empty specialty, the city set to
	   * Province, the chosen id and the location extras received at launch. This screen then
	   * finishes.
	   */
	  public void sendSearch(String selectedId){
		  Intent intent;
		  intent = new Intent(this, Maps.class);			
		  intent.putExtra("SPECIALITE", "");
		  intent.putExtra("VILLE", "Province");
		  intent.putExtra("ID", selectedId);
		  intent.putExtra("SEARCH", "SEARCH");
		  intent.putExtra("LOCATION_X", this.location_x);
		  intent.putExtra("LOCATION_Y", this.location_y);
		  intent.putExtra("MY_VILLE", myville);
		  startActivity(intent);
		  finish();
	  }
	  /**
	   * Starts a new SearchActivity without finishing this one; callers decide whether to finish.
	   */
	  public void reload(){
			Intent intent;
			intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
		}
	  
	  /**
	   * Checks connectivity in the background and, on the UI thread, shows an OK dialog when no
	   * network is active or connecting.
	   */
	  class AsyncTestconnectivity extends AsyncTask<Void, Void, Boolean> {
			/**
			 * The activity used as the dialog's context.
			 */
			private Activity me;
			
			public AsyncTestconnectivity(Activity me){
				this.me = me;
			}
			
			private boolean isOnline() {
				  // Uses the enclosing activity's system service; a null active network counts as
				  // offline.
				  ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				  NetworkInfo netInfo = cm.getActiveNetworkInfo();
				  return (netInfo != null && netInfo.isConnectedOrConnecting());
			}
			
			@Override
			protected Boolean doInBackground(Void... id)
			{
				return isOnline();
			}

			@Override
			public void onPostExecute(Boolean reponse)
			{	
				// Only the offline case shows anything; a connected result is ignored.
				if (!reponse){
					// Show error popup
					AlertDialog.Builder alert = new AlertDialog.Builder(me)
															.setIcon(R.drawable.ic_launcher)
															.setTitle(R.string.app_name)
															.setMessage(getResources().getString(R.string.nonetwork))
															.setNeutralButton(
															getResources().getString(R.string.ok),
															new DialogInterface.OnClickListener() {
																
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	dialog.dismiss();
																}
															});
					
					alert.show();
				}
				
			}
		}
}
