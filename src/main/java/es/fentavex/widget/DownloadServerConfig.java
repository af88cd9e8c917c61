package es.fentavex.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

//This task downloads and parses the game config to get the static_url and the information of each dragon. 
//As it is in a different thread than the UIThread, when it finishes it downloads the image
//(in another thread as well) and updates the widget.
public class DownloadServerConfig extends AsyncTask<String, Integer, Long>
	{
		/**
		 * Same preferences name as MyWidgetProvider.SP_PREFERENCES, so the "static_url" stored
		 * here is the one the provider reads.
		 */
		static final String SP_PREFERENCES = "es.fentavex.widget.preferences";
		static final String FILE_NAME = "DCDragonsInfo.xml";
		static final String GAME_CONFIG = System.getProperty("dragoncity.gameConfigUrl", "https://config.game.example/game/config");
		Context context;
		ArrayList <DragonInfo> dragonsList;
		String staticUrl;
		
		public DownloadServerConfig(Context context)
		{
			this.context = context;
		}

		/**
		 * The urls argument is ignored. The result is 1 once the whole config is parsed, and 0
		 * when the download or the parse failed, so onPostExecute keeps the stored list.
		 */
		protected Long doInBackground(String... urls) 
		{
			//Read the data at the server, which returns a string with the feed in JSON.
			String jString = readServerConfig();
						
			try
			{   
				// Created before any parsing, so the list is never null. On any failure below the
				// result is 0, and onPostExecute returns before reading it.
				dragonsList = new ArrayList <DragonInfo>();
				
				//Parse the JSON string.
				JSONObject json = new JSONObject(jString);
				JSONArray config = json.getJSONArray("iphone_config");
				for (int i=0; i < config.length(); i++)
				{
					JSONObject obj = config.getJSONObject(i);
					String name = obj.getString("name");
					// Only the first STATIC_URL entry is stored. If none is present, the
					// preference keeps the value from an earlier run.
					if (name.equals("STATIC_URL"))
					{
						//If the static_URL appears, storage it.
						this.staticUrl = config.getJSONObject(i).getString("value");
						
						//Put the right value to the preferences.
						SharedPreferences settings = context.getSharedPreferences(SP_PREFERENCES,Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("static_url", staticUrl);
						editor.commit(); 
						
						//Break the loop for performance.
						i = config.length();
					}
				}
				
				JSONArray dragons = json.getJSONArray("items");				
				for (int j=0; j < dragons.length(); j++)
				{
					JSONObject oneDragon = dragons.getJSONObject(j);
					// The check is case-sensitive: "Test" is skipped but "test" is kept. A missing
					// key in any item throws, and the whole refresh counts as failed.
					if ((oneDragon.getString("group_type").equals("DRAGON")) && !(isTest(oneDragon.getString("name"))) )
					{
						//Store the Dragon information in a list. 
						DragonInfo myDragon = new DragonInfo();
						myDragon.description = oneDragon.getString("description");
						myDragon.name = oneDragon.getString("name");
						myDragon.imageName = oneDragon.getString("img_name_mobile");
						myDragon.dragonId = oneDragon.getInt("id");
						dragonsList.add(myDragon);
					}
				}
				 	
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
				return new Long(0);
			}
			return new Long(1);
		}
		
		//Returns true if the dragon name contains "Test", that is, if the dragon isn't released yet.
		boolean isTest(String dragonName)
		{
			return (dragonName.contains("Test"));
		}
		
		//This method returns a string with the data of the url.
		String readServerConfig()
		{
			//Get the language.
			String language = context.getResources().getConfiguration().locale.getLanguage();
        					
			// Returns an empty string on a non-200 status or an I/O failure, and the caller's JSON
			// parse then fails.
			StringBuilder builder = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            // The language is the device locale's code, e.g. a Spanish locale appends
            // ?language=es.
            HttpGet httpGet = new HttpGet(DownloadServerConfig.GAME_CONFIG + "?language=" + language);
            try 
            {
            	HttpResponse response;
                response = client.execute(httpGet);
                 
              	StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if (statusCode == HttpStatus.SC_OK)
                {
                	HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    String line;
                    // readLine drops line breaks. Joining lines without them keeps the JSON valid,
                    // because raw line breaks can only appear between tokens.
                    while ((line = reader.readLine()) != null) 
                    {
                    	builder.append(line);
                    }
                    reader.close();
                }
           	}
            catch (ClientProtocolException e) 
            {
            	e.printStackTrace();
            }
           	catch (IOException e) 
           	{
            	e.printStackTrace();
            }
            client.getConnectionManager().shutdown();
            return builder.toString();
		}

		/**
		 * Runs on the UI thread. The file is rewritten after every successful fetch; a failed one
		 * leaves the stored file as it was.
		 */
		@Override
		protected void onPostExecute(Long result) 
		{
			if (result == 0)
				return;
			try
			{
				FileOutputStream stream = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(stream, "UTF-8");
				// The encoding comes from setOutput; true writes standalone="yes".
				serializer.startDocument(null, Boolean.TRUE);

				serializer.startTag(null, "root");
				for (int j=0; j<dragonsList.size(); j++)
				{
					serializer.startTag(null, "dragon");
					
					serializer.startTag(null, "name");
					serializer.text(dragonsList.get(j).name);
					serializer.endTag(null, "name");
					
					serializer.startTag(null, "imageName");
					serializer.text(dragonsList.get(j).imageName);
					serializer.endTag(null, "imageName");
					
					serializer.startTag(null, "description");
					serializer.text(dragonsList.get(j).description);
					serializer.endTag(null, "description");
					
					serializer.startTag(null, "dragonId");
					serializer.text(String.valueOf(dragonsList.get(j).dragonId));
					serializer.endTag(null, "dragonId");
					
					serializer.endTag(null, "dragon");                   
				}
				serializer.endTag(null, "root");      
				serializer.endDocument();
				serializer.flush();
				// The file is closed before initRandomDragon is called.
				stream.close();
				
				//Find a random dragon and update the widget with it. 
				DragonInfo chosenDragon = DCDragons.initRandomDragon(context);
				if (chosenDragon != null)
				{
					SharedPreferences settings = context.getSharedPreferences(SP_PREFERENCES,Context.MODE_PRIVATE);
					chosenDragon.dragonUrl = settings.getString("static_url", "") + "/mobile/ui/dragons/ui_" + chosenDragon.imageName + "_1@2x.png";
	        		new DownloadImageTask(context).execute(chosenDragon);
				}
			}
			catch (FileNotFoundException exception)
			{
				exception.printStackTrace();
			}
			catch (IllegalArgumentException exception)
			{
				exception.printStackTrace();
			}
			catch (IllegalStateException exception)
			{
				exception.printStackTrace();
			}
			catch (IOException exception)
			{
				exception.printStackTrace();
			}
		}
	}
