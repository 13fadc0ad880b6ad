package com.beldezo.whitelist

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

/** Starts LockAccessibilityService as Android does once the user enables it, and drives it. */
class Host {
    val app = RuntimeEnvironment.getApplication()
    val prefs = app.getSharedPreferences(AppConstants.PREFS, Context.MODE_PRIVATE)
    lateinit var controller: ServiceController<LockAccessibilityService>
    val service get() = controller.get()
    val root: View get() = windowViews().single()

    fun windowViews(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(Context.WINDOW_SERVICE)).views

    fun start(): Host {
        controller = Robolectric.buildService(LockAccessibilityService::class.java).create()
        LockAccessibilityService::class.java.getDeclaredMethod("onServiceConnected")
            .apply { isAccessible = true }.invoke(service)
        idle()
        return this
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun click(id: Int) { root.findViewById<View>(id).performClick(); idle() }

    fun type(digits: String, prefix: String = "btn_") = digits.forEach {
        click(app.resources.getIdentifier("$prefix$it", "id", app.packageName))
    }

    fun text(id: Int) = root.findViewById<TextView>(id).text.toString()

    fun visible(id: Int) = root.findViewById<View>(id).visibility == View.VISIBLE

    fun foreground(pkg: String) = service.onAccessibilityEvent(
        AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = pkg })

    /** The package of the activity the service started last, or null. */
    fun started(): String? = shadowOf(app).nextStartedActivity?.`package`

    fun install(pkg: String, label: String, system: Boolean = false, launcher: Boolean = true) {
        val info = ApplicationInfo().apply {
            packageName = pkg; nonLocalizedLabel = label
            flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
        }
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = info })
        if (launcher) {
            val main = ComponentName(pkg, "$pkg.Main")
            pm.addActivityIfNotPresent(main)
            pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }
}
