package com.beldezo.whitelist

import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startShowsTheNormalPanelAndWritesTheDefaultPassword() {
        val host = Host().start()
        assertTrue(host.visible(R.id.panel_normal))
        listOf(R.id.panel_pwd, R.id.panel_settings, R.id.panel_chooser, R.id.panel_error, R.id.panel_forgot)
            .forEach { assertTrue(!host.visible(it)) }
        assertEquals("1234", host.prefs.getString(AppConstants.KEY_PWD, null))
        assertEquals(host.app.getString(R.string.service_ready), ShadowToast.getTextOfLatestToast())
        // OemConfigLoader reads the config from the package's own file.
        ZipFile(host.app.packageCodePath).use { assertNotNull(it.getEntry("oem/config.json")) }
    }
}
