/*
 * Checks the matrix picture game end to end: one wrong drop, then the right drop. The top-level
 * dragEvent helper builds real DragEvent objects by reflection, and the test dispatches them
 * straight to the target slot. dropOnSlot and answer read the activity's private questions list
 * and currentIndex by reflection, so they always follow the question being shown. Score and daily
 * score are taken as a baseline before launch and checked as deltas. Coins are reset to zero
 * first, so the coin check is absolute.
 */
package com.ixtebex.englishkid.funnyui

import android.content.ClipData
import android.content.Intent
import android.os.Looper
import android.view.DragEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import ads.rate.AppUtils
import ads.rate.MatrixItem
import ads.rate.UserPrefs
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.apmem.tools.layouts.FlowLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** A platform DragEvent, built as the framework builds one (DragEvent.obtain is hidden). */
fun dragEvent(action: Int, data: ClipData?, localState: Any?, result: Boolean = false): DragEvent {
    // Picks the obtain overload whose first parameter is an int and, of those, the one with the
    // most parameters; the !! throws if the platform has no such overload.
    val obtain = DragEvent::class.java.declaredMethods
        .filter { it.name == "obtain" && it.parameterTypes.firstOrNull() == Int::class.javaPrimitiveType }
        .maxByOrNull { it.parameterCount }!!
    // obtain is not public, so the method must be made accessible before invoke.
    obtain.isAccessible = true
    // Counts int parameters so that only the first one gets the action; every later int, such as
    // coordinates, gets 0.
    var intsSeen = 0
    val args = obtain.parameterTypes.map { type ->
        when (type) {
            Int::class.javaPrimitiveType -> if (intsSeen++ == 0) action else 0
            Float::class.javaPrimitiveType -> 0f
            // Every boolean parameter gets the same result flag.
            Boolean::class.javaPrimitiveType -> result
            ClipData::class.java -> data
            // Only a parameter declared exactly as Object gets localState; any other type falls to
            // null below.
            Any::class.java -> localState
            else -> null
        }
    }
    // The receiver is null because obtain is static.
    return obtain.invoke(null, *args.toTypedArray()) as DragEvent
}

@RunWith(RobolectricTestRunner::class)
class MatrixGameFormTest {
    /**
     * Set inside the test before the helpers run; the helpers fail if they are called before that.
     */
    private lateinit var activity: MatrixGameForm

    /**
     * A question whose type() is 3 takes its drop on btnPic3, and any other type takes it on
     * btnPic4, matching what answer() returns.
     */
    private fun dropOnSlot(imageName: String) {
        val item = ReflectionHelpers.getField<ArrayList<MatrixItem>>(activity, "questions")[
            ReflectionHelpers.getField(activity, "currentIndex")]
        val slot = activity.findViewById<ImageButton>(if (item.type() == 3) R.id.btnPic3 else R.id.btnPic4)
        // Only the ClipData text carries the picture name; localState is left null.
        slot.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, ClipData.newPlainText("image_name", imageName), null))
    }

    private fun answer(): String {
        val item = ReflectionHelpers.getField<ArrayList<MatrixItem>>(activity, "questions")[
            ReflectionHelpers.getField(activity, "currentIndex")]
        return if (item.type() == 3) item.pic3() else item.pic4()
    }

    /**
     * Reads choices from the tags of the FlowLayout children, not from their images, so a choice's
     * order is its child order.
     */
    private fun choices(): List<String> {
        val flow = activity.findViewById<FlowLayout>(R.id.flowImages)
        return (0 until flow.childCount).map { flow.getChildAt(it).tag.toString() }
    }

    @Test
    fun dragsThePictureThatCompletesTheMatrix() {
        TestData.install()
        val app = RuntimeEnvironment.getApplication()
        // Coins start at 0 here, so the later check for 2 coins needs no baseline.
        AppUtils.setCoins(0)
        val score = UserPrefs.getScore(app)
        val daily = UserPrefs.getDailyScore(app)
        // CuteLessonsForm, lesson 11: no extras.
        activity = Robolectric.buildActivity(MatrixGameForm::class.java, Intent(app, MatrixGameForm::class.java)).setup().get()
        assertEquals(4, choices().size)
        assertEquals(true, choices().contains(answer()))

        // A wrong picture: marked wrong, nothing earned.
        dropOnSlot(choices().first { it != answer() })
        // Runs the work the drop posted to the main looper before txtInfo is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("WRONG", activity.findViewById<TextView>(R.id.txtInfo).text.toString())
        assertEquals(score, UserPrefs.getScore(app))

        activity.findViewById<Button>(R.id.btnContinue).performClick()
        // Advances the clock by one second so that delayed work from Continue runs and hides the
        // button before the next drop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.btnContinue).visibility)

        dropOnSlot(answer())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("CORRECT", activity.findViewById<TextView>(R.id.txtInfo).text.toString())
        // Only the right drop earns points: +2 to score, +2 to daily score and 2 coins, all shown
        // on the score label too.
        assertEquals(score + 2, UserPrefs.getScore(app))
        assertEquals(daily + 2, UserPrefs.getDailyScore(app))
        assertEquals(2, AppUtils.getCoins())
        assertEquals((score + 2).toString(), activity.findViewById<TextView>(R.id.score).text.toString())
    }
}
