/*
 * Shows the about screen. Its menu and help buttons share one click listener, and a text view
 * shows the installed package's version name through a format string resource.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class AboutActivity extends Activity
{

    /**
     * Built during field initialisation, before onCreate runs, and handed this activity.
     */
    private View.OnClickListener clickListener = new AboutClickListener(this);

    private ImageButton menuButton = null;
    private ImageButton helpButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Set first, so leaving this screen reports canceled unless a later setResult call
        // replaces it.
        setResult(RESULT_CANCELED);

        menuButton = (ImageButton) this.findViewById(R.id.ib_menu);
        menuButton.setOnClickListener(clickListener);
        helpButton = (ImageButton) this.findViewById(R.id.ib_help);
        helpButton.setOnClickListener(clickListener);

        TextView tvSoftVer = (TextView) this.findViewById(R.id.tv_about_softver);
        PackageInfo info;
        try
        {
            // Flags 0 asks for basic package info only. If the lookup fails, the text view keeps
            // whatever text the layout gave it.
            info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);

            tvSoftVer.setText(String.format(getResources().getString(R.string.about_text_software_ver), info.versionName));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
