package com.beldezo.whitelist

import android.app.admin.DeviceAdminReceiver

// ══════════════════════════════════════
// LockDeviceAdminReceiver — 设备管理员回调
// ══════════════════════════════════════
class LockDeviceAdminReceiver : DeviceAdminReceiver()
