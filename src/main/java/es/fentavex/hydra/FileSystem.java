/*
 * Static file helpers, mostly rooted in the app's external files directory, usable once setContext
 * has stored a Context. Every method except resourcesDirectory and unzipFile first checks that
 * external storage is mounted, and otherwise returns false or null without touching the disk.
 * Directory getters return absolute paths ending in a slash, so callers can append names.
 * downloadToDisk holds a whole URL body in memory before writing it, and unzipFile extracts an
 * archive between caller-given paths.
 */
package es.fentavex.hydra;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.util.ByteArrayBuffer;

public class FileSystem {
	
	private static Context sContext;
	
	public static void setContext(final Context pContext) {
		sContext = pContext;
	}
	
	/**
	 * Returns null when storage is not mounted or getExternalFilesDir gives no directory.
	 */
	public static String homeDirectory() {
		String mHomeDirectory = null;
		final String mState = Environment.getExternalStorageState();
		File mFile = null;
		if (Environment.MEDIA_MOUNTED.equals(mState)) {
			mFile = sContext.getExternalFilesDir(null);
		}
		if (mFile != null) {
			mHomeDirectory = mFile.getAbsolutePath() + "/";
		}
		return mHomeDirectory;
	}
	
	public static String resourcesDirectory() {
		return "/";
	}
	
	public static String tmpDirectory() {
		return cacheDirectory();
	}
	
	public static String cacheDirectory() {
		final String mState = Environment.getExternalStorageState();
		File mFile = null;
		if (Environment.MEDIA_MOUNTED.equals(mState)) {
			mFile = sContext.getExternalCacheDir();
		}
		return (mFile == null) ? null : mFile.getAbsolutePath() + "/";
	}
	
	public static boolean fileExists(final String pPath) {
		final String mState = Environment.getExternalStorageState();
		boolean mExists = false;
		if (Environment.MEDIA_MOUNTED.equals(mState)) {
			// pPath is resolved relative to the external files directory, so "a/b.dat" becomes
			// ".../files/a/b.dat".
			File mFile = new File(sContext.getExternalFilesDir(null), pPath);
			mExists = mFile.exists();
		}
		return mExists;
	}
	
	public static boolean removeFile(final String pPath) {
		final String mState = Environment.getExternalStorageState();
		boolean mDeleted = false;
		if (Environment.MEDIA_MOUNTED.equals(mState)) {
			File mFile = new File(sContext.getExternalFilesDir(null), pPath);
			mDeleted = mFile.delete();
		}
		return mDeleted;
	}

	public static boolean createDirectory(String pPath) {
		final String mState = Environment.getExternalStorageState();
		boolean mCreated = false;
		if (Environment.MEDIA_MOUNTED.equals(mState)) {
			// The path is joined without a separator, so pPath must start with "/"; "/maps" gives
			// ".../files/maps". mkdirs returns false if the directory already exists.
			File mFile = new File(sContext.getExternalFilesDir(null).getAbsolutePath()+pPath);
			mCreated = mFile.mkdirs();
		}
		return mCreated;
	}

	public static boolean downloadToDisk(String pUrl, String pFileName) {

		final String mState = Environment.getExternalStorageState();
		boolean mReady = false;
		
		if (Environment.MEDIA_MOUNTED.equals(mState)) {
			try {
			    URL mUrl = new URL(pUrl);
 
			    /* This is the file we're downloading. */
			    File mFile = new File(sContext.getExternalFilesDir(null), pFileName);

			    long mStartTime = System.currentTimeMillis();
			    Log.d("FileSystem", "JAVA::downloadToDisk() --> Download begining");
			    Log.d("FileSystem", "JAVA::downloadToDisk() --> Download url: " + mUrl + " file name: " + pFileName);
 
			    /* Open a connection to that URL. */
			    URLConnection mUConnection = mUrl.openConnection();
 
			    InputStream iStream = mUConnection.getInputStream();
			    BufferedInputStream iBufferStream = new BufferedInputStream(iStream);
			    // The buffer starts at 50 bytes and grows as bytes are appended, so the whole
			    // response is held in memory.
			    ByteArrayBuffer bArrayBuff = new ByteArrayBuffer(50);
 
			    int current = 0;
			    // Reads one byte per call, with the buffered stream keeping each call cheap.
			    while ((current = iBufferStream.read()) != -1) {
			            bArrayBuff.append(current);
			    }
			    iBufferStream.close();
 
			    // The file is opened only after the full body is read, so a failed download never
			    // creates or overwrites it.
			    FileOutputStream fos = new FileOutputStream(mFile);
			    fos.write(bArrayBuff.toByteArray());
			    fos.close();
			    // Integer division truncates, so a 2500 ms download logs as 2 sec.
			    Log.d("FileSystem", "JAVA::downloadToDisk() --> download ready in: " + ((System.currentTimeMillis() - mStartTime)/1000) + " sec");
			    mReady = true;

			} catch (MalformedURLException e) {
			    e.printStackTrace();
			} catch (IOException e) {
			    e.printStackTrace();
			}
		}
		return mReady;
	}
	
	public static boolean unzipFile(final String zipname, final String outputpath) {

		boolean mReady = false;
		Log.d("FileSystem", "JAVA::unzipFile() --> Unzziping file: " + zipname + " to directory: " + outputpath);
		InputStream mInput;
		try {
			mInput = new FileInputStream(zipname);
			ZipInputStream mZipinput = new ZipInputStream(new BufferedInputStream(mInput));
			ZipEntry mZipentry;
			int mBytesRead;
			
			byte mBuffer[] = new byte[1024];
			while ((mZipentry = mZipinput.getNextEntry()) != null) {
				String mEntryname =  mZipentry.getName();
				// outputpath is joined directly with the entry name, so it must end with a
				// separator; "/x/out/" plus "a.txt" gives "/x/out/a.txt".
				File mOutFile = new File(outputpath+mEntryname);
				// Skip entries that would be written outside the output directory
				if (!mOutFile.getCanonicalPath().startsWith(new File(outputpath).getCanonicalPath() + File.separator)) {
					mZipinput.closeEntry();
					continue;
				}
				// Any IOException from an entry ends the loop and returns false, leaving the files
				// extracted so far in place.
				FileOutputStream mOutput = new FileOutputStream(mOutFile);
				while ((mBytesRead=mZipinput.read(mBuffer)) != -1) {
					mOutput.write(mBuffer,0,mBytesRead);
				}
				mOutput.close();
				mZipinput.closeEntry();
			}
			mZipinput.close();
			// Reached only after every entry has been read.
			mReady = true;
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return mReady;
	}
	
}
