/*
 * Runs an accessibility service that puts a floating overlay on screen and reacts whenever the
 * foreground app changes. The foreground package arrives by two routes: window-state-changed
 * events and a 500 ms poll of the window list on the main looper. Both routes feed
 * handleForegroundApp, which skips repeats, updates the back button, asks the whitelist manager
 * whether to jump (with throttling), and shows the app label. In onServiceConnected, prefs must be
 * set before the managers are built, and the overlay must exist before the others, because every
 * manager shares its root view.
 */
package com.beldezo.whitelist

import android.accessibilityservice.AccessibilityService
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

/**
 * 无障碍服务
 */
class LockAccessibilityService : AccessibilityService() {

    private lateinit var prefs: SharedPreferences
    private lateinit var floatWin: FloatWindowManager
    private lateinit var panel: PanelManager
    private lateinit var pwdMgr: PasswordManager
    private lateinit var whiteMgr: WhitelistManager
    private lateinit var appMgr: AppListManager

    /**
     * Last package handled, used to skip repeats. It is reset to null when a throttled package
     * must be checked again.
     */
    private var currentPkg: String? = null
    /**
     * Starts at 0, so the first check always passes the 500 ms test.
     */
    private var lastJumpMs = 0L
    private val fgHandler = Handler(Looper.getMainLooper())
    private val fgInterval = 500L

