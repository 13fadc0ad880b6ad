package com.beldezo.whitelist

import android.view.View

// ══════════════════════════════════════
// PanelManager — 统一面板切换
// ══════════════════════════════════════
class PanelManager(private val root: View) {

    fun show(panel: Int) {
        listOf(
            R.id.panel_normal, R.id.panel_pwd, R.id.panel_settings,
            R.id.panel_chooser, R.id.panel_error, R.id.panel_forgot
        ).forEach { id ->
            root.findViewById<View>(id)?.let {
                it.visibility = if (id == panelId(panel)) View.VISIBLE else View.GONE
            }
        }
    }

    private fun panelId(p: Int) = when (p) {
        0 -> R.id.panel_normal
        1 -> R.id.panel_pwd
        2 -> R.id.panel_settings
        3 -> R.id.panel_chooser
        4 -> R.id.panel_error
        5 -> R.id.panel_forgot
        else -> R.id.panel_normal
    }
}
