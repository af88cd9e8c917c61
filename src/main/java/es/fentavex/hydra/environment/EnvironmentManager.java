/*
 * Stores one EnvironmentConfig per project name as a properties file at "<external
 * storage>/FentaVexLauncher/<projectName>.env.properties". save serializes it through
 * toProperties, and load parses the file back with initWithProperties.
 */
package es.fentavex.hydra.environment;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.GregorianCalendar;
import java.util.Properties;

public class EnvironmentManager {

	private static final String FILE_EXTENSION = ".env.properties";
	private static final String SP_FOLDER = "/FentaVexLauncher";
	private static final String TAG = "EnvironmentManager";
	private String projectName;

	public EnvironmentManager(String projectName) {
		this.projectName = projectName;
	}

	/**
	 * Returns false when the file is absent or reading fails, and the config is then left
	 * untouched. It returns true after initWithProperties runs, even if that call fell back to
	 * defaults on a bad value.
	 */
	public boolean load(EnvironmentConfig config) {
		boolean isSuccess = false;
		File sdcard = Environment.getExternalStorageDirectory();
		File file = new File(sdcard.getAbsolutePath() + SP_FOLDER);
		file = new File(file, this.projectName + FILE_EXTENSION);
		if (file.exists()) {
			try {
				InputStream inStream = new FileInputStream(file);
				Properties properties = new Properties();
				properties.load(inStream);
				inStream.close();
				config.initWithProperties(properties);
				isSuccess = true;
			} catch (IOException e) {
				Log.e(TAG, "Error reading environment config file: " + file.getAbsolutePath());
			}
		}
		return isSuccess;
	}

	public boolean save(EnvironmentConfig sEnv) {
		boolean isSuccess = false;
		Properties properties = sEnv.toProperties();
		File sdcard = Environment.getExternalStorageDirectory();
		File folder = new File(sdcard.getAbsolutePath() + SP_FOLDER);
		// Creates the folder chain first so the FileOutputStream below can create the file.
		folder.mkdirs();
		File file = new File(folder, this.projectName + FILE_EXTENSION);
		try {
			OutputStream outStream = new FileOutputStream(file);
			// The header comment that Properties.store writes holds the tag and the current time.
			properties.store(outStream, TAG + " - " + GregorianCalendar.getInstance().getTime().toString());
			outStream.close();
			isSuccess = true;
		} catch (IOException e) {
			Log.e(TAG, "Error writing environment config file: " + file.getAbsolutePath());
		}
		return isSuccess;
	}

}
