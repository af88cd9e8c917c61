/*
 * Keeps one shared map from drawable resource id to decoded Bitmap, so each image is decoded once
 * and later requests return the same object.
 */
package es.fentavex.DragonCity.wallpaper;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class ImageManager {
	
	private static ImageManager instance = null;
	private HashMap<Integer, Bitmap> imgstore = null;

	protected ImageManager()
	{
		imgstore = new HashMap<Integer, Bitmap>();
	}
	
	public static ImageManager getInstance()
	{
		if(ImageManager.instance == null)
		{
			ImageManager.instance = new ImageManager();
		}
		return ImageManager.instance;
	}
	
	/**
	 * Decodes through storeBMP when the id is missing or maps to null, so a failed decode is tried
	 * again on the next call.
	 */
	public Bitmap getBMP(Resources res, int rid)
	{
		Bitmap bmp = null;
		if(imgstore.containsKey(rid))
		{
			bmp = imgstore.get(rid);
		}
		
		if(bmp == null)
		{
			bmp = this.storeBMP(res, rid);
		}
		
		return bmp;
	}
	
	public Bitmap storeBMP(Resources res, int rid)
	{
		Bitmap bmap = BitmapFactory.decodeResource(res, rid);
		imgstore.put(rid, bmap);
		return bmap;
	}
}
