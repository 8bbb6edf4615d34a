/*
 * Menu screen whose entries either open GenaricAboutActivity with an infoType extra that selects
 * the page, or compose a feedback e-mail. Help sends no extra, so the about screen falls back to
 * type 0; the antidistraction entry sends 3 and qmic sends 1, matching the codes that activity
 * switches on.
 */
package com.zendanex.antidistraction.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.util.Util;
import com.zendanex.core.util.PackageUtil;

public class HelpAndAboutSelectorActivity extends Activity implements View.OnClickListener{
	
	TextView help,antidistraction,qmic,masarak;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_and_about_selector);
        
        help = (TextView)findViewById(R.id.help);
        help.setOnClickListener(this);
        
        antidistraction = (TextView)findViewById(R.id.antidistraction);
        antidistraction.setOnClickListener(this);
        qmic = (TextView)findViewById(R.id.qmic);
        qmic.setOnClickListener(this);
  
        // The feedback view only needs a click listener, so it is not kept in a field.
        findViewById(R.id.feedback).setOnClickListener(this);
       

    }

	@Override
	public void onClick(View v) {
		Intent intent = null;
		if(v.getId() == R.id.help){
			intent = new Intent(getApplicationContext(),GenaricAboutActivity.class);

		}else if(v.getId()==R.id.antidistraction){
			intent = new Intent(getApplicationContext(),GenaricAboutActivity.class);
			intent.putExtra("infoType",3);
		}else if(v.getId() == R.id.qmic){
			intent = new Intent(getApplicationContext(),GenaricAboutActivity.class);
			intent.putExtra("infoType",1);
		}else if(v.getId() == R.id.feedback){
			sendFeedbackEmail();
			return;
		}
		startActivity(intent);	
	}
	
	 /*
     * Opens an e-mail chooser with a feedback message that includes
     * device id, OS version and app version.
     */
    private void sendFeedbackEmail() {
    	// The body is the template text followed by three label and value pairs (device id,
    	// Android release and app version name), with newline characters after the first two.
    	String emailSubject = getString(R.string.feedback_email_template_subject);
		String emailBody = getString(R.string.feedback_email_template_body);
		
		emailBody = emailBody+getString(R.string.device);
		emailBody += Util.getDeviceId(getApplicationContext());
		emailBody+= "\n";
		emailBody+=getString(R.string.os_version);
		emailBody+=Build.VERSION.RELEASE;
		emailBody+="\n";
		emailBody+=getString(R.string.itraffic_version);
		emailBody+=PackageUtil.getVersionName(getApplicationContext());
		
		Intent i = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type asks for apps that handle e-mail messages.
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@example.com" });
		i.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		i.putExtra(Intent.EXTRA_TEXT, emailBody);
		// If no activity can be started, the ActivityNotFoundException is caught and a short toast
		// reports the error instead of a crash.
		try {
		    startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
		    Toast.makeText(this, getString(R.string.send_email_error),
		            Toast.LENGTH_SHORT).show();
		}
    }

}
