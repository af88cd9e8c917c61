/*
 * Sends game events to a remote tracking endpoint as HTTP GET requests built and sent on a
 * background thread. activate stores the TrackerConfig and its Facebook app id. trackEvent maps
 * each TrackEvent type to a type and name pair and calls the four-string trackNanigansEvent, which
 * wraps the value into a parameter and delegates to the varargs form. That form submits a Callable
 * to a shared thread pool; the Callable gathers device identifiers, a stored random hash and, for
 * install or visit types, a Facebook attribution id, then builds the query string and reads the
 * response. activate must run before any event, because config supplies the player id, app id and
 * Context.
 */
package es.fentavex.platform.ad.trackers;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import es.fentavex.platform.ad.AdsTracker;
import es.fentavex.platform.ad.TrackerConfig;
import es.fentavex.platform.ad.events.TrackEvent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class NanigansTracker extends AdsTracker
{
    private final static double     CLIENT_VERSION          = 1.0;
    /**
     * Value returned by getTrackerId to identify this tracker.
     */
    private final static int        NANIGANS_ACTIVE_FLAG    = 8;

    private final static String     NanigansEventTypeInstall    = "install";
    private final static String     NanigansEventTypePurchase   = "purchase";
    private final static String     NanigansEventTypeDAU        = "visit";
    /**
     * Level-15 and tutorial events share the type "user" and are told apart only by their name
     * values below.
     */
    private final static String     NanigansEventTypeLevel15    = "user";
    private final static String     NanigansEventTypeEndTutorial    = "user";
    private final static String     NanigansNameDefault         = "main";
    private final static String     NanigansNameLevel15         = "level15";
    private final static String     NanigansNameTutorial        = "tutorial";
    private final static String     EMPTY_VALUE                 = "";
    
    /**
     * Static, so every instance submits to the same pool; a cached pool reuses idle threads or
     * creates new ones, so a request never waits behind an earlier one.
     */
    private final static ExecutorService executorService = Executors.newCachedThreadPool();

    private TrackerConfig config;
    private String facebookAppId;
    
    @Override
    public int getTrackerId()
    {
    	return NANIGANS_ACTIVE_FLAG;
    }
    
    @Override
    public boolean activate(final TrackerConfig config)
    {
    	// Kept for trackEvent and for the request Callable, which read the player id and the
    	// Activity from it on each event.
    	this.config = config;
    	facebookAppId = config.getFacebookAppId();
    	// Always reports success; nothing in the config is checked here.
    	return true;
    }
    
    @Override
    public void trackEvent(TrackEvent event)
    {
    	switch (event.getType()) {
		case INSTALL:
			// An install is reported as such only when isMATInstalled and hasPlayerId both hold;
			// otherwise the same event goes out as a visit with the default name.
			if(config.isMATInstalled() && config.hasPlayerId()) {
				this.trackNanigansEvent(this.config.getPlayerId(), this.NanigansEventTypeInstall, this.NanigansNameDefault, "");
	        }
	        else {
	        	this.trackNanigansEvent(this.config.getPlayerId(), this.NanigansEventTypeDAU, this.NanigansNameDefault, "");
	        }
			break;
		
		case PURCHASE:
			// Revenue is sent as Float.toString text, so 4.99f becomes "4.99".
			this.trackNanigansEvent(this.config.getPlayerId(), this.NanigansEventTypePurchase, this.NanigansNameDefault, Float.toString(event.getRevenue()));
			break;
		
		case TUTORIAL:
			this.trackNanigansEvent(this.config.getPlayerId(), this.NanigansEventTypeEndTutorial, this.NanigansNameTutorial, "");
			break;
			
		case LEVELUP:
			int level = event.getLevel();
			// Only reaching level 15 is reported; every other level is dropped.
			if(level == 15) {
                this.trackNanigansEvent(this.config.getPlayerId(), this.NanigansEventTypeLevel15, this.NanigansNameLevel15, "");
            }
			break;
		default:
			break;
			
    	}
    }

    
    /**
     * Wraps the single value as a one-element "value" parameter; an empty string is not null, so
     * it is still sent as value=.
     */
    public Future<String> trackNanigansEvent(String uid, String type, String name, String value) {
    	Log.e("NANIGANS", "track event " + uid + " " + type + " " + name + " " + value);
    	return trackNanigansEvent(uid, type, name, new NanigansEventParameter("value", value));
    }

    /**
     * Returns at once with a Future whose result is the full request URL on success, or null when
     * type or name is blank or the request fails.
     */
    public Future<String> trackNanigansEvent(final String uid, final String type, final String name, final NanigansEventParameter... eventParameter) {
    	
    	// A local class, so call() can read this method's final arguments; the Context is passed
    	// in when the task is submitted.
    	class RequestCallable implements Callable<String> {
    		private final Context context;
    		
    		RequestCallable(Context context) {
    			this.context = context;
    		}
    		
			@Override
			public String call() throws Exception {
				Log.e("NANIGANS", "call");
		        String nanHash = null;
		        String result = null;
		        
		        String androidId= null;
		        try {
					// Each identifier lookup has its own try, so a failure leaves only that value
					// null, and its parameter is then left out.
					androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				}
				catch (Exception e) {
					e.printStackTrace();
				}

		        String deviceId = null;
				try {
					// The device id is read only when READ_PHONE_STATE is granted; otherwise it
					// stays null and nan_did is omitted.
					if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				    	deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				    }
				}
				catch (Exception e) {}

		        String timezone = null;
		        try {
					// TimeZone.SHORT gives an abbreviation such as "PST".
					timezone = Calendar.getInstance().getTimeZone().getDisplayName(false, TimeZone.SHORT);
				}
				catch (Exception e){}

		        SharedPreferences settings = context.getSharedPreferences("nanTrackingPrefs", Context.MODE_PRIVATE);

		        // On first use a random 32-character hex hash (a UUID's 36 characters minus its 4
		        // dashes) is created and stored, so later requests from this install reuse the
		        // same nan_hash.
		        nanHash = settings.getString("nan_hash", null);
		        if(nanHash==null) {
		            nanHash = UUID.randomUUID().toString().replaceAll("-", "");
		            SharedPreferences.Editor editor = settings.edit();
		            editor.putString("nan_hash", nanHash);
		            // commit writes synchronously; this runs on a pool thread, not on the caller's
		            // thread.
		            editor.commit();
		        }

		        //If this is an install or visit, do attribution and send facebook attribution id
		        String attributionId =null;
		        // A blank type or name is only logged; result stays null and no request is made.
		        if (type == null || type.trim().length() == 0) {
		        	Log.e("NANIGANS", "TRACK EVENT ERROR: type required");
		        }
		        else if (name == null || name.trim().length() == 0) {
		        	Log.e("NANIGANS", "TRACK EVENT ERROR: name required");
		        }
		        else {

		            // The match ignores case, so only install and visit events query the Facebook
		            // content provider for an attribution id.
		            if(type.equalsIgnoreCase("install")|| type.equalsIgnoreCase("visit")) {
		                try {
		                    Cursor c = context.getContentResolver().query(Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider"), new String[] { "aid" }, null, null, null);

		                    // A missing provider gives a null cursor; a blank aid is only logged
		                    // and is still sent as fb_attr_id.
		                    if (c != null && c.moveToFirst()) {                    
		                        attributionId = c.getString(c.getColumnIndex("aid"));

		                        if(attributionId==null || attributionId.trim().length() == 0) {
		                        	Log.e("NANIGANS", "TRACK EVENT : attribution is null/empty?!");
		                        }
		                    }
		                    else {
		                    	Log.e("NANIGANS", "TRACK EVENT ERROR: attribution id could not be found?!");
		                    }
		                    if (c != null) {
		                    	c.close();
		                    }
		                } 
		                catch (Exception e) {
		                	Log.e("NANIGANS", "Error getting FB attribution id!");
		                	e.printStackTrace();
		                }
		            }

		            List<NanigansEventParameter> parameters = new ArrayList<NanigansEventParameter>((eventParameter == null ? 0 : eventParameter.length)+6);

		            boolean uniqueExists = false;

		            //Add the extra parameters that were provided
		            if(eventParameter!=null) {
		                for(NanigansEventParameter currParam : eventParameter) {
		                    // Caller parameters with a null name or a null value array are
		                    // skipped.
		                    if(currParam!=null && currParam.name!=null && currParam.value!=null) {
		                        parameters.add(currParam);

		                        if(!uniqueExists) {
		                            // A caller-supplied parameter named "unique" stops the
		                            // generated one, so the caller can set the request's unique
		                            // key.
		                            uniqueExists = currParam.name.equals("unique");
		                        }
		                    }
		                }
		            }

		            //If unique wasnt already specified, generate and add it
		            if(!uniqueExists) {
		                uniqueExists = true;
		                // Otherwise each request gets a fresh 32-character hex unique value.
		                parameters.add(new NanigansEventParameter("unique", UUID.randomUUID().toString().replaceAll("-", "")));
		            }

		            //Add the default parameters (if they are provided)
		            if(androidId!=null) {
		                parameters.add(new NanigansEventParameter("nan_aid", androidId));
		            }
		            if(deviceId!=null) {
		                parameters.add(new NanigansEventParameter("nan_did", deviceId));
		            }
		            if(timezone!=null) {
		                parameters.add(new NanigansEventParameter("nan_tz", timezone));
		            }

		            // The fixed parameters follow the caller's, so the caller's parameters come
		            // first in the query string.
		            parameters.add(new NanigansEventParameter("nan_os", Integer.toString(android.os.Build.VERSION.SDK_INT)));
		            parameters.add(new NanigansEventParameter("nan_dt","and"));
		            parameters.add(new NanigansEventParameter("type", type));
		            parameters.add(new NanigansEventParameter("fb_app_id", facebookAppId));

		            if(attributionId!=null) {
		                parameters.add(new NanigansEventParameter("fb_attr_id", attributionId));
		            }
		            if(uid != null) {
		            	parameters.add(new NanigansEventParameter("user_id", uid));
		            }
		            parameters.add(new NanigansEventParameter("name", name));
		            parameters.add(new NanigansEventParameter("nan_hash", nanHash));
		            parameters.add(new NanigansEventParameter("avers", Double.toString(CLIENT_VERSION)));

		            if(!uniqueExists) {
		                uniqueExists = true;
		                parameters.add(new NanigansEventParameter("unique", UUID.randomUUID().toString().replaceAll("-", "")));
		            }

		            //Initialize HTTP request components

		            InputStream in = null;
		            ByteArrayOutputStream out = null;

		            //Build the url with every parameter that was specified, and do a GET request to that url
		            try {
		                StringBuilder urlBuilder = null;

		                // Parameters are joined as name=value with & between them; the first one
		                // also starts the string with the endpoint and "?".
		                for(NanigansEventParameter currParam : parameters) {
		                    if(currParam!=null && currParam.name!=null && currParam.value!=null) {
		                        if(urlBuilder==null) {
		                            urlBuilder = new StringBuilder("https://api.nanigans.com/mobile.php?");
		                        }
		                        else {
		                            urlBuilder.append("&");
		                        }

		                        if(currParam.value.length==1) {
		                            // Values are URL-encoded as UTF-8; names are appended as
		                            // given.
		                            urlBuilder.append(currParam.name).append("=").append(URLEncoder.encode(currParam.value[0],"UTF-8"));
		                        }
		                        else {
		                            // A multi-valued parameter is expanded with indexed names:
		                            // name tags with values a and b gives tags[0]=a&tags[1]=b.
		                            for(int i=0;i<currParam.value.length;i++) {
		                                if(i!=0) {
		                                    urlBuilder.append("&");
		                                }
		                                urlBuilder.append(currParam.name).append("[").append(i).append("]=").append(URLEncoder.encode(currParam.value[i],"UTF-8"));
		                            }
		                        }
		                    }
		                }

		                URL url = new URL(urlBuilder.toString());

		                //Do the GET request to the url specified
		                in = url.openStream();

		                out = new ByteArrayOutputStream();

		                int byteCount;
		                byte[] buf = new byte[1024];
		                // Copies the response in 1024-byte chunks until read returns -1 at end of
		                // stream.
		                while((byteCount=in.read(buf))!=-1) {
		                    out.write(buf, 0, byteCount);
		                }

		                Log.e("NANIGANS", "TRACK EVENT REQUEST "+ urlBuilder.toString() + ",RESPONSE: " + out.toString("UTF-8"));
		                
		                // The Future's result is the request URL, not the response body.
		                result = urlBuilder.toString();
		            }
		            catch(Exception e) {
		                // Any failure while building the URL, connecting or reading leaves result
		                // null.
		                e.printStackTrace();
		            }
		            finally {
		                // Each stream is closed in its own try, so a failure closing one still
		                // lets the other close.
		                try {
		                    if(in!=null) {
		                        in.close();
		                    }
		                }
		                catch(Exception e) {
		                
		                }
		                try {
		                    if(out!=null) {
		                        out.close();
		                    }
		                }
		                catch(Exception e) {

		                }
		            }
		        }
		        return result;
			}
    		
    	};
    	// config.getActivity() is read on the calling thread and handed to the Callable as its
    	// Context.
    	return executorService.submit(new RequestCallable(config.getActivity()));    	
    }
    
    /**
     * A non-static inner class, so creating one needs a NanigansTracker instance; value holds one
     * or more strings for the same name.
     */
    public class NanigansEventParameter {
    
        private final String name;
        private final String[] value;
        
        public NanigansEventParameter(String name, String...value) {
            this.name = name;
            this.value = value;
        }
    }
}
