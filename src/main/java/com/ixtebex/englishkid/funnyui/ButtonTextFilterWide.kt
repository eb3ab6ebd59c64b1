/*
 * Accepts a button when its text equals "1", "3", "4", "5" or "7": the narrow filter's set plus
 * "5".
 */
package com.ixtebex.englishkid.funnyui

import android.widget.Button

internal object ButtonTextFilterWide : (Button) -> Boolean {
    override fun invoke(button: Button): Boolean {
        return button.text == "1" ||
                button.text == "3" ||
                button.text == "4" ||
                button.text == "5" ||
                button.text == "7"
    }
}
