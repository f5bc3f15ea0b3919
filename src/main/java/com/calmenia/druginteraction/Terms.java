/*
 * Shows the terms of use and, on first run, requires the user to accept them before access-code
 * verification. When opened with a true MoreMenu extra, it hides the accept toggle, its label and
 * the continue button, leaving only back. Continue with the toggle checked and no stored
 * ACCESSCODE saves AcceptTerms, opens VerifyAccessCode and finishes this screen.
 */
package com.calmenia.druginteraction;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

public class Terms extends Activity implements OnTouchListener{
    SharedPreferences app_preferences;
    String accsessCode = "";
    ToggleButton tbtn;
    Button btnContinue,btnBack;
   
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms);
        
        tbtn =(ToggleButton)findViewById(R.id.tbtnTermsAccept);
        btnContinue =(Button)findViewById(R.id.btnTermOfUse);
        btnBack =(Button)findViewById(R.id.btnBackforterms_xml);
        
				
		TextView acceptTerms =(TextView)findViewById(R.id.txtTermsAccept);
		
      
       //For hiding Accept terms if terms viewed through more from setting
      
       Bundle forTerms = getIntent().getExtras();
       
       // Extras may be absent, so the hide step runs only when a bundle is present and MoreMenu is
       // true; a missing key reads as false.
       if(forTerms != null){
    	   
    	   boolean moremenu = forTerms.getBoolean("MoreMenu");
    	   
    	  //Terms acessed from more menu
    	   if(moremenu) {
    		  // Hides the toggle, the continue button and its label.
    		  tbtn.setVisibility(View.GONE);
    		  btnContinue.setVisibility(View.GONE);
    		  acceptTerms.setVisibility(View.GONE);
    		  
    	   }
       }
        
       btnContinue.setOnTouchListener(this);
       btnBack.setOnTouchListener(this);
       
       
       //for shared preference
        app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored code is read once here; the empty default means none has been saved.
        accsessCode = app_preferences.getString("ACCESSCODE", "");
    }
    
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		
		case R.id.btnTermOfUse:

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				btnContinue.setBackgroundResource(R.drawable.btncontinue1);
				break;
			case MotionEvent.ACTION_UP:

				btnContinue.setBackgroundResource(R.drawable.btncontinue);

				// An unchecked toggle only shows the reminder toast.
				if (tbtn.isChecked()) {
					
					//Check for accesscode
		        	if(accsessCode.equals("")){
		        		// Reached only when no access code is stored; with a code present, a
		        		// checked continue does nothing. commit writes the flag before the next
		        		// screen starts, and finish removes Terms from the back stack.
		        		SharedPreferences.Editor edit = app_preferences.edit();
		                edit.putBoolean("AcceptTerms", true);
		                edit.commit();
		
		                //Intent for Verify AccessCode Activity
		                Intent intent = new Intent(Terms.this, VerifyAccessCode.class);
		                startActivity(intent);
		
		                finish();
		        	}
					
					
				} else {
					Toast.makeText(this, "In order to use the iKnow Drug-Drug Interaction, you must first accept these terms.", Toast.LENGTH_LONG)
							.show();
				}

				break;
			}
			break;
			
		case R.id.btnBackforterms_xml:

			switch (event.getAction()) {
			
			case MotionEvent.ACTION_DOWN:
				btnBack.setBackgroundResource(R.drawable.back);
				break;
				
			case MotionEvent.ACTION_UP:
				btnBack.setBackgroundResource(R.drawable.backbtn);

				onBackPressed();

				break;
			}
			break;
		}

		// Consumes every touch, so the views get no further handling.
		return true;
	}	
}
