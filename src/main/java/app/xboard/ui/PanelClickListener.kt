/*
 * Reacts to taps around the home options panel. Kind 1 toggles the panel: a shown panel is hidden
 * and its loaded flag cleared. A hidden one gets the options reloaded from preferences, becomes
 * visible and slides up into place before the UI is refreshed. Kinds 0, 2, 3 and any other value
 * forward the tap to selectedNameView, doing nothing when it is null.
 */
package app.xboard.ui

import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import com.google.gson.Gson
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.vo.OptionsVo

class PanelClickListener(
    private val owner: HomeFragment,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            1 -> {
                // Any visibility other than GONE, INVISIBLE included, counts as shown; a null
                // optionsPanel throws here.
                if (owner.optionsPanel!!.visibility != View.GONE) {
                    owner.hidePanel()
                    if (owner.loaded) {
                        owner.loaded = false
                    }
                } else {
                    val activity = owner.activity as MainActivity?
                    val prefs = activity?.getSharedPres(owner.prefsName)
                    val stored = prefs?.getString(owner.optionsKey, "[]")
                    val loaded = Gson().fromJson(stored, OptionsVoListTypeThird().type) as ArrayList<OptionsVo>?
                    owner.options = loaded ?: ArrayList()
                    owner.optionsPanel?.visibility = View.VISIBLE
                    // A Y start of 1.0 relative to self begins the panel one full height below its
                    // place, and it moves up to 0 in 150 ms.
                    val animation = TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f
                    )
                    animation.duration = 150L
                    animation.setAnimationListener(AnimationCallback(owner, 1))
                    owner.optionsPanel?.startAnimation(animation)
                    val mainActivity = owner.activity as MainActivity?
                    mainActivity?.refreshUi()
                }
            }
            0, 2, 3 -> {
                owner.selectedNameView?.let { v ->
                    v.performClick()
                }
            }
            else -> {
                owner.selectedNameView?.let { v ->
                    v.performClick()
                }
            }
        }
    }
}
