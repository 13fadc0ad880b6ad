/*
 * Tests for the OEM files that the app reads from the package zip. They cover packaged defaults on
 * a fresh start, values already in prefs left alone, an online config fetched from a local
 * HttpServer and fetched again, and strings replaced by resource name. Each test writes its files
 * with Host.packageFiles before start(). stop() shuts the server and reinitialises the shared
 * OemStrings from an empty strings file, so one test's overrides do not reach the next.
 */
package com.beldezo.whitelist

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OemTest {
    private val host = Host()
    /**
     * Port 0 lets the system pick a free port, which serve() reads back for the URL.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * Counts requests, both to pick an answer and for the test that waits for three of them.
     */
    private val requests = AtomicInteger()

    /** Serves answers[n] (status to body) to the n-th request, the last one from then on. */
    private fun serve(vararg answers: Pair<Int, String>): String {
        server.createContext("/config") { ex ->
            val (status, body) = answers[minOf(requests.getAndIncrement(), answers.size - 1)]
            // The length is counted in characters, which equals the byte count only because these
            // bodies are ASCII.
            ex.sendResponseHeaders(status, body.length.toLong())
            ex.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        return "http://127.0.0.1:${server.address.port}/config"
    }

    private fun online(url: String) = """{"onlineConfig":{"enabled":true,"url":"$url","interval":1}}"""

    @After
    fun stop() {
        server.stop(0)
        host.packageFiles("oem/strings.json" to "{}")
        OemStrings.init(host.app)
    }

    @Test
    fun packagedConfigSetsThePasswordAndWhitelistOnAFreshStart() {
        host.packageFiles("oem/config.json" to
            """{"defaultPassword":"5678","defaultMainApp":"com.main",
                "defaultAssistApps":["com.a","com.b"]}""")
        // Unlocking with "5678" shows that the packaged password became KEY_PWD.
        host.start().unlock("5678")
        assertTrue(host.visible(R.id.panel_settings))
        assertEquals("com.main", host.prefs.getString(AppConstants.KEY_MAIN, null))
        assertEquals("com.a,com.b", host.prefs.getString(AppConstants.KEY_ASSIST, null))
    }

    @Test
    fun packagedConfigLeavesUserValuesAndIgnoresABadPasswordLength() {
        host.prefs.edit().putString(AppConstants.KEY_MAIN, "com.user").commit()
        // The three-digit password is refused, so KEY_PWD keeps the default "1234", and the
        // com.user written before start() stays the main app.
        host.packageFiles("oem/config.json" to """{"defaultPassword":"123","defaultMainApp":"com.main"}""")
        host.start()
        assertEquals("1234", host.prefs.getString(AppConstants.KEY_PWD, null))
        assertEquals("com.user", host.prefs.getString(AppConstants.KEY_MAIN, null))
    }

    @Test
    fun onlineConfigOverwritesTheSettingsAndIsFetchedAgainAfterItsInterval() {
        host.install("com.main", "Main")
        host.install("com.next", "Next")
        host.prefs.edit().putString(AppConstants.KEY_MAIN, "com.user").commit()
        host.packageFiles("oem/config.json" to online(serve(
            200 to """{"defaultPassword":"4321","defaultMainApp":"com.main","defaultAssistApps":["com.a"]}""",
            200 to """{"defaultPassword":"4321","defaultMainApp":"com.next"}""")))
        host.start()
        // The fetch runs on another thread, so the test waits until its result reaches prefs.
        host.await { host.prefs.getString(AppConstants.KEY_MAIN, null) == "com.main" }
        assertEquals("4321", host.prefs.getString(AppConstants.KEY_PWD, null))
        assertEquals("com.a", host.prefs.getString(AppConstants.KEY_ASSIST, null))
        // A password that the user changes stays at the next fetch.
        host.unlock("4321"); host.click(R.id.btn_change)
        repeat(2) { host.type("5678"); host.click(R.id.btn_ok) }
        // Each round idles 1000 ms so the next fetch comes due, then waits for the second answer's
        // main app.
        host.await { host.idle(1000); host.prefs.getString(AppConstants.KEY_MAIN, null) == "com.next" }
        // The second answer also carried "4321", yet the password changed by the user stays
        // "5678".
        assertEquals("5678", host.prefs.getString(AppConstants.KEY_PWD, null))
        // The whitelist in force is the one just fetched.
        host.foreground("com.other")
        // com.other is off the whitelist, so the jump goes to com.next, which was read from prefs
        // when the event came.
        assertEquals("com.next", host.started())
    }

    @Test
    fun aFailedOrMalformedOnlineAnswerChangesNothing() {
        host.packageFiles("oem/config.json" to
            online(serve(203 to """{"defaultPassword":"9999"}""", 200 to "not json")))
        host.start()
        // Three requests mean both answers were handled, the second one at least twice.
        host.await { host.idle(1000); requests.get() >= 3 }
        assertEquals("1234", host.prefs.getString(AppConstants.KEY_PWD, null))
        assertTrue(!host.prefs.contains(AppConstants.KEY_MAIN))
    }

    @Test
    fun packagedStringsOverrideTextsByResourceName() {
        host.packageFiles("oem/strings.json" to
            """{"no_such_string":"x","service_ready":"Locked","release_mode":"Strict"}""")
        host.start()
        assertEquals("Locked", ShadowToast.getTextOfLatestToast())
        assertEquals("Strict", host.text(R.id.tv_mode))
    }
}
