/*
 * Runnable that performs one invite-screen step chosen by type: it either sends an API request or
 * calls a fragment load or fetch method. Request URLs come from fragment.apiUrls templates, filled
 * by String.format with the activity's base URL. Replies go to InviteCallback or WalletCallback,
 * and WalletCallback posts new WalletTask instances (types 5, 6, 8 and 10) back onto the UI
 * thread.
 */
package app.invite

import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.ui.MyFragment
import com.xb.xboardnext.web.ApiClient

class WalletTask(val fragment: InviteFragment, val type: Int) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                val str = fragment.apiUrls["config"].toString()
                // If the fragment is detached, null is formatted into the URL as "null" and the
                // request is still sent.
                val activity = fragment.getActivity() as MainActivity?
                ApiClient.getJson(String.format(str, if (activity != null) activity.getUrl() else null), InviteCallback(fragment, 0))
            }
            1 -> fragment.fetchInvite()
            2 -> {
                val s = fragment.apiUrls["order"].toString()
                val activity2 = fragment.getActivity() as MainActivity?
                var email: String? = null
                val urlStr = activity2?.getUrl()
                val activity3 = fragment.getActivity() as MainActivity?
                if (activity3 != null) {
                    val loginVo = activity3.loginVo
                    if (loginVo != null) {
                        email = loginVo.email
                    }
                }
                // The order template takes the base URL and then the logged-in email; either one
                // is formatted as null when it is missing.
                ApiClient.getJson(String.format(s, urlStr, email), WalletCallback(fragment, 2))
            }
            3 -> {
                val _url = fragment.apiUrls["detail"].toString()
                // The detail template gets the base URL followed by 1 and 1000, and its reply is
                // parsed by WalletCallback type 1.
                val activity6 = fragment.getActivity() as MainActivity?
                ApiClient.getJson(String.format(_url, if (activity6 != null) activity6.getUrl() else null, 1, 1000), WalletCallback(fragment, 1))
            }
            4 -> {
                // The activity's fourth fragment must be a MyFragment, or the cast throws.
                val activity = fragment.getActivity() as MainActivity?
                if (activity != null) {
                    (activity.fragments[3] as MyFragment).fetchUserInfo()
                }
            }
            // Types 5 and 9 both call startFetches, and any type above 9 calls fetchInvite just
            // like type 1.
            5 -> fragment.startFetches()
            6 -> fragment.loadDetails()
            7 -> fragment.loadInviteInfo()
            8 -> fragment.loadOrders()
            9 -> fragment.startFetches()
            else -> fragment.fetchInvite()
        }
    }
}
