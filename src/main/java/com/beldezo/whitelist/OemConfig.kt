/*
 * Fallback values that the config loader uses when the packaged JSON omits a key.
 */
package com.beldezo.whitelist

// ══════════════════════════════════════
// 默认回退值
// ══════════════════════════════════════
object OemConfig {
    const val DEFAULT_MAIN_APP = ""
    val DEFAULT_ASSIST_APPS: List<String> = emptyList()
    const val DEFAULT_PASSWORD = "1234"
}
