/*
 * Keeps a list of dragon entries read from a private XML file, plus a current position in that
 * list. initRandomDragon rereads the file and picks a random start. getNextDragon and
 * getPrevDragon step through the list with wraparound, and fall back to initRandomDragon while the
 * list is empty. updateDragons starts a DownloadServerConfig task.
 */
package es.fentavex.widget;

import android.content.Context;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DCDragons {
	private static final String FILE_NAME = "DCDragonsInfo.xml";
	private static int dragonIndex;
	private static ArrayList<DragonInfo> dragons = new ArrayList<DragonInfo>();

	/**
	 * Looks in the app's private files directory, the same place readDragonFile opens.
	 */
	public static boolean fileExists(Context context){
		File file = context.getFileStreamPath(FILE_NAME);
		return file.exists();
	}

	public static void updateDragons(Context context){
		// The old file stays until a fetched list replaces it, so a failed fetch keeps it.
		new DownloadServerConfig(context).execute();
	}

	private static void readDragonFile(Context context){
		File file = context.getFileStreamPath(FILE_NAME);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			// Without a file the list keeps its contents and only the index resets.
			dragonIndex = 0;
			return;
		}

		try {
		    XmlPullParser parser = Xml.newPullParser();
		    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		    parser.setInput(fis, null);

		    // On a parse or read error dragons keeps its previous contents.
		    dragons = getDragons(parser);
		} catch (XmlPullParserException e) {
	  		//Error in XML Parser
	  		e.printStackTrace();
		} catch (IOException e) {
			//Error Opening File to Read
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) fis.close();
			} catch (IOException e) {
				// error closing file
				e.printStackTrace();
			}
		}
	}

	public static DragonInfo initRandomDragon(Context context){
		readDragonFile(context);
		Random random = new Random();
		DragonInfo dragon = null;	
		// An empty list yields null, so callers must handle having no dragon.
		if (dragons.size() == 0){
			dragonIndex = 0;
		} else {
			dragonIndex = random.nextInt(dragons.size());
			dragon = dragons.get(dragonIndex);
		}
		return dragon;
	}

	public static DragonInfo getNextDragon(Context context){
		DragonInfo dragon = null;
		if (dragons.size() > 0){
			// Wraps at the end: with 3 dragons, index 2 moves to (2 + 1) % 3 = 0.
			dragonIndex = (dragonIndex + 1) % dragons.size();
			dragon = dragons.get(dragonIndex);
		} else {
			dragon = initRandomDragon(context);
		}
		return dragon;
	}

	public static DragonInfo getPrevDragon(Context context){
		DragonInfo dragon = null;
		if (dragons.size() > 0){
			dragonIndex = dragonIndex - 1;
			// Wraps at the start: with 3 dragons, index 0 moves to -1 and then to 2.
			if (dragonIndex < 0) dragonIndex = dragons.size() - 1;
			dragon = dragons.get(dragonIndex);
		} else {
			dragon = initRandomDragon(context);
		}
		return dragon;
	}

	// at each "dragon" tag, call getDragonInfo
	static ArrayList<DragonInfo> getDragons(XmlPullParser parser) throws XmlPullParserException, IOException {
		ArrayList<DragonInfo> entries = new ArrayList<DragonInfo>();

		// Moves past START_DOCUMENT to the first tag, which must be root. Each child start tag is
		// handed to getDragonInfo, which reads up to that child's end tag, so this loop stops at
		// root's end tag.
		parser.next();
		parser.require(XmlPullParser.START_TAG, null, "root");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				entries.add(getDragonInfo(parser));
			}
		}
		return entries;
	}

	// at each "dragon" tag, we generate an object (DragonInfo)
	// untill we finish the reading of tag "dragon" we won't call getDragonInfo again
	static DragonInfo getDragonInfo(XmlPullParser parser) throws XmlPullParserException, IOException{
		DragonInfo ret = new DragonInfo();

		parser.require(XmlPullParser.START_TAG, null, "dragon");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) continue;
			String name = parser.getName();
			// Steps onto the element's text, and nextTag below moves to its end tag. Unknown
			// children are skipped the same way, as long as they hold only text.
			parser.next();
			if (name.equals("name")) {
				ret.name = parser.getText();
			} else if (name.equals("imageName")) {
				ret.imageName = parser.getText();
			} else if (name.equals("description")) {
				ret.description = parser.getText();
			} else if (name.equals("dragonId")) {
				ret.dragonId = Integer.parseInt(parser.getText());
			}
			parser.nextTag();
		}
		return ret;
	}
}
