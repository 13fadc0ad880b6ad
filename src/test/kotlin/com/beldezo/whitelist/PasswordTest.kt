/*
 * Tests of PasswordManager through the overlay. They cover unlocking, the error panel and both
 * ways back from it, the numpad's length cap and backspace, changing the password with two
 * entries, and resetting a forgotten password with the code shown on screen. Prefs start fresh in
 * each test, so the service stores the default "1234" unless a test writes a password first.
 */
package com.beldezo.whitelist

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PasswordTest {
    private val host = Host()

    private fun pwd() = host.prefs.getString(AppConstants.KEY_PWD, null)
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun str(id: Int) = host.app.getString(id)

    @Test
    fun theRightPasswordOpensTheSettings() {
        host.start().unlock("1234")
        assertTrue(host.visible(R.id.panel_settings))
    }

    @Test
    fun aWrongPasswordShowsTheErrorPanelAndTheNumpadKeepsItsLimits() {
        host.start().click(R.id.btn_setting)
        // Thirteen digits are typed, and those beyond PWD_MAX are dropped.
        host.type("1234567890123")
        assertEquals("•".repeat(AppConstants.PWD_MAX), host.text(R.id.tv_pwd_display))
        host.click(R.id.btn_ok)
        assertTrue(host.visible(R.id.panel_error))
        assertEquals(str(R.string.pwd_error), host.text(R.id.tv_err_title))
        assertEquals(str(R.string.error_hint), host.text(R.id.tv_err_msg))
        // Retry leaves the error panel for the normal panel.
        host.click(R.id.btn_retry)
        assertTrue(host.visible(R.id.panel_normal))
        // "12345" is wrong, so the error panel shows again and its back button is tried this time.
        host.unlock("12345")
        host.click(R.id.btn_back_err)
        assertTrue(host.visible(R.id.panel_normal))
        host.click(R.id.btn_setting)
        host.type("12345")
        // Backspace turns "12345" into "1234", which unlocks.
        host.click(R.id.btn_bksp)
        host.click(R.id.btn_ok)
        assertTrue(host.visible(R.id.panel_settings))
    }

    @Test
    fun aChangedPasswordIsSavedAndUnlocksFromThenOn() {
        host.start().unlock("1234")
        host.click(R.id.btn_change)
        assertEquals(str(R.string.new_pwd), host.text(R.id.tv_pwd_display))
        host.type("5678"); host.click(R.id.btn_ok)
        assertEquals(str(R.string.confirm_pwd), host.text(R.id.tv_pwd_display))
        host.type("5678"); host.click(R.id.btn_ok)
        assertEquals(str(R.string.pwd_changed), toast())
        assertEquals("5678", pwd())
        // After leaving the settings, only the new password is tried, and it unlocks.
        host.click(R.id.btn_back_setting)
        host.unlock("5678")
        assertTrue(host.visible(R.id.panel_settings))
    }

    @Test
    fun aShortOrUnrepeatedNewPasswordIsRefused() {
        host.start().unlock("1234")
        host.click(R.id.btn_change)
        // Three digits are below PWD_MIN, so the pad stays at the new-password prompt.
        host.type("567"); host.click(R.id.btn_ok)
        assertEquals(str(R.string.pwd_short), toast())
        assertEquals(str(R.string.new_pwd), host.text(R.id.tv_pwd_display))
        host.type("5678"); host.click(R.id.btn_ok)
        // A repeat that differs is refused, goes back to the first entry, and leaves the stored
        // password as it was.
        host.type("5679"); host.click(R.id.btn_ok)
        assertEquals(str(R.string.pwd_mismatch), toast())
        assertEquals(str(R.string.new_pwd), host.text(R.id.tv_pwd_display))
        assertEquals("1234", pwd())
    }

    @Test
    fun typingBackTheShownCodeResetsAForgottenPassword() {
        // A non-default password is written before start(), so the reset to DEF_PWD can be seen.
        host.prefs.edit().putString(AppConstants.KEY_PWD, "5678").commit()
        host.start().click(R.id.btn_setting)
        host.click(R.id.btn_forgot)
        // The code is read from prefs, where openForgot stored it.
        val code = host.prefs.getString(AppConstants.KEY_CODE, null)!!
        assertEquals(str(R.string.random_code).format(code), host.text(R.id.tv_code))
        // A single "0" cannot equal the six-digit code, so the password stays.
        host.type("0", "btn_f"); host.click(R.id.btn_fok)
        assertEquals(str(R.string.verify_fail), toast())
        assertEquals("5678", pwd())
        host.type(code, "btn_f")
        assertEquals(code, host.text(R.id.tv_verify))
        host.click(R.id.btn_fok)
        assertEquals(str(R.string.verify_ok), toast())
        assertEquals(AppConstants.DEF_PWD, pwd())
        assertTrue(host.visible(R.id.panel_pwd))
    }
}
