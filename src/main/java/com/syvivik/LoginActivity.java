/*
 * Decides at launch whether saved credentials let the user go straight to MainActivity; if not, it
 * shows a login form. Submitting the form saves the credentials and starts a domain refresh task.
 * Its listener either opens a two-factor code dialog or calls ContinueLogin directly.
 * ContinueLogin parses the domain list, stores a selected domain, starts push registration and
 * then opens MainActivity, either at once or through a domain chooser. Shared state lives mostly
 * in Config, which is backed by default shared preferences, plus the static isFirstRun flag and
 * the domainlist and domainCount fields that chooseDomain reads after ContinueLogin fills them.
 * Separately, every onStart schedules a delayed app version check that may show an update dialog.
 */
package com.syvivik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import asynctasks.TaskAppVersionCheck;
import asynctasks.TaskDomainRefresh;
import asynctasks.TaskValidate2FACode;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gcm.Gcmhelpers;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Crashlytics;
import helpers.Linkifiers;

import models.ModelAppVersionCheck;
import models.ModelDomain.Domain;
import models.ModelValidate2FACode;

import services.JobServiceGetScheduledRequestsMetadata;
import services.RegisterPushNotifications;

public class LoginActivity extends AppCompatActivity {
	private AlertDialog dialogNoDomain; //For not letting crash when window destroyed
	/**
	 * Set by chooseDomain and dismissed in onDestroy if it is still present.
	 */
	private AlertDialog dialogChooseDomain;
	/**
	 * This is the application context, not the activity. Every dialog below is built with
	 * LoginActivity.this instead, because an AlertDialog needs an activity window.
	 */
	private Context context;
	private EditText et_Username;
	private EditText et_password;
	/**
	 * Wraps the default shared preferences and is created in onCreate, so every method that reads
	 * it relies on onCreate having run first.
	 */
	private Config config;
	/**
	 * Starts at 0 and is assigned only in ContinueLogin, when the JSON is non-empty and parses to
	 * a non-null array; a count of 0 leads to the no-domain dialog.
	 */
	private int domainCount = 0; 
	/**
	 * Filled by ContinueLogin; chooseDomain builds its list adapter from this array, so it must be
	 * set before the chooser opens.
	 */
	private Domain[] domainlist;
	/**
	 * Built in onCreate only on the login-form path. onClick_Login hands it to each domain refresh
	 * task, and results come back through it.
	 */
	private TaskDomainRefresh.AsyncListenerDomainRefresh asyncListenerDomainRefresh;
	/**
	 * Static, so it outlives this activity instance within the process. It starts true and becomes
	 * false only once the refresh listener enters 2FA mode. A recreated LoginActivity therefore
	 * reopens the 2FA dialog only after that has happened in the same process.
	 */
	private static boolean isFirstRun = true;
	
