/*
 * One installed app as listed: label, package, icon, system flag.
 */
package com.beldezo.whitelist

import android.graphics.drawable.Drawable

data class AppInfo(
    val name: String,
    val pkg: String,
    val icon: Drawable,
    val isSystem: Boolean
)
