/*
 * Handles a click on a MyPreference. A hidden preference is shown again, then the preference's own
 * click listener gets the first chance, and otherwise its intent is launched.
 */
package com.valrara.chunyu.widget;

import android.content.Intent;
import android.preference.Preference;
import android.widget.Toast;

final class PreferenceClickListener implements Preference.OnPreferenceClickListener {
    @Override
    public boolean onPreferenceClick(Preference pref) {
        // Any other Preference type makes this cast throw.
        MyPreference preference = (MyPreference) pref;
        if (preference.isHidden())
            preference.setHidden(false, true);
        Preference.OnPreferenceClickListener preferenceClickListener = pref.getOnPreferenceClickListener();
        boolean done = false;
        if ((preferenceClickListener != null) && preferenceClickListener.onPreferenceClick(pref))
            done = true;
        if (done)
            return true;
        boolean result = false;
        Intent intent = pref.getIntent();
        if (intent != null) {
            try {
                pref.getContext().startActivity(intent);
            } catch (Throwable exception) {
                Toast.makeText(pref.getContext(), "No activity found to handle intent: " + intent, Toast.LENGTH_SHORT).show();
            }
            // True is returned whenever an intent exists, even when the launch failed and only the
            // toast was shown.
            result = true;
        }
        if (result)
            return true;
        return false;
    }
}
