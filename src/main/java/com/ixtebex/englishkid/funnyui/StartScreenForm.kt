/*
 * Runs the app's home screen. On creation it copies the progress database out of the assets, moves
 * any values from the legacy instance.txt into preferences, and binds every button to one click
 * handler. It then shows the user's avatar, name, score, chosen language, localized labels and
 * course images. Clicks are routed by view id in onClick to the matching screen, sometimes with a
 * sound or extras. Alongside this run a version check, a billing connection whose purchase query
 * sets the hide-ads preference, a consent request whose result starts the ads SDK once, and a
 * looping animation chain that passes through the companion's static callbacks.
 */
package com.ixtebex.englishkid.funnyui

import android.animation.Animator
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.App
import com.ixtebex.englishkid.FunController
import com.ixtebex.englishkid.R
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

import com.android.volley.VolleyError

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.ProgressDatabase
import ads.rate.UserPrefs

import app.lesson.model.LanguageDialog

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONArray
import org.json.JSONException

/**
 * The activity is its own click listener for every bound view and its own purchase listener,
 * passed to the billing client builder in onCreate.
 */
class StartScreenForm : AppCompatActivity(), View.OnClickListener, PurchasesUpdatedListener {

	// region Views

	private lateinit var btnAvatar: ImageButton
	private lateinit var btnStart: Button
	private lateinit var btnLearnMaths: Button
	private lateinit var btnMore: Button
	private lateinit var btnABCCourse: ImageButton
	private lateinit var btnVocabCourse: ImageButton
	private lateinit var btnPreschoolVocabCourse: ImageButton
	private lateinit var btnExpressionCourse: ImageButton
	/**
	 * Gets an English fallback text in applyCourseIcons when the localized lookup leaves it empty.
	 */
	private lateinit var btnWADV: Button
	private lateinit var btnBookmarks: ImageButton
	private lateinit var textWelcome: TextView
	private lateinit var textScore: TextView
	private lateinit var btnGift: ImageButton
	/**
	 * Shows the gift count only when there is more than one gift; see updateGiftsDisplay.
	 */
	private lateinit var textGifts: TextView

	// endregion

	// region State

	private var mediaPlayer: MediaPlayer? = null
	/**
	 * Set only by loadLanguageLabel from UserPrefs and lateinit, so applyCourseIcons,
	 * loadLocalizedLabels and the update dialog would throw if they ran before loadLanguageLabel
	 * has run once.
	 */
	private lateinit var userLanguage: String
	/**
	 * Built and connected in onCreate and ended in onDestroy; queryPurchases and handlePurchases
	 * reach it through the activity.
	 */
	private lateinit var billingClient: BillingClient
	/**
	 * Assigned in setupConsent before the update request is sent, so onConsentFormDismissed can
	 * read it when the form callback fires.
	 */
	private lateinit var consentInformation: ConsentInformation

	// Localized strings
	private var startLabel: String = ""
	/**
	 * These hold the last strings read by loadLocalizedLabels and are overwritten each time the
	 * language is reloaded, which includes every onResume.
	 */
	private var moreLabel: String = ""
	private var learnMathsLabel: String = ""
	private var signinLabel: String = ""
	private var boardLabel: String = ""
	private var gameLabel: String = ""
	private var allWordsLabel: String = ""
	private var wordAdventureLabel: String = ""
	private var removeAdsLabel: String = ""

	// Thread-safe flag for one-time ad initialization
	private val adsInitialized = AtomicBoolean(false)

	// endregion

	// region Animation Helpers

	/**
	 * Apply pulse effect on view.
	 * @param view View to apply effect
	 * @param offset Time delay before start animation
	 */
	private fun pulseView(view: View, offset: Long) {
		// Waits offset ms, then pulses in 500 ms passes with a repeat count of 4.
		// updateGiftsDisplay passes 3000, so the gift box starts pulsing three seconds after each
		// resume. The listener callbacks are empty, and any exception from the animation library
		// is swallowed.
		try {
			YoYo.with(Techniques.Pulse)
				.pivot(Float.MAX_VALUE, Float.MAX_VALUE)
				.interpolate(AccelerateDecelerateInterpolator())
				.delay(offset)
				.duration(500)
				.repeat(4)
				.withListener(object : Animator.AnimatorListener {
					override fun onAnimationStart(animation: Animator) {}

					override fun onAnimationEnd(animation: Animator) {}

					override fun onAnimationCancel(animation: Animator) {}

					override fun onAnimationRepeat(animation: Animator) {}
				}).playOn(view)
		} catch (e: Exception) {
		}
	}

	/**
	 * Apply Shake animation on language text.
	 */
	private fun shakeLanguageText() {
		// Waits 1000 ms, then shakes txtLanguage for 500 ms with a repeat count of 2. Its onEnd
		// starts the course animation chain, which is the chain's only entry point apart from its
		// own loop.
		YoYo.with(Techniques.Shake)
			.pivot(Float.MAX_VALUE, Float.MAX_VALUE)
			.interpolate(AccelerateDecelerateInterpolator())
			.delay(1000)
			.duration(500)
			.repeat(2)
			.onEnd { startCourseAnimations() }
			.playOn(findViewById<View>(R.id.txtLanguage))
	}

	/**
	 * Bounce the avatar button in
	 */
	private fun bounceInAvatar() {
		try {
			// Drops the avatar in from above over 1000 ms with no delay and no repeat. onResume
			// calls this, so the entrance replays on each return to the screen.
			YoYo.with(Techniques.BounceInDown)
				.pivot(Float.MAX_VALUE, Float.MAX_VALUE)
				.interpolate(AccelerateDecelerateInterpolator())
				.delay(0)
				.duration(1000)
				.repeat(0)
				.playOn(btnAvatar)
		} catch (e: Exception) {
		}
	}

	// endregion

	// region Course Icons & UI Setup

