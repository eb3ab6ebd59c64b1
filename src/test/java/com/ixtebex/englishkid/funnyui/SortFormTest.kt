/*
 * Tests the sort game, in which nine picture cards are dropped into three buckets. Each card's tag
 * is the index of the bucket it belongs to, as a string. drop reads the bucket's OnDragListener
 * out of the View by reflection and calls it with a drop event that carries the card, so no real
 * drag is needed. When every bucket is complete its OK marker shows, 5 points are added, and with
 * a task_id the task progress in TaskStore goes up. Without a task id, the task-completed panel
 * stays hidden.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Intent
import android.os.Looper
import android.view.DragEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import ads.rate.TaskStore
import ads.rate.UserPrefs
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SortFormTest {
    private lateinit var activity: SortForm
    /**
     * Drop targets, in the same order as the bucket indexes stored in the card tags.
     */
    private val buckets = listOf(R.id.container1_layout, R.id.container2_layout, R.id.container3_layout)
    /**
     * The layouts in which dropped cards end up, one per bucket.
     */
    private val cards = listOf(R.id.container1, R.id.container2, R.id.container3)

    /** Drops a card on a bucket, as the platform calls the bucket's drag listener. */
    private fun drop(card: View, bucket: Int) {
        val view = activity.findViewById<View>(buckets[bucket])
        val info = ReflectionHelpers.getField<Any>(view, "mListenerInfo")
        // Reads the listener set with setOnDragListener from the View's private listener holder.
        val listener = ReflectionHelpers.getField<View.OnDragListener>(info, "mOnDragListener")
        // The card travels with the drop event, and the bucket's listener decides whether to keep
        // it.
        listener.onDrag(view, dragEvent(DragEvent.ACTION_DROP, null, card))
    }

    private fun pool(): List<ImageView> {
        val pool = activity.findViewById<LinearLayout>(R.id.next_cards_container)
        // Every card still waiting in the pool is an ImageView.
        return (0 until pool.childCount).map { pool.getChildAt(it) as ImageView }
    }

    private fun isOk(bucket: Int) = activity.findViewById<View>(listOf(R.id.container1ok, R.id.container2ok, R.id.container3ok)[bucket]).visibility == View.VISIBLE

    @Test
    fun sortsThePicturesOfThreeTopicsAndSubmitsTheTask() {
        TestData.install()
        val app = RuntimeEnvironment.getApplication()
        val score = UserPrefs.getScore(app)
        // Nothing in the app starts it; its host passes the sort type, the topics and the task.
        val intent = Intent(app, SortForm::class.java).putExtra("sort_type", "TOPIC")
            .putExtra("topic1", "Animals").putExtra("topic2", "Fruits").putExtra("topic3", "Colors")
            .putExtra("task_id", 3).putExtra("task_type", "words").putExtra("task_count_required", 1)
        activity = Robolectric.buildActivity(SortForm::class.java, intent).setup().get()
        // The first bucket label shows the topic name twice, as "Animals (Animals)".
        assertEquals("Animals (Animals)", activity.findViewById<TextView>(R.id.button1_text).text.toString())
        assertEquals(9, pool().size)

        // A fruit in the animals bucket: the bucket is not done; then it goes where it belongs.
        val fruit = pool().first { it.tag == "1" }
        drop(fruit, 0)
        assertEquals(1, activity.findViewById<LinearLayout>(cards[0]).childCount)
        drop(fruit, 1)
        // Dropping the card on its own bucket moves it out of the wrong one.
        assertEquals(0, activity.findViewById<LinearLayout>(cards[0]).childCount)

        // Every remaining card goes to the bucket named by its tag.
        for (card in pool()) drop(card, card.tag.toString().toInt())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(isOk(0) && isOk(1) && isOk(2))
        assertEquals(score + 5, UserPrefs.getScore(app))
        assertEquals((score + 5).toString(), activity.findViewById<TextView>(R.id.txt_score).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rel_bottom).visibility)
        // Task 3 with a required count of 1 now has progress 1.
        assertEquals(1, TaskStore(app).getProgress(3))

        activity.findViewById<View>(R.id.btn_continue).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun sortsThreeCopiesOfThreeWords() {
        TestData.install()
        val app = RuntimeEnvironment.getApplication()
        val score = UserPrefs.getScore(app)
        val intent = Intent(app, SortForm::class.java).putExtra("sort_type", "WORD").putExtra("topic1", "Fruits")
        activity = Robolectric.buildActivity(SortForm::class.java, intent).setup().get()
        // WORD mode deals three different words of one topic, one per bucket label.
        val words = (1..3).map { i -> activity.findViewById<TextView>(listOf(R.id.button1_text, R.id.button2_text, R.id.button3_text)[i - 1]).text.toString() }
        assertEquals(3, words.toSet().size)
        assertEquals(9, pool().size)
        // Three copies of each of the three words.
        assertEquals(listOf(3, 3, 3), pool().groupBy { it.tag }.values.map { it.size })

        for (card in pool()) drop(card, card.tag.toString().toInt())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(isOk(0) && isOk(1) && isOk(2))
        assertEquals(score + 5, UserPrefs.getScore(app))
        // Without a task id, the task-completed panel stays invisible.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.rel_tastk_completed).visibility)
    }
}
