/*
 * Shows a remote ranking or prize page in a WebView, chosen by the title passed in the
 * "webViewName" extra. The page URL carries the stored user id, or "Anonymous" plus the device id
 * when no user id is stored, together with the device id. Caching is turned off so that each open
 * loads the page fresh.
 */
package com.zendanex.antidistraction.activities;

import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.activities.base.BaseFragmentActivity;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.core.antidistraction.util.CoreUtil;
import com.zendanex.core.batteryconsumption.util.StringUtil;
import com.zendanex.core.common.qlogger.Log;

public class WebViewActivity extends BaseFragmentActivity {
  
  WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
       webView =(WebView) findViewById(R.id.webView);
       String activityName = getIntent().getExtras().getString("webViewName");
       // The extra serves both as the screen title and as the selector between the two pages.
       setTitle(activityName);
       String userId = AntiDistractionPreferences.getUserId(this);
   	String deviceId = CoreUtil.getDeviceId(this);
   	AntiDistractionPreferences.getUserCharacterId(this);
   	
   	if(StringUtil.isBlink(userId)){
   		// For example, a device id "X1" with no stored user gives "AnonymousX1".
   		userId = "Anonymous" + deviceId;
   	}
        String url = null;
       // The ranking title picks the ranking page, whose path includes "ar" or "en" from the
       // isArabic resource. Any other title opens the prize page.
       if(activityName.equalsIgnoreCase(getString(R.string.title_activity_web_view_ranking))){
    	   String language ;
    	  if (getResources().getBoolean(R.bool.isArabic)) {
    		  language = "ar";
    	  }else {
    		  language = "en";
    	  }
    	   url = "https://mob.consumer.roadapp.example/RoadApp/faces/public/"+language+"/ranking.xhtml?n="+userId+"&d="+deviceId; 
       }else{
    	   url = "https://mob.consumer.roadapp.example/RoadApp/faces/public/prize.xhtml?n="+userId+"&d="+deviceId;
       }
       Log.i("Web view Url", url);
		// The cache mode is set to no-cache, the app cache is disabled, and the existing cache is
		// cleared before loading, so stale rankings are not shown.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setAppCacheEnabled(false);
		webView.clearCache(true);
		webView.loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu.
        return true;
    }

}
