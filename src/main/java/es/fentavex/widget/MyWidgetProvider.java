/*
 * Drives a home-screen widget that shows one dragon over a background chosen from preferences.
 * Each broadcast reaches onReceive, which lets the base class dispatch first and then branches on
 * the action: open the app, step to another dragon, or load a random dragon or the dragon list.
 * Pictures are fetched by DownloadImageTask from a URL built on the stored static_url. Afterwards
 * buildUpdate rebuilds the whole layout and pushWidgetUpdate sends it out.
 */
package es.fentavex.widget;

import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.widget.RemoteViews;

import es.fentavex.DragonCity.android.R;

public class MyWidgetProvider extends AppWidgetProvider {

	/**
	 * LAUNCH_ACTIVITY, UPDATE and SP_CONFIG are all matched as broadcast actions in onReceive,
	 * while SP_PREFERENCES names the preferences file.
	 */
	static final String LAUNCH_ACTIVITY = "es.fentavex.widget.LAUNCH";
	static final String UPDATE = "es.fentavex.widget.UPDATE";
	static final String SP_CONFIG = "es.fentavex.widget.CONFIG";
	static final String SP_PREFERENCES = "es.fentavex.widget.preferences";
	static final String FB_ID_PATH = "/data/data/es.fentavex.DragonCity/UserDefault.xml";
	
	/**
	 * A fresh RemoteViews is built on every call, so the click targets and background must all be
	 * set here each time.
	 */
	public static RemoteViews buildUpdate(Context context) 
	{
		Intent intent = new Intent();
		
		intent.setAction(LAUNCH_ACTIVITY);
        // The three button broadcasts share request code 0 but differ in action, so each still
        // yields its own PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout1);

        views.setOnClickPendingIntent(R.id.buttonLaunch, pendingIntent);

        intent = new Intent();
        intent.setAction("es.fentavex.widget.LEFT_BUTTON");
        PendingIntent swipeLeftIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.buttonLeft, swipeLeftIntent);
        
