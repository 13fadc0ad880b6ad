/*
 * Tests of whitelist enforcement through the service. An app off the whitelist is shown and sends
 * the phone to the main app, whether the event or the 500 ms window poll finds it. The assistant
 * app, the app itself, debug mode and a missing main app start nothing, and the jump is limited in
 * time. The back button appears and starts the main app, and the mode switch writes debug mode.
 * The whitelist is written to prefs before start().
 */
package com.beldezo.whitelist

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WhitelistTest {
    private val host = Host()

    private fun start(): Host {
        // Four launchable apps, so each one has a launch intent and a label.
        listOf("com.main" to "Main", "com.assist" to "Assist", "com.other" to "Other", "com.more" to "More")
            .forEach { (pkg, label) -> host.install(pkg, label) }
        host.prefs.edit().putString(AppConstants.KEY_MAIN, "com.main")
            .putString(AppConstants.KEY_ASSIST, "com.assist").commit()
        return host.start()
    }

    private fun debug(on: Boolean) = host.prefs.edit().putBoolean(AppConstants.KEY_DEBUG, on).commit()

    @Test
    fun anAppOffTheWhitelistIsShownAndSendsThePhoneToTheMainApp() {
        start().foreground("com.other")
        // The label comes from the installed app info, not from the package name.
        assertEquals("Other", host.text(R.id.tv_current_app))
        assertEquals("com.main", host.started())
        // The 500 ms poll of the windows finds the app in front as well.
        host.showWindow("com.more")
        host.idle(500)
        assertEquals("More", host.text(R.id.tv_current_app))
    }

    @Test
    fun onlyReleaseModeWithAMainAppJumpsAtMostOncePerHalfSecond() {
        start().foreground("com.assist")
        host.foreground(host.app.packageName)
        debug(true); host.foreground("com.other")
        // The assistant app, the app itself, debug mode and a missing main app each let the event
        // pass without a jump.
        debug(false); host.prefs.edit().remove(AppConstants.KEY_MAIN).commit(); host.foreground("com.more")
        assertNull(host.started())
        host.prefs.edit().putString(AppConstants.KEY_MAIN, "com.main").commit()
        host.foreground("com.other"); host.foreground("com.more")
        assertEquals("com.main", host.started())
        // started() takes the started activity off Robolectric's queue, so null here means the
        // second event, within half a second, started nothing.
        assertNull(host.started())
        // The app that came to front within the half second is checked at the next event.
        Thread.sleep(600)
        host.foreground("com.more")
        assertEquals("com.main", host.started())
    }

    @Test
    fun backButtonShowsWhileAnotherAppIsInFrontAndStartsTheMainApp() {
        debug(true)
        start().foreground("com.other")
        assertTrue(host.visible(R.id.btn_back))
        host.click(R.id.btn_back)
        assertEquals("com.main", host.started())
        host.foreground("com.main")
        // Once the main app is in front, the button hides.
        assertFalse(host.visible(R.id.btn_back))
    }

    @Test
    fun modeSwitchWritesDebugModeAndNamesTheMode() {
        host.start().unlock("1234")
        assertEquals(host.app.getString(R.string.release_mode), host.text(R.id.tv_mode))
        // The switch writes KEY_DEBUG and renames the mode.
        host.click(R.id.switch_mode)
        assertTrue(host.prefs.getBoolean(AppConstants.KEY_DEBUG, false))
        assertEquals(host.app.getString(R.string.debug_mode), host.text(R.id.tv_mode))
    }
}