    override fun onServiceConnected() {
        super.onServiceConnected()
        prefs = getSharedPreferences(AppConstants.PREFS, MODE_PRIVATE)
        // OEM defaults go first, so that an OEM password applies before the fallback below.
        OemConfigLoader.load(this, prefs)

        // The default is written only when no password is stored, so a value saved earlier or set
        // by OemConfigLoader is kept.
        if (!prefs.contains(AppConstants.KEY_PWD)) {
            prefs.edit().putString(AppConstants.KEY_PWD, AppConstants.DEF_PWD).apply()
        }

        // The overlay is created first because the panel, password, whitelist and app-list
        // managers all take its root view.
        floatWin = FloatWindowManager(this)
        panel = PanelManager(floatWin.root)
        pwdMgr = PasswordManager(this, floatWin.root, prefs, panel)
        whiteMgr = WhitelistManager(this, floatWin.root, prefs, packageManager)
        appMgr = AppListManager(this, floatWin.root, packageManager, panel)

        OemStrings.init(this)
        // The whitelist is loaded and the managers are set up before the panel handlers are wired
        // and the overlay is shown.
        whiteMgr.load()
        pwdMgr.setup()
        appMgr.setup()
        setupNormalPanel()
        setupSettingsPanel()
        setupChooserPanel()
        setupErrorPanel()
        floatWin.show()
        panel.show(AppConstants.PANEL_NORMAL)
        startForegroundMonitor()

        Toast.makeText(this, str(R.string.service_ready), Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes the pending poll runnable, so it stops reposting itself once the
        // service is destroyed.
        fgHandler.removeCallbacksAndMessages(null)
        floatWin.hide()
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (event?.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            // An event without a package name returns here and is not handled.
            handleForegroundApp(event.packageName?.toString() ?: return)
        }
    }

    override fun onInterrupt() {}

    // ── 主动检测前台应用 ──────────────────────────────────────────────────────

    // 取第一个有根节点的窗口的包名
    private fun getForegroundPkg(): String? {
        try {
            // If windows is null or reading it throws, the result is null and this poll tick does
            // nothing. A first root with no package name also yields null; later windows are not
            // tried.
            val list = windows ?: return null
            for (w in list) {
                val root = w.root ?: continue
                return root.packageName?.toString()
            }
        } catch (_: Exception) {}
        return null
    }

    private fun handleForegroundApp(pkg: String) {
        // The poll reports the same package every 500 ms, so without this check each tick would
        // repeat the jump check and the label lookup.
        if (pkg == currentPkg) return
        currentPkg = pkg

        // The back button is updated for every new package, even one that is then throttled.
        whiteMgr.updateBackBtn(pkg)

        val now = System.currentTimeMillis()
        // Jumps are throttled to one per 500 ms. lastJumpMs moves only when checkAndJump reports a
        // jump, so a check with no jump does not delay the next one. A package that comes within
        // the 500 ms is not kept as current, so the next event or poll checks it.
        if (now - lastJumpMs >= 500L) {
            // Example: with lastJumpMs = 1000, an event at 1300 is 300 ms later, so currentPkg is
            // cleared; a poll at 1600 is 600 ms later and checks again.
            if (whiteMgr.checkAndJump(pkg)) lastJumpMs = now
        } else currentPkg = null

        // If the package lookup or label load throws, the raw package name is shown instead.
        floatWin.root.findViewById<TextView>(R.id.tv_current_app)?.text = try {
            val info = packageManager.getApplicationInfo(pkg, 0)
            info.loadLabel(packageManager).toString()
        } catch (_: Exception) { pkg }
    }

    private fun startForegroundMonitor() {
        // The runnable reposts itself after each run, so polling continues every fgInterval on the
        // main thread until onDestroy removes it.
        fgHandler.post(object : Runnable {
            override fun run() {
                getForegroundPkg()?.let { handleForegroundApp(it) }
                fgHandler.postDelayed(this, fgInterval)
            }
        })
    }

    // ── Panel interactions ───────────────────────────────────────────────
    private fun setupNormalPanel() {
        floatWin.root.findViewById<View>(R.id.btn_back)?.setOnClickListener {
            whiteMgr.jumpToMain()
        }
        // The settings button opens the password panel with cleared input, not the settings panel.
        floatWin.root.findViewById<View>(R.id.btn_setting)?.setOnClickListener {
            pwdMgr.clear()
            panel.show(AppConstants.PANEL_PWD)
        }
    }

    private fun setupSettingsPanel() {
        val sw = floatWin.root.findViewById<Switch>(R.id.switch_mode)
        // The switch is set from the stored flag before the listener is attached, so this initial
        // value is not written back.
        sw?.isChecked = prefs.getBoolean(AppConstants.KEY_DEBUG, false)
        sw?.setOnCheckedChangeListener { _, checked ->
            prefs.edit().putBoolean(AppConstants.KEY_DEBUG, checked).apply()
            floatWin.root.findViewById<TextView>(R.id.tv_mode)?.text =
                str(if (checked) R.string.debug_mode else R.string.release_mode)
        }
        // The label is set once here because the listener fires only on later changes.
        floatWin.root.findViewById<TextView>(R.id.tv_mode)?.text =
            str(if (sw?.isChecked == true) R.string.debug_mode else R.string.release_mode)

        floatWin.root.findViewById<View>(R.id.btn_choose_main)?.setOnClickListener {
            appMgr.show(AppConstants.MODE_SINGLE, str(R.string.choose_main))
        }
        floatWin.root.findViewById<View>(R.id.btn_choose_assist)?.setOnClickListener {
            appMgr.show(AppConstants.MODE_MULTI, str(R.string.choose_assist))
        }
        floatWin.root.findViewById<View>(R.id.btn_open)?.setOnClickListener {
            appMgr.show(AppConstants.MODE_LAUNCH, str(R.string.open_app))
        }
        floatWin.root.findViewById<View>(R.id.btn_change)?.setOnClickListener {
            pwdMgr.startChange()
            panel.show(AppConstants.PANEL_PWD)
        }
        floatWin.root.findViewById<View>(R.id.btn_back_setting)?.setOnClickListener {
            panel.show(AppConstants.PANEL_NORMAL)
        }
    }

    private fun setupChooserPanel() {
        floatWin.root.findViewById<View>(R.id.btn_back_chooser)?.setOnClickListener {
            panel.show(AppConstants.PANEL_SETTINGS)
        }
        floatWin.root.findViewById<View>(R.id.btn_ok_chooser)?.setOnClickListener {
            // confirm returns both selections; only the one matching the adapter's current mode is
            // used below.
            val (single, multi) = appMgr.confirm()
            // Single mode needs a selection. Multi mode replaces the assist list and accepts an
            // empty selection, which clears it. Other modes do nothing here.
            when (appMgr.adapter.mode) {
                AppConstants.MODE_SINGLE -> if (single.isNotEmpty()) {
                    whiteMgr.setTempMain(single)
                    whiteMgr.save()
                    whiteMgr.refreshDisplay()
                    panel.show(AppConstants.PANEL_SETTINGS)
                } else Toast.makeText(this, str(R.string.select_first), Toast.LENGTH_SHORT).show()
                AppConstants.MODE_MULTI -> {
                    whiteMgr.tempAssist.clear()
                    whiteMgr.tempAssist.addAll(multi)
                    whiteMgr.save()
                    whiteMgr.refreshDisplay()
                    panel.show(AppConstants.PANEL_SETTINGS)
                }
            }
        }
        // Filter codes 0, 1 and 2 come from the all, user and system buttons.
        floatWin.root.findViewById<View>(R.id.btn_filter_all)?.setOnClickListener { appMgr.setFilter(0) }
        floatWin.root.findViewById<View>(R.id.btn_filter_user)?.setOnClickListener { appMgr.setFilter(1) }
        floatWin.root.findViewById<View>(R.id.btn_filter_sys)?.setOnClickListener { appMgr.setFilter(2) }
    }

    private fun setupErrorPanel() {
        // Both error buttons only return to the normal panel; retry triggers no other action here.
        floatWin.root.findViewById<View>(R.id.btn_retry)?.setOnClickListener {
            panel.show(AppConstants.PANEL_NORMAL)
        }
        floatWin.root.findViewById<View>(R.id.btn_back_err)?.setOnClickListener {
            panel.show(AppConstants.PANEL_NORMAL)
        }
    }
}
