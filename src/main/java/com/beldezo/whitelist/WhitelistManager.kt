package com.beldezo.whitelist

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

// ══════════════════════════════════════
// WhitelistManager — 主应用 / 辅助应用白名单
// ══════════════════════════════════════
class WhitelistManager(
    private val ctx: Context,
    private val root: View,
    private val prefs: SharedPreferences,
    private val pm: PackageManager
) {
    // The editing state of the settings panel. The whitelist in force is always read from prefs,
    // so a config written there later (OEM or online) applies without a restart.
    private var tempMain = ""
    val tempAssist = LinkedHashSet<String>()

    fun setTempMain(pkg: String) { tempMain = pkg }

    fun load() {
        setTempMain(mainPkg())
        tempAssist.clear(); tempAssist.addAll(assistPkgs())
        refreshDisplay()
    }

    fun save() {
        prefs.edit().putString(AppConstants.KEY_MAIN, tempMain)
            .putString(AppConstants.KEY_ASSIST, tempAssist.joinToString(",")).apply()
    }

    fun refreshDisplay() {
        root.findViewById<TextView>(R.id.tv_main_app)?.text =
            if (tempMain.isEmpty()) ctx.str(R.string.no_main)
            else ctx.str(R.string.main_app).format(label(tempMain))
        root.findViewById<LinearLayout>(R.id.ll_assist)?.apply {
            removeAllViews()
            val rows = if (tempAssist.isEmpty()) listOf(ctx.str(R.string.no_assist))
            else tempAssist.map { label(it) }
            rows.forEach { row -> addView(TextView(context).apply { text = row }) }
        }
    }

    /**
     * In release mode a foreground package outside the whitelist sends the phone to the main app.
     * Returns whether it did; with no main app set nothing is enforced.
     */
    fun checkAndJump(pkg: String): Boolean {
        if (prefs.getBoolean(AppConstants.KEY_DEBUG, false)) return false
        val main = mainPkg()
        if (main.isEmpty() || pkg == ctx.packageName || pkg == main || pkg in assistPkgs()) return false
        jumpToMain()
        return true
    }

    fun jumpToMain() {
        val main = mainPkg()
        if (main.isEmpty()) return
        // As in AppListManager, a package with no launch intent or a failed start is ignored.
        try { ctx.startActivity(pm.getLaunchIntentForPackage(main)?.apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }) } catch (_: Exception) {}
    }

    fun updateBackBtn(pkg: String) {
        val main = mainPkg()
        root.findViewById<View>(R.id.btn_back)?.visibility =
            if (main.isNotEmpty() && pkg != main) View.VISIBLE else View.GONE
    }

    private fun mainPkg() = prefs.getString(AppConstants.KEY_MAIN, "") ?: ""

    private fun assistPkgs() =
        (prefs.getString(AppConstants.KEY_ASSIST, "") ?: "").split(",").filter { it.isNotEmpty() }

    // Falls back to the package name, as the service does for tv_current_app.
    private fun label(pkg: String) =
        try { pm.getApplicationInfo(pkg, 0).loadLabel(pm).toString() } catch (_: Exception) { pkg }
}
