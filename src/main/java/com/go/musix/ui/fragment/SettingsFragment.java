/*
 * A settings screen built from the preferences XML, with two switches looked up by the keys
 * "enable" and "showTray". Turning the tray switch on only takes effect if the activity's
 * checkForPermission returns true, while turning it off is always accepted. The enable switch
 * turns the tray switch's enabled state on or off to match. updateTrayPref lets the activity set
 * the tray switch's checked state from outside.
 */
package com.go.musix.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.go.musix.R;
import com.go.musix.ui.activity.MainActivity;
import com.go.musix.ui.callbacks.UICallbacks;

public class SettingsFragment extends PreferenceFragment {

    private UICallbacks mCallbacks;
    private SwitchPreference showTray;
    private SwitchPreference enable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        setHasOptionsMenu(true);
        enable = (SwitchPreference) findPreference("enable");
        showTray = (SwitchPreference) findPreference("showTray");
        showTray.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                // Returning false rejects the change, so the switch stays off; mCallbacks is set
                // in onAttach, which runs before onCreate.
                return (Boolean) newValue ? mCallbacks.checkForPermission() : true;
            }
        });
        enable.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Changes only whether the tray switch can be used, not its checked value.
                showTray.setEnabled((Boolean) newValue);
                return true;
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(getResources().getColor(R.color.grayBG));
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Runs because setHasOptionsMenu(true) was called in onCreate; the title is handed to the
        // activity each time the menu is built.
        mCallbacks.onFragmentViewCreated(this, getString(R.string.nav_item_settings));
    }

    public void updateTrayPref(boolean trayPref) {
        // showTray is null until onCreate runs, so an earlier call does nothing.
        if (showTray != null) {
            showTray.setChecked(trayPref);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallbacks = (MainActivity) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException();
        }
    }
}
