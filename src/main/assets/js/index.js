// Script the hidden WebView runs at start (AbstractActivity.initWebView). The panel config that the
// app's assets once carried is not shipped: the panel's address comes from the XBOARD_URL setting.
