package app.certificate

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/** Log-only callback: prints the failure or the response body. kind is not read. */
class LogCallback(@JvmField val kind: Int) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
    }

    override fun onResponse(call: Call, response: Response) {
        System.err.println("===onResponse\n" + response.body!!.string())
    }
}