	/**
	 * Branches on saved state. When the username, password and selected domain are all non-empty,
	 * it sets the crash-report user id, starts push registration if no registration id is stored,
	 * and forwards to MainActivity. Otherwise it inflates the login form and wires its listeners.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Crashlytics.log("D","TEAMGRAM", "LoginActivity onCreate fired - savedInstanceState:" + savedInstanceState);

        context = getApplicationContext();
        setTitle(Html.fromHtml(getString(R.string.app_name)));
        MyApplication.getGaTracker().setScreenName("Login"); //GA Analytics        
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		config = new Config(prefs);
		
		Intent intent = getIntent();
		Boolean error401 = intent.getBooleanExtra("error401", false);
		Crashlytics.log("W", "TEAMGRAM", "LoginActivity onCreate - error401: " + error401);
		// Clearing Config here, before the saved values are read below, is what sends a rejected
		// user to the form instead of straight back to MainActivity with the same credentials.
		if (error401){
			Snackbar.make(this.findViewById(android.R.id.content), getString(R.string.login_auth_failed), Snackbar.LENGTH_LONG).show();
			config.ClearAll(); //if error401 is 401 then dont login, and show error message
		}
		
		// Same pattern for a locked account: show the message, then clear the stored values so the
		// form branch runs.
		Boolean error401locked = intent.getBooleanExtra("error401locked", false);
		Crashlytics.log("W", "TEAMGRAM", "LoginActivity onCreate - error401locked: " + error401locked);
		if (error401locked){
			Snackbar.make(this.findViewById(android.R.id.content), getString(R.string.login_lockeduser), Snackbar.LENGTH_LONG).show();
			config.ClearAll(); //if error401locked is 401locked then dont login, and show error message
		}		
		
		String savedUsername = config.Username();
		String savedPassword = config.Password();
		String savedSelectedDomain = config.SelectedDomain();
		
		// All three values must be non-empty; if any one is missing, the user gets the login form
		// even when the other two are stored.
		if(savedUsername.isEmpty() == false && savedPassword.isEmpty() == false && savedSelectedDomain.isEmpty() == false){
			
			String domainName = "";
		    String userMail = "";
		    
		    if (config.DomainInfo().Name != null  && config.DomainInfo().PaidDomain != null){
		    	domainName = config.DomainInfo().Name + " - (paid:" + config.DomainInfo().PaidDomain +")";
		    }
		    				    	
		    if (config.CurrentIndividual().PrimaryEmail != null){
		    	userMail = config.CurrentIndividual().PrimaryEmail;
		    }
		    	    
		    String userInfo = "";
		    if (domainName.isEmpty() == true){
		    	userInfo = config.Username();
		    } else {
		    	userInfo = domainName + "/" + userMail;
		    }
		    	    
		    FirebaseCrashlytics.getInstance().setUserId(userInfo); //set Crashlytics user id
		    
		    //start GCM service to register device
			String regId = Gcmhelpers.getRegistrationId(context);
			if (regId.isEmpty() == true)
			{
				String jsonDomainsList = config.DomainsList();
				Crashlytics.log("D","TEAMGRAM", "LoginActivity onCreate - no registrationID found aor app version changed -  starting RegisterPushNotifications service");
				Intent intent2 = new Intent(context, RegisterPushNotifications.class);
				intent2.putExtra("jsonDomainsList",jsonDomainsList);
				intent2.putExtra("username",savedUsername);
				intent2.putExtra("password",savedPassword);
				startService(intent2);
			}
			
			//going to main activity
			Crashlytics.log("D","TEAMGRAM", "LoginActivity onCreate - we have username, going to main activity");
			// Calling finish() after starting MainActivity removes the login screen from the back
			// stack, so Back from MainActivity does not return here.
			startActivity(new Intent(getBaseContext(), MainActivity.class));
			finish();
			
		} else {
			// Login-form branch: the fields are looked up here and later read by ContinueLogin and
			// onClick_Login, which both assume this layout was set.
			setContentView(R.layout.login);
			
			et_Username = findViewById(R.id.et_Username);
	        et_password = findViewById(R.id.et_password);
	        
	        //Add padding to drawable icons dynamically
	        et_Username.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_login_username, 0, 0, 0); //add separator for edittext
	        et_Username.setCompoundDrawablePadding(30); //Pixels
	        et_password.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_login_password, 0, 0, 0); //add separator for edittext
	        et_password.setCompoundDrawablePadding(30); //Pixels
						
			// Restores a pending 2FA prompt only when Config says 2FA mode is on and isFirstRun is
			// false. The credentials are refilled because ContinueLogin reads them back from the
			// fields after verification.
			boolean isInTwoFA_Mode = config.IsInTwoFA_Mode();
			if(isInTwoFA_Mode == true && isFirstRun == false){
				Crashlytics.log("D","TEAMGRAM", "LoginActivity onCreate - isInTwoFA_Mode: " + isInTwoFA_Mode + " - isFirstRun:" + isFirstRun);
				// This JSON was saved by the refresh listener before its first show2FA call, so
				// login can continue after verification without another refresh.
				String domainsJson = config.GetTempDomainsJson();
				//set credentials to fire 2FA dialog first
				et_Username.setText(savedUsername);
				et_password.setText(savedPassword);
				show2FA(domainsJson);
			}
			TextView tv_createnewuserquestion = findViewById(R.id.tv_createnewuserquestion);
			TextView tv_login = findViewById(R.id.tv_login);
			
			et_Username.setHint(R.string.login_bodruusername);
			et_password.setHint(R.string.login_bodrupassword);
			tv_login.setText(R.string.login_login); 
			tv_createnewuserquestion.setText(R.string.login_createnewuserquestion);				         
					         
	        Linkifiers.addLinks(tv_createnewuserquestion, "www.teamgram.com", "https://www.teamgram.com"); //enable link for help
	        TextInputLayout til_password  = findViewById(R.id.til_password);
	        til_password.setPasswordVisibilityToggleEnabled(false); //remove eye image for password
	        
	        //Enter or Done in the password edit text triggers the login
	        et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        	//handle done button for password, call Login button
	        	@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// The && binds tighter than ||, so this runs on an Enter key event or on the
					// Done action. Returning false leaves the default editor handling in place.
					if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
						// Passing null skips the keyboard-hiding step in onClick_Login, which
						// needs a view for its window token.
						onClick_Login(null);
					}
					return false;
				}
			});
	        
	        // Password input types usually switch to a different typeface, so this matches the
	        // password field to the username field.
	        et_password.setTypeface(et_Username.getTypeface());
	        
	        //Initialize callback for domain refresh
			asyncListenerDomainRefresh = new TaskDomainRefresh.AsyncListenerDomainRefresh() {
				   @Override
				   public void onComplete(String domainsJson, boolean has2FA) {
					   // A 2FA code is required only when the server reports 2FA and the 30-day
					   // skip has expired; otherwise login continues straight away.
					   boolean isExpired=config.IsExpired2FaCodeSkipFor30Days();
					   Crashlytics.log("D","TEAMGRAM", "LoginActivity onCreate AsyncListenerDomainRefresh onComplete - has2FA:" + has2FA + " - isExpired:"+ isExpired);
					   if (has2FA == true && isExpired)
					   {
						   // The mode flag and the temporary JSON are saved before the dialog is
						   // shown so that a recreated activity can reopen it, and isFirstRun is
						   // cleared to allow that.
						   config.SaveAsIsInTwoFA_Mode(true);
						   config.SaveTempDomainsJson(domainsJson);
						   isFirstRun = false;
						   show2FA(domainsJson);
					   } else
					   {
						   ContinueLogin(domainsJson);
					   }
				   }
			  };			        
			Crashlytics.log("D","TEAMGRAM", "LoginActivity onCreate exiting");
		}
	}
	
	/**
	 * Shows a non-cancelable dialog for the 2FA code. The builder's positive listener is empty
	 * because AlertDialog closes itself after a builder button click. The View listener attached
	 * after show() replaces it, so the dialog stays open until a code verifies. Each tap starts a
	 * new TaskValidate2FACode with the typed code.
	 */
	private void show2FA(final String domainsJson){
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View promptsView = li.inflate(R.layout.twofa_code, null);
		final EditText et_2fa_code = (EditText) promptsView.findViewById(R.id.et_2facode);
		final CheckBox cb_2facodeskip = (CheckBox) promptsView.findViewById(R.id.cb_2facodeskip);
		
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
        alertDialogBuilder.setTitle(getString(R.string.twofa));
		alertDialogBuilder.setView(promptsView);
		
        alertDialogBuilder
            .setPositiveButton(R.string.verify, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                	//replaced below so that the dialog stays open until the code is verified
                }
            })
        ;
	
        alertDialogBuilder.create();
        alertDialogBuilder.setCancelable(false);
        // getButton returns the button only once the dialog exists, so the override below must
        // follow show().
        final AlertDialog alertDialogPromptDomain = alertDialogBuilder.show();
        
        Button b = alertDialogPromptDomain.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	String twoFA_code = et_2fa_code.getText().toString();
            		final TaskValidate2FACode.AsyncListenerValidate2FACode asyncListenerValidate2FACode = new TaskValidate2FACode.AsyncListenerValidate2FACode() {
    					@Override
    					public void onComplete(ModelValidate2FACode result) {
    						// On success the dialog is dismissed, and the 2FA flag and temporary
    						// JSON are cleared so that a restart does not reopen it. The checkbox
    						// then sets or removes the 30-day skip, and login continues with the
    						// JSON captured when show2FA was called.
    						if (result != null && result.Verified == true){
    								alertDialogPromptDomain.dismiss();
    		    					config.SaveAsIsInTwoFA_Mode(false); //do not show dialog again when phone resume
    		                		config.DeleteTempDomainsJson();
    		                		if(cb_2facodeskip.isChecked() == true){
    		                			config.Save2FaCodeSkipFor30Days();
                	        		} else{
                	        			config.Delete2FaCodeSkipFor30Days();
                	        		}
    								ContinueLogin(domainsJson);
    						} else {
    								// On a null or unverified result the dialog stays open for
    								// another try, but the stored settings are cleared through a
    								// new Config over the activity's preferences.
    								Snackbar.make(LoginActivity.this.findViewById(android.R.id.content), getString(R.string.login_auth_failed), Snackbar.LENGTH_LONG).show();
    				        		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
    				        		Config config = new Config(prefs);
    				        		config.ClearAll(); //2FA verification failed, clear saved credentials
    						}
    					}
            		};
            		String verificationCode = twoFA_code;
                	TaskValidate2FACode taskValidate2FACode = new TaskValidate2FACode(asyncListenerValidate2FACode, LoginActivity.this, verificationCode);
                	taskValidate2FACode.execute();	
            }
        });
	}
	
	/**
	 * Re-reads and saves the credentials from the fields, then parses the domains JSON into
	 * domainlist. The count decides the path: zero clears Config and shows the no-domain dialog,
	 * one schedules the metadata job and opens MainActivity, and more than one opens the chooser.
	 * With a nonzero count, the first domain is stored as selected and push registration starts
	 * before either path.
	 */
	private void ContinueLogin(String domainsJson){
		String username = et_Username.getText().toString();
		String password = et_password.getText().toString();
		config.SaveUsername(username);
		config.SavePassword(password);
	    // Date fields in Domain must match this pattern; it carries no zone, so Gson parses them
	    // in the device's default zone.
	    Gson gsJsonFrom = new GsonBuilder()
        	.setDateFormat("yyyy-MM-dd'T'HH:mm:ss") 
    		.create();
	    domainlist = gsJsonFrom.fromJson(domainsJson, Domain[].class);
	    
	    if(domainsJson.isEmpty() == false)
	    {
	    	if (domainlist != null)
	    	{
	    		domainCount = domainlist.length;
	    	}
	    }
	    Crashlytics.log("D","TEAMGRAM", "LoginActivity onCreate domainCount: [" + domainCount + "]");
	    
	    // The first domain is stored up front, so a selection exists even before the chooser gets
	    // a tap; a tap in the chooser overwrites it.
	    if (domainCount > 0){
        	config.SaveSelectedDomain(domainlist[0].Name);
        	Crashlytics.log("D","TEAMGRAM", "LoginActivity onCreate selectedDomain: [" + domainlist[0].Name + "]");
        }
        
        // Push registration receives the raw JSON and the same credentials that were just saved.
        if (domainCount > 0){
        	Crashlytics.log("D","TEAMGRAM", "LoginActivity onCreate starting RegisterPushNotifications service");
        	Intent intent = new Intent(context, RegisterPushNotifications.class);
        	intent.putExtra("jsonDomainsList",domainsJson);
        	intent.putExtra("username",username);
        	intent.putExtra("password",password);
            startService(intent);
            
			String domainName = "";
		    String userMail = "";
		    
		    // Builds the crash-report user id the same way as onCreate, now from values the
		    // refresh task may have stored.
		    if (config.DomainInfo().Name != null  && config.DomainInfo().PaidDomain != null){
		    	domainName = config.DomainInfo().Name + " - (paid:" + config.DomainInfo().PaidDomain +")";
		    }
		    				    	
		    if (config.CurrentIndividual().PrimaryEmail != null){
		    	userMail = config.CurrentIndividual().PrimaryEmail;
		    }
		    	    
		    String userInfo = "";
		    if (domainName.isEmpty() == true){
		    	userInfo = config.Username();
		    } else {
		    	userInfo = domainName + "/" + userMail;
		    }
		    	    
		   FirebaseCrashlytics.getInstance().setUserId(userInfo); //set Crashlytics user id
        	
            // For example, three domains open the chooser, while one domain schedules the job and
            // goes straight to MainActivity.
            if (domainCount > 1){ //if more than 1 domain exists, prompt the domain to user
            	chooseDomain();
            } else {
            	//start GetScheduledRequestsMetadata service
            	Crashlytics.log("D","TEAMGRAM", "LoginActivity asyncListener onComplete -  starting ServiceGetScheduledRequestsMetadata service");
				JobServiceGetScheduledRequestsMetadata.scheduleJob();
				Crashlytics.log("D","TEAMGRAM", "LoginActivity asyncListener onComplete. We have " + domainCount + " domain. Calling MainActivity.");
	            finish();
	            Intent postImageIntent = new Intent(getApplicationContext(), MainActivity.class);
	            startActivity(postImageIntent);
            }   
        } else{
        	Crashlytics.log("D","TEAMGRAM", "LoginActivity onCreate no domain found.");
        	// Clearing Config means the next launch shows the login form again rather than trying
        	// to log in without a domain.
        	config.ClearAll();
        	//show no domain dialog
        	
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View promptsView = li.inflate(R.layout.login_nodomain, (ViewGroup) findViewById(R.id.ll_nodomain));
			
			TextView tv_nodomain = promptsView.findViewById(R.id.tv_nodomain);
			tv_nodomain.setText(R.string.login_noactivecompany);
			Linkifiers.addLinks(tv_nodomain, "www.teamgram.com", "https://www.teamgram.com");
			
			// Kept in a field so onDestroy can dismiss it if the activity goes away while the
			// dialog is still showing.
			this.dialogNoDomain = new AlertDialog.Builder(LoginActivity.this)
					.setView(promptsView)
					.setNeutralButton(R.string.login_Ok, new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();				
						}
					}).show();
        }
	}
	
	/**
	 * Builds the domain chooser entirely in code. A title and rule sit on top, a single-choice
	 * ListView over domainlist via MyAdapter fills the middle, and a rule and centered label sit
	 * at the bottom, all stacked vertically as the dialog's view. Tapping a row saves that
	 * domain's Name, schedules the metadata job, finishes this activity and opens MainActivity.
	 */
	private void chooseDomain() {

		LinearLayout ll = new LinearLayout(context.getApplicationContext());  
        LinearLayout adaptedLayout = new LinearLayout(context.getApplicationContext());
        adaptedLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adaptedLayout.setOrientation(LinearLayout.VERTICAL);
        adaptedLayout.setBaselineAligned(false);
        
        //Title layout
        LinearLayout linearLayoutTitle = new LinearLayout(context.getApplicationContext());  
        linearLayoutTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayoutTitle.setOrientation(LinearLayout.VERTICAL);
        
        TextView title = new TextView(context.getApplicationContext());
        title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setText(R.string.pref_bodrudomains);
    	title.setTextSize(20);
    	title.setPadding(20, 20, 20, 20);
    	title.setTextColor(Color.parseColor("#4A78C6"));
    	
    	linearLayoutTitle.addView(title);
    	
    	View ruler = new View(context.getApplicationContext());
    	// The height is given in raw pixels, giving a two-pixel rule under the title.
    	ruler.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
    	ruler.setPadding(20, 20, 20, 20);
    	ruler.setBackgroundColor(Color.parseColor("#4A78C6"));
    	linearLayoutTitle.addView(ruler);
    	
    	//Domain list layout
    	LinearLayout linearLayoutDetails = new LinearLayout(context.getApplicationContext());  
    	linearLayoutDetails.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayoutDetails.setOrientation(LinearLayout.VERTICAL);
        
        final ListView lv_domains = new ListView(context.getApplicationContext());
        lv_domains.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        ArrayAdapter<Domain> adapter = new MyAdapter(LoginActivity.this, domainlist);
        lv_domains.setAdapter(adapter);
        lv_domains.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv_domains.setDivider(new ColorDrawable(0x99059FF1));
        lv_domains.setDividerHeight(1);
        
       //selection event handler
        lv_domains.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	    	// getItemAtPosition returns the Domain that MyAdapter holds for that row, so the saved
	    	// Name matches the row text.
	    	Domain listItem = (Domain)lv_domains.getItemAtPosition(position);
	    	Crashlytics.log("D","TEAMGRAM", "LoginActivity chooseDomain - listItem:" + listItem);
	    	config.SaveSelectedDomain(listItem.Name);
		    	//start GetScheduledRequestsMetadata service
		    	Crashlytics.log("D","TEAMGRAM", "LoginActivity chooseDomain -  starting ServiceGetScheduledRequestsMetadata service");
				JobServiceGetScheduledRequestsMetadata.scheduleJob();
	              //finish with current activity as we won't go back to login screen
	              finish();
	              //show main activity
	              Intent postImageIntent = new Intent(getApplicationContext(), MainActivity.class);
	              startActivity(postImageIntent);
        }
	  });

        linearLayoutDetails.addView(lv_domains);
        
   // OK/Cancel layout
        LinearLayout linearLayoutOkCancel = new LinearLayout(context.getApplicationContext());  
        linearLayoutOkCancel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayoutOkCancel.setOrientation(LinearLayout.VERTICAL);
        
        View ruler3 = new View(context.getApplicationContext());
    	ruler3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    	ruler3.setPadding(20, 20, 20, 20);
    	ruler3.setBackgroundColor(Color.parseColor("#4A78C6"));
    	linearLayoutOkCancel.addView(ruler3);
        
        TextView cancel = new TextView(context.getApplicationContext());
        cancel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cancel.setText("İptal");
        cancel.setTextSize(16);
        cancel.setPadding(0, 20, 0, 20);
        cancel.setTextColor(Color.parseColor("#4A78C6"));
        cancel.setGravity(Gravity.CENTER_HORIZONTAL);
        
        linearLayoutOkCancel.addView(cancel);
        
        adaptedLayout.addView(linearLayoutTitle);
        adaptedLayout.addView(linearLayoutDetails);
        adaptedLayout.addView(linearLayoutOkCancel);
        
        // The title is null because the custom layout draws its own header. The dialog is kept in
        // a field for onDestroy.
        dialogChooseDomain = new AlertDialog.Builder(LoginActivity.this)
        .setTitle(null)
        .setView(adaptedLayout)
        .show();
	}
	
	/**
	 * Sends an analytics app-view hit, then posts appVersionCheck 3000 ms later on a Handler bound
	 * to the main thread's looper. Every onStart posts another runnable, and nothing here removes
	 * it, so the check can run after the activity has stopped. The dialog step guards with
	 * isFinishing().
	 */
	@Override
	public void onStart() {
	    super.onStart();
	    Crashlytics.log("D","TEAMGRAM", "LoginActivity onStart fired");
	    //GA Analytics
        MyApplication.getGaTracker().send(new HitBuilders.AppViewBuilder().build());
        
        Crashlytics.log("D","TEAMGRAM", "LoginActivity onStart - appVersionCheck will be called in 3 seconds");
        Handler handler = new Handler(); 
        handler.postDelayed(new Runnable() { 
             public void run() { 
                 appVersionCheck();
             } 
        }, 3000);
	}
	
	@Override
	protected void onStop() {
		Crashlytics.log("D","TEAMGRAM", "LoginActivity onStop fired");
	    super.onStop();
	}
	
	@Override
	protected void onResume() {
	        super.onResume();
	        Crashlytics.log("D","TEAMGRAM", "LoginActivity onResume fired");
	}	
	
	/**
	 * Dismisses any dialog that is still shown so its window does not outlive the activity.
	 * Exceptions are swallowed because dismissing a dialog whose window is already detached can
	 * throw.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Crashlytics.log("D","TEAMGRAM", "LoginActivity onDestroy fired");
		if (dialogNoDomain != null){
			try {
				Crashlytics.log("D","TEAMGRAM", "LoginActivity onDestroy - calling dialogNoDomain.dismiss");
				dialogNoDomain.dismiss();
			} catch(Exception ex){};
		}
		if (dialogChooseDomain != null){
			try {
				Crashlytics.log("D","TEAMGRAM", "LoginActivity onDestroy - calling dialogChooseDomain.dismiss");
				dialogChooseDomain.dismiss();
			} catch(Exception ex){};
		}
	}

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
		Crashlytics.log("D","TEAMGRAM", "LoginActivity onSaveInstanceState fired");
    	// Writes the current 2FA mode flag from Config into the bundle before the superclass saves
    	// the view state.
    	savedInstanceState.putBoolean("isInTwoFA_Mode", config.IsInTwoFA_Mode());
        super.onSaveInstanceState(savedInstanceState);
    }
    
	/**
	 * Public, with a View parameter, which is the signature for click handlers declared in a
	 * layout; the editor action listener calls it with null.
	 */
	public void onClick_Login (View view){
		String Username = et_Username.getText().toString();
		String password = et_password.getText().toString();

		//validate fields
		if (Username.length() > 0 || password.length() > 0)
	 	 {
	 	 	// An error is cleared on each field that now has text. Then each empty field gets its
	 	 	// own error, and because both checks run, both errors can show at once.
	 	 	if (Username.length() > 0)
				{
					et_Username.setError(null);	
				}
	 	 	
	 	 	if (password.length() > 0)
				{
					et_password.setError(null);	
				}
	 	 }	

		if (Username.length()==0){
			et_Username.setError(getString(R.string.login_usernameisrequired));
		} 
		
		if (password.length() == 0){
			et_password.setError(getString(R.string.login_passwordisrequired));
		}

		
		// Only with both fields filled are the credentials saved and a TaskDomainRefresh started;
		// its result arrives in asyncListenerDomainRefresh.onComplete, which was set in onCreate.
		if (Username.length() > 0 && password.length() > 0)
	 	 {
			config.SaveUsername(Username);
			config.SavePassword(password); 
			
			if (view != null){ //because view is null when triggered by edittext's OnEditorActionListener
				 //hide keyboard
				try{
			        ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
				} catch(Exception ex){};
			}
	        Crashlytics.log("D","TEAMGRAM", "LoginActivity - onClick_Login getting domains");
	        // Uses the listener built in onCreate, so this handler depends on the form branch
	        // having run.
	        TaskDomainRefresh taskDomainRefresh = new TaskDomainRefresh(asyncListenerDomainRefresh,LoginActivity.this,true);
	        taskDomainRefresh.execute();
	 	 }
		
	}

    /**
     * The network check is rate-limited. It runs only if at least 60 minutes have passed since the
     * last check or the last result enforced an update. For example, 45 minutes without
     * enforcement skips it, while 45 minutes with enforcement runs it. Any exception while setting
     * up the check is logged and ignored.
     */
    private void appVersionCheck(){
    	try{
	    	int lastVersionCheckDateMinutesPassed = config.LastVersionCheckDateMinutesPassed();
	    	Crashlytics.log("D","TEAMGRAM", "LoginActivity appVersionCheck - lastVersionCheckDateMinutesPassed:" + lastVersionCheckDateMinutesPassed + " - EnforceUpdate:" + config.LastVersionCheckEnforceUpdate());
	    	if (lastVersionCheckDateMinutesPassed >= 60 || config.LastVersionCheckEnforceUpdate() == true){
	    		TaskAppVersionCheck.AsyncListenerAppVersionCheck asyncListenerAppVersionCheck = new TaskAppVersionCheck.AsyncListenerAppVersionCheck() {	
					@Override
					public void onComplete(ModelAppVersionCheck result) {
						if (result != null){
							int marketVersionCode = result.Android.versionCode;
							
							//get current version code
							int localVersionCode = CommonFunctions.getVersionCode(context);
							if (localVersionCode == 0){ //something went wrong getting the version. so, return
								return;
							}
							
							// For example, market 42 against local 41 shows a dialog whose message
							// ends "(41/42)"; equal or lower market codes only log.
							if (marketVersionCode > localVersionCode){
								try{
									Crashlytics.log("D","TEAMGRAM", "LoginActivity appVersionCheck - new version released - marketVersionCode: " + marketVersionCode + " - localVersionCode:" + localVersionCode);
							        //new version found
							        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this)
							                .setTitle(R.string.updateavailable_title)
							                .setMessage(getString(R.string.updateavailable_msg) + " (" + localVersionCode + "/" + marketVersionCode + ")");
							        // An enforced update gets no cancel button, and with
							        // setCancelable(false) below, the dialog can only be closed by
							        // choosing to update.
							        if (result.Android.enforceUpdate == false){
							        	alertDialogBuilder.setNegativeButton(R.string.updateavailable_cancel, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) { dialog.dismiss();  } });
							        }
							        
							    	alertDialogBuilder.setPositiveButton(R.string.updateavailable_update, new DialogInterface.OnClickListener() {
						    		    @Override
						    		    public void onClick(DialogInterface dialog, int which) {
						    		    	final String appPackageName = context.getPackageName(); //package id
						    		        try {
						    		            // The market: URI opens the store app. If no app
						    		            // handles it, ActivityNotFoundException falls back
						    		            // to the Google Play web page for the same package
						    		            // id.
						    		            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
						    		        } catch (ActivityNotFoundException anfe) {
						    		            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
						    		        }			    		        		
						    		    }
						    		});
							        // The result arrives asynchronously, possibly after login has
							        // already called finish(), so this check runs just before
							        // show().
							        if (isFinishing()){
							        	Crashlytics.log("D","TEAMGRAM", "LoginActivity appVersionCheck - isFinishing() is true , so do nothing.");
										
							        	return; //if activity is finishing dont do a thing
									}
							        alertDialogBuilder
							        	.setCancelable(false)
							            .show();
																				
								} catch(Exception ex){
									Crashlytics.log("E","TEAMGRAM", "LoginActivity appVersionCheck - ex: " + ex);
								}
							} else {
								Crashlytics.log("D","TEAMGRAM", "LoginActivity appVersionCheck - no new version found. we have updated app - marketVersionCode: " + marketVersionCode + " - localVersionCode:" + localVersionCode);
							}							
						}
					}
	    		};
	    		
	    		TaskAppVersionCheck taskAppVersionCheck = new TaskAppVersionCheck(asyncListenerAppVersionCheck, context);
	    		// Runs on the thread-pool executor so the check does not wait behind tasks started
	    		// with plain execute(), which run one at a time.
	    		taskAppVersionCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    	}
    	} catch(Exception ex){
    		Log.e("TEAMGRAM", "LoginActivity appVersionCheck - ex: " + ex);
		}
    }
	
	/**
	 * Builds each row in code instead of from a layout resource, which is why the superclass
	 * receives -1 for both the resource and the text view id; the overridden getView never falls
	 * back to ArrayAdapter's own view creation.
	 */
	private class MyAdapter extends ArrayAdapter<Domain>
    {
      public MyAdapter(Context context, Domain[] theDomains)
      {
            super(context, -1, -1, theDomains);
      }
      /**
       * convertView is ignored, so every call builds a new LinearLayout holding one TextView.
       */
      public View getView(int position, View convertView, ViewGroup parent)
      {
         LinearLayout ll = new LinearLayout(LoginActivity.this);
         ll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
         ll.setId(5000);

         TextView tv_Item = new TextView(LoginActivity.this);
         // The TextView's id is the Domain's Id, while its tag and text are the Name; the
         // container always gets the fixed id 5000.
         tv_Item.setId(((Domain)super.getItem(position)).Id);
         tv_Item.setTag(((Domain)super.getItem(position)).Name);
         tv_Item.setText(((Domain)super.getItem(position)).Name);
         tv_Item.setTextSize(18);
         tv_Item.setPadding(20, 20, 20, 20);

         ll.addView(tv_Item);

         return ll;
      }
    }	
}
