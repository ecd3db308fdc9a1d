package app.xboard.ui

import com.xb.xboardnext.ui.SearchFragment

/**
 * Posted once the panel has set up the search entries: the list is then fetched again. cache and
 * action are not read.
 */
class FragmentUiTask(val cache: Boolean, val fragment: SearchFragment, val action: Int) : Runnable {
    override fun run() {
        fragment.syncRemote()
    }
}
