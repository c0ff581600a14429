/*
 * Builds a preference screen from the subclass's XML resource and passes preference changes to an
 * overridable hook. The listener is added in onResume and removed in onPause, so changes made
 * while another screen is in front never reach internalOnSharedPreferenceChanged.
 */
package com.support.libs.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Preference screen built from getXmlResource(); changes of its shared preferences are handed to
 * internalOnSharedPreferenceChanged while the screen is in front.
 */
public abstract class BasePreferenceActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    protected int mPreferenceXmlResourceId;

    protected abstract int getXmlResource();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen must exist before onResume, which reads getPreferenceScreen() to reach its
        // shared preferences.
        addPreferencesFromResource(getXmlResource());
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the same instance that onResume added, so each resume/pause pair leaves no
        // listener behind.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        internalOnSharedPreferenceChanged(sharedPreferences, key);
    }

    /**
     * Empty by default; subclasses override it to react to a changed key.
     */
    protected void internalOnSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }
}
