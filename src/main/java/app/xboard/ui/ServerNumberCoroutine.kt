package app.xboard.ui

import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.vo.OptionsVo
import com.xb.xboardnext.web.ApiClient

/**
 * Measures one option's latency, stores it on the option, then redraws the fragment's list.
 * Never suspends. The value is set before refreshList so the redraw already shows it.
 */
suspend fun serverNumberCoroutine(options: OptionsVo, fragment: HomeFragment, activity: MainActivity) {
    val server = options.server
    // probeLatency takes the port first, then the server.
    options.num = ApiClient.probeLatency(options.port, server)
    fragment.refreshList(activity)
}
