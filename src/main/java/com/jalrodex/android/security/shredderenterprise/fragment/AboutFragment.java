/*
 * Shows a fixed about screen and takes over back presses for as long as it is displayed.
 * onCreateView inflates the layout, registers this fragment with MainActivity.hub as the
 * back-press listener, sets the title and writes a hard-coded version string. A back press goes to
 * the home fragment.
 */
package com.jalrodex.android.security.shredderenterprise.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zentedex.digitalfilesecurity.app.R;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.listners.OnBackPressedListner;
import com.jalrodex.android.security.shredderenterprise.utils.StaticValues;

public class AboutFragment extends Fragment implements OnBackPressedListner {
    public TextView versionText;

    @Override
    public boolean onBackPressed() {
        // Back always leads to home, whichever screen was shown before this one.
        MainActivity.hub.displayView(StaticValues.FRAGMENT_HOME);
        // Returning true reports the back press as handled.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_about, container,
                false);

        versionText = view.findViewById(R.id.tv_version);

        MainActivity.hub.cancelProgress(true);
        // This registration routes back presses to onBackPressed above, so it must happen on every
        // view creation.
        MainActivity.hub.setOnBackPressedListner(this);
        MainActivity.hub.setTitle("About");
        // The version text is a literal, so it has to be changed by hand whenever the build number
        // changes.
        versionText.setText("2.1.29 (139) release");
        return view;
    }
}
