/*
 * Background task that loads one dragon's image from a cache file named after its id, or else from
 * its URL. It then pushes a widget update showing the name in upper case with that image, or with
 * a default drawable. Each run that gets past the image step also increments a counter in shared
 * preferences. It returns 1 after the update and 0 when the URL reports file-not-found, in which
 * case nothing is updated.
 */
package es.fentavex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import es.fentavex.DragonCity.android.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<DragonInfo, Integer, Long> {
	static final String SP_PREFERENCES = "es.fentavex.widget.preferences";
	Context context;
	Bitmap dragonImage;

	public DownloadImageTask(Context context){
		this.context = context;
	}
	@Override
	@SuppressLint("DefaultLocale")
	protected Long doInBackground(DragonInfo... dragonData) {
		assert dragonData.length >= 1;

		String dragonUrl = dragonData[0].dragonUrl; // only 1 dragon
		String dragonName = dragonData[0].name;

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		boolean correctDragon = getDragonImage(dragonUrl, dragonData[0].dragonId, metrics.densityDpi);

		if (!correctDragon){
			return new Long(0);
		}
		
		//advance the user's background counter
		changeBackground(context);

		RemoteViews updateViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_layout1);                        
		// toUpperCase uses the default locale, which the lint suppression above accepts.
		updateViews.setTextViewText(R.id.dragonDescription, dragonName.toUpperCase());
		if (dragonImage != null)
			updateViews.setImageViewBitmap(R.id.dragonImage, dragonImage);
		else
			updateViews.setImageViewResource(R.id.dragonImage, R.drawable.dragon_default);

		MyWidgetProvider.pushWidgetUpdate(context, updateViews);  
		return new Long(1);
	}
	
	void changeBackground(Context context){
		SharedPreferences settings = context.
				getSharedPreferences(SP_PREFERENCES, Context.MODE_PRIVATE);
		
		// The counter starts at 0 when absent, so the first run stores 1.
		Integer usersBackground = settings.getInt("usersBackground", 0);
		usersBackground++;
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("usersBackground", usersBackground);
		editor.commit();
	}

	boolean getDragonImage(String dragonUrl, int id, int density)
	{
	    /*
		 * First, try to get the dragonImage from the cache directory;
		 * the dragon id is used as the file name.
		 * Otherwise download it and cache it.
		 */
		// Cache file for the downloaded bitmap
		String fileName = id + ".png";
		// A dragon with id 42 is cached as 42.png in the cache directory.
		File f = new File(this.getCacheDirectory(),fileName);

		Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
		if (bitmap != null)
		{
			dragonImage = bitmap;
		}
		else
		{ //Don't have it, get it from the web
			try {
				InputStream in = new URL(dragonUrl).openConnection().getInputStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				// The scaled copy is what gets cached, so a 100x80 download is stored and shown as
				// 200x160, and later cache hits are not scaled again.
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();

				//scale factor to turn into pixels
				int sf = 2;
				dragonImage = Bitmap.createScaledBitmap(bitmap, sf*w, sf*h, false);

				writeFile(dragonImage, f);
			} catch (FileNotFoundException fnfe) {
				// image not available
				return false;
			} catch (Exception e) {
				// Other failures are printed and the method still returns true, so the update goes
				// ahead with the default image when no bitmap was set.
				e.printStackTrace();
			}
		}
		return true;
	}

	@Override
	protected void onPostExecute(Long result) {
	}

	//gets the directory where we store the images
	public File getCacheDirectory()
	{
		File dir ;

		// Uses a widget subfolder of the external cache when external storage is mounted,
		// otherwise the internal cache directory, creating the folder if it is missing.
		boolean sdCardExists = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExists)
		{
			dir = new File(context.getExternalCacheDir(),"widget");
		}
		else
		{
			dir = context.getCacheDir();
		}
		if(!dir.exists()){
			dir.mkdirs();
		}
		return dir;
	}

	private void writeFile(Bitmap bmp, File f)
	{

		FileOutputStream out = null;
		try{
			out = new FileOutputStream(f);
			// PNG is lossless, so the quality value has no effect.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(out !=null)     out.close();
			}
			catch(Exception ex){   }
		}
	}
}