        intent = new Intent();
        intent.setAction("es.fentavex.widget.RIGHT_BUTTON");
        PendingIntent swipeRightIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.buttonRight, swipeRightIntent);
        
        SharedPreferences prefs = context.getSharedPreferences(SP_PREFERENCES, Context.MODE_PRIVATE);
        // Modulo maps stored values into the four backgrounds, e.g. 5 gives 1 and bg2; a negative
        // value keeps its sign, e.g. -1, and falls to default, bg4.
        Integer usersBG = prefs.getInt("usersBackground", 0) % 4;
	    
    	switch (usersBG)
        {
	        case 0:
	        	views.setImageViewResource(R.id.widgetBackground, R.drawable.bg1);
	        	break;
	        case 1:
	        	views.setImageViewResource(R.id.widgetBackground, R.drawable.bg2);
	        	break;
	        case 2:
	        	views.setImageViewResource(R.id.widgetBackground, R.drawable.bg3);
	        	break;
	        default:
	        	views.setImageViewResource(R.id.widgetBackground, R.drawable.bg4);
	        	break;
        }
		
        return views;
        
	}

	/**
	 * Updating by ComponentName replaces the views of every placed instance of this provider at
	 * once.
	 */
	public static void pushWidgetUpdate(Context context, RemoteViews views) 
    {
		
		ComponentName myWidget = new ComponentName(context, MyWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(myWidget, views);
        
    }

	/**
	 * Builds an explicit broadcast to this provider's own class, so only the action tells such
	 * intents apart.
	 */
	protected PendingIntent getPendingSelfIntent(Context context, String action) 
	{
		
	    Intent intent = new Intent(context, getClass());
	    intent.setAction(action);
	    return PendingIntent.getBroadcast(context, 0, intent, 0);
	    
	}
	
	@Override
	public void onEnabled(Context context)
	{
		
		super.onEnabled(context);
		
		// When DCDragons.fileExists is false, updateDragons runs instead of picking a dragon.
		if (!DCDragons.fileExists(context))
			DCDragons.updateDragons(context);
		else
		{
			DragonInfo dragon = DCDragons.initRandomDragon(context);
			if (dragon != null)
			{
				SharedPreferences prefs = context.getSharedPreferences(SP_PREFERENCES, Context.MODE_PRIVATE);
				// For imageName "a" the URL is static_url followed by
				// "/mobile/ui/dragons/ui_a_1.png"; the same build repeats in each onReceive
				// branch.
				dragon.dragonUrl = prefs.getString("static_url", "") + "/mobile/ui/dragons/ui_" 
						+ dragon.imageName + "_1.png";
				new DownloadImageTask(context).execute(dragon);
			}
		}
		
	}
	
	@Override
    public void onReceive(Context context, Intent intent) 
    {
		
        // The base class dispatches standard widget actions, such as enabled or update, to their
        // callbacks before the branches below run.
        super.onReceive(context, intent);
        // True when this broadcast asks for a new dragon.
        boolean newDragon = false;
        
        if(intent.getAction().equals(LAUNCH_ACTIVITY))
        {
        	Intent launchIntent = new Intent("es.fentavex.DragonCity.launch");
        	launchIntent.putExtra("widget", "");
        	// The activity is started through a PendingIntent sent at once; a CanceledException is
        	// only logged.
        	PendingIntent pintent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        	
			try 
			{
				pintent.send();
			} 
			catch (CanceledException e) 
			{
				e.printStackTrace();
			}
        	
        }
        else if (intent.getAction().equals("es.fentavex.widget.LEFT_BUTTON"))
        {
        	newDragon = true;
        	// The left button asks getNextDragon and the right asks getPrevDragon; a null dragon
        	// skips the download but still resets the picture below.
        	DragonInfo dragon = DCDragons.getNextDragon(context);
        	if (dragon != null)
        	{
				SharedPreferences prefs = context.getSharedPreferences(SP_PREFERENCES, Context.MODE_PRIVATE);
				dragon.dragonUrl = prefs.getString("static_url", "") + "/mobile/ui/dragons/ui_" 
						+ dragon.imageName + "_1.png";
				new DownloadImageTask(context).execute(dragon);
        	}
        }
        else if (intent.getAction().equals("es.fentavex.widget.RIGHT_BUTTON"))
        {
        	newDragon = true;
        	DragonInfo dragon = DCDragons.getPrevDragon(context);
        	if (dragon != null)
        	{
				SharedPreferences prefs = context.getSharedPreferences(SP_PREFERENCES, Context.MODE_PRIVATE);
				dragon.dragonUrl = prefs.getString("static_url", "") + "/mobile/ui/dragons/ui_" 
						+ dragon.imageName + "_1.png";
				new DownloadImageTask(context).execute(dragon);
        	}
        }
        else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) || intent.getAction().equals(UPDATE))
        {
        	
            PowerManager powerMgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            // While the screen is off, newDragon stays false and the current picture is kept.
            if (powerMgr.isScreenOn())
            {
            	newDragon = true;
            	if (!DCDragons.fileExists(context))
        			DCDragons.updateDragons(context);
        		else
        		{
        			DragonInfo dragon = DCDragons.initRandomDragon(context);
        			if (dragon != null)
        			{
        				SharedPreferences prefs = context.getSharedPreferences(SP_PREFERENCES, Context.MODE_PRIVATE);
        				dragon.dragonUrl = prefs.getString("static_url", "") + "/mobile/ui/dragons/ui_" 
        						+ dragon.imageName + "_1.png";
        				new DownloadImageTask(context).execute(dragon);
        			}
        		}
            	
            }
        	
        }
        else if (intent.getAction().equals(SP_CONFIG))
        {
        	
            PowerManager powerMgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            if (powerMgr.isScreenOn())
            {
	        	newDragon = true;
	        	// Unlike the update branch, this refreshes the list without checking fileExists.
	        	DCDragons.updateDragons(context);
            }
        	
        }
        
        // Runs for every broadcast, including unmatched actions. The dragon image is reset to the
        // default and the description cleared only while a new dragon is on its way.
        RemoteViews views = buildUpdate(context);
        if (newDragon)
        {
        	views.setImageViewResource(R.id.dragonImage, R.drawable.dragon_default);
        	views.setTextViewText(R.id.dragonDescription, "");
        }
        pushWidgetUpdate(context, views);
        
    }
	
}
