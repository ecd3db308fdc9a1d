package app.about

/**
 * Posted to the UI thread: 0 after the page is shown again, 1 three seconds after a refresh. Both
 * show the stored update state again.
 */
class ActivityAction(private val about: AboutFragment, private val action: Int) : Runnable {
    override fun run() {
        about.checkForUpdate()
    }
}
