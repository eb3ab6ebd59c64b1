package com.ixtebex.englishkid

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import app.lesson.model.Language
import com.ixtebex.englishkid.funnyui.ChooseLanguageForm
import com.ixtebex.englishkid.funnyui.IntroAvatarForm
import com.ixtebex.englishkid.funnyui.IntroForm
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.io.File
import java.time.Duration

/**
 * The start (README): runs the app from its launcher with Robolectric as its Android host and the
 * server replacement running, does on each intro screen what a new user does, and stops at the home
 * screen. Each screen reached goes to target/start/<n>-<Screen>.png and its visible texts are printed.
 * The app's data (prefs, databases, files) is kept in target/start-data between runs, so a second run
 * goes from the launcher straight to the home screen. Not a *Test: `mvn -B test -Dtest=AppStart` runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    private val app get() = RuntimeEnvironment.getApplication()
    private val saved = File("target/start-data")
    private val shots = File("target/start")
    private val dataDirs = listOf("shared_prefs", "databases", "files")

    @Test
    fun start() {
        val dataDir = app.filesDir.parentFile!!
        for (name in dataDirs) File(saved, name).takeIf { it.exists() }?.copyRecursively(File(dataDir, name), true)
        shots.deleteRecursively()
        shots.mkdirs()
        // The home screen's buttons animate in an endless chain: frames run only as the clock moves.
        ShadowChoreographer.setPaused(true)
        val server = startServer()
        try {
            var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
            var n = 0
            while (intent != null) {
                val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<out Activity>, intent).setup().get()
                // Pictures load on Glide's threads: give them real time too.
                repeat(40) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                    Thread.sleep(50)
                }
                if (!activity.isFinishing) show(activity, ++n)
                if (!actAsNewUser(activity)) break
                intent = shadowOf(activity).nextStartedActivity
            }
        } finally {
            server.finish()
        }
        saved.deleteRecursively()
        for (name in dataDirs) File(dataDir, name).takeIf { it.exists() }?.copyRecursively(File(saved, name), true)
    }

    /** What a new user does on an intro screen; false on any other screen (the home screen is the end). */
    private fun actAsNewUser(activity: Activity): Boolean {
        when (activity) {
            is IntroForm -> {}
            is ChooseLanguageForm -> {
                val list = activity.findViewById<ListView>(R.id.lstList)
                val french = (0 until list.adapter.count).first { (list.adapter.getItem(it) as Language).langId == "fr" }
                list.adapter.getView(french, null, list).findViewById<Button>(R.id.btnLanguage).performClick()
            }
            is IntroAvatarForm -> {
                val grid = activity.findViewById<GridView>(R.id.gridView)
                grid.adapter.getView(2, null, grid).findViewById<View>(R.id.image).performClick()
            }
            else -> return activity.isFinishing
        }
        activity.findViewById<View>(R.id.btnContinue).performClick()
        return true
    }

    private fun show(activity: Activity, n: Int) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        val file = File(shots, "$n-${activity.javaClass.simpleName}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== ${activity.javaClass.simpleName} ($file)")
        texts(root).forEach { println("   $it") }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
