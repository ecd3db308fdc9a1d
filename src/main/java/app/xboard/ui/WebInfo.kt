package app.xboard.ui

/**
 * A web page's title and icon, as the search page and the browser look them up: faviconUrl is the
 * icon address, ico the icon itself as a data URL once fetched.
 */
class WebInfo(
    @JvmField var title: String = "",
    @JvmField var faviconUrl: String = "",
    @JvmField var ico: String = "",
    @JvmField var description: String = ""
)
