/*
 * Shows search results for a tag, hashtag or typed query taken from an intent. Both the launching
 * intent and later ones pass through onNewIntent. That method reads the query according to the
 * intent scheme, sets the title, and swaps a fresh fSearchResults into content_frame.
 * onCreateOptionsMenu stores the search item and its SearchView in fields. onResume and query
 * submission both use those fields to clear and collapse the search bar. A result with request
 * code 0 sends the user to LoginActivity.
 */
package com.syvivik;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import fragments.fSearchResults;

import helpers.CommonFunctions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SearchActivity extends BaseActivity{
	private SearchView searchView;
	private MenuItem searchItem;
	private fSearchResults mSearchFragment;
	public Menu optionsMenu = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		Log.d("TEAMGRAM","SearchActivity onCreate fired.");	
		
        // analytics
        MyApplication.getGaTracker().setScreenName("Search");
        
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		Log.d("TEAMGRAM","SearchActivity onPostCreate fired.");
		// The first intent takes the same route as later ones, so the initial search and every
		// later search build their fragment in the same way.
		onNewIntent(getIntent());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d("TEAMGRAM","SearchActivity onStart fired");
		Tracker	gTracker = MyApplication.getGaTracker();
        gTracker.send(new HitBuilders.ScreenViewBuilder().build());
        
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("TEAMGRAM","SearchActivity onResume fired:");
    	// The menu may not have been created yet, so searchView can still be null here.
    	if(searchView != null)
    	{
    		Log.d("TEAMGRAM","SearchActivity onResume fired - searchView != null");

            searchView.setFocusable(false);
            searchView.setFocusableInTouchMode(false);
     		InputMethodManager inputManager =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
     		inputManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
     		// The old query text is cleared and the bar is collapsed, so returning to this screen
     		// shows an iconified, empty search bar.
     		searchView.setQuery("", false);
            searchView.clearFocus();
            if(Build.VERSION.SDK_INT >= 14){
                searchView.onActionViewCollapsed();
                searchItem.collapseActionView();
            }
            searchView.setIconified(true);
    	}
					
	}

	
 	@Override
	public void onSaveInstanceState(Bundle outState) {    	
		Log.d("TEAMGRAM","SearchActivity onSaveInstanceState fired");
    }
 	
    
	@Override
    public void onNewIntent(Intent newIntent){
		Log.d("TEAMGRAM","SearchActivity onNewIntent fired.");	
		// Stores the newest intent so that later getIntent calls see this search and not the first
		// one.
		setIntent(newIntent);
		
		Uri intentData = newIntent.getData();
		String tag = "";
		// AND is kept unless a searchtag intent carries extras. If those extras have no
		// searchoperator key, getString returns null and null is passed on.
		String searchOperatorString = "AND";

    	String scheme = newIntent.getScheme();
		Log.d("TEAMGRAM","SearchActivity onNewIntent - scheme:" + scheme);	


		// With no scheme, the intent came from the search bar and the text is in the query extra,
		// which may be null.
		if( scheme == null)
		{			
			// get the query
			tag = newIntent.getStringExtra("query");
			Log.d("TEAMGRAM","SearchActivity onNewIntent - scheme == null - this is search bar. query:" + tag);
		}
		else if(scheme.equals("search"))
		{
			if( intentData != null)
			{
	    		tag = intentData.toString();
	    		tag = tag.replace("search://", "");
	    		Log.d("TEAMGRAM","SearchActivity onNewIntent - this is hashtag search.  hash:" + tag );
			}
		}
		else if(scheme.equals("searchtag"))
		{
			if( intentData != null)
			{
				Bundle extras = newIntent.getExtras();
				if(extras != null)
				{
					searchOperatorString = extras.getString("searchoperator");
				}
				
	    		tag = intentData.toString();
	    		tag = tag.replace("searchtag://", "");
	    		Log.d("TEAMGRAM","SearchActivity onNewIntent - this is tag search.  tag:" + tag );
			}
		}
		// The tag is appended to the keyword label and parsed as HTML, so any markup in the tag is
		// rendered.
		setTitle(Html.fromHtml(getString(R.string.searchkeyword) + tag));
		
		Bundle args = new Bundle();
    	args.putString("searchoperator", searchOperatorString);
    	args.putString("query", tag);
    	// For search-bar intents the scheme is null, and the fragment receives that null.
    	args.putString("scheme", scheme);
		
    	FragmentManager fragmentManager = getSupportFragmentManager();
		// Each intent builds a new fragment, and replace removes the previous one from
		// content_frame.
		mSearchFragment = new fSearchResults();
		mSearchFragment.setArguments(args);
    	fragmentManager.beginTransaction().replace(R.id.content_frame, mSearchFragment).commit();
           	
    }
    
	  @Override
    public void onBackPressed() {
		 Log.d("TEAMGRAM","SearchActivity onBackPressed fired.");	
		  super.onBackPressed();

    }
	  
	 
	 @Override
	 protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
			Log.d("TEAMGRAM","SearchActivity - onActivityResult fired");
			// Only request code 0 triggers the restart, and the result code is ignored.
			if(requestCode == 0){
				restartActivity();
			}		
		}
	 
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
		 super.onConfigurationChanged(newConfig);
		 if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
		 {
			 Log.d("TEAMGRAM","SearchActivity - onConfigurationChanged - newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE");
		 }
		 else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		 {
			 Log.d("TEAMGRAM","SearchActivity - onConfigurationChanged - newConfig.orientation == Configuration.ORIENTATION_PORTRAIT");
		 }
		 
	 }
	 
	 private void restartActivity(){
			Log.d("TEAMGRAM","SearchActivity - restartActivity fired");
			//Create the activity intent and pass it to the login activity
		    Intent activityLogin = new Intent(this,LoginActivity.class);
		    // The activity finishes before LoginActivity starts, so this search screen is not left
		    // on the back stack.
		    finish();
		    startActivity(activityLogin);
		}
	 
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        super.onCreateOptionsMenu(menu);
	        optionsMenu = menu;

	        searchItem = menu.findItem(R.id.search);
	        // The action-view SearchView is wired only when the item exists and hasHoneycomb
	        // holds. Otherwise searchView stays null and onOptionsItemSelected handles the tap.
	        if(searchItem != null && CommonFunctions.hasHoneycomb())
	        {
	            searchView = (SearchView)searchItem.getActionView();
	            if(searchView != null)
	            {
		            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		            // Binds the view to this activity's searchable configuration, so submitted
		            // text is delivered as a search intent.
		            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		            searchView.setQueryRefinementEnabled(true);
		            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
						
						@Override
						public boolean onQueryTextSubmit(String query) {
						
							Log.d("TEAMGRAM","SearchActivity onCreateOptionsMenu fired. tryInvoke collapseActionView");
							
							// Collapsing goes through reflection, so a MenuItem without this
							// public method does nothing and no exception is thrown.
							tryInvoke(searchItem, "collapseActionView");
		                    searchView.setFocusable(false);
		                    searchView.setFocusableInTouchMode(false);
		                    if(searchView != null)
		               		{
		                        InputMethodManager inputManager =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		                        inputManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		                    	searchView.setQuery("", false);
		                        searchView.clearFocus();
		                        if(Build.VERSION.SDK_INT >= 14){
		                            searchView.onActionViewCollapsed();
		                            searchItem.collapseActionView();
		                        }
		                        searchView.setIconified(true);
		               		}  
							
							
							// Returning false lets SearchView carry on with its default submit,
							// which sends the search intent.
							return false;
						}
						
						@Override
						public boolean onQueryTextChange(String newText) {
							return false;
						}
		            });
		          
	            }		            
	        }
	        	        
	        return true;
	    }
	    
	 
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			
			switch (item.getItemId()){
			case R.id.search:
				// Without an action-view search bar, the system search dialog is opened instead.
				if(!CommonFunctions.hasHoneycomb())
				{

					Log.d("TEAMGRAM","SearchActivity onOptionsItemSelected fired. calling startSearch()");
					startSearch(null, false, Bundle.EMPTY, false);
					return true;
				}
				break;
				
			}
			return super.onOptionsItemSelected(item);
		}			
	 
		
		/**
		 * Argument types come from the runtime class of each parameter. A boxed int therefore
		 * matches only a method declared with Integer, and a null parameter throws
		 * NullPointerException.
		 */
		public static Object tryInvoke(Object ref, String method, Object ... params) {
		    Class<?> argTypes[] = new Class[params.length];
		    for (int i = 0; i < params.length; ++i) {
		        argTypes[i] = params[i].getClass();
		    }
		    return tryInvoke(ref, method, argTypes, params);
		}

		public static Object tryInvoke(Object ref, String method, Class<?>[] paramTypes, Object ... params) {
		    try {
		        // getMethod finds only public methods, including inherited ones. A null result
		        // means either a lookup or call failure or a method that returned null or void.
		        Method m = ref.getClass().getMethod(method, paramTypes);
		        return m.invoke(ref, params);
		    } catch (NoSuchMethodException e) {
		        return null;
		    } catch (IllegalAccessException e) {
		        return null;
		    } catch (InvocationTargetException e) {
		        return null;
		    }
		}

		
}
