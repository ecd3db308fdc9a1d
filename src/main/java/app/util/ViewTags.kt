/*
 * Stores the owner under the lifecycle_collection tag, or clears it with null.
 */
package app.util

import android.view.View
import app.viewtree.ViewTreeOwner

fun View.setViewTag(lifecycleCollection: ViewTreeOwner?) {
    setTag(R.id.lifecycle_collection, lifecycleCollection)
}
