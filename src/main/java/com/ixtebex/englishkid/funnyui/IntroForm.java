/*
 * Intro screen with Continue and Skip buttons that also gathers ad consent before ads start.
 * onCreate sets up colours, fonts and click handling, then asks the User Messaging Platform for a
 * consent update with the under-age tag. On success it shows the consent form if one is required.
 * Mobile Ads is initialized at most once, either straight away when stored consent already allows
 * ads or after the form closes. Skip records in the MyApp preferences that the intro was shown,
 * and Switcher reads that flag to route later launches.
 */
package com.ixtebex.englishkid.funnyui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtebex.englishkid.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Intrinsics;

import ads.rate.FontLoader;

public final class IntroForm extends AppCompatActivity implements View.OnClickListener {
    private Button btnContinue;
    private Button btnSkip;

    private ConsentInformation consentInformation;
    /**
     * initAds can be reached from both requestConsent and the form callback, so this flag makes
     * MobileAds.initialize run only once.
     */
    private AtomicBoolean adsInitialized = new AtomicBoolean(false);

    private final void initAds() {
        // getAndSet returns the old value, so only the first call sees false and goes on.
        boolean zAndSet = adsInitialized.getAndSet(true);
        if (zAndSet) return;

        MobileAds.initialize(this);
    }

    private final void requestConsent() {
        ConsentRequestParameters.Builder paramsBuilder = new ConsentRequestParameters.Builder();
        // Tags the request as coming from users under the age of consent.
        ConsentRequestParameters.Builder underAgeBuilder = paramsBuilder.setTagForUnderAgeOfConsent(true);

        ConsentRequestParameters params = underAgeBuilder.build();
        this.consentInformation = UserMessagingPlatform.getConsentInformation(this);
        ConsentInformation requestedInfo = this.consentInformation;

        Intrinsics.checkNotNullExpressionValue(requestedInfo, "getConsentInformation(this)");
        this.consentInformation = requestedInfo;

        ConsentInformation currentInfo = null;

        if (requestedInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("consentInformation");
            requestedInfo = null;
        }

        // The update runs asynchronously: success goes to loadConsentForm and failure to
        // onConsentInfoFailed, and this method carries on without waiting.
        requestedInfo.requestConsentInfoUpdate(this, params, () -> loadConsentForm(this), formError -> onConsentInfoFailed(formError));

        currentInfo = this.consentInformation;
        if (currentInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("consentInformation");
            currentInfo = null;
        }

        // Checked at once from consent stored earlier, so a returning user's ads can start before
        // the update finishes.
        boolean canRequestAds = currentInfo.canRequestAds();
        if (canRequestAds) {
            initAds();
        }
    }

    private static final void loadConsentForm(IntroForm this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // The listener fires after the form closes, or straight away when no form is required.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this$0, formError -> onConsentFormDismissed(this$0, formError));
    }

    private static final void onConsentFormDismissed(IntroForm this$0, FormError formError) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ConsentInformation info = this$0.consentInformation;
        if (info == null) {
            Intrinsics.throwUninitializedPropertyAccessException("consentInformation");
            info = null;
        }

        // Checked again here because the user's choice in the form may have changed whether ads
        // are allowed.
        boolean canRequestAds = info.canRequestAds();
        if (canRequestAds) {
            this$0.initAds();
        }
    }

    private static final void onConsentInfoFailed(FormError formError) {
    }

    public final void markIntroShown() {
        // Switcher reads the same file and key; true sends later launches straight to the start
        // screen.
        getSharedPreferences("MyApp", Context.MODE_PRIVATE).edit().putBoolean("show_intro", true).apply();
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        // A null view gives a null id, which matches neither button, so nothing is started.
        Integer valueOf = view != null ? Integer.valueOf(view.getId()) : null;
        if (valueOf != null && valueOf.intValue() == R.id.btnContinue) {
            intent = new Intent(this, (Class<?>) ChooseLanguageForm.class);
        } else {
            if (valueOf == null || valueOf.intValue() != R.id.btnSkip) {
                return;
            }
            // Only Skip marks the intro as shown; Continue moves on to choosing a language without
            // marking it.
            markIntroShown();
            Intent intent2 = new Intent(this, (Class<?>) StartScreenForm.class);
            // Clearing the task means Back from the start screen doesn't return to the intro.
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent = intent2;
        }

        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.form_intro);

        int sdkInt = Build.VERSION.SDK_INT;
        getWindow().setStatusBarColor(Color.parseColor("#2F4B6E"));

        // Any failure while colouring the navigation bar is ignored so the screen still opens.
        try {
            if (sdkInt >= 30) { // Android 11
                getWindow().setNavigationBarColor(Color.parseColor("#2F4B6E"));
            } else if (sdkInt >= 26) { // Android 8+
                getWindow().setNavigationBarColor(Color.parseColor("#2F4B6E"));
            }
        } catch (Exception ignored) {
        }

        View viewFindViewById = findViewById(R.id.btnContinue);
        Intrinsics.checkNotNullExpressionValue(viewFindViewById, "findViewById(R.id.btnContinue)");
        btnContinue = (Button) viewFindViewById;

        View viewFindViewById2 = findViewById(R.id.btnSkip);
        Intrinsics.checkNotNullExpressionValue(viewFindViewById2, "findViewById(R.id.btnSkip)");
        btnSkip = (Button) viewFindViewById2;

        TextView txtSlogan = (TextView) findViewById(R.id.txtSlogan);

        Button button = null;

        // The same asset font is applied to the slogan and both buttons.
        txtSlogan.setTypeface(FontLoader.INSTANCE.getTypeface("fonts/Dosis-Bold.ttf", this));

        Button button2 = this.btnContinue;
        if (button2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnContinue");
            button2 = null;
        }

        button2.setTypeface(FontLoader.INSTANCE.getTypeface("fonts/Dosis-Bold.ttf", this));

        Button button3 = this.btnSkip;
        if (button3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnSkip");
            button3 = null;
        }

        button3.setTypeface(FontLoader.INSTANCE.getTypeface("fonts/Dosis-Bold.ttf", this));

        Button button4 = this.btnContinue;
        if (button4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnContinue");
            button4 = null;
        }

        button4.setOnClickListener(this);

        Button button5 = this.btnSkip;
        if (button5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnSkip");
        } else {
            button = button5;
        }

        button.setOnClickListener(this);

        // Consent is requested last, once the views are set up.
        requestConsent();
    }
}
