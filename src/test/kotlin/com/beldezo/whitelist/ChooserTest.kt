/*
 * Robolectric tests for the chooser panel. They install four fake packages, unlock the settings
 * with the default password, then choose a main app, choose assistant apps and save an empty
 * choice, and open an app from the list with its user and system filters. The list fills from a
 * loading thread, so every read of its rows goes through Host.rows, which waits for them.
 */
package com.beldezo.whitelist

import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChooserTest {
    private val host = Host()

    /**
     * The packages are installed out of label order so the chooser's sorting shows. com.sys
     * carries the system flag, and com.svc has no launcher activity.
     */
    private fun start(): Host {
        host.install("com.b", "Beta")
        host.install("com.a", "Alpha")
        host.install("com.sys", "System", system = true)
        host.install("com.svc", "Service", launcher = false)
        host.start().unlock("1234")
        return host
    }

    /**
     * Reads the labels that WhitelistManager.refreshDisplay adds to ll_assist.
     */
    private fun assistRows(): List<String> {
        val list = host.root.findViewById<LinearLayout>(R.id.ll_assist)
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun theChosenMainAppIsSavedAndShown() {
        start().click(R.id.btn_choose_main)
        // Only three rows: com.svc, which has no launcher activity, is left out of the main-app
        // list.
        assertEquals(listOf("Alpha", "Beta", "System"), host.rows(3))
        // OK with nothing chosen shows select_first and keeps the chooser open.
        host.click(R.id.btn_ok_chooser)
        assertEquals(host.app.getString(R.string.select_first), ShadowToast.getTextOfLatestToast())
        assertTrue(host.visible(R.id.panel_chooser))
        host.tap("Beta")
        host.click(R.id.btn_ok_chooser)
        assertEquals("com.b", host.prefs.getString(AppConstants.KEY_MAIN, null))
        assertEquals(host.app.getString(R.string.main_app, "Beta"), host.text(R.id.tv_main_app))
        assertTrue(host.visible(R.id.panel_settings))
    }

    @Test
    fun theChosenAssistAppsAreSavedAndAnEmptyChoiceClearsThem() {
        start().click(R.id.btn_choose_assist)
        // The assist list also shows com.svc and the app itself, which makes five rows.
        assertEquals(listOf("Alpha", "Beta", "Service", "System", "WhiteList Locker"), host.rows(5))
        host.tap("Service")
        host.tap("Alpha")
        host.click(R.id.btn_ok_chooser)
        assertEquals(setOf("com.a", "com.svc"),
            host.prefs.getString(AppConstants.KEY_ASSIST, null)!!.split(",").toSet())
        assertEquals(setOf("Alpha", "Service"), assistRows().toSet())
        host.click(R.id.btn_choose_assist)
        // rows(5) waits for the list to load. OK with nothing tapped then saves an empty string
        // and shows the no_assist row.
        host.rows(5)
        host.click(R.id.btn_ok_chooser)
        assertEquals("", host.prefs.getString(AppConstants.KEY_ASSIST, null))
        assertEquals(listOf(host.app.getString(R.string.no_assist)), assistRows())
    }

    @Test
    fun aTapInTheOpenListStartsThatApp() {
        start().click(R.id.btn_open)
        host.rows(3)
        host.click(R.id.btn_filter_user)
        // The user filter keeps the non-system apps, and the system filter keeps only com.sys.
        assertEquals(listOf("Alpha", "Beta"), host.rows(2))
        host.click(R.id.btn_filter_sys)
        assertEquals(listOf("System"), host.rows(1))
        host.click(R.id.btn_filter_all)
        host.tap("Alpha")
        assertEquals("com.a", host.started())
        // Back from the chooser returns to the settings panel.
        host.click(R.id.btn_back_chooser)
        assertTrue(host.visible(R.id.panel_settings))
    }
}
