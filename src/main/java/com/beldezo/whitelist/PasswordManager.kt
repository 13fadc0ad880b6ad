/*
 * Drives the password numpad and the forgot-password numpad of the overlay. Digit buttons append
 * to two buffers, and confirm() acts on the typed text according to step: it checks the stored
 * password, or it takes a new password twice and stores it. openForgot() stores a random code in
 * prefs and shows it, and verify() compares the typed code with it and on a match resets the
 * password to DEF_PWD. Every panel switch goes through PanelManager, and the display text comes
 * only from render() and renderCode(). setup() must run once, before anything else, to attach the
 * click listeners.
 */
package com.beldezo.whitelist

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.TextView
import android.widget.Toast

import kotlin.random.Random

// ══════════════════════════════════════
// PasswordManager — 密码面板与忘记密码面板
// ══════════════════════════════════════
class PasswordManager(
    private val ctx: Context,
    private val root: View,
    private val prefs: SharedPreferences,
    private val panel: PanelManager
) {
    /**
     * A button's index in this list is the digit it types, so the order must stay btn_0 to btn_9.
     */
    private val digitIds = listOf(
        R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
        R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9
    )
    /**
     * Indexed the same way as digitIds, for the numpad of the forgot panel.
     */
    private val forgotDigitIds = listOf(
        R.id.btn_f0, R.id.btn_f1, R.id.btn_f2, R.id.btn_f3, R.id.btn_f4,
        R.id.btn_f5, R.id.btn_f6, R.id.btn_f7, R.id.btn_f8, R.id.btn_f9
    )

    /**
     * Holds at most PWD_MAX digits, and confirm() empties it on every OK.
     */
    private val input = StringBuilder()
    private val codeInput = StringBuilder()

    // STEP_UNLOCK checks the stored password; STEP_NEW and STEP_REPEAT take a new one twice.
    private var step = STEP_UNLOCK
    /**
     * The first entry of a new password, kept while step is STEP_REPEAT so the second entry can be
     * compared with it.
     */
    private var newPwd = ""

    fun setup() {
        // The index is the digit, so btn_7 appends '7'. A press once PWD_MAX digits are typed is
        // dropped, but the display still redraws.
        digitIds.forEachIndexed { digit, id ->
            onClick(id) { if (input.length < AppConstants.PWD_MAX) input.append(digit); render() }
        }
        // On an empty buffer backspace only redraws.
        onClick(R.id.btn_bksp) { if (input.isNotEmpty()) input.setLength(input.length - 1); render() }
        onClick(R.id.btn_ok) { confirm() }
        onClick(R.id.btn_back_pwd) { panel.show(AppConstants.PANEL_NORMAL) }
        onClick(R.id.btn_forgot) { openForgot() }

        forgotDigitIds.forEachIndexed { digit, id -> onClick(id) { codeInput.append(digit); renderCode() } }
        onClick(R.id.btn_fb) {
            if (codeInput.isNotEmpty()) codeInput.setLength(codeInput.length - 1); renderCode()
        }
        onClick(R.id.btn_fok) { verify() }
        // Back from the forgot panel returns to the password pad, not to the normal panel.
        onClick(R.id.btn_back_fg) { panel.show(AppConstants.PANEL_PWD) }
        render()
    }

    /**
     * Drops typed digits and returns to the unlock check. verify() calls it after a reset so that
     * the next entry is checked against the stored password.
     */
    fun clear() {
        input.clear(); step = STEP_UNLOCK; render()
    }

    /**
     * Starts the change flow; render() then shows the new_pwd prompt instead of the password hint.
     */
    fun startChange() {
        input.clear(); step = STEP_NEW; render()
    }

    /**
     * The buffer is read and cleared before the branch, so each outcome ends with an empty
     * display. The closing render() shows the prompt for whatever step is now in force.
     */
    private fun confirm() {
        val typed = input.toString()
        input.clear()
        when (step) {
            // With no password stored yet, the comparison is against DEF_PWD.
            STEP_UNLOCK -> if (typed == prefs.getString(AppConstants.KEY_PWD, AppConstants.DEF_PWD)) {
                panel.show(AppConstants.PANEL_SETTINGS)
            } else {
                root.findViewById<TextView>(R.id.tv_err_title)?.text = ctx.str(R.string.pwd_error)
                root.findViewById<TextView>(R.id.tv_err_msg)?.text = ctx.str(R.string.error_hint)
                panel.show(AppConstants.PANEL_ERROR)
            }
            // A short entry keeps STEP_NEW: as PasswordTest shows, "567" is refused with pwd_short
            // while "5678" moves on to the repeat.
            STEP_NEW -> if (typed.length < AppConstants.PWD_MIN) toast(R.string.pwd_short)
            else { newPwd = typed; step = STEP_REPEAT }
            else -> if (typed == newPwd) {
                // Prefs are written only when the repeat matches. A mismatch sends the user back
                // to STEP_NEW, so both entries have to be typed again.
                prefs.edit().putString(AppConstants.KEY_PWD, typed)
                    .putBoolean(AppConstants.KEY_PWD_SET, true).apply()
                toast(R.string.pwd_changed)
                // Back to the unlock step, so the next opening of the pad checks the new password.
                step = STEP_UNLOCK
                panel.show(AppConstants.PANEL_SETTINGS)
            } else { toast(R.string.pwd_mismatch); step = STEP_NEW }
        }
        render()
    }

    private fun openForgot() {
        // CODE_LEN digits, each 0 to 9 and kept as a string, so leading zeros survive.
        val code = (1..CODE_LEN).joinToString("") { Random.nextInt(10).toString() }
        // Stored before the panel shows, because verify() compares against this stored value and
        // not against the text on screen.
        prefs.edit().putString(AppConstants.KEY_CODE, code).apply()
        root.findViewById<TextView>(R.id.tv_code)?.text = ctx.str(R.string.random_code).format(code)
        codeInput.clear(); renderCode()
        panel.show(AppConstants.PANEL_FORGOT)
    }

    private fun verify() {
        val typed = codeInput.toString()
        // Typed digits are cleared before the comparison, so a failed attempt starts from an empty
        // field.
        codeInput.clear(); renderCode()
        // Empty input never passes. Without a stored code getString gives null, which no typed
        // string equals.
        if (typed.isNotEmpty() && typed == prefs.getString(AppConstants.KEY_CODE, null)) {
            prefs.edit().putString(AppConstants.KEY_PWD, AppConstants.DEF_PWD).apply()
            toast(R.string.verify_ok)
            clear()
            panel.show(AppConstants.PANEL_PWD)
        } else toast(R.string.verify_fail)
    }

    private fun render() {
        // Dots take precedence over the prompt: three digits typed in STEP_REPEAT show "•••", and
        // an empty buffer shows confirm_pwd.
        root.findViewById<TextView>(R.id.tv_pwd_display)?.text = when {
            input.isNotEmpty() -> "•".repeat(input.length)
            step == STEP_NEW -> ctx.str(R.string.new_pwd)
            step == STEP_REPEAT -> ctx.str(R.string.confirm_pwd)
            else -> ctx.str(R.string.password_hint)
        }
    }

    private fun renderCode() {
        root.findViewById<TextView>(R.id.tv_verify)?.text = codeInput.toString()
    }

    private fun onClick(id: Int, action: () -> Unit) {
        // A view missing from root gets no listener and raises no error.
        root.findViewById<View>(id)?.setOnClickListener { action() }
    }

    private fun toast(resId: Int) = Toast.makeText(ctx, ctx.str(resId), Toast.LENGTH_SHORT).show()

    private companion object {
        const val STEP_UNLOCK = 0
        const val STEP_NEW = 1
        const val STEP_REPEAT = 2
        const val CODE_LEN = 6
    }
}
