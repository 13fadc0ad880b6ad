/*
 * Shows the panel selected by an AppConstants code and hides the other five, mapping each code to
 * its view id.
 */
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
                // Views absent from root are skipped rather than failing.
                it.visibility = if (id == panelId(panel)) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * An unrecognised code maps to the normal panel, so show then displays that panel.
     */
    private fun panelId(p: Int) = when (p) {
        AppConstants.PANEL_NORMAL -> R.id.panel_normal
        AppConstants.PANEL_PWD -> R.id.panel_pwd
        AppConstants.PANEL_SETTINGS -> R.id.panel_settings
        AppConstants.PANEL_CHOOSER -> R.id.panel_chooser
        AppConstants.PANEL_ERROR -> R.id.panel_error
        AppConstants.PANEL_FORGOT -> R.id.panel_forgot
        else -> R.id.panel_normal
    }
}