	/**
	 * Setup course buttons images based on language
	 */
	private fun applyCourseIcons() {
		// Picks the four course images by language code, each loaded at 220 by 220. A code not
		// listed leaves the images as they already are. btnExpressionCourse gets the preschool
		// image and btnPreschoolVocabCourse gets the easy one, which matches onClick: the first
		// opens level 0 with the "preschool" sound and the second opens level 1. "fr" gets French
		// images but shares abc_alphabet_4 with the generic group.
		when (userLanguage) {
			"ar" -> {
				AppUtils.loadImage(this, btnExpressionCourse, R.drawable.vocab_preschool_arabic, 220, 220)
				AppUtils.loadImage(this, btnABCCourse, R.drawable.abc_alphabet_arabic, 220, 220)
				AppUtils.loadImage(this, btnPreschoolVocabCourse, R.drawable.vocab_easy_arabic, 220, 220)
				AppUtils.loadImage(this, btnVocabCourse, R.drawable.vocab_hard_arabic, 220, 220)
			}
			"es" -> {
				AppUtils.loadImage(this, btnExpressionCourse, R.drawable.vocab_preschool_spanish, 220, 220)
				AppUtils.loadImage(this, btnABCCourse, R.drawable.abc_alphabet_spanish, 220, 220)
				AppUtils.loadImage(this, btnPreschoolVocabCourse, R.drawable.vocab_easy_spanish, 220, 220)
				AppUtils.loadImage(this, btnVocabCourse, R.drawable.vocab_hard_spanish, 220, 220)
			}
			"fr" -> {
				AppUtils.loadImage(this, btnExpressionCourse, R.drawable.vocab_preschool_french, 220, 220)
				AppUtils.loadImage(this, btnABCCourse, R.drawable.abc_alphabet_4, 220, 220)
				AppUtils.loadImage(this, btnPreschoolVocabCourse, R.drawable.vocab_easy_french, 220, 220)
				AppUtils.loadImage(this, btnVocabCourse, R.drawable.vocab_hard_french, 220, 220)
			}
			"bn", "cs", "da", "de", "en", "fi", "gr", "he", "hi", "hu", "id",
			"it", "ja", "ko", "ms", "nb", "nl", "po", "pt", "ro", "ru", "sv",
			"th", "tr", "uk", "vi", "cns", "cnt" -> {
				AppUtils.loadImage(this, btnExpressionCourse, R.drawable.vocab_preschool_2, 220, 220)
				AppUtils.loadImage(this, btnABCCourse, R.drawable.abc_alphabet_4, 220, 220)
				AppUtils.loadImage(this, btnPreschoolVocabCourse, R.drawable.vocab_easy_3, 220, 220)
				AppUtils.loadImage(this, btnVocabCourse, R.drawable.vocab_hard, 220, 220)
			}
		}

		// The labels are applied after the images and use the same userLanguage, so the check
		// below sees the localized word-adventure text.
		loadLocalizedLabels()

		// If the lookup gave btnWADV an empty string, the English text is used so the button does
		// not stay blank.
		if (btnWADV.text == "") {
			btnWADV.text = "Word Adventure"
		}

		// Auto-size text for various labels
		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
			findViewById(R.id.signinText), 8, 18, 1, TypedValue.COMPLEX_UNIT_SP
		)
		// The four tile captions shrink uniformly between 8 and 18 sp in 1 sp steps, and the four
		// main buttons between 8 and 20 sp, so longer translations get smaller text instead of
		// overflowing.
		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
			findViewById(R.id.boardText), 8, 18, 1, TypedValue.COMPLEX_UNIT_SP
		)
		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
			findViewById(R.id.gameText), 8, 18, 1, TypedValue.COMPLEX_UNIT_SP
		)
		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
			findViewById(R.id.allwordsText), 8, 18, 1, TypedValue.COMPLEX_UNIT_SP
		)
		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
			btnStart, 8, 20, 1, TypedValue.COMPLEX_UNIT_SP
		)
		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
			btnMore, 8, 20, 1, TypedValue.COMPLEX_UNIT_SP
		)
		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
			btnLearnMaths, 8, 20, 1, TypedValue.COMPLEX_UNIT_SP
		)
		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
			btnWADV, 8, 20, 1, TypedValue.COMPLEX_UNIT_SP
		)
	}

	// endregion

	// region Version Check

	/**
	 * Check the current version of app and recommend new version if any
	 */
	private fun checkAppVersion() {
		// The request sends its response to handleVersionResponse and its error to
		// ignoreVersionError. It is queued in the App instance's request queue under the tag
		// "check_app_version". Any exception, including one from the !! on a null instance, is
		// swallowed so the screen still opens.
		try {
			val request = VersionCheckRequest(
				{ response -> handleVersionResponse(this, response) },
				{ error -> ignoreVersionError(error) }
			)
			App.getInstance()!!.addToRequestQueue(request, "check_app_version")
		} catch (e: Exception) {
		}
	}

	// endregion

	// region Gift Display

	/**
	 * Update the gifts display
	 */
	private fun updateGiftsDisplay() {
		// Worked cases: 0 gifts hides both views; 1 gift shows the box but hides the number; 4
		// gifts shows the box and "4". A negative count falls into the hidden branch, and the
		// number text is updated only in the positive branch.
		val giftCount = UserPrefs.getGifts(this)
		if (giftCount > 0) {
			btnGift.visibility = View.VISIBLE
			if (giftCount == 1) {
				textGifts.visibility = View.INVISIBLE
			} else {
				textGifts.visibility = View.VISIBLE
			}
			textGifts.text = giftCount.toString()
		} else {
			btnGift.visibility = View.INVISIBLE
			textGifts.visibility = View.INVISIBLE
		}

		// Always show pulse effect
		pulseView(btnGift, 3000)
	}

	// endregion

	// region Billing

	/**
	 * Query in-app purchases from Play
	 */
	private fun queryPurchases() {
		try {
			// Queries in-app products only and hands the list to handlePurchases. It runs from
			// onBillingReady after a successful connection and again from each onResume.
			// Exceptions from the call are caught.
			billingClient.queryPurchasesAsync(
				QueryPurchasesParams.newBuilder()
					.setProductType(BillingClient.ProductType.INAPP)
					.build()
			) { billingResult, purchaseList ->
				handlePurchases(this, billingResult, purchaseList)
			}
		} catch (e: Exception) {
		}
	}

	// endregion

	// region Asset Management

	/**
	 * Copies a file from the assets "files" folder into the app's databases directory
	 * unless it is already there.
	 *
	 * @param context         The context used to reach the assets.
	 * @param destinationFile The file name.
	 */
	private fun copyAssetIfMissing(context: Context, destinationFile: String) {
		// The target is the database file of that name, where ProgressDatabase opens it. The
		// source is the same name under the "files" asset folder.
		val targetFile = context.getDatabasePath(destinationFile)
		// mkdirs makes sure the databases folder exists before FileOutputStream writes into it.
		targetFile.parentFile?.mkdirs()
		val targetPath = targetFile.path
		// An existing file is left untouched; the copy happens only when the target is absent.
		if (!File(targetPath).exists()) {
			try {
				copyAsset(context, "files/$destinationFile", targetPath)
			} catch (e: IOException) {
				e.printStackTrace()
				// The partial file is removed because the existence check above would otherwise
				// treat a truncated copy as present on every later launch and never retry.
				File(targetPath).delete()
			}
		}
	}

	// endregion

	// region Play Store & Share

	/**
	 * Open google play store for App
	 */
	private fun openPlayStore() {
		// Tries the market: scheme first. If no app handles it, ActivityNotFoundException is
		// caught and the https store page is opened instead.
		try {
			startActivity(
				Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.ixtebex.englishkid")
				)
			)
		} catch (anfe: ActivityNotFoundException) {
			startActivity(
				Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.ixtebex.englishkid")
				)
			)
		}
	}

	/**
	 * Share a link to the app
	 */
	private fun shareApp() {
		// Builds a plain-text ACTION_SEND carrying the store link and a subject, wrapped in a
		// chooser. If nothing can receive it, the exception is swallowed and nothing visible
		// happens.
		val sendIntent = Intent()
		sendIntent.action = Intent.ACTION_SEND
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Try this amazing app")
		sendIntent.putExtra(
			Intent.EXTRA_TEXT,
			"https://play.google.com/store/apps/details?id=com.ixtebex.englishkid"
		)
		sendIntent.type = "text/plain"
		val chooser = Intent.createChooser(sendIntent, "Share English For Kids")
		try {
			startActivity(chooser)
		} catch (e: ActivityNotFoundException) {
		}
	}

	// endregion

	// region Ads & Consent

	/**
	 * Initialize Google Mobile Ads SDK (thread-safe).
	 */
	private fun initializeAds() {
		// getAndSet returns the previous value, so only the first caller sees false and goes on to
		// initialize. Both setupConsent and onConsentFormDismissed can reach this in one session
		// without a second MobileAds.initialize. The flag belongs to this activity instance, so a
		// recreated activity starts with false again.
		if (adsInitialized.getAndSet(true)) {
			return
		}
		MobileAds.initialize(this)
	}

	/**
	 * Setup consent form
	 */
	private fun setupConsent() {
		// Marks the consent request as coming from a user under the age of consent.
		val params = ConsentRequestParameters.Builder()
			.setTagForUnderAgeOfConsent(true)
			.build()

		consentInformation = UserMessagingPlatform.getConsentInformation(this)
		// On success the form is loaded and shown if required; a failed update goes to
		// ignoreConsentError, which does nothing.
		consentInformation.requestConsentInfoUpdate(
			this,
			params,
			{ loadConsentForm(this) },
			{ error -> ignoreConsentError(error) }
		)

		// This check runs at once, on whatever consent state is already stored, so a user who
		// consented earlier gets ads started without waiting for the update. Otherwise the
		// dismissal callback checks again later.
		if (consentInformation.canRequestAds()) {
			initializeAds()
		}
	}

	// endregion

	// region User Info

	/**
	 * Shows the user's avatar, name and score.
	 */
	private fun loadUserInfo() {
		// "." marks an unset avatar or name, and an empty string also counts as unset for the
		// avatar. Any exception leaves the views as they were.
		try {
			val userThumbImage = UserPrefs.getUserAvatar(this)
			val userName = UserPrefs.getUserName(this)
			val score = UserPrefs.getScore(this)

			// Avatar
			if (!userThumbImage.equals(".", ignoreCase = true) &&
				!userThumbImage.equals("", ignoreCase = true)
			) {
				// AppUtils.getAvatarName turns the stored value into a file name under the assets
				// images/avatars folder, which is loaded at 180 by 180. The fallback drawable uses
				// 150 by 150.
				val avatarIndex = AppUtils.getAvatarName(userThumbImage)
				val url = "file:///android_asset/images/avatars/$avatarIndex.png"
				ImageLoader.with(this)
					.load(url)
					.apply(RequestOptions().override(180, 180))
					.into(btnAvatar)
			} else {
				ImageLoader.with(this)
					.load(R.drawable.unnamed_user)
					.apply(RequestOptions().override(150, 150))
					.into(btnAvatar)
			}

			// Name
			if (!userName.equals(".", ignoreCase = true)) {
				textWelcome.text = userName
			} else {
				// Only "." triggers the greeting fallback; an empty stored name is shown as an
				// empty string.
				textWelcome.text = "Hello"
			}

			// Score
			textScore.text = score.toString()
		} catch (e: Exception) {
		}
	}

	/**
	 * Import user instance data from the "instance.txt" file.
	 */
	private fun importLegacyData() {
		// The !! throws if no lines come back. In onCreate this call sits inside the migration
		// try, so the throw skips the deletion of instance.txt.
		val lines = AppUtils.readLegacyLines(this, "instance.txt")!!
		for (line in lines) {
			// For example, "score=12" splits into ["score", "12"] and stores 12. "user_name=a=b"
			// splits into three parts and keeps only "a".
			val values = line.split("\\=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

			// The prefixes include "=", so "vocab_course_scene=5" does not match "vocab_course=".
			// A bad number or a missing value skips only that line, and the rest are still read.
			try {
			when {
				line.startsWith("user_id=") -> UserPrefs.setUserId(this, values[1].toInt())
				line.startsWith("user_name=") -> UserPrefs.setUserName(this, values[1])
				line.startsWith("user_avatar=") -> UserPrefs.setUserAvatar(this, values[1])
				line.startsWith("score=") -> UserPrefs.setScore(this, values[1].toInt())
				line.startsWith("abc_course=") -> UserPrefs.setAbcCourse(this, values[1].toInt())
				line.startsWith("gifts=") -> UserPrefs.setGifts(this, values[1].toInt())
				line.startsWith("vocab_course=") -> UserPrefs.setVocabCourse(this, values[1].toInt())
				line.startsWith("vocab_course_scene=") -> UserPrefs.setVocabCourseScene(this, values[1].toInt())
				line.startsWith("expression_course=") -> UserPrefs.setExpressionCourse(this, values[1].toInt())
			}
			} catch (e: Exception) {
			}
		}
	}

	/**
	 * Called from onCreate after loadUserInfo and loadLanguageLabel, so any change these calls
	 * make reaches the screen at the refresh in the following onResume.
	 */
	private fun restoreUserData() {
		UserPrefs.migrateScore(this)
		UserPrefs.migrateUserName(this)
		UserPrefs.migrateUserAvatar(this)
		UserPrefs.migrateUserId(this)
		UserPrefs.migrateAbcCourse(this)
		UserPrefs.migrateVocabCourse(this)
		UserPrefs.migrateVocabCourseScene(this)
		UserPrefs.migrateVocabCoursePre(this)
		UserPrefs.migrateVocabCourseScenePre(this)
	}

	// endregion

	// region Localization

	/**
	 * Load current language
	 */
	private fun loadLanguageLabel() {
		// Rereads the stored code and sets the txtLanguage flag background and English language
		// name. Several codes share one flag drawable; for example "bn", "da" and "fi" all use
		// language_indonesia. An unknown code leaves the label as it was, but applyCourseIcons
		// below still runs, which also reloads the labels.
		userLanguage = UserPrefs.getLanguage(this)
		when (userLanguage) {
			"ar" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_arabic)
				findViewById<TextView>(R.id.txtLanguage).text = "Arabic"
			}
			"bn" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_indonesia)
				findViewById<TextView>(R.id.txtLanguage).text = "Bengali"
			}
			"cs" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_vietnamese)
				findViewById<TextView>(R.id.txtLanguage).text = "Czech"
			}
			"da" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_indonesia)
				findViewById<TextView>(R.id.txtLanguage).text = "Danish"
			}
			"de" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_german)
				findViewById<TextView>(R.id.txtLanguage).text = "German"
			}
			"en" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_english)
				findViewById<TextView>(R.id.txtLanguage).text = "English"
			}
			"es" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_spanish)
				findViewById<TextView>(R.id.txtLanguage).text = "Spanish"
			}
			"fi" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_indonesia)
				findViewById<TextView>(R.id.txtLanguage).text = "Finnish"
			}
			"fr" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_french)
				findViewById<TextView>(R.id.txtLanguage).text = "French"
			}
			"gr" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_indonesia)
				findViewById<TextView>(R.id.txtLanguage).text = "Greek"
			}
			"he" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_indonesia)
				findViewById<TextView>(R.id.txtLanguage).text = "Hebrew"
			}
			"hi" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_arabic)
				findViewById<TextView>(R.id.txtLanguage).text = "Hindi"
			}
			"hu" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_indonesia)
				findViewById<TextView>(R.id.txtLanguage).text = "Hungarian"
			}
			"id" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_indonesia)
				findViewById<TextView>(R.id.txtLanguage).text = "Indonesian"
			}
			"it" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_arabic)
				findViewById<TextView>(R.id.txtLanguage).text = "Italian"
			}
			"ja" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_japanese)
				findViewById<TextView>(R.id.txtLanguage).text = "Japanese"
			}
			"ko" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_korean)
				findViewById<TextView>(R.id.txtLanguage).text = "Korean"
			}
			"ms" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_spanish)
				findViewById<TextView>(R.id.txtLanguage).text = "Malay"
			}
			"nb" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_arabic)
				findViewById<TextView>(R.id.txtLanguage).text = "Norwegian"
			}
			"nl" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_korean)
				findViewById<TextView>(R.id.txtLanguage).text = "Dutch"
			}
			"po" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_portuguese)
				findViewById<TextView>(R.id.txtLanguage).text = "Polish"
			}
			"pt" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_portuguese)
				findViewById<TextView>(R.id.txtLanguage).text = "Portuguese"
			}
			"ro" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_indonesia)
				findViewById<TextView>(R.id.txtLanguage).text = "Romanian"
			}
			"ru" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_russian)
				findViewById<TextView>(R.id.txtLanguage).text = "Russian"
			}
			"sv" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_french)
				findViewById<TextView>(R.id.txtLanguage).text = "Swedish"
			}
			"th" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_french)
				findViewById<TextView>(R.id.txtLanguage).text = "Thai"
			}
			"tr" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_german)
				findViewById<TextView>(R.id.txtLanguage).text = "Turkish"
			}
			"uk" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_indonesia)
				findViewById<TextView>(R.id.txtLanguage).text = "Ukrainian"
			}
			"vi" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_vietnamese)
				findViewById<TextView>(R.id.txtLanguage).text = "Vietnamese"
			}
			"cns" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_vietnamese)
				findViewById<TextView>(R.id.txtLanguage).text = "Chinese (Simplified)"
			}
			"cnt" -> {
				findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_vietnamese)
				findViewById<TextView>(R.id.txtLanguage).text = "Chinese (Traditional)"
			}
		}
		applyCourseIcons()
	}

	/**
	 * Show language dialog
	 */
	private fun showLanguageDialog() {
		// The dismiss listener rereads the language through loadLanguageLabel, so a change made in
		// the dialog redraws the label, course images and texts without restarting the screen.
		val languageDialog = LanguageDialog(this)
		languageDialog.setOnDismissListener { loadLanguageLabel() }
		languageDialog.show()
	}

	/**
	 * Load list of localized strings from file for the current language
	 */
	private fun loadLocalizedLabels() {
		// The first list gives the keys looked up in home.txt and the second gives parallel
		// English defaults. Results are read by position: index 1 ("library") fills
		// learnMathsLabel, index 4 ("maths") fills gameLabel and index 8 ("learn") fills
		// startLabel. Reordering the keys means changing the indices below.
		val labels = AppUtils.loadLocalizedStrings(
			this, "localization/home.txt", userLanguage,
			listOf("more", "library", "profile", "ranking", "maths", "all_words",
				"word_adventure", "remove_ads", "learn"),
			listOf("More", "Library", "Profile", "Ranking", "Maths",
				"All Words", "Word Adventure", "Remove Ads", "Learn")
		)

		moreLabel = labels[0]
		learnMathsLabel = labels[1]
		signinLabel = labels[2]
		boardLabel = labels[3]
		gameLabel = labels[4]
		allWordsLabel = labels[5]
		wordAdventureLabel = labels[6]
		removeAdsLabel = labels[7]
		startLabel = labels[8]
		btnStart.text = startLabel
		btnMore.text = moreLabel
		btnLearnMaths.text = learnMathsLabel
		findViewById<TextView>(R.id.signinText).text = signinLabel
		findViewById<TextView>(R.id.boardText).text = boardLabel
		findViewById<TextView>(R.id.gameText).text = gameLabel
		findViewById<TextView>(R.id.allwordsText).text = allWordsLabel
		btnWADV.text = wordAdventureLabel
	}

	// endregion

	// region Asset Copy Helpers

	@Throws(IOException::class)
	private fun copyAsset(context: Context, source: String, to: String) {
		// use closes both streams even when copyStream throws, the output stream first; flush runs
		// before that close.
		context.assets.open(source).use { inputStream ->
			FileOutputStream(to).use { outputStream ->
				copyStream(inputStream, outputStream)
				outputStream.flush()
			}
		}
	}

	@Throws(IOException::class)
	private fun copyStream(input: InputStream, output: OutputStream) {
		// 5 * 1024 gives a 5120-byte buffer. For example, a 12,000-byte asset is written in passes
		// of 5120, 5120 and 1760 bytes, and the loop ends when read returns -1 or 0.
		val buffer = ByteArray(5 * 1024)
		while (true) {
			val read = input.read(buffer)
			if (read <= 0) break
			output.write(buffer, 0, read)
		}
	}

	// endregion

	// region Course Animation Chain

	private fun startCourseAnimations() {
		// Starts one cycle: a 1000 ms wait, then a 1500 ms bounce on the ABC button, after which
		// control passes to pulseVocabButton. A full cycle takes 1000 + 1500 + 1500 + 1500 + 1500
		// + 500 = 7500 ms and starts over because the last step calls this method again.
		YoYo.with(Techniques.Bounce)
			.pivot(Float.MAX_VALUE, Float.MAX_VALUE)
			.interpolate(AccelerateDecelerateInterpolator())
			.delay(1000)
			.duration(1500)
			.repeat(0)
			.onEnd { animation -> pulseVocabButton(this, animation) }
			.playOn(btnABCCourse)
	}

	// endregion

	// region Click Handling

	override fun onClick(v: View) {
		// nextActivity is a val assigned once in each branch. Branches that open nothing return
		// early, so startActivity at the end always has a value.
		val nextActivity: Intent
		val versionName: String
		when (v.id) {
			R.id.btnStart -> {
				// Disabling the button stops a second tap from opening FunController twice before
				// this screen pauses; onResume enables it again.
				btnStart.isEnabled = false
				nextActivity = Intent(this, FunController::class.java)
				nextActivity.putExtra("bookmarked", false)
			}
			R.id.btnLearnMaths -> nextActivity = Intent(this, LibraryForm::class.java)
			R.id.btnWADV -> {
				AppUtils.setActiveGame(1)
				nextActivity = Intent(this, WADVStartForm::class.java)
			}
			R.id.btnMore -> nextActivity = Intent(this, CuteLessonsForm::class.java)
			R.id.btnExpressions -> {
				// Each sound branch creates a new MediaPlayer and hands it to AppUtils.playAudio
				// with a clip name from "sys_audios". The field keeps only the most recent player.
				mediaPlayer = MediaPlayer()
				AppUtils.playAudio(this, "expressions", "sys_audios", mediaPlayer!!)
				nextActivity = Intent(this, ExpressionMapForm::class.java)
			}
			R.id.btnTrace -> nextActivity = Intent(this, TracingLetterForm::class.java)
			R.id.btnABCCourse -> {
				mediaPlayer = MediaPlayer()
				AppUtils.playAudio(this, "abc_course", "sys_audios", mediaPlayer!!)
				nextActivity = Intent(this, ABCMapForm::class.java)
			}
			R.id.btnVocabCourse -> {
				mediaPlayer = MediaPlayer()
				AppUtils.playAudio(this, "vocab_course_hard", "sys_audios", mediaPlayer!!)
				// The installed versionName is passed to AppUtils.ensureContentVersion before any
				// vocabulary map opens. The three vocabulary buttons differ only in their clip and
				// in the "level" extra of 2, 1 or 0.
				versionName = packageManager.getPackageInfo(packageName, 0).versionName
				AppUtils.ensureContentVersion(this, versionName, false)
				nextActivity = Intent(this, VocabMapForm::class.java)
				nextActivity.putExtra("level", 2)
			}
			R.id.btnPreschoolVocabCourse -> {
				mediaPlayer = MediaPlayer()
				AppUtils.playAudio(this, "vocab_course_easy", "sys_audios", mediaPlayer!!)
				versionName = packageManager.getPackageInfo(packageName, 0).versionName
				AppUtils.ensureContentVersion(this, versionName, false)
				nextActivity = Intent(this, VocabMapForm::class.java)
				nextActivity.putExtra("level", 1)
			}
			R.id.btnExpressionCourse -> {
				mediaPlayer = MediaPlayer()
				AppUtils.playAudio(this, "preschool", "sys_audios", mediaPlayer!!)
				versionName = packageManager.getPackageInfo(packageName, 0).versionName
				AppUtils.ensureContentVersion(this, versionName, false)
				nextActivity = Intent(this, VocabMapForm::class.java)
				nextActivity.putExtra("level", 0)
			}
			R.id.btnNumberCourse -> {
				mediaPlayer = MediaPlayer()
				AppUtils.playAudio(this, "number_course", "sys_audios", mediaPlayer!!)
				nextActivity = Intent(this, NumberMapForm::class.java)
			}
			// The language dialog stays on this screen, so the branch returns before
			// startActivity.
			R.id.txtLanguage -> {
				showLanguageDialog()
				return
			}
			R.id.btnWordDetective -> {
				AppUtils.setActiveGame(1)
				nextActivity = Intent(this, FindWordViaClueForm::class.java)
			}
			R.id.btnWordAdventure -> {
				AppUtils.setActiveGame(3)
				nextActivity = Intent(this, SpeakingTopicsForm::class.java)
			}
			// The unlimited match opens PictureMemoryForm with 6 words and the topic marker "-u-".
			R.id.btnUnlimitedMatch -> {
				nextActivity = Intent(this, PictureMemoryForm::class.java)
				nextActivity.putExtra("is_unlimited_match", true)
				nextActivity.putExtra("words_count", 6)
				nextActivity.putExtra("Topic", "-u-")
			}
			R.id.btnStickers -> nextActivity = Intent(this, StickersForm::class.java)
			R.id.btnStoryBuilding -> nextActivity = Intent(this, LessonBuilderListForm::class.java)
			R.id.btnBookmarks -> {
				btnBookmarks.isEnabled = false
				nextActivity = Intent(this, FunController::class.java)
				nextActivity.putExtra("bookmarked", true)
			}
			R.id.btnShare -> {
				shareApp()
				return
			}
			R.id.btnNoAds -> nextActivity = Intent(this, RemoveAdsForm::class.java)
			// Each home tile registers its container, icon and caption ids, and all of them lead
			// to one destination, so a tap anywhere on the tile works.
			R.id.relSignin, R.id.signinText, R.id.signin, R.id.btnAvatar, R.id.textWelcome -> nextActivity = Intent(this, UserNameActivity::class.java)
			R.id.board, R.id.boardText, R.id.relBoard -> nextActivity = Intent(this, LeaderboardActivity::class.java)
			R.id.game, R.id.gameText, R.id.relGame -> nextActivity = Intent(this, MathsForm::class.java)
			R.id.allwords, R.id.allwordsText, R.id.relAllWords -> nextActivity = Intent(this, WordListActivity::class.java)
			R.id.btnGrammar -> nextActivity = Intent(this, GrammarForm::class.java)
			R.id.btnGift -> nextActivity = Intent(this, GetStickersForm::class.java)
			else -> return
		}
		startActivity(nextActivity)
	}

	// endregion

	// region Lifecycle

	@Suppress("DEPRECATION")
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.form_startscreen_2)

		try {
			// Both branches set the same transparent navigation bar, so the effect is API 26 and
			// above transparent, older versions unchanged; failures are ignored.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				window.setNavigationBarColor(android.graphics.Color.TRANSPARENT)
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				window.setNavigationBarColor(android.graphics.Color.TRANSPARENT)
			}
		} catch (e: Exception) {
		}

		// An existing file is never overwritten, so stored progress survives later launches. Copy
		// failures are printed and the partial file is removed.
		copyAssetIfMissing(this, ProgressDatabase.companion.databaseName)
		// Creates the "fables" folder under the app's external files directory when it is missing.
		val fablesDir = File(getExternalFilesDir(null), "fables")
		if (!fablesDir.exists()) fablesDir.mkdirs()

		// Migrate from old file-based storage to SharedPreferences
		try {
			// Migration runs only while the preferences lack "user_instance_data_user_id". It also
			// needs instance.txt to exist in filesDir.
			val prefs = getSharedPreferences("user_instance_data", MODE_PRIVATE)
			val needsMigration = !prefs.contains("user_instance_data_user_id")
			if (needsMigration) {
				val legacyFilePath = filesDir.path + File.separator + "instance.txt"
				val legacyFile = File(legacyFilePath)
				if (legacyFile.exists()) {
					importLegacyData()
					// The legacy file is deleted only after importLegacyData returns. If the
					// import throws, the file remains and is tried again on a later launch while
					// the key is still absent.
					legacyFile.delete()
				}
			}
		} catch (e: Exception) {
		}

		// Runs after copyAssetIfMissing so the copied file is in place. The sticker tables are
		// created after it through safe calls, which are skipped if getProgressDatabase returns
		// null.
		AppUtils.initDatabase(this)

		// Setup billing
		billingClient = BillingClient.newBuilder(this)
			.enablePendingPurchases()
			.setListener(this)
			.build()
		// The connection is asynchronous. Only an OK setup result reaches onBillingReady and the
		// purchase query; other results and disconnects do nothing.
		billingClient.startConnection(object : BillingClientStateListener {
			override fun onBillingSetupFinished(billingResult: BillingResult) {
				if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
					onBillingReady(this@StartScreenForm)
				}
			}

			override fun onBillingServiceDisconnected() {}
		})

		AppUtils.getProgressDatabase()?.createStickersTable()
		AppUtils.getProgressDatabase()?.createStickersV2Table()

		// The intro extras are stored before the loaders below run, so the first loadUserInfo and
		// loadLanguageLabel already show the chosen language and avatar.
		if (intent.hasExtra("langid_intro")) {
			val value = intent.getStringExtra("langid_intro")!!
			UserPrefs.setLanguage(this, value)
		}

		if (intent.hasExtra("avatar_intro")) {
			val value = intent.getStringExtra("avatar_intro")!!
			UserPrefs.setUserAvatar(this, value)
		}

		// Initialize views
		textWelcome = findViewById(R.id.textWelcome)
		// Typefaces come from FontLoader by asset path, with Dosis-Bold for buttons and numbers
		// and Dosis-Regular for captions.
		textWelcome.typeface = FontLoader.getTypeface("fonts/FredokaOne-Regular.ttf", this)

		btnAvatar = findViewById(R.id.btnAvatar)
		btnAvatar.setOnClickListener(this)

		btnStart = findViewById(R.id.btnStart)
		btnStart.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
		btnStart.setOnClickListener(this)

		btnLearnMaths = findViewById(R.id.btnLearnMaths)
		btnLearnMaths.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
		btnLearnMaths.setOnClickListener(this)

		btnWADV = findViewById(R.id.btnWADV)
		btnWADV.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
		btnWADV.setOnClickListener(this)

		btnMore = findViewById(R.id.btnMore)
		btnMore.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
		btnMore.setOnClickListener(this)

		btnABCCourse = findViewById(R.id.btnABCCourse)
		btnABCCourse.setOnClickListener(this)

		btnVocabCourse = findViewById(R.id.btnVocabCourse)
		btnVocabCourse.setOnClickListener(this)

		btnPreschoolVocabCourse = findViewById(R.id.btnPreschoolVocabCourse)
		btnPreschoolVocabCourse.setOnClickListener(this)

		btnExpressionCourse = findViewById(R.id.btnExpressionCourse)
		btnExpressionCourse.setOnClickListener(this)

		findViewById<ImageButton>(R.id.btnExpressions).setOnClickListener(this)

		btnBookmarks = findViewById(R.id.btnBookmarks)
		btnBookmarks.setOnClickListener(this)

		findViewById<ImageButton>(R.id.btnGrammar).setOnClickListener(this)

		textScore = findViewById(R.id.textScore)
		textScore.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
		textWelcome.setOnClickListener(this)

		findViewById<TextView>(R.id.txtLanguage).typeface = FontLoader.getTypeface("fonts/Dosis-Regular.ttf", this)

		btnGift = findViewById(R.id.btnGift)
		btnGift.setOnClickListener(this)
		// The gift and sticker images load at 100 by 100. The number course image below is loaded
		// by the name string "number_course" rather than a drawable id.
		AppUtils.loadImage(this, btnGift, R.drawable.giftbox, 100, 100)
		AppUtils.loadImage(this, findViewById(R.id.btnStickers), R.drawable.stickers, 100, 100)

		// Number course button
		val btnNumberCourse = findViewById<ImageButton>(R.id.btnNumberCourse)
		AppUtils.loadImage(this, btnNumberCourse, "number_course", 100, 100)

		textGifts = findViewById(R.id.textGifts)
		textGifts.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

		findViewById<TextView>(R.id.signinText).typeface = FontLoader.getTypeface("fonts/Dosis-Regular.ttf", this)
		findViewById<TextView>(R.id.boardText).typeface = FontLoader.getTypeface("fonts/Dosis-Regular.ttf", this)
		findViewById<TextView>(R.id.gameText).typeface = FontLoader.getTypeface("fonts/Dosis-Regular.ttf", this)
		findViewById<TextView>(R.id.allwordsText).typeface = FontLoader.getTypeface("fonts/Dosis-Regular.ttf", this)

		findViewById<View>(R.id.relSignin).setOnClickListener(this)
		findViewById<View>(R.id.signin).setOnClickListener(this)
		findViewById<View>(R.id.signinText).setOnClickListener(this)
		findViewById<View>(R.id.relBoard).setOnClickListener(this)
		findViewById<View>(R.id.board).setOnClickListener(this)
		findViewById<View>(R.id.boardText).setOnClickListener(this)
		findViewById<View>(R.id.relGame).setOnClickListener(this)
		findViewById<View>(R.id.game).setOnClickListener(this)
		findViewById<View>(R.id.gameText).setOnClickListener(this)
		findViewById<View>(R.id.relAllWords).setOnClickListener(this)
		findViewById<View>(R.id.allwords).setOnClickListener(this)
		findViewById<View>(R.id.allwordsText).setOnClickListener(this)
		findViewById<View>(R.id.btnNoAds).setOnClickListener(this)
		findViewById<View>(R.id.btnStickers).setOnClickListener(this)
		findViewById<View>(R.id.btnNumberCourse).setOnClickListener(this)
		findViewById<ImageButton>(R.id.btnShare).setOnClickListener(this)
		findViewById<TextView>(R.id.txtLanguage).setOnClickListener(this)
		findViewById<ImageButton>(R.id.btnTrace).setOnClickListener(this)
		findViewById<ImageButton>(R.id.btnWordDetective).setOnClickListener(this)
		findViewById<ImageButton>(R.id.btnWordAdventure).setOnClickListener(this)
		findViewById<ImageButton>(R.id.btnUnlimitedMatch).setOnClickListener(this)
		findViewById<ImageButton>(R.id.btnStoryBuilding).setOnClickListener(this)

		// These calls need the views bound above, and loadLanguageLabel must precede anything that
		// reads userLanguage. shakeLanguageText starts the animation loop, and setupConsent runs
		// last.
		loadUserInfo()
		loadLanguageLabel()
		checkAppVersion()
		restoreUserData()
		shakeLanguageText()
		setupConsent()
	}

	public override fun onDestroy() {
		super.onDestroy()
		try {
			// Ends the billing connection; any exception is ignored.
			billingClient.endConnection()
		} catch (e: Exception) {
		}
	}

	public override fun onResume() {
		super.onResume()
		try {
			// Enables again the two buttons that onClick disables, then refreshes everything that
			// may have changed in the screen just left. An exception stops the remaining steps for
			// this resume.
			btnStart.isEnabled = true
			btnBookmarks.isEnabled = true
			loadUserInfo()
			bounceInAvatar()
			updateGiftsDisplay()
			loadLanguageLabel()
			queryPurchases()
		} catch (e: Exception) {
		}
	}

	override fun onStart() {
		super.onStart()
		// isStarted lives in the companion, so it is shared by all instances.
		// handleVersionResponse reads it so the update dialog appears only while a screen is
		// started.
		isStarted = true
	}

	override fun onStop() {
		super.onStop()
		isStarted = false
	}

	/**
	 * Implement PurchasesUpdatedListener for billing updates
	 */
	override fun onPurchasesUpdated(
		billingResult: BillingResult,
		purchases: MutableList<Purchase>?
	) {
		if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || purchases == null) {
			billingResult.responseCode
		}
	}

	// endregion

	// region Companion Object (Static-like members and callbacks)

	companion object {
		/**
		 * Set true in onStart and false in onStop; it is a single value for the whole process, not
		 * per activity instance.
		 */
		private var isStarted = false

		@JvmStatic
		private fun pulseVocabButton(activity: StartScreenForm, animation: Animator) {
			// Second step of the chain: a 1500 ms pulse on the vocabulary button, whose end starts
			// the Tada on the expression button.
			YoYo.with(Techniques.Pulse)
				.pivot(Float.MAX_VALUE, Float.MAX_VALUE)
				.interpolate(AccelerateDecelerateInterpolator())
				.delay(0)
				.duration(1500)
				.repeat(0)
				.onEnd { next -> tadaExpressionButton(activity, next) }
				.playOn(activity.btnVocabCourse)
		}

		@JvmStatic
		private fun tadaExpressionButton(activity: StartScreenForm, animation: Animator) {
			// Third step: a 1500 ms Tada on btnExpressionCourse, then the bounce on the preschool
			// button.
			YoYo.with(Techniques.Tada)
				.pivot(Float.MAX_VALUE, Float.MAX_VALUE)
				.interpolate(AccelerateDecelerateInterpolator())
				.delay(0)
				.duration(1500)
				.repeat(0)
				.onEnd { next -> bouncePreschoolButton(activity, next) }
				.playOn(activity.btnExpressionCourse)
		}

		@JvmStatic
		private fun bouncePreschoolButton(activity: StartScreenForm, animation: Animator) {
			// Fourth step: a 1500 ms bounce on btnPreschoolVocabCourse, then the avatar Tada.
			YoYo.with(Techniques.Bounce)
				.pivot(Float.MAX_VALUE, Float.MAX_VALUE)
				.interpolate(AccelerateDecelerateInterpolator())
				.delay(0)
				.duration(1500)
				.repeat(0)
				.onEnd { next -> tadaAvatarButton(activity, next) }
				.playOn(activity.btnPreschoolVocabCourse)
		}

		@JvmStatic
		private fun tadaAvatarButton(activity: StartScreenForm, animation: Animator) {
			// Last step, and the shortest at 500 ms; its end returns to the start of the chain.
			YoYo.with(Techniques.Tada)
				.pivot(Float.MAX_VALUE, Float.MAX_VALUE)
				.interpolate(AccelerateDecelerateInterpolator())
				.delay(0)
				.duration(500)
				.repeat(0)
				.onEnd { next -> onAvatarAnimationEnd(activity, next) }
				.playOn(activity.btnAvatar)
		}

		// Restarts the course animation chain
		@JvmStatic
		private fun onAvatarAnimationEnd(activity: StartScreenForm, animation: Animator) {
			// Calls the instance method again, so the chain keeps repeating every 7500 ms.
			activity.startCourseAnimations()
		}

		@JvmStatic
		private fun handleVersionResponse(activity: StartScreenForm, response: String) {
			try {
				// Expects a JSON array whose first object has "ver". An empty array or a missing
				// key throws JSONException and nothing is shown.
				val jArr = JSONArray(response)
				val packageVersion = try {
					activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
				} catch (e: PackageManager.NameNotFoundException) {
					e.printStackTrace()
					return
				}
				val newVersion = jArr.getJSONObject(0).getString("ver")
				// The check is case-insensitive inequality, not "newer than". For example,
				// installed "2.2" against "2.3" shows the dialog, and so would "2.1". The dialog
				// also needs a started screen that is not finishing.
				if (!packageVersion.equals(newVersion, ignoreCase = true) && isStarted && !activity.isFinishing) {
					val dialog = AppUtils.showUpdateDialog(activity, activity.userLanguage)
					val btnYes = dialog.findViewById<Button>(R.id.btnYES)
					// The dialog comes from AppUtils in the user's language; its yes button sends
					// the user to the store.
					btnYes.setOnClickListener { activity.openPlayStore() }
				}
			} catch (e: JSONException) {
			}
		}

		@JvmStatic
		private fun ignoreVersionError(error: VolleyError) {}

		@JvmStatic
		private fun handlePurchases(
			activity: StartScreenForm,
			billingResult: BillingResult,
			purchases: MutableList<Purchase>
		) {
			// The first PURCHASED item listing "remove_ads" sets hide-ads to 1, gets acknowledged
			// if it is not yet, and ends the method. Pending purchases do not count. An empty
			// list, or a list without such a purchase, resets hide-ads to 0.
			for (purchase in purchases) {
				if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
					if (purchase.products.contains("remove_ads")) {
						UserPrefs.setHideAds(activity, 1)
						if (!purchase.isAcknowledged) {
							val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
								.setPurchaseToken(purchase.purchaseToken)
								.build()
							// The acknowledgement runs asynchronously, and its result goes to
							// onAcknowledged, which does nothing.
							activity.billingClient.acknowledgePurchase(acknowledgePurchaseParams) {
								onAcknowledged(it)
							}
						}
						return
					}
				}
			}
			UserPrefs.setHideAds(activity, 0)
		}

		@JvmStatic
		private fun onAcknowledged(billingResult: BillingResult) {}

		@JvmStatic
		private fun loadConsentForm(activity: StartScreenForm) {
			// The UMP call shows the form only when one is required. Its callback then passes any
			// error to onConsentFormDismissed.
			UserMessagingPlatform.loadAndShowConsentFormIfRequired(
				activity,
				{ error -> onConsentFormDismissed(activity, error) }
			)
		}

		@JvmStatic
		private fun ignoreConsentError(error: FormError) {}

		@JvmStatic
		private fun onConsentFormDismissed(activity: StartScreenForm, error: FormError?) {
			// canRequestAds is checked whether or not an error was reported, so a form error still
			// starts ads when stored consent already allows them.
			if (activity.consentInformation.canRequestAds()) {
				activity.initializeAds()
			}
		}

		@JvmStatic
		private fun onBillingReady(activity: StartScreenForm) {
			// Reached only after an OK billing setup; it runs the same in-app purchase query that
			// onResume runs.
			activity.queryPurchases()
		}
	}

	// endregion
}
