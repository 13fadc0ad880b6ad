/*
 * Shows the inflated float_root view as an overlay window above other apps and lets the user drag
 * it by its drag bar. show adds the view and installs the drag handler, hide removes it. Dragging
 * moves the window by changing the shared layout params and pushing them to the window manager,
 * and a short, small touch on the bar is passed on as a click.
 */
package com.beldezo.whitelist

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

class FloatWindowManager(private val ctx: Context) {

    private val wm = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val root: View = LayoutInflater.from(ctx).inflate(R.layout.float_root, null)

    private val lp = WindowManager.LayoutParams().apply {
        // API 26 and above require TYPE_APPLICATION_OVERLAY for overlays; older versions use
        // TYPE_SYSTEM_ALERT.
        type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else WindowManager.LayoutParams.TYPE_SYSTEM_ALERT

        // A translucent format keeps transparent parts of the layout see-through.
        format = PixelFormat.TRANSLUCENT

        // 纯悬浮窗核心：不抢焦点、不拦截其他应用、不干扰返回键
        flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or  // 关键：弹窗外层废区不拦截任何触摸
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN

        // 大小随内容自适应
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT

        // Top-start gravity makes x and y offsets from the top-left corner, which the drag math
        // relies on.
        gravity = Gravity.TOP or Gravity.START
        x = 0
        y = 100
    }

    fun show() {
        // addView throws if root is already attached, so show must not run twice without hide in
        // between.
        wm.addView(root, lp)
        setupDrag()
    }

    fun hide() {
        // Removing a view that is not attached throws; that is swallowed so hide can be called at
        // any time.
        try { wm.removeView(root) } catch (_: Exception) {}
    }

    private var dragX = 0
    private var dragY = 0
    private var touchX = 0f
    private var touchY = 0f
    private var touchMs = 0L

    private fun setupDrag() {
        root.findViewById<View>(R.id.drag_bar)?.setOnTouchListener { _, ev ->
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Window and finger positions are saved at touch start; each move is applied
                    // as an offset from them.
                    dragX = lp.x
                    dragY = lp.y; touchX = ev.rawX; touchY = ev.rawY; touchMs = System.currentTimeMillis()
                }

                MotionEvent.ACTION_MOVE -> {
                    // Example: window at x 0, finger down at rawX 300 and moved to 350, gives lp.x
                    // 50.
                    lp.x = dragX + (ev.rawX - touchX).toInt(); lp.y =
                        dragY + (ev.rawY - touchY).toInt(); wm.updateViewLayout(root, lp)
                }

                // 位移小且时间短时视为点击
                MotionEvent.ACTION_UP -> if (Math.sqrt(
                        ((ev.rawX - touchX) * (ev.rawX - touchX) + (ev.rawY - touchY) * (ev.rawY - touchY)).toDouble()
                    ) < 10 && System.currentTimeMillis() - touchMs < 200
                    ) root.findViewById<View>(R.id.drag_bar)?.performClick()

                else -> return@setOnTouchListener false
            }; true
        }
    }
}
