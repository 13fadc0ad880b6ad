@file:JvmName("OemStringsKt")

package com.beldezo.whitelist

import android.content.Context

// ══════════════════════════════════════
// String 扩展函数 — 统一获取（OEM 覆盖优先）
// ══════════════════════════════════════
fun Context.str(resId: Int): String = OemStrings.get(this, resId) ?: getString(resId)
