/*
 * Periodically downloads a JSON config over HTTP and writes its defaults into preferences. Each
 * round runs on a fresh thread, then posts the next round to the main looper after intervalSec,
 * and that posted task starts yet another thread, so network work stays off the main thread.
 */
package com.beldezo.whitelist

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

// ══════════════════════════════════════
// OnlineConfigFetcher — 在线配置拉取（零第三方库）
// ══════════════════════════════════════
class OnlineConfigFetcher(
    private val ctx: Context,
    private val prefs: SharedPreferences,
    private val url: String,
    private val intervalSec: Int
) {
    private val handler = Handler(Looper.getMainLooper())

    fun start() {
        Thread { fetchAndSchedule() }.start()
    }

    private fun fetchAndSchedule() {
        try {
            val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 10000
                readTimeout = 10000
            }
            // A non-200 response or any exception skips applying, but the next round is still
            // scheduled.
            if (conn.responseCode == 200) {
                val json = JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
                applyConfig(json)
            }
            conn.disconnect()
        } catch (_: Exception) {}

        if (intervalSec > 0) {
            // Seconds are widened to Long before multiplying, e.g. 3600 becomes 3,600,000 ms; zero
            // or negative stops repeating.
            handler.postDelayed({ Thread { fetchAndSchedule() }.start() }, intervalSec * 1000L)
        }
    }

    private fun applyConfig(json: JSONObject) {
        val e = prefs.edit()
        // 密码（用户自己改过的密码保留）
        val pwd = json.optString("defaultPassword", "")
        // Unlike the local loader, these keys are overwritten every round; only the password is
        // kept once KEY_PWD_SET is true.
        if (pwd.length in AppConstants.PWD_MIN..AppConstants.PWD_MAX &&
            !prefs.getBoolean(AppConstants.KEY_PWD_SET, false)) e.putString(AppConstants.KEY_PWD, pwd)
        // 主应用
        val mainApp = json.optString("defaultMainApp", "")
        if (mainApp.isNotEmpty()) e.putString(AppConstants.KEY_MAIN, mainApp)
        // 辅助应用
        json.optJSONArray("defaultAssistApps")?.let { arr ->
            if (arr.length() > 0) {
                val list = (0 until arr.length()).map { arr.optString(it, "") }
                    .filter { it.isNotEmpty() }
                if (list.isNotEmpty()) e.putString(AppConstants.KEY_ASSIST, list.joinToString(","))
            }
        }
        e.apply()
    }
}
