/*
 * A test harness that runs LockAccessibilityService under Robolectric and works its overlay as a
 * user would. It clicks views by id, types through the numpad ids, waits for rows that worker
 * threads post, and fakes installed packages, foreground windows and accessibility events. The
 * overlay is the single view in the shadow window manager, so root reaches every panel through it.
 * start() must come before any call that touches service or root. JUnit makes a new test instance
 * for each test, so each test gets a fresh Host.
 */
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
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityWindowInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers

/** Starts LockAccessibilityService as Android does once the user enables it, and drives it. */
class Host {
    val app = RuntimeEnvironment.getApplication()
    val prefs = app.getSharedPreferences(AppConstants.PREFS, Context.MODE_PRIVATE)
    /**
     * Set by start(). service, and root through it, fail before that.
     */
    lateinit var controller: ServiceController<LockAccessibilityService>
    val service get() = controller.get()
    /**
     * single() fails unless the service has added exactly one window view.
     */
    val root: View get() = windowViews().single()

    fun windowViews(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(Context.WINDOW_SERVICE)).views

    fun start(): Host {
        // create() runs only onCreate. onServiceConnected is then called by reflection, as the
        // system would call it once the service is enabled.
        controller = Robolectric.buildService(LockAccessibilityService::class.java).create()
        LockAccessibilityService::class.java.getDeclaredMethod("onServiceConnected")
            .apply { isAccessible = true }.invoke(service)
        idle()
        return this
    }

    /**
     * Advances the paused main looper's clock by ms and runs the tasks due by then; idle(500) lets
     * the service's 500 ms poll run once.
     */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Idles the main looper until [done], for work that other threads post to it. */
    fun await(done: () -> Boolean) {
        // At most 200 rounds with a 25 ms sleep each, so about five seconds of real time, before
        // it fails.
        repeat(200) { idle(); if (done()) return; Thread.sleep(25) }
        throw AssertionError("timed out")
    }

    fun unlock(pwd: String) { click(R.id.btn_setting); type(pwd); click(R.id.btn_ok) }

    fun click(id: Int) { root.findViewById<View>(id).performClick(); idle() }

    /**
     * Each character selects the id named prefix plus that character, so "12" with "btn_f" clicks
     * btn_f1 and then btn_f2.
     */
    fun type(digits: String, prefix: String = "btn_") = digits.forEach {
        click(app.resources.getIdentifier("$prefix$it", "id", app.packageName))
    }

    fun text(id: Int) = root.findViewById<TextView>(id).text.toString()

    fun visible(id: Int) = root.findViewById<View>(id).visibility == View.VISIBLE

    /** The chooser's rows by label, once its loading thread has posted [count] of them. */
    fun rows(count: Int): List<String> {
        val rv = root.findViewById<RecyclerView>(R.id.rv_apps)
        // Both counts must match, because the labels are read from laid-out child views, not from
        // the adapter.
        await { rv.adapter!!.itemCount == count && rv.childCount == count }
        return (0 until count).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }
    }

    fun tap(label: String) {
        val rv = root.findViewById<RecyclerView>(R.id.rv_apps)
        (0 until rv.childCount).map { rv.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.tv_name).text == label }.performClick()
        idle()
    }

    /** Puts [files] in a zip and makes it the app's packageCodePath, where the OEM files are read. */
    fun packageFiles(vararg files: Pair<String, String>) {
        // The temporary zip is deleted when the JVM exits.
        val zip = File.createTempFile("package", ".zip").apply { deleteOnExit() }
        ZipOutputStream(zip.outputStream()).use { out ->
            files.forEach { (name, text) -> out.putNextEntry(ZipEntry(name)); out.write(text.toByteArray()) }
        }
        // Sets the hidden mAppDir of the context's package info to the zip path, so later reads of
        // packageCodePath see the zip.
        ReflectionHelpers.setField(ReflectionHelpers.getField(app.baseContext, "mPackageInfo"), "mAppDir", zip.path)
    }

    /** Makes [pkg] the app in the window that the service's poll reads. */
    fun showWindow(pkg: String) {
        val window = AccessibilityWindowInfo.obtain()
        // The root node carries only the package name, which is all the poll reads.
        shadowOf(window).setRoot(AccessibilityNodeInfo.obtain().apply { packageName = pkg })
        shadowOf(service).setWindows(listOf(window))
    }

    /**
     * Sends the event straight to the service, with no window change behind it.
     */
    fun foreground(pkg: String) = service.onAccessibilityEvent(
        AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = pkg })

    /** The package of the activity the service started last, or null. */
    fun started(): String? = shadowOf(app).nextStartedActivity?.component?.packageName

    fun install(pkg: String, label: String, system: Boolean = false, launcher: Boolean = true) {
        val info = ApplicationInfo().apply {
            // nonLocalizedLabel is the text that loadLabel returns for this package.
            packageName = pkg; nonLocalizedLabel = label
            flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
        }
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = info })
        // With launcher false the package gets no MAIN/LAUNCHER activity, so it has no launch
        // intent.
        if (launcher) {
            val main = ComponentName(pkg, "$pkg.Main")
            pm.addActivityIfNotPresent(main)
            pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }
}
