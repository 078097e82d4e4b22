/*
 * Builds the notification settings screen at runtime and passes each domain checkbox change to the
 * Gcmhelpers registration calls. onCreate loads the XML screen and empties it. It then adds
 * vibrate, lights and sound checkboxes, plus one checkbox per domain. Domain names come from the
 * stored scheduled-request metadata or, when that holds no domains, from the stored domain list.
 * Every checkbox is persisted under a "pushnotification_" key, and while the activity is resumed
 * it listens for changes to those keys. A checked domain is registered or stored, an unchecked one
 * is unregistered, and an error flag kept by Gcmhelpers makes the handler skip one change.
 */
package com.syvivik;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gcm.Gcmhelpers;

import helpers.CommonFunctions;
import helpers.Config;

import models.ModelDomain;
import models.ModelScheduledRequestsMetadata;

public class PreferencesPush extends AppCompatPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

    /**
     * Wraps the default SharedPreferences and is read only in onCreate, for the stored metadata
     * JSON and domain list JSON.
     */
    private Config _config;
    private Toolbar toolbar;

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.d("TEAMGRAM", "PreferencesPush onCreate fired");
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        _config = new Config(sp);
        
        // The layout must be set before the toolbar can be found and made the action bar.
        setContentView(R.layout.tool_bar_preferenceactivity);

        // Find the toolbar view inside the activity layout
        toolbar = findViewById(R.id.toolbar);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        // Make sure the toolbar exists in the activity and is not null
        setSupportActionBar(toolbar);
        
        // Add 'general' preferences, defined in the XML file
        addPreferencesFromResource(R.xml.preferencespush);

        // The toolbar's navigation button just closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesPush.this.finish();
            }
        });

        
        // The tracker keeps this screen name, so the screen view hit sent in onStart is reported
        // under it.
        MyApplication.getGaTracker().setScreenName("SettingsPush");
		
		CommonFunctions.setupActionBar(getSupportActionBar(), getString(R.string.pref_settings), true, true, true);
		
		//retrieve the actual pref settings screen, added from XML res
		PreferenceScreen prefScreen = (PreferenceScreen) findPreference("pushnotificationsettingsscreen");
		
		// Only the container screen comes from XML; anything inside it is dropped and rebuilt from
		// code on every create.
		prefScreen.removeAll();
		
		//General captions category
		PreferenceCategory generalCaptionsCategory = new PreferenceCategory(this);
		generalCaptionsCategory.setTitle(R.string.pref_general);
	    prefScreen.addPreference(generalCaptionsCategory);
	       
		//vibrate
		CheckBoxPreference vibratePref = new CheckBoxPreference(this);
		vibratePref.setTitle(getString(R.string.pref_vibrate));
		// The default applies only while no value is stored under the key; the key is set before
		// the preference is added, because the stored value is read when it is attached.
		vibratePref.setDefaultValue(true);
		vibratePref.setPersistent(true);
		vibratePref.setSummary(R.string.pref_vibrateonincomingnotifications);
		vibratePref.setKey("pushnotification_vibrate");
		generalCaptionsCategory.addPreference(vibratePref);
		
		//lights
		CheckBoxPreference lightsPref = new CheckBoxPreference(this);
		lightsPref.setTitle(getString(R.string.pref_lights));
		lightsPref.setDefaultValue(true);
		lightsPref.setPersistent(true);
		lightsPref.setSummary(R.string.pref_flashledonincomingnotifications);
		lightsPref.setKey("pushnotification_lights");
		generalCaptionsCategory.addPreference(lightsPref);
		
		//sound
		CheckBoxPreference soundPref = new CheckBoxPreference(this);
		soundPref.setTitle(getString(R.string.pref_sound));
		soundPref.setDefaultValue(true);
		soundPref.setPersistent(true);
		soundPref.setSummary(R.string.pref_soundonincomingnotifications);
		soundPref.setKey("pushnotification_sound");
		generalCaptionsCategory.addPreference(soundPref);
		
		    
		//add the captions preference group
	    PreferenceCategory domainDependantCaptionsCategory = new PreferenceCategory(this);
	    domainDependantCaptionsCategory.setTitle(R.string.pref_domainsettings);
	    prefScreen.addPreference(domainDependantCaptionsCategory);
	    
	    
	    //get all domains
	   
		String sRefreshedMetadata = _config.ScheduledRequestsMetadata();
		
		// One Gson parses both stored strings; the date pattern applies to any Date fields in the
		// models.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
		// The result can be null or have no domains, which the checks below handle.
		ModelScheduledRequestsMetadata mdata = gson.fromJson(sRefreshedMetadata, ModelScheduledRequestsMetadata.class);
		String sDomainsSrc = _config.DomainsList();
		ModelDomain.Domain[] domainArray = gson.fromJson(sDomainsSrc, ModelDomain.Domain[].class);
		
		int size = 0;
		Boolean _MetadataOK = false;
		Boolean _DomainsListOK = false;
		// Metadata is preferred: when it lists domains, its count drives the loop and the domain
		// list is ignored.
		if ((mdata != null) && (mdata.Domains != null) && (mdata.Domains.size() > 0)) {
			size = mdata.Domains.size();
			_MetadataOK = true;
		}
		
		// The domain list is used only as a fallback when the metadata gave no domains.
		if (size == 0) {
			Log.d("TEAMGRAM", "PreferencesPush onCreate - no domain found on scheduledrequests, getting from legacy taskdomainrefresh results.");
			if(!sDomainsSrc.isEmpty() && domainArray != null) {
				size = domainArray.length;
				_DomainsListOK = true;
				Log.d("TEAMGRAM", "PreferencesPush onCreate - got domains from DomainsList, size is "+ size);
			}
		}
		
		// When size is above zero, exactly one of the two flags is true, so each iteration reads
		// from one source only.
		if (size > 0) {
			
			for (int i = 0; i < size; i++) {
				
				String sDomainname = "";
				
				if (_MetadataOK) { 
					ModelScheduledRequestsMetadata.Domain domain = mdata.Domains.get(i);
					sDomainname = domain.Name;
					Log.d("TEAMGRAM", "PreferencesPush - onCreate domain.Name:"+ sDomainname);
					
					CheckBoxPreference pref = new CheckBoxPreference(this);
					// The title shows the domain name, for example "Sales - " plus the enable
					// text.
					pref.setTitle(sDomainname + " - " + getString(R.string.pref_enablepushnotification));
					// Domain notifications start unchecked until the user turns them on.
					pref.setDefaultValue(false);
					pref.setPersistent(true);
					pref.setSummary(R.string.pref_pushnotificationsummary);
					// The change handler strips this prefix to recover the domain name. Two
					// domains with the same Name share one stored key and value.
					pref.setKey("pushnotification_" + sDomainname);
					
					domainDependantCaptionsCategory.addPreference(pref);
				}
				else {
					if (_DomainsListOK) {
						ModelDomain.Domain domain = domainArray[i];
						sDomainname = domain.Name;
						
						Log.d("TEAMGRAM", "PreferencesPush - onCreate domain.Name:"+ sDomainname);
						
						CheckBoxPreference pref = new CheckBoxPreference(this);
						pref.setTitle(sDomainname + " - " + getString(R.string.pref_enablepushnotification));
						pref.setDefaultValue(false);
						pref.setPersistent(true);
						pref.setSummary(R.string.pref_pushnotificationsummary);
						pref.setKey("pushnotification_" + sDomainname);
						
						domainDependantCaptionsCategory.addPreference(pref);
						
						
					}
				}

			}
		}
		
		// Clearing the flag here means a flag left from before this screen opened does not cause
		// its first change to be ignored.
		Gcmhelpers.removeErrorOccured(this);
    }
    
    @Override
	public void onStart() {
		super.onStart();
		Log.d("TEAMGRAM", "PreferencesPush onStart fired");
		
        //register this screen
		MyApplication.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());

	}
    
    @Override
	protected void onResume() {
        super.onResume();
        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregister the listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    
    /**
     * Runs for any key written to the default preferences while resumed, not only the keys of this
     * screen.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	
    	//first line of defence - maybe error occured in previous OnSharedPreferenceChange handler, if so, do nothing but set errorOccured flag to false, and return.
    	if (Gcmhelpers.getErrorOccured(this)) {
    		Log.d("TEAMGRAM", "PreferencesPush - onSharedPreferenceChanged - error occured on last pref change. do nothing, return.");
			// The flag is cleared before returning, so each time it is set only one change is
			// skipped.
			Gcmhelpers.removeErrorOccured(this);
    		return;
    	}
    	
    	
    	//the "general" preferences (vibrate, lights, sound), wont need to talk back to backend, 
    	//only the domain dependant prefs will notify the backend about the registration status.
    	if (key.equals("pushnotification_vibrate") || key.equals("pushnotification_lights") || key.equals("pushnotification_sound")) {
    		//do nothing
    		return;
    	}
    	
    	// Every keyed preference added in onCreate is a CheckBoxPreference, so the cast holds for
    	// this screen. Keys not on it return null and are ignored.
    	CheckBoxPreference pref = (CheckBoxPreference) getPreferenceManager().findPreference(key);    	
    	// For example "pushnotification_Sales" becomes "Sales", the name passed to the backend
    	// calls.
    	String domainName = key.replace("pushnotification_", "");
    	if (pref != null) {
    		// The checkbox already reflects the newly stored value here.
    		if (pref.isChecked()) {
    			//preference checked on, we will add a registration to the backend
		
    			// Check device for Play Services APK. If check succeeds, proceed with GCM registration.
    			if (Gcmhelpers.checkPlayServices(this)) {
    				// An empty id means this device has no stored registration yet, so one is made
    				// first; otherwise the existing id is stored for the domain.
    				String regid = Gcmhelpers.getRegistrationId(this);

    				if (regid.isEmpty()) {
    					Log.d("TEAMGRAM", "PreferencesPush - onSharedPreferenceChanged GCM - regID empty");
    					Gcmhelpers.registerInBackground(this, this, domainName, pref);
    				} else {
    					Log.d("TEAMGRAM", "PreferencesPush - onSharedPreferenceChanged GCM - regID: " + regid);
    					Gcmhelpers.storeInBackground(this, domainName, regid, pref);
    				}
    			}

    		}
    		else {
    			//pref not checked, unregister / delete registration
    			Gcmhelpers.unregisterInBackground(this, this, domainName, pref, false);
    		}
    	}
    }
    
    
}
