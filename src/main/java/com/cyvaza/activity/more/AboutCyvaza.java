/*
 * Shows the about screen and fills its version label with the installed package's version name,
 * read from the package manager when the screen is created.
 */
package com.cyvaza.activity.more;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.cyvaza.R;

public class AboutCyvaza extends Activity  {



    
    
    /**
     * Returns null when getPackageInfo throws NameNotFoundException, and onCreate passes that null
     * straight to the label.
     */
    private String getVersionName() {
        String versionName = null;

        try {
            versionName = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_cyvaza);
      
        TextView versionNameView = (TextView)super.findViewById(R.id.version);
        versionNameView.setText(getVersionName());
        
        
    }

}
