package icons

import android.util.Base64
import android.widget.ImageView
import app.xboard.ui.IconLoadTask
import app.xboard.ui.WebInfo
import com.xb.xboardnext.ui.SearchFragment
import com.xb.xboardnext.vo.SearchVo
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/** A site icon fetched for a search entry: kept as a data URL and shown by IconLoadTask. */
class IconResponseCallback(
    private val url: String,
    private val source: WebInfo,
    private val fragment: SearchFragment,
    private val vo: SearchVo,
    private val img: ImageView
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        vo.ico = "/"
        fragment.loadImgSrc(vo, img)
    }

    override fun onResponse(call: Call, response: Response) {
        val bytes = response.body!!.bytes()
        // The data URL's type is read from the address, as the browser's favicon code does.
        val type = if (url.contains(".svg")) "image/svg+xml" else if (url.endsWith(".ico")) "image/x-icon" else "image/png"
        source.ico = "data:$type;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
        fragment.activity?.runOnUiThread(IconLoadTask(img, source, response, vo, url, fragment))
    }
}
