/*
 * Tests of the service's start and stop and of the app's manifest. On start only the normal panel
 * shows, the default password is stored, the ready toast appears, and the package holds
 * oem/config.json. The drag bar moves the overlay window and still passes short taps through. The
 * device admin receiver is registered with its policy file. Destroying the service removes the
 * overlay and stops the window poll.
 */
package com.beldezo.whitelist

import android.app.admin.DeviceAdminInfo
import android.app.admin.DeviceAdminReceiver
import android.content.Intent
import android.content.pm.PackageManager
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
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
    private val host = Host()

    @Test
    fun startShowsTheNormalPanelAndWritesTheDefaultPassword() {
        host.start()
        assertTrue(host.visible(R.id.panel_normal))
        // Every other panel starts hidden.
        listOf(R.id.panel_pwd, R.id.panel_settings, R.id.panel_chooser, R.id.panel_error, R.id.panel_forgot)
            .forEach { assertTrue(!host.visible(it)) }
        assertEquals("1234", host.prefs.getString(AppConstants.KEY_PWD, null))
        assertEquals(host.app.getString(R.string.service_ready), ShadowToast.getTextOfLatestToast())
        // OemConfigLoader reads the config from the package's own file.
        ZipFile(host.app.packageCodePath).use { assertNotNull(it.getEntry("oem/config.json")) }
    }

    @Test
    fun draggingTheBarMovesTheWindowAndAShortSmallReleaseIsATap() {
        val bar = host.start().root.findViewById<View>(R.id.drag_bar)
        var taps = 0
        bar.setOnClickListener { taps++ }
        // Down time and event time are 0 and the meta state is 0; only the action and position
        // matter here.
        fun touch(action: Int, x: Float, y: Float) =
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, 300f, 500f)
        touch(MotionEvent.ACTION_MOVE, 340f, 520f)
        val lp = host.root.layoutParams as WindowManager.LayoutParams
        // A move of +40, +20 from the down point gives 40, 120, so the window started at x 0, y
        // 100.
        assertEquals(40 to 120, lp.x to lp.y)
        // The release that ends a drag is not counted as a tap.
        touch(MotionEvent.ACTION_UP, 340f, 520f)
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        // A release 2 px from its down point counts as a tap, which makes taps exactly 1.
        touch(MotionEvent.ACTION_UP, 12f, 12f)
        assertEquals(1, taps)
    }

    @Test
    fun deviceAdminReceiverIsRegisteredWithItsPolicyFile() {
        val intent = Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(host.app.packageName)
        val receiver = host.app.packageManager
            .queryBroadcastReceivers(intent, PackageManager.GET_META_DATA).single()
        // DeviceAdminInfo reads the policy file and checks the BIND_DEVICE_ADMIN permission.
        assertEquals(LockDeviceAdminReceiver::class.java.name,
            DeviceAdminInfo(host.app, receiver).receiverName)
    }

    @Test
    fun destroyRemovesTheWindowAndStopsThePoll() {
        host.install("com.other", "Other")
        // The label is taken before destroy, because root fails once the window views are gone.
        val label = host.start().root.findViewById<TextView>(R.id.tv_current_app)
        host.controller.destroy()
        assertTrue(host.windowViews().isEmpty())
        // After destroy, a new window and 1000 ms of idling leave the label at app_name, so no
        // poll ran.
        host.showWindow("com.other")
        host.idle(1000)
        assertEquals(host.app.getString(R.string.app_name), label.text.toString())
    }
}
