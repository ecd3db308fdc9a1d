/*
 * Handles OkHttp results for the search fragment in one of two modes fixed at construction. Mode 0
 * stores a successful ad Res as JSON under "home_ad" and refreshes with code 3. Any other mode
 * treats the call as a payment request: it shows toasts naming alipay and refreshes with code 5 on
 * success. Each activity call goes through a nullable cast, so it is skipped once the fragment has
 * no activity.
 */
package app.xboard.ui

import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.SearchFragment
import com.xb.xboardnext.vo.Res
import com.xb.xboardnext.web.JsonUtil.gson
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class FragmentCallback(private val fragment: SearchFragment, private val mode: Int) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        // A failed ad load stays silent for the user, while any other mode shows the pay error
        // toast.
        when(mode){
            0->{
                e.printStackTrace()
            }
            else->{
                e.printStackTrace()
                (fragment.activity as MainActivity?)?.showToaskError(
                    String.format(
                        fragment.getString(R.string.s_taost_error_go_pay),
                        fragment.getString(R.string.alipay)
                    )
                )
            }
        }
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        when(mode){
            0->{
                // The body is read once as text and logged before parsing. body!! assumes OkHttp
                // supplied a body.
                val result = response.body!!.string()
                System.err.println("===onResponse\n$result")
                try {
                    val res = gson.fromJson(result, Res::class.java)
                    // A parse failure or success false leaves the stored ad data as it was. The
                    // refresh goes through runOnUiThread because OkHttp runs these callbacks off
                    // the main thread.
                    if(res.success){
                        (fragment.activity as MainActivity?)?.updateXbData("home_ad",gson.toJson(res.data))
                        (fragment.activity as MainActivity?)
                            ?.runOnUiThread(SearchRefreshTask(fragment,3))
                    }
                }catch (e:Exception){
                }
            }
            else->{
                val result = response.body!!.string()
                System.err.println("===onResponse\n$result")
                try {
                    val res = gson.fromJson(result, Res::class.java)
                    // success false shows nothing. Only a parse exception shows the s_go_pay_error
                    // toast.
                    if(res.success){
                        (fragment.activity as MainActivity?)?.showToaskSuccess(
                            String.format(
                                fragment.getString(R.string.s_taost_success_go_pay),
                                fragment.getString(R.string.alipay)
                            )
                        )
                        (fragment.activity as MainActivity?)
                            ?.runOnUiThread(SearchRefreshTask(fragment,5))
                    }
                }catch (e:Exception){
                    (fragment.activity as MainActivity?)?.showToaskError(
                        fragment.getString(R.string.s_go_pay_error)
                    )
                }
            }
        }

    }
}
