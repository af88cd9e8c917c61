package es.fentavex.hydra.services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import es.fentavex.hydra.services.interfaces.ServiceBridge;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class is in charge of processing activation intents (deep linking) and
 * sending the event to c++.
 */
public class AppEventServices extends ServiceBridge
{
	private static AppEventServices mAppEventServices;
	private Activity activity;
	private Intent lastIntent;
	
	//
	// BRIDGE
	//
	@SuppressWarnings("unused")
	public static AppEventServices load() 
	{
		// One shared instance, created on the first call and returned on every later one.
		if(mAppEventServices == null)
		{
			mAppEventServices = new AppEventServices();
		}
		return mAppEventServices;
	}		
	
	//
	// SERVICE BRIDGE
	//
    @Override
    public void onCreate(Activity act, Bundle savedInstanceState) 
    {
    	activity = act;   		
	}    
    
    @Override
    public void onStart()
    {
    	//reads the current intent to start the app and the type of intent and send the results to
    	//c++ through the native methods
    	Intent intent = activity.getIntent();
		// Compared by reference. If the activity still holds the intent already handled, an empty
		// source is sent, so a deep link is not reported twice.
		if(intent != lastIntent)
		{
			String uri = intent.getDataString();
			// A data URI takes precedence; extras are only read when there is none.
			if(uri != null && !uri.isEmpty())
			{			
				setAppOpenSource(uri);
			}
			else
			{
				Bundle extras = intent.getExtras();
			    if(extras != null)
			    {
					HashMap<String,String> sourceInfo = new HashMap<String,String>();
			        Set<String> keys = extras.keySet();
			        
			        for(String key : keys)
			        {
			        	// String.valueOf turns a null extra into the text "null".
			        	String value = String.valueOf(extras.get(key));
			        	sourceInfo.put(key, value);
			        }
			        setAppOpenSourceMap(sourceInfo);
			    }
			    else
			    {
			    	// An empty string means no open source.
			    	setAppOpenSource("");
			    }
			}
			lastIntent = intent;
		}
		else
		{
			setAppOpenSource("");
		}
    }
	
	private native void setAppOpenSource(String appOpenSource);
	private native void setAppOpenSourceMap(final Map<String,String> sourceInfo);
}
