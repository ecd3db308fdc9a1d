/*
 * Shows one of three outcomes chosen by two flags: with updateFlag set it builds a non-cancelable
 * update dialog, else with showDialog set it shows a simple dialog with the remark, and otherwise
 * a toast. updateFlag and versionRef are Ref holders, so run reads whatever values they hold when
 * it executes, not when the task was built.
 */
package app.xboard.ui

import app.ui.ButtonClickListener
import app.ui.DismissListener
import app.ui.ClickDispatcher
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.MyFragment
import com.xb.xboardnext.vo.VersionVo
import kotlin.jvm.internal.Ref

/** Shows the result of a version check: the update dialog, the new-version notice or a toast. */
internal class UpdateDialogTask(
    private val updateFlag: Ref.BooleanRef, private val showDialog: Boolean,
    private val fragment: MyFragment, private val versionRef: Ref.ObjectRef<*>,
) : Runnable {

    override fun run() {
        if (updateFlag.element) {
            // With no activity nothing is shown and updateDialogShowing stays unchanged.
            val activity = fragment.activity as MainActivity? ?: return
            // versionRef is read only in the two dialog branches; the toast branch never touches
            // it.
            val v = versionRef.element as VersionVo
            // updateDialogShowing is set true here; nothing in this task sets it back.
            activity.updateDialogShowing = true
            val builder = MaterialAlertDialogBuilder(activity)
            val view = LayoutInflater.from(activity).inflate(R.layout.dialog_update, null)
            builder.setView(view)
            val dialog: Dialog = builder.create()
            dialog.show()
            val window: Window? = dialog.window
            // After show, the window background is made transparent so only the inflated layout's
            // own background is drawn.
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            // Neither back nor a touch outside closes the dialog, so the user must use the confirm
            // or cancel view.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setOnDismissListener(DismissListener(0))
            val remarkLayout: ViewGroup = view.findViewById<LinearLayout>(R.id.update_remarks)
            val titleView = view.findViewById<TextView>(R.id.update_title)
            val confirmView: View = view.findViewById<TextView>(R.id.update_confirm)
            val cancelView: View = view.findViewById<TextView>(R.id.update_cancel)
            val title = activity.getString(R.string.update_title)
            // update_title is used as a format pattern with v.version as its argument.
            titleView.text = String.format(title, v.version)
            confirmView.setOnClickListener(ClickDispatcher(activity, dialog, v, 1))
            cancelView.setOnClickListener(ButtonClickListener(0, activity, dialog))
            // one text line per remark line
            val lines = v.remark.split("\n")
            // Each line from splitting remark on newline becomes its own 12sp TextView; an empty
            // remark still gives one empty line, and a trailing newline adds an empty one.
            for (line in lines) {
                val lineView = TextView(activity)
                lineView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
                lineView.textSize = 12.0f
                lineView.text = line
                remarkLayout.addView(lineView)
            }
        } else if (showDialog) {
            val activity = fragment.activity as MainActivity
            val builder = MaterialAlertDialogBuilder(activity)
            builder.setTitle(R.string.xh_update_new)
            builder.setMessage((versionRef.element as VersionVo).remark)
            // The negative button has no listener, so pressing it only closes the dialog.
            builder.setNegativeButton(R.string.xh_cancel, null)
            builder.show()
        } else {
            (fragment.activity as MainActivity?)?.showToaskSuccess(
                (fragment.activity as MainActivity?)?.getString(R.string.xh_update_no)
            )
        }
    }
}
