/*
 * Loads optional string overrides from oem/strings.json in the APK and serves them by resource id,
 * ahead of the app's own strings. Until init succeeds, both get overloads return no override.
 */
package com.beldezo.whitelist

import android.content.Context
import java.util.zip.ZipFile
import org.json.JSONObject

// ══════════════════════════════════════
// OemStrings — 品牌 UI 文字覆盖
// ══════════════════════════════════════
object OemStrings {

    private var overrides: Map<Int, String>? = null

    fun init(ctx: Context) {
        try {
            ZipFile(ctx.packageCodePath).use { zf ->
                val entry = zf.getEntry("oem/strings.json") ?: return
                val json = JSONObject(
                    zf.getInputStream(entry).bufferedReader().readText()
                )
                val map = mutableMapOf<Int, String>()
                json.keys().forEach { name ->
                    val resId = ctx.resources.getIdentifier(name, "string", ctx.packageName)
                    if (resId != 0) map[resId] = json.getString(name)
                }
                overrides = map
            }
        } catch (_: Exception) {}
    }

    fun get(ctx: Context, resId: Int): String? = overrides?.get(resId)

    fun get(ctx: Context, resId: Int, default: String): String =
        overrides?.get(resId) ?: default
}
