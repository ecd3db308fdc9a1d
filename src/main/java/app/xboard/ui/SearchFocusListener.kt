/*
 * Each time the name field loses focus with non-blank text, a new thread runs SearchLookupTask
 * with the entry, the name, the fragment, activity, icon and code field.
 */
package app.xboard.ui

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.ui.SearchFragment
import com.xb.xboardnext.vo.SearchVo
import kotlin.concurrent.thread

/** Starts a background lookup when the input loses focus and holds text. */
class SearchFocusListener(private val nameInput: EditText, private val vo: SearchVo, private val fragment: SearchFragment, private val activity: MainActivity, private val icon: ImageView, private val codeInput: EditText) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (!hasFocus && !nameInput.text.isBlank()) {
            // The name is read when the thread body runs, so the task gets the text at that
            // moment.
            thread { SearchLookupTask(vo, nameInput.text.toString(), fragment, activity, icon, codeInput).invoke() }
        }
    }
}
