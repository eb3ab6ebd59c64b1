/*
 * Start-up router with no layout of its own. It reads the show_intro flag from the MyApp
 * preferences and opens the start screen if the intro was already shown, otherwise the intro.
 */
package com.ixtebex.englishkid.funnyui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public final class Switcher extends AppCompatActivity {
    private final void launchNextScreen() {
        SharedPreferences sharedPreferencesFromMyApp = getSharedPreferences("MyApp", Context.MODE_PRIVATE);
        boolean introShown = sharedPreferencesFromMyApp.getBoolean("show_intro", false);

        Intent nextIntent = introShown
                ? new Intent(this, (Class<?>) StartScreenForm.class)
                : new Intent(this, (Class<?>) IntroForm.class);

        startActivity(nextIntent);
        // finish removes this activity, so Back from the next screen doesn't come back here.
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        launchNextScreen();
    }
}
