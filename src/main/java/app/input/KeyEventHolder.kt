/*
 * Wraps an Android KeyEvent in a data class with a readable toString.
 */
package app.input

import android.view.KeyEvent

data class KeyEventHolder(val nativeKeyEvent: KeyEvent) {
    override fun toString(): String = "KeyEvent(nativeKeyEvent=$nativeKeyEvent)"
}
