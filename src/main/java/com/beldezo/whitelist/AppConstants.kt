/*
 * Shared constants: the preference file and key names, password length bounds and default, the
 * chooser list modes read by the adapter and the list manager, and panel ids such as the chooser
 * one passed to the panel manager's show call.
 */
package com.beldezo.whitelist

/**
 * 全局常量 —— SharedPreferences key、
 * 面板模式、密码约束统一在此定义。
 */
object AppConstants {

    // ── SharedPreferences key ──────────────────────────────────────────────
    const val PREFS       = "locker_prefs"
    const val KEY_ASSIST  = "assist_pkgs"
    const val KEY_MAIN    = "main_pkg"
    const val KEY_CODE    = "verify_code"
    const val KEY_PWD     = "pwd"
    const val KEY_PWD_SET = "pwd_set"   // 用户自己改过密码
    const val KEY_DEBUG   = "debug_mode"

    // ── 密码约束 ───────────────────────────────────────────────────────────
    const val PWD_MIN  = 4
    const val PWD_MAX  = 12
    const val DEF_PWD  = "1234"

    // ── 选择面板模式 ───────────────────────────────────────────────────────
    const val MODE_LAUNCH = 0   // 点击即启动程序
    const val MODE_SINGLE = 1   // 单选
    const val MODE_MULTI  = 2   // 多选

    // ── 面板切换 ───────────────────────────────────────────────────────────
    const val PANEL_NORMAL   = 0
    const val PANEL_PWD      = 1
    const val PANEL_SETTINGS = 2
    const val PANEL_CHOOSER  = 3
    const val PANEL_ERROR    = 4
    const val PANEL_FORGOT   = 5
}
