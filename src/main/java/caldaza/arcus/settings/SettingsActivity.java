/*
 * Hosts the settings fragment under a toolbar and picks a dark or light theme from the stored
 * preference before any view is built.
 */
package caldaza.arcus.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import caldaza.arcus.R;
import caldaza.arcus.support.ArcusConst;

public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView inflates the layout; views inflated earlier
        // would keep the manifest theme.
        boolean darkSettings = ArcusConst.isDarkArcus(this);
        setDarkTheme(darkSettings);

        setContentView(R.layout.pref_with_actionbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.pref_toolbar_actionbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        // getSupportActionBar can return null, so the up arrow is enabled only when a bar exists.
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
        // replace puts a fresh fragment in the container on every onCreate, including after the
        // activity is recreated.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, new SettingsFragment())
                .commit();
    }

    private void setDarkTheme(boolean darkSettings) {
        setTheme(darkSettings ? R.style.Theme_Arcus_Settings_Dark : R.style.Theme_Arcus_Settings_Light);
        ArcusConst.applyStatusBarColor(this, darkSettings);
        ArcusConst.setLightStatusBarFlag(this);
    }
}
