/*
 * Settings screen for the wallpaper that binds the preference layout to the wallpaper's own shared
 * preferences file. It then attaches a plain-text send intent to the share entry, so tapping it
 * offers a fixed store link.
 */
package es.fentavex.DragonCity.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import es.fentavex.DragonCity.android.R;

public class WallpaperSettings extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        // Instruct the preference manager to read and write to a new shared preferences
        getPreferenceManager().setSharedPreferencesName(DragonCityWallpaper.SHARED_PREFS_NAME);
        // This has to come after setSharedPreferencesName, or the inflated preferences would read
        // and write the default file instead.
        addPreferencesFromResource(R.xml.dragon_city_settings);
        
        // Share menu
        Preference sharePref = findPreference("menuShare");
        Intent iShare = new Intent(Intent.ACTION_SEND);
        iShare.setType("text/plain");
        iShare.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_wallpaper));
        iShare.putExtra(Intent.EXTRA_TEXT, "https://market.android.com/details?id=es.fentavex.DragonCity");
        // findPreference returns null when the layout has no "menuShare" key, so the layout must
        // define that key.
        sharePref.setIntent(iShare);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
