/*
 * Accepts a button only when its text equals "1", "3", "4" or "7", for use as a (Button) ->
 * Boolean filter.
 */
package com.ixtebex.englishkid.funnyui

import android.widget.Button

internal object ButtonTextFilterNarrow : (Button) -> Boolean {
    override fun invoke(button: Button): Boolean {
        return button.text == "1" ||
                button.text == "3" ||
                button.text == "4" ||
                button.text == "7"
    }
}
