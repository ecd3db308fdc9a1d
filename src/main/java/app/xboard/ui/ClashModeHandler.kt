package app.xboard.ui

import io.nekohasekai.sfa.utils.CommandClient

/**
 * Handler of the Home tab's clash-mode command client. The mode list and the current mode the core
 * reports fed the routing-mode grid, which is not part of the build (its card stays hidden); the
 * mode spinner and the three mode tabs select the mode instead, so the reports are left to the
 * interface's defaults. The client itself is still connected, because MainActivity.setClashMode
 * reconnects it after a mode change.
 */
class ClashModeHandler(
    private val fragment: HomeFragment,
) : CommandClient.Handler
