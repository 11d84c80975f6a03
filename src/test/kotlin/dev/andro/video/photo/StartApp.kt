package dev.andro.video.photo

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start: launches the launcher intent, lets the splash pass, prints the texts of the
 * screen it ends on and writes target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val home = AppDriver.startApp()
        val root = home.window.decorView
        AppDriver.idle()
        println("Screen: " + home.javaClass.simpleName)
        AppDriver.visibleTexts(root).forEach { println("  " + it) }
        AppDriver.screenshot(root, "start")
    }
}
