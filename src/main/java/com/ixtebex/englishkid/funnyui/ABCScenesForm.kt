/*
 * Runs one letter lesson as a series of screens inside a single ViewFlipper: a review (child 5), a
 * tap-the-letter game (0), a treasure-chest pick (1), a picture quiz (2), a letter-hunt grid (3),
 * an optional listening quiz (6) and a gift reward (4). The Continue branches of onClick choose
 * the next screen. The letter decides whether the picture quiz or the listening quiz is skipped.
 * Moves to scenes 3 and 4 go through an interstitial ad when one is loaded. All screens share
 * correctCount, answered and player, so each start routine must reset the first two before play
 * begins.
 */
package com.ixtebex.englishkid.funnyui

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.R
import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.UserPrefs
import ads.rate.VocabCard
import nl.dionsegijn.konfetti.KonfettiView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import java.util.Arrays
import java.util.Collections
import java.util.Locale

/**
 * Handles the clicks of every scene itself through onClick. The scene 4 grid cells are the
 * exception: the adapter wires them to charClickListener.
 */
class ABCScenesForm : AppCompatActivity(), View.OnClickListener {

    /**
     * Loaded when the activity object is built, before onCreate runs. The text views and buttons
     * of every scene reuse this one font.
     */
    private val typeface: Typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)


    private lateinit var viewFlipper: ViewFlipper
	
	/**
	 * The lesson letter from the intent. It is compared case-insensitively everywhere and upper-
	 * or lower-cased only for display.
	 */
	private lateinit var character: String
	/**
	 * Alphabet source for the distractor letters in scenes 2 and 4, and for the letters before the
	 * lesson letter in the listening quiz.
	 */
	private val allChars = arrayOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z")
	/**
	 * Lesson level from the intent. It is saved as ABC course progress only when it is higher than
	 * the stored value: at the end of scene 4 for 'a' and 'b', and at the end of the listening
	 * quiz for other letters.
	 */
	private var level: Int = 0
	
	/**
	 * Position in scene1Buttons of the button now being played. SceneProgressListener advances it.
	 */
	private var scene1Index = 0
	/**
	 * Current round in scene3VocabList. It is set to -1 before nextScene3Question, so that
	 * method's first increment lands on 0.
	 */
	private var scene3Index = 0
	/**
	 * Current question in listeningQuestions. It uses the same -1 start as scene3Index.
	 */
	private var listeningIndex = 0
	
	private lateinit var textFormTitle: TextView
	private lateinit var textInfo1: TextView
	private lateinit var textExample1: TextView
	private lateinit var textExample2: TextView
	private lateinit var textInfo2: TextView
	private lateinit var textInfo3: TextView
	private lateinit var textInfo4: TextView
	
	private lateinit var btnContinue1: Button
	private lateinit var relScene3Result: RelativeLayout
	private lateinit var textScene3Result: TextView
	
	private lateinit var gridScene4: GridView
	private lateinit var scene4GridAdapter: Scene4GridAdapter
	
	private lateinit var txtReviewText1: TextView
	private lateinit var txtReviewText2: TextView
	
	private lateinit var btnListeningLetter1: Button
	private lateinit var btnListeningLetter2: Button
	private lateinit var btnListeningLetter3: Button
	private lateinit var btnListeningLetter4: Button
	
	// Scene to open once the interstitial ad is dismissed
	private var sceneNumber: Int = 1
	
	private var language: String = "en"
    private var playAgainLabel: String = ""
	private var completeLabel: String = ""
    private var openGiftText: String = ""
	private var congratLabel: String = ""
	private var completeInfo: String = ""
	
	/**
	 * Three parallel lists indexed by gift position 0-2 and rebuilt by showRewardScreen. The
	 * listener classes below read them by the same index.
	 */
	private lateinit var awardGiftBoxes: ArrayList<ImageButton>
	private lateinit var awardStickers: ArrayList<ImageView>
	private lateinit var awardBonusPoints: ArrayList<TextView>
	/**
	 * The last sticker picked by randomStickerDrawable. openGiftBox must read it before
	 * revealOtherGifts draws two more stickers and overwrites it.
	 */
	private var stickerNumber: Int = 0
	
	/**
	 * Shared by scenes 2 and 4 and reset at each scene start. Scene 2 ends at 6 correct finds;
	 * scene 4 ends when the count reaches the seven gems.
	 */
	private var correctCount = 0
	/**
	 * Per-question lock shared by every scene. It is true once the current round or question is
	 * answered, so further taps are ignored until the next round clears it.
	 */
	private var answered = false
	
	/**
	 * The six letter buttons of scene 1. Their list order is reshuffled on each play and decides
	 * the order in which they appear.
	 */
	private lateinit var scene1Buttons: ArrayList<Button>
	/**
	 * One background drawable per scene 1 button. circle_button_1 is listed twice so the list has
	 * six entries for six buttons.
	 */
	private lateinit var scene1Colors: ArrayList<Int>
	
	/**
	 * Four chest button/label pairs. scene2Chars holds the four letters shown on them, index for
	 * index.
	 */
	private lateinit var scene2Boxes: ArrayList<Scene2Box>
	private lateinit var scene2Chars: ArrayList<String>
	
	private lateinit var scene3Pictures: ArrayList<Scene3Picture>
	/**
	 * Six rounds, each a pair of cards. The pair's order is reshuffled every round so the correct
	 * picture moves between left and right.
	 */
	private lateinit var scene3VocabList: ArrayList<VocabRound>
	
	private lateinit var scene4Gems: ArrayList<ImageView>
	/**
	 * The 35 cells behind the grid: 7 copies of the lesson letter plus 28 other letters. A cell's
	 * index here is its grid position, and its state goes from 0 to 1 when it is found.
	 */
	private lateinit var scene4Data: ArrayList<Scene4Cell>
	
	/**
	 * The letters before the lesson letter, used both as the question pool and as the wrong
	 * choices. listeningQuestions holds at most two of them.
	 */
	private lateinit var listeningLetters: ArrayList<String>
	private lateinit var listeningQuestions: ArrayList<String>
	
	/**
	 * Holds whichever MediaPlayer was created last. Each sound assigns a new one, and onDestroy
	 * releases only this one.
	 */
	private lateinit var player: MediaPlayer
	
	private var adView: AdView? = null
	/**
	 * Set by the load callback and cleared once shown or on load failure. The Continue branches
	 * show it only while it is non-null; otherwise they start the next scene directly.
	 */
	private var interstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd? = null
	
	// Click handler for the letter cells of the scene 4 grid
	private val charClickListener = View.OnClickListener { view ->
		onCharTagClick(view)
	}
	
	/**
	 * Frees the banner and the current player. isInitialized guards against touching player before
	 * any sound was created.
	 */
	override fun onDestroy() {
		adView?.destroy()
		if (::player.isInitialized) {
			player.release()
		}
		super.onDestroy()
	}
	
	override fun onPause() {
		super.onPause()
	}
	
	override fun onResume() {
		super.onResume()
	}
	
	/**
	 * The launching intent must carry a "character" string and a "level" int; the !! calls throw
	 * if the extras or the string are missing. Views and listeners common to all scenes are wired
	 * once here, and the lesson opens on the review screen.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.form_abc_scenes)
		AppUtils.setupActivity(this)
		
		language = UserPrefs.getLanguage(this)
		loadLocalizedStrings()
		
		character = intent.extras!!.getString("character")!!
		level = intent.extras!!.getInt("level")
		
		textFormTitle = findViewById(R.id.form_title)
		textFormTitle.text = "Letter '" + character.lowercase(Locale.getDefault()) + "'"
		textFormTitle.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
		
		// The score view is looked up as a plain View and type-checked, so the font is only
		// applied when it really is a TextView.
		val score = findViewById<View>(R.id.score)
		if (score is TextView) {
			score.typeface = typeface
		}
		
		btnContinue1 = findViewById(R.id.btnContinue1)
		btnContinue1.typeface = typeface
		
		
		btnContinue1.setOnClickListener(this)
		findViewById<Button>(R.id.btnContinue2).setOnClickListener(this)
		findViewById<Button>(R.id.btnContinue3).setOnClickListener(this)
		findViewById<Button>(R.id.btnContinue4).setOnClickListener(this)
		findViewById<Button>(R.id.btnContinueReward).setOnClickListener(this)
		(findViewById<View>(R.id.backbutton) as ImageButton).setOnClickListener(this)
		(findViewById<View>(R.id.relBack) as RelativeLayout).setOnClickListener(this)
		
		viewFlipper = findViewById(R.id.viewFlipper)
		
		textInfo1 = findViewById(R.id.text_info_1)
		textInfo1.typeface = typeface
		
		textExample1 = findViewById(R.id.text_example_1)
		textExample1.typeface = typeface
		
		textExample2 = findViewById(R.id.text_example_2)
		textExample2.typeface = typeface
		
		textInfo2 = findViewById(R.id.text_info_2)
		textInfo2.typeface = typeface

		textInfo3 = findViewById(R.id.text_info_3)
		textInfo3.typeface = typeface
		
		textInfo4 = findViewById(R.id.text_info_4)
		textInfo4.typeface = typeface
		
		findViewById<TextView>(R.id.text_scene3_result).typeface = typeface
		
		findViewById<Button>(R.id.btnContinueListening).setOnClickListener(this)
		findViewById<ImageButton>(R.id.btnListeningSpeak).setOnClickListener(this)
		findViewById<Button>(R.id.btnContinueListening).typeface = typeface
		
		findViewById<TextView>(R.id.txtScene5Title).typeface = typeface
		btnListeningLetter1 = findViewById(R.id.btnLetter1)
		btnListeningLetter2 = findViewById(R.id.btnLetter2)
		btnListeningLetter3 = findViewById(R.id.btnLetter3)
		btnListeningLetter4 = findViewById(R.id.btnLetter4)
		btnListeningLetter1.setOnClickListener(this)
		btnListeningLetter2.setOnClickListener(this)
		btnListeningLetter3.setOnClickListener(this)
		btnListeningLetter4.setOnClickListener(this)
		btnListeningLetter1.typeface = typeface
		btnListeningLetter2.typeface = typeface
		btnListeningLetter3.typeface = typeface
		btnListeningLetter4.typeface = typeface
		
		scene1Buttons = ArrayList()
		scene1Buttons.add(findViewById(R.id.btnChar1))
		scene1Buttons.add(findViewById(R.id.btnChar2))
		scene1Buttons.add(findViewById(R.id.btnChar3))
		scene1Buttons.add(findViewById(R.id.btnChar4))
		scene1Buttons.add(findViewById(R.id.btnChar5))
		scene1Buttons.add(findViewById(R.id.btnChar6))
		
		// Must run before continueReview, which shuffles and indexes scene1Colors.
		initScene1Colors()
		
		findViewById<Button>(R.id.btnPlayAgain4).setOnClickListener(this)
		findViewById<Button>(R.id.btnPlayAgain3).setOnClickListener(this)
		findViewById<Button>(R.id.btnPlayAgain2).setOnClickListener(this)
		findViewById<Button>(R.id.btnPlayAgain1).setOnClickListener(this)
		
		findViewById<Button>(R.id.btnContinue1).text = AppUtils.getContinueText(language)
		findViewById<Button>(R.id.btnContinue2).text = AppUtils.getContinueText(language)
		findViewById<Button>(R.id.btnContinue3).text = AppUtils.getContinueText(language)
		findViewById<Button>(R.id.btnContinue4).text = AppUtils.getContinueText(language)
		findViewById<Button>(R.id.btnContinueReward).text = AppUtils.getContinueText(language)
		findViewById<Button>(R.id.btnContinueReview).text = AppUtils.getContinueText(language)
		findViewById<Button>(R.id.btnContinueListening).text = AppUtils.getContinueText(language)
		
		findViewById<Button>(R.id.btnPlayAgain1).text = playAgainLabel
		findViewById<Button>(R.id.btnPlayAgain2).text = playAgainLabel
		findViewById<Button>(R.id.btnPlayAgain3).text = playAgainLabel
		findViewById<Button>(R.id.btnPlayAgain4).text = playAgainLabel
		
		// Uniform auto-sizing from 12sp to 22sp in 1sp steps lets localized labels of different
		// lengths fit the same buttons.
		val autoSizeIds = intArrayOf(
			R.id.btnContinue1, R.id.btnContinue2, R.id.btnContinue3, R.id.btnContinue4,
			R.id.btnContinueReward, R.id.btnContinueReview, R.id.btnContinueListening,
			R.id.btnPlayAgain1, R.id.btnPlayAgain2, R.id.btnPlayAgain3, R.id.btnPlayAgain4
		)
		for (id in autoSizeIds) {
			val btn = findViewById<TextView>(id)
			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
				btn, 12, 22, 1, TypedValue.COMPLEX_UNIT_SP
			)
		}
		
		for (i in scene1Buttons.indices) {
			scene1Buttons[i].setOnClickListener(this)
			scene1Buttons[i].typeface = typeface
			scene1Buttons[i].includeFontPadding = false
		}
		
		// Every later screen is reached from here through the Continue branches in onClick.
		showReview()
		updateScore()
		
		// Ads are requested only when the stored hide-ads flag is 0.
		if (UserPrefs.getHideAds(this) == 0) {
			loadBannerAd()
			loadInterstitialAd()
		}
	}
	
	/**
	 * Looks up five keys in the localization file for the current language. The results are read
	 * by position, so keys, defaults and the five assignments must stay in the same order.
	 */
	private fun loadLocalizedStrings() {
		val keys = arrayListOf("play_again", "complete", "open_gift", "congrat", "complete_info")
		val defaults = arrayListOf("Play again", "Complete", "Open a gift to get a sticker", "Congratulations", "You have completed the lesson")
		val values = AppUtils.loadLocalizedStrings(this, "localization/abc_scenes_form.txt", language, keys, defaults)
		playAgainLabel = values[0]
		completeLabel = values[1]
		openGiftText = values[2]
		congratLabel = values[3]
		completeInfo = values[4]
	}
	
	private fun initScene1Colors() {
		scene1Colors = ArrayList()
		scene1Colors.add(R.drawable.circle_button_1)
		scene1Colors.add(R.drawable.circle_button_2)
		scene1Colors.add(R.drawable.circle_button_3)
		scene1Colors.add(R.drawable.circle_button_4)
		scene1Colors.add(R.drawable.circle_button_5)
		scene1Colors.add(R.drawable.circle_button_1)
	}
	
	/**
	 * Re-reads the stored score. It is called at start-up and again after a gift has added its
	 * points.
	 */
	private fun updateScore() {
		val score = findViewById<TextView>(R.id.score)
		val point = UserPrefs.getScore(this)
		score.text = point.toString()
	}
	
	/**
	 * Back just finishes the activity, from whichever scene is showing.
	 */
	override fun onBackPressed() {
		exitForm()
	}
	
	/**
	 * Central dispatcher for every scene. The Continue branches set the order: review, 1, 2, 3, 4,
	 * listening, reward. Scene 3 is skipped for x, y and z, and listening is skipped for a and b.
	 */
	override fun onClick(view: View) {
		when (view.id) {
			R.id.backbutton -> exitForm()
			R.id.relBack -> exitForm()
			
			R.id.btnChar1, R.id.btnChar2, R.id.btnChar3, R.id.btnChar4, R.id.btnChar5, R.id.btnChar6 -> onCharClick(view as TextView)
			
			// Scene 2 starts straight away; no interstitial is shown for this step.
			R.id.btnContinue1 -> {
				sceneNumber = 2
				startScene2Round()
			}
			
			R.id.btnContinue2 -> {
				// x, y and z skip the picture quiz and go straight to the letter grid. Either way,
				// the target scene goes into sceneNumber first, because when an ad is shown the
				// scene is started from its dismiss callback instead of here.
				if (character.equals("x", true) || character.equals("y", true) || character.equals("z", true)) {
					sceneNumber = 4
					if (interstitialAd != null) {
						showInterstitial()
					} else {
						startScene4Round()
					}
				} else {
					sceneNumber = 3
					if (interstitialAd != null) {
						showInterstitial()
					} else {
						startScene3Round()
					}
				}
			}
			
			R.id.btnContinue3 -> {
				sceneNumber = 4
				if (interstitialAd != null) {
					showInterstitial()
				} else {
					startScene4Round()
				}
			}
			
			// For 'a' and 'b' the listening quiz, whose choices are the letters before the lesson
			// letter, is skipped and the reward follows scene 4 directly.
			R.id.btnContinue4 -> if (character.equals("a", true) || character.equals("b", true)) {
				showRewardScreen()
			} else {
				startListening()
			}
			
			R.id.btnContinueListening -> showRewardScreen()
			R.id.btnContinueReview -> continueReview()
			
			// The visibility check makes this a one-shot button. It hides itself before granting
			// 60 score points and 60 coins, so a second tap cannot pay out again.
			R.id.btnContinueReward -> if (view.visibility == View.VISIBLE) {
				view.visibility = View.INVISIBLE
				UserPrefs.addScore(this, 60)
				AppUtils.setCoins(AppUtils.getCoins() + 60)
				AppUtils.saveCoins(this)
				val intent = Intent(this, CongratCompletionForm::class.java)
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
				intent.putExtra("course_type", 0)
				intent.putExtra("course_title", character)
				startActivity(intent)
			}
			
			// Each gift box carries its index 0-2 as its tag, set in showRewardScreen.
			R.id.btnGiftBox1, R.id.btnGiftBox2, R.id.btnGiftBox3 -> openGiftBox(Integer.parseInt(view.tag.toString()))
			
			R.id.btnLetter1, R.id.btnLetter2, R.id.btnLetter3, R.id.btnLetter4 -> checkListeningAnswer(view as Button)
			R.id.btnPlayAgain1 -> retryScene1()
			R.id.btnPlayAgain2 -> resetScene2()
			R.id.btnPlayAgain3 -> resetScene3()
			// Replaying scene 4 reuses its whole start routine, which rebuilds the grid and
			// empties the gems.
			R.id.btnPlayAgain4 -> startScene4Round()
			
			R.id.btnReviewAudio -> {
				player = MediaPlayer()
				AppUtils.playAudio(this, character, player)
				YoYo.with(Techniques.Bounce).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
					.interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(800)
					.playOn(findViewById(R.id.lnrReviewText))
			}
			
			R.id.btnScene2Box1 -> onBoxTapped(0)
			R.id.btnScene2Box2 -> onBoxTapped(1)
			R.id.btnScene2Box3 -> onBoxTapped(2)
			R.id.btnScene2Box4 -> onBoxTapped(3)
			
			// The bounds check stops a late tap after the last round from indexing past
			// scene3VocabList. Picture 1 shows vocabList[0] and picture 2 shows vocabList[1],
			// matching nextScene3Question.
			R.id.btnScene3Pic1 -> if (scene3Index < scene3VocabList.size) {
				checkScene3Answer(scene3VocabList[scene3Index].vocabList[0].getWord())
			}
			R.id.btnScene3Pic2 -> if (scene3Index < scene3VocabList.size) {
				checkScene3Answer(scene3VocabList[scene3Index].vocabList[1].getWord())
			}
			R.id.btnScene3Sound1 -> if (scene3Index < scene3VocabList.size) {
				player = MediaPlayer()
				AppUtils.playAudio(this, scene3VocabList[scene3Index].vocabList[0].getAudioName(), player)
			}
			R.id.btnScene3Sound2 -> if (scene3Index < scene3VocabList.size) {
				player = MediaPlayer()
				AppUtils.playAudio(this, scene3VocabList[scene3Index].vocabList[1].getAudioName(), player)
			}
			
			R.id.btnListeningSpeak -> if (listeningIndex < listeningQuestions.size) {
				player = MediaPlayer()
				AppUtils.playAudio(this, listeningQuestions[listeningIndex], player)
			}
		}
	}
	
	private fun exitForm() {
		finish()
	}
	
	/**
	 * A tag of 1 marks a button already played, so it can't start twice. When its zoom-out ends,
	 * SceneProgressListener hides it and calls this method on the next button. So after the first
	 * tap the remaining buttons play one after another on their own.
	 */
	private fun onCharClick(view: TextView) {
		val tag = view.tag
		if (Integer.parseInt(tag.toString()) == 1) return
		
		view.tag = 1
		player = MediaPlayer()
		AppUtils.playAudio(this, character, player)
		
		YoYo.with(Techniques.Swing).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
			.delay(0).duration(1200).repeat(0).playOn(findViewById(R.id.imgScene1Intro))
		
		YoYo.with(Techniques.ZoomOutUp).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
			.delay(0).duration(1000).repeat(0).withListener(SceneProgressListener(view, this)).playOn(view)
	}
	
	/**
	 * Replays scene 1 with fresh letters, colours and order, but keeps the example word and
	 * picture that continueReview set.
	 */
	private fun retryScene1() {
		viewFlipper.displayedChild = 0
		textInfo1.text = "TAP ON '" + character.uppercase(Locale.getDefault()) + "'"
		btnContinue1.visibility = View.INVISIBLE
		findViewById<Button>(R.id.btnPlayAgain1).visibility = View.INVISIBLE
		
		// The shuffle before refreshScene1Buttons and the one after it are independent. The second
		// one decides the order in which the buttons are revealed.
		Collections.shuffle(scene1Buttons)
		refreshScene1Buttons()
		Collections.shuffle(scene1Buttons)
		
		for (i in scene1Buttons.indices) {
			scene1Buttons[i].visibility = View.INVISIBLE
			// Tag 0 re-arms every button for onCharClick.
			scene1Buttons[i].tag = 0
		}
		
		// Only the first button in the new order is shown. Tapping it starts the chain that
		// reveals the rest.
		scene1Buttons[0].visibility = View.VISIBLE
		bounceView(scene1Buttons[0])
		scene1Index = 0
	}
	
	/**
	 * Each button gets the lesson letter in a random case; Kotlin's 0..1 range is inclusive, so
	 * either case is equally likely. It also gets the next colour from the freshly shuffled list.
	 * colorIndex runs from 0 to 5, so scene1Colors needs at least as many entries as
	 * scene1Buttons.
	 */
	private fun refreshScene1Buttons() {
		Collections.shuffle(scene1Colors)
		var colorIndex = 0
		for (btn in scene1Buttons) {
			val letter = if ((0..1).random() == 0) {
				character.uppercase(Locale.ROOT)
			} else {
				character.lowercase(Locale.ROOT)
			}
			btn.text = letter
			btn.setBackgroundResource(scene1Colors[colorIndex++])
		}
	}
	
	/**
	 * Drops a view in over 500 ms, then hands it to bounceView for the repeating bounce.
	 */
	private fun bounceInView(view: View) {
		YoYo.with(Techniques.BounceInDown).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
			.interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(500)
			.onEnd { animator -> afterBounceIn(view, animator) }.playOn(view)
	}
	
	private fun afterBounceIn(view: View, animator: Animator) {
		bounceView(view)
	}
	
	/**
	 * Repeats indefinitely, so the one visible button keeps drawing attention until it is tapped.
	 */
	private fun bounceView(view: View) {
		YoYo.with(Techniques.Bounce).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
			.interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1500).repeat(YoYo.INFINITE).playOn(view)
	}
	
	/**
	 * Entry to scene 1 from the review screen. For 'c', textExample1 shows "C" and textExample2
	 * shows "AT", the rest of exampleWord's "CAT" after substring(1).
	 */
	private fun continueReview() {
		viewFlipper.displayedChild = 0
		btnContinue1.visibility = View.INVISIBLE
		textInfo1.text = "TAP ON '" + character.uppercase(Locale.ROOT) + "', '" + character.lowercase(Locale.ROOT) + "'"
		textExample1.text = character.uppercase(Locale.getDefault())
		textExample2.text = exampleWord().substring(1)
		findViewById<Button>(R.id.btnPlayAgain1).visibility = View.INVISIBLE
		
		Collections.shuffle(scene1Buttons)
		refreshScene1Buttons()
		Collections.shuffle(scene1Buttons)
		
		for (i in scene1Buttons.indices) {
			scene1Buttons[i].tag = 0
			scene1Buttons[i].visibility = View.INVISIBLE
		}
		
		scene1Buttons[0].visibility = View.VISIBLE
		bounceView(scene1Buttons[0])
		scene1Index = 0
		
		// 'a' gets the happy_ant drawable. Other letters load the picture named after the example
		// word, lower-cased with spaces removed, so "ICE CREAM" becomes "icecream".
		if (AppUtils.toLowerCase(character) == "a") {
			AppUtils.loadImage(this, findViewById<ImageView>(R.id.imgScene1Intro), R.drawable.happy_ant, 200, 200)
		} else {
			AppUtils.loadImage(this, findViewById<ImageView>(R.id.imgScene1Intro),
				AppUtils.toLowerCase(exampleWord()).replace(" ", ""), 200, 200)
		}
	}
	
	/**
	 * Sets up the review screen (child 5) and plays a chained reveal. The upper-case letter
	 * bounces in from the left, then the lower-case one from the right, then the audio button, and
	 * finally Continue. Each element becomes visible as its animation starts or ends.
	 */
	private fun showReview() {
		viewFlipper.displayedChild = 5
		
		txtReviewText1 = findViewById(R.id.txtReviewText1)
		txtReviewText1.typeface = typeface
		txtReviewText1.text = character.uppercase(Locale.getDefault())
		
		txtReviewText2 = findViewById(R.id.txtReviewText2)
		txtReviewText2.typeface = typeface
		txtReviewText2.text = character.lowercase(Locale.getDefault())
		
		txtReviewText1.visibility = View.INVISIBLE
		txtReviewText2.visibility = View.INVISIBLE
		findViewById<ImageButton>(R.id.btnReviewAudio).visibility = View.INVISIBLE
		findViewById<Button>(R.id.btnContinueReview).visibility = View.INVISIBLE
		findViewById<Button>(R.id.btnContinueReview).typeface = typeface
		
		findViewById<ImageButton>(R.id.btnReviewAudio).setOnClickListener(this)
		findViewById<Button>(R.id.btnContinueReview).setOnClickListener(this)
		
		AppUtils.loadImage(this, findViewById<ImageView>(R.id.imgReviewImage), R.drawable.bee_books, 200, 200)
		
		// The letter's sound plays as the review opens, at the same time as the first animation.
		player = MediaPlayer()
		AppUtils.playAudio(this, character, player)
		
		YoYo.with(Techniques.BounceInLeft).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
			.delay(0).duration(1000).withListener(object : Animator.AnimatorListener {
				override fun onAnimationStart(animation: Animator) {
					txtReviewText1.visibility = View.VISIBLE
				}
				
				override fun onAnimationEnd(animation: Animator) {
					txtReviewText2.visibility = View.VISIBLE
					YoYo.with(Techniques.BounceInRight).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
						.interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(500)
						.onEnd { animator -> showReviewAudioButton(animator) }.playOn(txtReviewText2)
				}
				
				override fun onAnimationCancel(animation: Animator) {}
				override fun onAnimationRepeat(animation: Animator) {}
			}).playOn(txtReviewText1)
	}
	
	private fun showReviewAudioButton(animator: Animator) {
		findViewById<ImageButton>(R.id.btnReviewAudio).visibility = View.VISIBLE
		YoYo.with(Techniques.BounceIn).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
			.interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(800)
			.onEnd { endAnimator -> showReviewContinue(endAnimator) }.playOn(findViewById(R.id.btnReviewAudio))
	}
	
	private fun showReviewContinue(animator: Animator) {
		findViewById<Button>(R.id.btnContinueReview).visibility = View.VISIBLE
		YoYo.with(Techniques.BounceIn).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
			.interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(800)
			.playOn(findViewById(R.id.btnContinueReview))
	}
	
	/**
	 * Play Again for scene 2 starts a fresh series of six finds. It reuses the chest list built by
	 * startScene2Round.
	 */
	private fun resetScene2() {
		viewFlipper.displayedChild = 1
		correctCount = 0
		showScene2()
	}
	
	/**
	 * Builds one round: the lesson letter plus three other distinct letters, all lower-case,
	 * shuffled across the four chests. Example for 'b': if the shuffled alphabet begins Q, B, M,
	 * T, then Q is added, B is skipped as already present, and M and T follow. That gives b, q, m,
	 * t before the final shuffle.
	 */
	private fun showScene2() {
		scene2Chars = ArrayList()
		textInfo2.text = "Find the chest '" + character.lowercase(Locale.ROOT) + "'"
		findViewById<Button>(R.id.btnContinue2).visibility = View.INVISIBLE
		findViewById<Button>(R.id.btnPlayAgain2).visibility = View.INVISIBLE
		
		resetScene2Boxes()
		answered = false
		
		scene2Chars.add(AppUtils.toLowerCase(character))
		val shuffled = ArrayList(Arrays.asList(*allChars))
		Collections.shuffle(shuffled)
		
		var added = 0
		for (c in shuffled) {
			if (added >= 3) break
			if (!scene2Chars.contains(AppUtils.toLowerCase(c))) {
				scene2Chars.add(AppUtils.toLowerCase(c))
				added++
			}
		}
		
		// The chests are hidden here, then revealed one at a time by the animation chain started
		// below.
		Collections.shuffle(scene2Chars)
		for (i in scene2Boxes.indices) {
			val box = scene2Boxes[i]
			box.label.text = scene2Chars[i]
			box.button.visibility = View.INVISIBLE
			box.label.visibility = View.INVISIBLE
		}
		
		// In each step, onStart shows the next chest image, and onEnd shows that chest's label and
		// starts the following step. The chain ends with showBox4Text.
		YoYo.with(Techniques.BounceInLeft).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
			.delay(0).duration(300).repeat(0)
			.onStart { animator -> showBox1Image(animator) }
			.onEnd { animator -> showBox1Text(animator) }
			.playOn(scene2Boxes[0].button)
	}
	
	/**
	 * The closed-chest image and tag 0 re-arm each chest for onBoxTapped.
	 */
	private fun resetScene2Boxes() {
		for (box in scene2Boxes) {
			AppUtils.loadImage(this, box.button, R.drawable.treasure_box_closed, 150, 150)
		}
		for (box in scene2Boxes) {
			box.button.tag = 0
		}
	}
	
	private fun showBox1Image(animator: Animator) {
		scene2Boxes[0].button.visibility = View.VISIBLE
	}
	
	private fun showBox1Text(animator: Animator) {
		scene2Boxes[0].label.visibility = View.VISIBLE
		YoYo.with(Techniques.BounceInRight).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
			.delay(0).duration(300).repeat(0)
			.onStart { nextAnimator -> showBox2Image(nextAnimator) }
			.onEnd { nextAnimator -> showBox2Text(nextAnimator) }
			.playOn(scene2Boxes[1].button)
	}
	
	private fun showBox2Image(animator: Animator) {
		scene2Boxes[1].button.visibility = View.VISIBLE
	}
	
	private fun showBox2Text(animator: Animator) {
		scene2Boxes[1].label.visibility = View.VISIBLE
		YoYo.with(Techniques.BounceInLeft).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
			.delay(0).duration(300).repeat(0)
			.onStart { nextAnimator -> showBox3Image(nextAnimator) }
			.onEnd { nextAnimator -> animateBox4Reveal(nextAnimator) }
			.playOn(scene2Boxes[2].button)
	}
	
	private fun showBox3Image(animator: Animator) {
		scene2Boxes[2].button.visibility = View.VISIBLE
	}
	
	/**
	 * Shows the third label and starts the fourth chest's slide-in.
	 */
	private fun animateBox4Reveal(animator: Animator) {
		scene2Boxes[2].label.visibility = View.VISIBLE
		YoYo.with(Techniques.BounceInRight).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
			.delay(0).duration(300).repeat(0)
			.onStart { nextAnimator -> showBox4Image(nextAnimator) }
			.onEnd { nextAnimator -> showBox4Text(nextAnimator) }
			.playOn(scene2Boxes[3].button)
	}
	
	private fun showBox4Image(animator: Animator) {
		scene2Boxes[3].button.visibility = View.VISIBLE
	}
	
	private fun showBox4Text(animator: Animator) {
		scene2Boxes[3].label.visibility = View.VISIBLE
	}
	
	/**
	 * Builds the chest list and its listeners on each entry into scene 2. showScene2 needs
	 * scene2Boxes filled before it runs.
	 */
	private fun startScene2Round() {
		viewFlipper.displayedChild = 1
		correctCount = 0
		
		scene2Boxes = ArrayList()
		scene2Boxes.add(Scene2Box(findViewById(R.id.btnScene2Box1), findViewById(R.id.text_box_1)))
		scene2Boxes.add(Scene2Box(findViewById(R.id.btnScene2Box2), findViewById(R.id.text_box_2)))
		scene2Boxes.add(Scene2Box(findViewById(R.id.btnScene2Box3), findViewById(R.id.text_box_3)))
		scene2Boxes.add(Scene2Box(findViewById(R.id.btnScene2Box4), findViewById(R.id.text_box_4)))
		
		findViewById<ImageButton>(R.id.btnScene2Box1).setOnClickListener(this)
		findViewById<ImageButton>(R.id.btnScene2Box2).setOnClickListener(this)
		findViewById<ImageButton>(R.id.btnScene2Box3).setOnClickListener(this)
		findViewById<ImageButton>(R.id.btnScene2Box4).setOnClickListener(this)
		
		AppUtils.loadImage(this, findViewById<ImageView>(R.id.imgPirate), R.drawable.pirate, 200, 200)
		showScene2()
	}
	
	/**
	 * Tag 1 marks a chest already opened in this round. It is set even after the round is
	 * answered, so no chest opens twice. The result is decided only after the pulse: 100 ms
	 * repeated 15 more times, about 1.6 s in all.
	 */
	private fun onBoxTapped(position: Int) {
		if (Integer.parseInt(scene2Boxes[position].button.tag.toString()) == 1) return
		scene2Boxes[position].button.tag = 1
		if (answered) return
		
		// Captured before the animation, so the listener compares the letter that was on the chest
		// when it was tapped.
		val selectedChar = scene2Boxes[position].label.text.toString()
		YoYo.with(Techniques.Pulse).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
			.delay(0).duration(100).repeat(15).withListener(object : Animator.AnimatorListener {
				override fun onAnimationStart(animation: Animator) {}
				override fun onAnimationRepeat(animation: Animator) {}
				override fun onAnimationCancel(animation: Animator) {}
				
				override fun onAnimationEnd(animation: Animator) {
					if (AppUtils.toLowerCase(character) == AppUtils.toLowerCase(selectedChar)) {
						correctCount++
						YoYo.with(Techniques.Wave).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
							.delay(0).duration(500).repeat(0).playOn(findViewById(R.id.imgPirate))
						
						AppUtils.loadImage(this@ABCScenesForm, scene2Boxes[position].button, R.drawable.treasure_box_full, 150, 150)
						YoYo.with(Techniques.Wave).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
							.delay(0).duration(500).repeat(0).playOn(scene2Boxes[position].button)
						
						// Locks the round, so chests tapped during the celebration are ignored
						// until showScene2 clears the lock.
						answered = true
						textInfo2.text = randomPraiseWord(false)
						
						player = MediaPlayer()
						AppUtils.playAudio(this@ABCScenesForm, character, player)
						AppUtils.showKonfetti(this@ABCScenesForm, findViewById<KonfettiView>(R.id.viewKonfetti2), scene2Boxes[position].button.parent as RelativeLayout)
						
						// Six correct rounds finish the scene. Below that, a new round replaces
						// this one after 2 s.
						if (correctCount >= 6) {
							textInfo2.text = completeLabel
							Handler(Looper.getMainLooper()).postDelayed({
								YoYo.with(Techniques.BounceInRight).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
									.delay(0).duration(1000).repeat(0)
									.onStart { a -> showContinue2(a) }
									.playOn(findViewById(R.id.btnContinue2))
								YoYo.with(Techniques.BounceInLeft).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
									.delay(0).duration(1000).repeat(0)
									.onStart { a -> showPlayAgain2(a) }
									.playOn(findViewById(R.id.btnPlayAgain2))
							}, 3000)
							
							player = MediaPlayer.create(this@ABCScenesForm, R.raw.clapping)
							AppUtils.playSound(player)
							AppUtils.showKonfetti(findViewById<KonfettiView>(R.id.viewKonfetti2))
						} else {
							Handler(Looper.getMainLooper()).postDelayed({ showScene2() }, 2000)
						}
					} else {
						// A wrong chest stays open and shows as empty. answered stays false, so
						// the remaining chests can still be tried.
						AppUtils.loadImage(this@ABCScenesForm, scene2Boxes[position].button, R.drawable.treasure_box_empty, 150, 150)
						textInfo2.text = "WRONG - TRY AGAIN"
						player = MediaPlayer.create(this@ABCScenesForm, R.raw.no)
						AppUtils.playSound(player)
					}
				}
			}).playOn(scene2Boxes[position].button)
	}
	
	private fun showContinue2(a: Animator) {
		findViewById<Button>(R.id.btnContinue2).visibility = View.VISIBLE
	}
	
	private fun showPlayAgain2(a: Animator) {
		findViewById<Button>(R.id.btnPlayAgain2).visibility = View.VISIBLE
	}
	
	/**
	 * Play Again for scene 3 draws new card pairs and restarts from round 0. It reuses the views
	 * set up in startScene3Round.
	 */
	private fun resetScene3() {
		correctCount = 0
		buildScene3Vocab()
		scene3Index = -1
		nextScene3Question()
	}
	
	/**
	 * Binds both picture/sound button pairs, then builds the six rounds and shows the first.
	 */
	private fun startScene3Round() {
		viewFlipper.displayedChild = 2
		correctCount = 0
		
		scene3Pictures = ArrayList()
		scene3Pictures.add(Scene3Picture(findViewById(R.id.btnScene3Pic1), findViewById(R.id.btnScene3Sound1)))
		scene3Pictures.add(Scene3Picture(findViewById(R.id.btnScene3Pic2), findViewById(R.id.btnScene3Sound2)))
		
		AppUtils.loadImage(this, findViewById<ImageButton>(R.id.btnScene3Sound1), R.drawable.speakaudio, 120, 120)
		AppUtils.loadImage(this, findViewById<ImageButton>(R.id.btnScene3Sound2), R.drawable.speakaudio, 120, 120)
		
		for (i in scene3Pictures.indices) {
			scene3Pictures[i].pictureButton.setOnClickListener(this)
			scene3Pictures[i].soundButton.setOnClickListener(this)
		}
		
		relScene3Result = findViewById(R.id.relScene3Result)
		textScene3Result = findViewById(R.id.text_scene3_result)
		
		buildScene3Vocab()
		scene3Index = -1
		nextScene3Question()
	}
	
	/**
	 * Advances to the next pair. After the sixth pair it shows the completion text, plays
	 * applause, and after 3 s shows Continue and Play Again.
	 */
	private fun nextScene3Question() {
		scene3Index++
		if (scene3Index < scene3VocabList.size) {
			answered = false
			findViewById<Button>(R.id.btnContinue3).visibility = View.INVISIBLE
			findViewById<Button>(R.id.btnPlayAgain3).visibility = View.INVISIBLE
			relScene3Result.visibility = View.INVISIBLE
			
			// Shuffling the pair decides which picture is on the left. The click handlers and
			// checkScene3Answer read the pair by the same indices, so they stay consistent.
			Collections.shuffle(scene3VocabList[scene3Index].vocabList)
			val round = scene3VocabList[scene3Index]
			
			val card1 = round.vocabList[0]
			val card2 = round.vocabList[1]
			
			AppUtils.loadImage(this, scene3Pictures[0].pictureButton, card1.getImageName(), 200, 200)
			AppUtils.loadImage(this, scene3Pictures[1].pictureButton, card2.getImageName(), 200, 200)
			
			textInfo3.text = "Which picture starts with '" + AppUtils.toLowerCase(character) + '\''
		} else {
			textScene3Result.text = completeLabel
			Handler(Looper.getMainLooper()).postDelayed({
				YoYo.with(Techniques.BounceInRight).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
					.delay(0).duration(1000).repeat(0)
					.onStart { a -> showContinue3(a) }
					.playOn(findViewById(R.id.btnContinue3))
				YoYo.with(Techniques.BounceInLeft).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
					.delay(0).duration(1000).repeat(0)
					.onStart { a -> showPlayAgain3(a) }
					.playOn(findViewById(R.id.btnPlayAgain3))
			}, 3000)
			
			player = MediaPlayer.create(this, R.raw.clapping)
			AppUtils.playSound(player)
			val konfettiView = findViewById<KonfettiView>(R.id.viewKonfetti3)
			AppUtils.showKonfetti(konfettiView)
		}
	}
	
	/**
	 * A choice is right when the word, trimmed and lower-cased, starts with the lesson letter. For
	 * 'c', "Cat" passes and "Dog" fails.
	 */
	private fun checkScene3Answer(choice: String) {
		if (answered) return
		
		val cleanChoice = choice.trim().lowercase(Locale.getDefault())
		val cleanChar = character.trim().lowercase(Locale.getDefault())
		
		if (cleanChoice.startsWith(cleanChar)) {
			answered = true
			relScene3Result.setBackgroundResource(R.drawable.success_pane)
			textScene3Result.text = choice
			
			randomPraiseWord(false)
			
			// Finds the card that starts with the letter so its audio can be played. It tests
			// vocabList[0] and otherwise falls back to vocabList[1].
			val correctSound = scene3VocabList[scene3Index].vocabList[0].getWord().lowercase(Locale.getDefault())
			val selectedVocab = if (correctSound.startsWith(character.lowercase(Locale.getDefault()))) {
				scene3VocabList[scene3Index].vocabList[0]
			} else {
				scene3VocabList[scene3Index].vocabList[1]
			}
			
			player = MediaPlayer()
			AppUtils.playAudio(this, selectedVocab.getAudioName(), player)
		} else {
			// A wrong pick leaves the round open for another try.
			answered = false
			relScene3Result.setBackgroundResource(R.drawable.wrong_pane)
			textScene3Result.text = "WRONG - TRY AGAIN"
			player = MediaPlayer.create(this, R.raw.nono)
			AppUtils.playSound(player)
		}
		
		// The result panel slides in either way. Only a correct answer moves on, 2 s after the
		// slide ends.
		YoYo.with(Techniques.BounceInLeft).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
			.delay(0).duration(800).repeat(0)
			.withListener(object : Animator.AnimatorListener {
				override fun onAnimationStart(animation: Animator) {
					Handler(Looper.getMainLooper()).post { relScene3Result.visibility = View.VISIBLE }
				}
				
				override fun onAnimationEnd(animation: Animator) {
					if (answered) {
						Handler(Looper.getMainLooper()).postDelayed({ nextScene3Question() }, 2000)
					}
				}
				
				override fun onAnimationCancel(animation: Animator) {}
				override fun onAnimationRepeat(animation: Animator) {}
			})
			.playOn(relScene3Result)
	}
	
	private fun showContinue3(a: Animator) {
		findViewById<Button>(R.id.btnContinue3).visibility = View.VISIBLE
	}
	
	private fun showPlayAgain3(a: Animator) {
		findViewById<Button>(R.id.btnPlayAgain3).visibility = View.VISIBLE
	}
	
	/**
	 * Needs at least 12 cards in the topic "abc_scene3_<letter>". Cards 0-5 supply one card of
	 * each round, and cards 6-11, shuffled, supply the other. For example, round i pairs
	 * cardsPerChar[i] with a random card from 6-11, and then the rounds themselves are shuffled.
	 */
	private fun buildScene3Vocab() {
		scene3VocabList = ArrayList()
		val cardsPerChar = AppUtils.getTopicWords(this, "abc_scene3_" + AppUtils.toLowerCase(character))
		val soundCards = ArrayList<VocabCard>()
		
		for (i in 6 until 12) {
			soundCards.add(cardsPerChar[i])
		}
		
		Collections.shuffle(soundCards)
		for (i in 0 until 6) {
			scene3VocabList.add(VocabRound(arrayListOf(cardsPerChar[i], soundCards[i])))
		}
		
		Collections.shuffle(scene3VocabList)
	}
	
	/**
	 * Also serves as scene 4's Play Again. GONE hides both end buttons, all seven gems go back to
	 * empty frames, and a new grid is built.
	 */
	private fun startScene4Round() {
		viewFlipper.displayedChild = 3
		answered = false
		correctCount = 0
		
		val btn1 = findViewById<Button>(R.id.btnContinue4)
		val btn2 = findViewById<Button>(R.id.btnPlayAgain4)
		btn1.visibility = View.GONE
		btn2.visibility = View.GONE
		
		gridScene4 = findViewById(R.id.gridScene4)
		textInfo4.text = "Find the letter '" + character.lowercase(Locale.getDefault()) + "'"
		
		scene4Gems = ArrayList()
		scene4Gems.add(findViewById(R.id.imgGem1))
		scene4Gems.add(findViewById(R.id.imgGem2))
		scene4Gems.add(findViewById(R.id.imgGem3))
		scene4Gems.add(findViewById(R.id.imgGem4))
		scene4Gems.add(findViewById(R.id.imgGem5))
		scene4Gems.add(findViewById(R.id.imgGem6))
		scene4Gems.add(findViewById(R.id.imgGem7))
		
		for (i in scene4Gems.indices) {
			AppUtils.loadImage(this, scene4Gems[i], R.drawable.gem_frame, 100, 100)
		}
		
		buildScene4Data()
		scene4GridAdapter = Scene4GridAdapter(this, R.layout.row_grid_scene4, scene4Data)
		gridScene4.adapter = scene4GridAdapter
	}
	
	/**
	 * Seven target cells plus 28 others. The others come from the shuffled alphabet without the
	 * lesson letter, which is 25 letters. So index wraps once, and the first three of them appear
	 * twice (25 + 3 = 28). The list is then shuffled so target positions are random.
	 */
	private fun buildScene4Data() {
		scene4Data = ArrayList()
		val shuffled = ArrayList(Arrays.asList(*allChars))
		Collections.shuffle(shuffled)
		
		for (i in 0 until 7) {
			scene4Data.add(Scene4Cell(character.lowercase(Locale.getDefault()), 0))
		}
		
		var index = -1
		var added = 0
		while (added < 28) {
			index++
			if (index >= shuffled.size) {
				index = 0
			}
			if (!shuffled[index].equals(character, true)) {
				scene4Data.add(Scene4Cell(shuffled[index].lowercase(Locale.getDefault()), 0))
				added++
			}
		}
		
		Collections.shuffle(scene4Data)
	}
	
	/**
	 * The tag is the cell's grid position and indexes scene4Data. Each new find fills gem
	 * correctCount - 1. A tap on another letter, or on a cell already found, falls through to the
	 * "no" sound. The rubber band plays before the answered check, so cells still wiggle after the
	 * scene ends.
	 */
	private fun onCharTagClick(view: View) {
		val textView = view as TextView
		val htag = textView.tag as Int
		YoYo.with(Techniques.RubberBand).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
			.interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(500).repeat(0).playOn(textView)
		if (answered) return
		val text = textView.text.toString()
		if (text.equals(character, true)) {
			if (scene4Data[htag].state == 0) {
				correctCount++
				textView.setTextColor(Color.YELLOW)
				scene4Data[htag].state = 1
				AppUtils.loadImage(this, scene4Gems[correctCount - 1], R.drawable.gem, 100, 100)
				YoYo.with(Techniques.BounceInDown).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
					.interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(700).repeat(0)
					.playOn(scene4Gems[correctCount - 1])
				
				// Seven finds fill every gem and finish the scene. Progress for 'a' and 'b' is
				// saved here because those letters skip the listening quiz, where the other
				// letters save it.
				if (correctCount >= scene4Gems.size) {
					answered = true
					Handler(Looper.getMainLooper()).postDelayed({ showScene4Round() }, 3000)
					textInfo4.text = completeLabel
					
					if (character.equals("a", true) || character.equals("b", true)) {
						if (UserPrefs.getAbcCourse(this) < level) {
							UserPrefs.setAbcCourse(this, level)
						}
					}
					
					player = MediaPlayer.create(this, R.raw.clapping)
					AppUtils.playSound(player)
					AppUtils.showKonfetti(findViewById<KonfettiView>(R.id.viewKonfetti4))
					YoYo.with(Techniques.Swing).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
						.delay(0).duration(800).repeat(0).playOn(findViewById(R.id.lnrGems))
				} else {
					player = MediaPlayer()
					AppUtils.playAudio(this, character, player)
				}
				return
			}
		}
		player = MediaPlayer.create(this, R.raw.no)
		AppUtils.playSound(player)
	}
	
	/**
	 * Slides in the end buttons; each one becomes visible as its slide-in starts.
	 */
	private fun showScene4Round() {
		YoYo.with(Techniques.BounceInRight).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1000).repeat(0)
			.onStart { a -> showContinue4(a) }
			.playOn(findViewById(R.id.btnContinue4))
		YoYo.with(Techniques.BounceInLeft).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1000).repeat(0)
			.onStart { a -> showPlayAgain4(a) }
			.playOn(findViewById(R.id.btnPlayAgain4))
	}
	
	private fun showContinue4(a: Animator) {
		findViewById<Button>(R.id.btnContinue4).visibility = View.VISIBLE
	}
	
	private fun showPlayAgain4(a: Animator) {
		findViewById<Button>(R.id.btnPlayAgain4).visibility = View.VISIBLE
	}
	
	/**
	 * Builds the question pool from the letters strictly before the lesson letter; for 'e' that is
	 * A to D. At most two of them become questions, and each is asked by audio.
	 */
	private fun startListening() {
		viewFlipper.displayedChild = 6
		textFormTitle.text = "Learn Again"
		
		answered = false
		listeningIndex = -1
		findViewById<LinearLayout>(R.id.lnrNextListening).visibility = View.INVISIBLE
		
		listeningLetters = ArrayList()
		// Stops at the lesson letter, so neither it nor any later letter is included.
		for (c in allChars) {
			if (c.equals(character, true)) {
				break
			}
			listeningLetters.add(c)
		}
		
		Collections.shuffle(listeningLetters)
		listeningQuestions = ArrayList()
		var questionCount = 0
		for (c in listeningLetters) {
			listeningQuestions.add(c)
			questionCount++
			if (questionCount >= 2) break
		}
		
		Collections.shuffle(listeningQuestions)
		nextListeningQuestion()
	}
	
	/**
	 * The choices are the question letter plus up to three letters from the reshuffled pool. The
	 * pool can also include the question letter itself.
	 */
	private fun nextListeningQuestion() {
		listeningIndex++
		if (listeningIndex < listeningQuestions.size) {
			answered = false
			val questionLetters = ArrayList<String>()
			questionLetters.add(listeningQuestions[listeningIndex])
			
			Collections.shuffle(listeningLetters)
			var count = 1
			for (c in listeningLetters) {
				questionLetters.add(c)
				count++
				if (count >= 4) break
			}
			
			// Too few letters: repeat the first one to fill the four buttons
			if (count < 4) {
				// For 'c' the pool is A and B. The question plus both pool letters leaves count at
				// 3, so one copy of listeningLetters[0] is added to reach four.
				val dupCount = 4 - count
				for (i in 1..dupCount) {
					questionLetters.add(listeningLetters[0])
				}
			}
			
			Collections.shuffle(questionLetters)
			
			// Each button's case is random; checkListeningAnswer ignores case.
			btnListeningLetter1.text = randomCaseOf(questionLetters[0])
			btnListeningLetter2.text = randomCaseOf(questionLetters[1])
			btnListeningLetter3.text = randomCaseOf(questionLetters[2])
			btnListeningLetter4.text = randomCaseOf(questionLetters[3])
			
			btnListeningLetter1.setBackgroundResource(R.drawable.letter_gray_button)
			btnListeningLetter2.setBackgroundResource(R.drawable.letter_gray_button)
			btnListeningLetter3.setBackgroundResource(R.drawable.letter_gray_button)
			btnListeningLetter4.setBackgroundResource(R.drawable.letter_gray_button)
			
			player = MediaPlayer()
			val resId = listeningQuestions[listeningIndex]
			AppUtils.playAudio(this, resId, player)
		} else {
			// All questions answered: progress is saved if this level is higher than the stored
			// one, and the Continue row is shown.
			if (UserPrefs.getAbcCourse(this) < level) {
				UserPrefs.setAbcCourse(this, level)
			}
			
			val konfettiView = findViewById<KonfettiView>(R.id.viewKonfetti5)
			AppUtils.showKonfetti(konfettiView)
			
			findViewById<LinearLayout>(R.id.lnrNextListening).visibility = View.VISIBLE
		}
	}
	
	/**
	 * A wrong button turns red and the question stays open for another try. The right one turns
	 * green, locks the question and moves on after 2 s.
	 */
	private fun checkListeningAnswer(view: Button) {
		if (answered) return
		
		val userAnswer = view.text.toString()
		if (userAnswer.equals(listeningQuestions[listeningIndex], true)) {
			answered = true
			view.setBackgroundResource(R.drawable.letter_green_button)
			
			val konfettiView = findViewById<KonfettiView>(R.id.viewKonfetti5)
			AppUtils.showKonfetti(this, konfettiView, view)
			Handler(Looper.getMainLooper()).postDelayed({ nextListeningQuestion() }, 2000)
		} else {
			view.setBackgroundResource(R.drawable.letter_red_button)
		}
	}
	
	private fun randomCaseOf(letter: String): String {
		if (AppUtils.randomInt(0, 1) == 0) {
			return letter.lowercase(Locale.getDefault())
		}
		return letter.uppercase(Locale.getDefault())
	}
	
	/**
	 * Returns the opened image for gift positions 0-2; any other index gives 0.
	 */
	private fun giftBoxDrawable(index: Int): Int {
		return when (index) {
			0 -> R.drawable.giftbox1_opened
			1 -> R.drawable.giftbox2_opened
			2 -> R.drawable.giftbox3_opened
			else -> 0
		}
	}
	
	/**
	 * The word shown and pictured in scene 1. continueReview drops its first letter because the
	 * upper-case letter is displayed separately.
	 */
	private fun exampleWord(): String {
		return when (AppUtils.toLowerCase(character)) {
			"a" -> "ANT"
			"b" -> "BEE"
			"c" -> "CAT"
			"d" -> "DOG"
			"e" -> "ELEPHANT"
			"f" -> "FROG"
			"g" -> "GIRAFFE"
			"h" -> "HIPPO"
			"i" -> "ICE CREAM"
			"j" -> "JELLYFISH"
			"k" -> "KANGAROO"
			"l" -> "LION"
			"m" -> "MONKEY"
			"n" -> "NURSE"
			"o" -> "OWL"
			"p" -> "PRINCESS"
			"q" -> "QUEEN"
			"r" -> "RABBIT"
			"s" -> "STRAWBERRY"
			"t" -> "TURTLE"
			"u" -> "UMBRELLA"
			"v" -> "VAMPIRE"
			"w" -> "WOLF"
			"x" -> "XYLOPHONE"
			"y" -> "YOGHURT"
			"z" -> "ZEBRA"
			else -> ""
		}
	}
	
	/**
	 * Picks a sticker number through AppUtils.randomInt(1, 36) and keeps it in stickerNumber for
	 * the caller. It then resolves the drawable named "sticker_" plus the formatted number.
	 */
	private fun randomStickerDrawable(): Int {
		stickerNumber = AppUtils.randomInt(1, 36)
		return AppUtils.getDrawableId(this, "sticker_" + AppUtils.formatStickerId(stickerNumber))
	}
	
	/**
	 * Returns a praise label chosen by a random index. The matching raw sound plays only when
	 * withSound is true.
	 */
	private fun randomPraiseWord(withSound: Boolean): String {
		val randomIndex = AppUtils.randomInt(0, 6)
		val praise: Pair<String, Int>
		
		when (randomIndex) {
			0 -> praise = Pair("AMAZING", R.raw.amazing)
			1 -> praise = Pair("WELL-DONE", R.raw.welldone)
			2 -> praise = Pair("CORRECT", R.raw.correct)
			3 -> praise = Pair("GOOD", R.raw.good)
			4 -> praise = Pair("AWESOME", R.raw.awesome)
			5 -> praise = Pair("NICE", R.raw.nice)
			6 -> praise = Pair("WONDERFUL", R.raw.wonderful)
			else -> return "AMAZING"
		}
		
		if (withSound) {
			player = MediaPlayer.create(this, praise.second)
			AppUtils.playSound(player)
		}
		
		return praise.first
	}
	
	/**
	 * Only one gift per reward screen: answered is set at once so the other boxes can't be opened.
	 * The order matters. Points and sticker are chosen and stored first, then a 12-repeat pulse
	 * plays, then the box opens and the sticker zooms in. StickerAnimListener and
	 * RewardEndListener carry on the chain from there.
	 */
	private fun openGiftBox(index: Int) {
		if (answered) return
		answered = true
		
		val points = randomBonusPoints()
		awardBonusPoints[index].text = "+$points Points"
		UserPrefs.addScore(this, points)
		
		AppUtils.loadImage(this, awardStickers[index], randomStickerDrawable(), 170, 170)
		
		val localDb = AppUtils.getProgressDatabase()
		// Read right after randomStickerDrawable, because revealOtherGifts later overwrites
		// stickerNumber.
		localDb?.incrementSticker(stickerNumber)
		
		YoYo.with(Techniques.Pulse).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
			.delay(0).duration(100).repeat(12).withListener(object : Animator.AnimatorListener {
				override fun onAnimationCancel(animation: Animator) {}
				
				override fun onAnimationEnd(animation: Animator) {
					player = MediaPlayer.create(this@ABCScenesForm, R.raw.worddone)
					AppUtils.playSound(player)
					
					AppUtils.loadImage(this@ABCScenesForm, awardGiftBoxes[index], giftBoxDrawable(index), 170, 170)
					YoYo.with(Techniques.ZoomInUp).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
						.delay(0).duration(800).repeat(0).withListener(StickerAnimListener(this@ABCScenesForm, index))
						.playOn(awardStickers[index])
					awardStickers[index].visibility = View.VISIBLE
				}
				
				override fun onAnimationRepeat(animation: Animator) {}
				override fun onAnimationStart(animation: Animator) {}
			}).playOn(awardGiftBoxes[index])
	}
	
	// Opens the two gift boxes that were not picked and shows their stickers faded
	private fun revealOtherGifts(index: Int) {
		// Maps the chosen index to the other two; for example, index 1 gives 0 and 2.
		var first = 0
		var second = 0
		when (index) {
			0 -> {
				first = 1
				second = 2
			}
			1 -> {
				first = 0
				second = 2
			}
			2 -> {
				first = 0
				second = 1
			}
		}
		
		AppUtils.loadImage(this, awardGiftBoxes[first], giftBoxDrawable(first), 150, 150)
		AppUtils.loadImage(this, awardGiftBoxes[second], giftBoxDrawable(second), 150, 150)
		AppUtils.loadImage(this, awardStickers[first], randomStickerDrawable(), 150, 150)
		AppUtils.loadImage(this, awardStickers[second], randomStickerDrawable(), 150, 150)
		awardStickers[first].visibility = View.VISIBLE
		awardStickers[second].visibility = View.VISIBLE
		
		YoYo.with(Techniques.ZoomInUp).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
			.delay(0).duration(800).repeat(0).withListener(object : Animator.AnimatorListener {
				override fun onAnimationCancel(animation: Animator) {}
				
				override fun onAnimationEnd(animation: Animator) {
					awardStickers[first].alpha = 0.4f
				}
				
				override fun onAnimationRepeat(animation: Animator) {}
				override fun onAnimationStart(animation: Animator) {}
			}).playOn(awardStickers[first])
		
		YoYo.with(Techniques.ZoomInUp).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
			.delay(0).duration(800).repeat(0).withListener(object : Animator.AnimatorListener {
				override fun onAnimationCancel(animation: Animator) {}
				
				override fun onAnimationEnd(animation: Animator) {
					awardStickers[second].alpha = 0.4f
				}
				
				override fun onAnimationRepeat(animation: Animator) {}
				override fun onAnimationStart(animation: Animator) {}
			}).playOn(awardStickers[second])
	}
	
	private fun randomBonusPoints(): Int {
		val random = AppUtils.randomInt(30, 60)
		return random
	}
	
	/**
	 * Rebuilds the three gift lists and tags each box with its index for onClick. It hides the
	 * points and stickers, and clears answered so that exactly one box can be opened.
	 */
	private fun showRewardScreen() {
		viewFlipper.displayedChild = 4
		textFormTitle.text = completeLabel
		
		answered = false
		awardGiftBoxes = ArrayList()
		awardGiftBoxes.add(findViewById<ImageButton>(R.id.btnGiftBox1))
		awardGiftBoxes.add(findViewById<ImageButton>(R.id.btnGiftBox2))
		awardGiftBoxes.add(findViewById<ImageButton>(R.id.btnGiftBox3))
		
		awardGiftBoxes[0].tag = 0
		awardGiftBoxes[1].tag = 1
		awardGiftBoxes[2].tag = 2
		
		awardStickers = ArrayList()
		awardStickers.add(findViewById<ImageView>(R.id.imgSticker1))
		awardStickers.add(findViewById<ImageView>(R.id.imgSticker2))
		awardStickers.add(findViewById<ImageView>(R.id.imgSticker3))
		
		awardBonusPoints = ArrayList()
		awardBonusPoints.add(findViewById<TextView>(R.id.textPoint1))
		awardBonusPoints.add(findViewById<TextView>(R.id.textPoint2))
		awardBonusPoints.add(findViewById<TextView>(R.id.textPoint3))
		
		findViewById<Button>(R.id.btnContinueReward).visibility = View.INVISIBLE
		findViewById<TextView>(R.id.text_award_info).typeface = typeface
		findViewById<TextView>(R.id.text_award_info).text = openGiftText
		
		for (btn in awardGiftBoxes) {
			btn.setOnClickListener(this)
		}
		
		for (tv in awardBonusPoints) {
			tv.visibility = View.INVISIBLE
			tv.typeface = typeface
		}
		
		for (iv in awardStickers) {
			iv.visibility = View.INVISIBLE
		}
		
		AppUtils.loadImage(this, awardGiftBoxes[0], R.drawable.giftbox1, 150, 150)
		AppUtils.loadImage(this, awardGiftBoxes[1], R.drawable.giftbox2, 150, 150)
		AppUtils.loadImage(this, awardGiftBoxes[2], R.drawable.giftbox3, 150, 150)
	}
	
	/**
	 * Adds a banner to adViewContainerMain and loads it. A failure, or missing ad classes, only
	 * hides the banner and the lesson carries on.
	 */
	private fun loadBannerAd() {
		try {
			val adContainer = findViewById<LinearLayout>(R.id.adViewContainerMain) as ViewGroup
			adView = AdView(this)
			adView!!.setAdUnitId(AppUtils.getAdUnitId())
			adView!!.setAdListener(object : com.google.android.gms.ads.AdListener() {
				override fun onAdLoaded() {
					adView!!.visibility = View.VISIBLE
				}
				
				override fun onAdFailedToLoad(adError: LoadAdError) {
					adView!!.visibility = View.GONE
				}
			})
			adView!!.visibility = View.VISIBLE
			adContainer.addView(adView)
			val adRequest = AdRequest.Builder().build()
			adView!!.setAdSize(AppUtils.getAdSize(this))
			adView!!.loadAd(adRequest)
		} catch (e: NoClassDefFoundError) {
			adView?.visibility = View.GONE
		} catch (e: Exception) {
			adView?.visibility = View.GONE
		}
	}
	
	/**
	 * The load is asynchronous. Until onAdLoaded runs, interstitialAd stays null and the Continue
	 * buttons start scenes directly.
	 */
	private fun loadInterstitialAd() {
		try {
			val adRequest = AdRequest.Builder().build()
			com.google.android.gms.ads.interstitial.InterstitialAd.load(this, AppUtils.getInterstitialAdUnitId(), adRequest, object : com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
				override fun onAdLoaded(ad: com.google.android.gms.ads.interstitial.InterstitialAd) {
					interstitialAd = ad
				}
				
				override fun onAdFailedToLoad(error: LoadAdError) {
					interstitialAd = null
				}
			})
		} catch (ex: NoClassDefFoundError) {
		} catch (ex: Exception) {
		}
	}
	
	/**
	 * The callbacks are registered before show because the dismiss callback is what starts the
	 * scene stored in sceneNumber.
	 */
	private fun showInterstitial() {
		if (interstitialAd != null) {
			interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
				override fun onAdShowedFullScreenContent() {
					interstitialAd = null
				}
				
				override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
					onAdDismissedFullScreenContent()
				}
				
				// The next scene is started from here, also when the ad fails to show; the shown
				// callback only drops the ad reference. A new ad is requested because the current one is cleared once it
				// has been shown.
				override fun onAdDismissedFullScreenContent() {
					interstitialAd = null
					loadInterstitialAd()
					if (sceneNumber == 2) {
						startScene2Round()
					} else if (sceneNumber == 3) {
						startScene3Round()
					} else if (sceneNumber == 4) {
						startScene4Round()
					}
				}
			})
			interstitialAd?.show(this)
		}
	}
	
	/**
	 * Pairs a chest button with the label that shows its letter.
	 */
	class Scene2Box(btn: ImageButton, textView: TextView) {
		val button: ImageButton = btn
		val label: TextView = textView
	}
	
	/**
	 * Pairs a scene 3 picture button with the speaker button that plays the same card's audio.
	 */
	class Scene3Picture(picBtn: ImageButton, soundBtn: ImageButton) {
		val pictureButton: ImageButton = picBtn
		val soundButton: ImageButton = soundBtn
	}
	
	/**
	 * The two cards of one scene 3 round; the one whose word starts with the lesson letter is the
	 * answer.
	 */
	class VocabRound(val vocabList: ArrayList<VocabCard>)
	
	/**
	 * One grid cell: its letter, and state 0 until found, then 1.
	 */
	inner class Scene4Cell(val charValue: String, var state: Int)
	
	/**
	 * Inner, so it can use the activity's charClickListener and typeface.
	 */
	inner class Scene4GridAdapter(context: Context, private val layoutId: Int, private val cells: ArrayList<Scene4Cell>)
		: ArrayAdapter<Scene4Cell>(context, layoutId, cells) {
		
		/**
		 * Recycles rows through ViewHolder. The click listener is attached once per inflated view.
		 * Text, tag, font and colour are reset on every bind because a recycled view may now show
		 * a different cell.
		 */
		override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
			val view: View
			val holder: ViewHolder
			
			if (convertView == null) {
				val layoutInflater = (context as Activity).layoutInflater
				view = layoutInflater.inflate(layoutId, parent, false)
				holder = ViewHolder()
				holder.charView = view.findViewById<View>(R.id.text_char) as TextView
				holder.charView?.setOnClickListener(charClickListener)
				view.tag = holder
			} else {
				view = convertView
				holder = convertView.tag as ViewHolder
			}
			
			val cell = cells[position]
			holder.charView?.text = cell.charValue
			// Using the position as the tag is how onCharTagClick finds the cell in scene4Data.
			holder.charView?.tag = position
			holder.charView?.typeface = typeface
			
			// Yellow matches the colour onCharTagClick sets on a found cell.
			when (cell.state) {
				0 -> holder.charView?.setTextColor(Color.WHITE)
				1 -> holder.charView?.setTextColor(Color.YELLOW)
			}
			
			return view
		}
	}
	
	/**
	 * Caches the letter view of a grid row so recycled rows skip findViewById.
	 */
	class ViewHolder {
		var charView: TextView? = null
	}

    /**
     * Second link of the reward chain. It shows the sticker as its zoom starts and, when the zoom
     * ends, bounces in the points text with RewardEndListener attached.
     */
    class StickerAnimListener : android.animation.Animator.AnimatorListener {
        private var form: ABCScenesForm
        private var index: Int = 0

        constructor(form: ABCScenesForm, index: Int) {
            this.form = form
            this.index = index
        }

        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            //play bounce animation for the bonus point text
            YoYo
                .with(Techniques.BounceInDown)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .withListener(RewardEndListener(form, index))
                .playOn(this.form.awardBonusPoints.get(index) as View)
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
            //set sticker visible
            (form.awardStickers.get(index) as ImageView).visibility = View.VISIBLE
        }

        /**
         * Last link of the reward chain. It plays the congratulation sound, refreshes the score
         * with the points openGiftBox added, opens the other two gifts, and only then shows
         * Continue.
         */
        class RewardEndListener : Animator.AnimatorListener {
            private var form: ABCScenesForm
            private var index: Int = 0

            constructor(form: ABCScenesForm, index: Int) {
                this.form = form
                this.index = index
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                form.player = MediaPlayer.create(form, R.raw.congratulation)
                AppUtils.playSound(form.player)

                form.updateScore()
                form.revealOtherGifts(index)

                //show continue button
                form.findViewById<View>(R.id.btnContinueReward).visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
                //set text reward visible
                form.awardBonusPoints.get(index).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Drives the scene 1 chain. When a button's zoom-out ends, the button is hidden. If buttons
     * remain, the next one is shown and played through onCharClick. After the last one, the scene
     * celebrates and shows its end buttons 3 s later.
     */
    class SceneProgressListener : android.animation.Animator.AnimatorListener {

        private var textView: TextView
        private var form: ABCScenesForm

        constructor(textView: TextView, form: ABCScenesForm) {
            this.textView = textView
            this.form = form
        }

        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            textView.visibility = View.INVISIBLE

            // scene1Index stops at size - 1, which is 5 for the six buttons.
            if (form.scene1Index < form.scene1Buttons.size - 1) {
                form.scene1Index += 1
                form.scene1Buttons.get(form.scene1Index).visibility =
                    View.VISIBLE //set button visible
                form.onCharClick(
                    form.scene1Buttons.get(form.scene1Index)
                )
            } else {
                form.textInfo1.text = "AMAZING!"
                //play clapping sound
                form.player = MediaPlayer.create(form, R.raw.clapping)
                AppUtils.playSound(form.player)
                //start konfetti
                val konfettiView =
                    form.findViewById<View>(R.id.viewKonfetti1) as KonfettiView
                AppUtils.showKonfetti(konfettiView)
                //after 3s, show the continue and play again buttons
                Handler(Looper.getMainLooper()).postDelayed({
                    showEndButtons(form)
                }, 3000)
            }
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationStart(animation: Animator) {

        }

        /**
         * Slides in Continue and Play Again for scene 1; each becomes visible as its slide-in
         * starts.
         */
        private fun showEndButtons(form: ABCScenesForm) {
            YoYo
                .with(Techniques.BounceInRight)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(1000)
                .repeat(0)
                .onStart { animation -> showContinueButton(form, animation) }
                .playOn(form.btnContinue1)

            YoYo
                .with(Techniques.BounceInLeft)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(1000)
                .repeat(0)
                .onStart { animation -> showPlayAgainButton(form, animation) }
                .playOn(form.findViewById(R.id.btnPlayAgain1))
        }

        private fun showContinueButton(form: ABCScenesForm, animation: Animator?) {
            form.btnContinue1.visibility = View.VISIBLE
        }

        private fun showPlayAgainButton(form: ABCScenesForm, animation: Animator?) {
            form.findViewById<View>(R.id.btnPlayAgain1).visibility = View.VISIBLE
        }
    }
}
