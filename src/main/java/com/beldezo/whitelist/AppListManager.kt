/*
 * Fills the app chooser panel. show sets the mode on itself and the adapter, clears earlier picks,
 * starts loadApps and opens the chooser panel. loadApps reads installed packages on a background
 * thread, builds rows, sorts them by label and posts them into the adapter's all list on the main
 * thread, after which applyFilter copies the chosen subset into view. confirm returns the picks
 * the adapter collected.
 */
package com.beldezo.whitelist

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.text.Collator
import java.util.Locale

class AppListManager(
    private val ctx: Context,
    private val root: View,
    private val pm: PackageManager,
    private val panel: PanelManager
) {
    val adapter = AppInfoAdapter()
    /**
     * A Chinese-locale collator orders labels by that locale's rules rather than by raw character
     * codes.
     */
    private val collator = Collator.getInstance(Locale.CHINESE)
    /**
     * 0 shows all apps, 1 only non-system apps, 2 only system apps; any other value acts as 0.
     */
    private var filterMode = 0
    private var chooserMode = AppConstants.MODE_LAUNCH
    /**
     * Counts started loads; each load keeps its own number and drops its result if a newer load
     * began.
     */
    private var loads = 0

    fun setup() {
        root.findViewById<RecyclerView>(R.id.rv_apps)?.apply {
            layoutManager = LinearLayoutManager(ctx); adapter = this@AppListManager.adapter
        }
        adapter.onClick = { app ->
            if (chooserMode == AppConstants.MODE_LAUNCH) { // 启动程序：点击直接打开
                // NEW_TASK is required when ctx is not an Activity; any exception from the start
                // is caught, so a failed launch leaves the tap without effect.
                try { ctx.startActivity(pm.getLaunchIntentForPackage(app.pkg)?.apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }) } catch (_: Exception) {}
            }
        }
    }

    fun show(mode: Int, title: String) {
        // Picks are cleared before loading so a reopened chooser starts empty.
        chooserMode = mode; adapter.mode = mode; adapter.selPkg = null; adapter.selPkgs.clear()
        root.findViewById<TextView>(R.id.tv_title_chooser)?.text = title
        // The OK button matters only for single and multi choice; in launch mode a tap acts at
        // once.
        root.findViewById<View>(R.id.btn_ok_chooser)?.visibility =
            if (mode == AppConstants.MODE_LAUNCH) View.GONE else View.VISIBLE
        loadApps(); panel.show(AppConstants.PANEL_CHOOSER)
    }

    /**
     * Below Android 11 (API 30) package visibility is not restricted, so the check passes; from
     * then on, without QUERY_ALL_PACKAGES the installed list would be limited.
     */
    private fun hasQueryAllPackages() =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) true
        else pm.checkPermission(Manifest.permission.QUERY_ALL_PACKAGES, ctx.packageName) ==
                PackageManager.PERMISSION_GRANTED

    fun loadApps() {
        if (!hasQueryAllPackages()) {
            // The toast is posted to the main looper so it works whichever thread calls loadApps.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(ctx, ctx.str(R.string.no_query_permission),
                    Toast.LENGTH_LONG).show()
            }
            return
        }
        // Loading labels and icons for every package is slow, so it runs off the main thread and
        // posts the result back, unless a later opening has started a newer load meanwhile.
        val load = ++loads
        Thread {
            // Any failure drops the whole load silently, leaving the previous list in place.
            try {
                val infos = pm.getInstalledApplications(PackageManager.GET_META_DATA)
                // Multi choice lists every installed package, even those without a launcher entry;
                // other modes keep only launchable apps.
                val filtered = if (chooserMode == AppConstants.MODE_MULTI) {
                    infos.map { it.toAppInfo() }
                } else {
                    infos.filter {
                        // A failing lookup counts as not launchable.
                        try { pm.getLaunchIntentForPackage(it.packageName) != null }
                        catch (_: Exception) { false }
                    }.map { it.toAppInfo() }
                }
                val sorted = filtered.sortedWith { a, b -> collator.compare(a.name, b.name) }
                Handler(Looper.getMainLooper()).post {
                    if (load != loads) return@post
                    adapter.all.clear(); adapter.all.addAll(sorted); applyFilter()
                }
            } catch (_: Exception) {}
        }.start()
    }

    /**
     * Preinstalled apps and preinstalled apps that got updates both count as system for the
     * filter.
     */
    private fun ApplicationInfo.toAppInfo(): AppInfo {
        return AppInfo(
            name = loadLabel(pm).toString(),
            pkg = packageName,
            icon = loadIcon(pm),
            isSystem = flags and ApplicationInfo.FLAG_SYSTEM != 0 ||
                    flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP != 0
        )
    }

    /**
     * The filter applies at once to the last loaded list, without reloading.
     */
    fun setFilter(mode: Int) { filterMode = mode; applyFilter() }

    private fun applyFilter() {
        adapter.setList(when (filterMode) {
            1 -> adapter.all.filter { !it.isSystem }
            2 -> adapter.all.filter { it.isSystem }
            else -> adapter.all.toList()
        })
    }

    fun confirm(): Pair<String, Set<String>> {
        // An empty string stands for no single pick; the set is copied so later taps don't change
        // what was returned.
        val single = adapter.selPkg ?: ""
        val multi = adapter.selPkgs.toSet()
        return Pair(single, multi)
    }
}
