/*
 * Reads oem/config.json from inside the installed APK, fills only the preference keys that are not
 * yet set, and optionally starts a repeating online fetcher described by the file's onlineConfig
 * object. A missing entry, an unreadable archive or malformed JSON ends the load silently, with
 * nothing written.
 */
package com.beldezo.whitelist

import android.content.Context
import android.content.SharedPreferences
import java.util.zip.ZipFile
import org.json.JSONObject

// ══════════════════════════════════════
// OemConfigLoader — 从 oem/config.json 加载品牌配置
// ══════════════════════════════════════
object OemConfigLoader {

    private var fetcher: OnlineConfigFetcher? = null

    fun load(ctx: Context, prefs: SharedPreferences) {
        try {
            // packageCodePath is the APK path, so the JSON is read as a zip entry rather than
            // through assets.
            ZipFile(ctx.packageCodePath).use { zf ->
                val entry = zf.getEntry("oem/config.json") ?: return
                val json = JSONObject(
                    zf.getInputStream(entry).bufferedReader().readText()
                )
                // 1. SharedPreferences 中缺少的项应用本地默认值
                applyDefaults(json, prefs)

                // 2. 在线配置（仅 enabled=true 时启动）
                startOnlineFetcher(ctx, prefs, json.optJSONObject("onlineConfig"))
            }
        } catch (_: Exception) {}
    }

    /**
     * Each key is written only when absent, so values already stored by the user or an earlier
     * load are never overwritten. A password whose length falls outside PWD_MIN..PWD_MAX is
     * dropped, leaving the key unset.
     */
    private fun applyDefaults(json: JSONObject, prefs: SharedPreferences) {
        val e = prefs.edit()
        // 密码
        if (!prefs.contains(AppConstants.KEY_PWD)) {
            val pwd = json.optString("defaultPassword", OemConfig.DEFAULT_PASSWORD)
            if (pwd.length in AppConstants.PWD_MIN..AppConstants.PWD_MAX) e.putString(AppConstants.KEY_PWD, pwd)
        }
        // 主应用
        if (!prefs.contains(AppConstants.KEY_MAIN)) {
            val mainApp = json.optString("defaultMainApp", OemConfig.DEFAULT_MAIN_APP)
            if (mainApp.isNotEmpty()) e.putString(AppConstants.KEY_MAIN, mainApp)
        }
        // 辅助应用
        if (!prefs.contains(AppConstants.KEY_ASSIST)) {
            json.optJSONArray("defaultAssistApps")?.let { arr ->
                if (arr.length() > 0) {
                    // Blank entries are dropped and the rest are stored comma-joined, e.g.
                    // ["a","","b"] becomes "a,b".
                    val list = (0 until arr.length()).map { arr.optString(it, "") }
                        .filter { it.isNotEmpty() }
                    if (list.isNotEmpty()) e.putString(AppConstants.KEY_ASSIST, list.joinToString(","))
                }
            }
        }
        e.apply()
    }

    private fun startOnlineFetcher(ctx: Context, prefs: SharedPreferences, oc: JSONObject?) {
        if (oc == null) return
        // The fetcher starts only when enabled is explicitly true and url is non-empty; interval
        // defaults to 3600 seconds.
        if (!oc.optBoolean("enabled", false)) return
        val url = oc.optString("url", "")
        if (url.isEmpty()) return
        val interval = oc.optInt("interval", 3600)

        // 简单在线拉取，不依赖第三方库
        val f = OnlineConfigFetcher(ctx, prefs, url, interval)
        fetcher = f
        f.start()
    }
}
