package com.ixtebex.englishkid.funnyui

import android.content.Intent
import android.widget.Button
import android.widget.TextView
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

@RunWith(RobolectricTestRunner::class)
class WADVReviewFormTest {
    @Test
    fun showsTheWordCardInTheUserLanguageAndContinueCloses() {
        TestData.install()
        val app = RuntimeEnvironment.getApplication()
        UserPrefs.setLanguage(app, "fr")
        // DictationForm's word-adventure mode builds this Intent.
        val intent = Intent(app, WADVReviewForm::class.java)
            .putExtra("from_wadv", 1)
            .putExtra("wadv_adventure_id", "7")
            .putExtra("wadv_word", "cat")
            .putExtra("wadv_definition", "A small furry pet.")
            .putExtra("wadv_audio", "cat")
            .putExtra("wadv_image", "cat")
            .putExtra("wadv_translation", "es=gato&fr=chat")
        val activity = Robolectric.buildActivity(WADVReviewForm::class.java, intent).setup().get()

        assertEquals("cat", activity.findViewById<TextView>(R.id.txtWord).text.toString())
        assertEquals("chat", activity.findViewById<TextView>(R.id.txtTranslation).text.toString())
        assertEquals("A small furry pet.", activity.findViewById<TextView>(R.id.txtDefinition).text.toString())
        val next = activity.findViewById<Button>(R.id.btnContinue)
        assertEquals("Continuer", next.text.toString())

        next.performClick()
        assertTrue(activity.isFinishing)
    }
}
