package com.miderio.ucshield.tunnel

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.miderio.ucshield.R
import com.miderio.ucshield.data.SyncRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Поднимает VPN из фона (плитка в шторке): показывает постоянное уведомление и подключает
 * выбранный или первый сервер. It stays in the foreground while the tunnel connects and runs,
 * and stops itself once the tunnel is down or the connect failed.
 */
class UcVpnForegroundService : Service() {
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var watchJob: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(NotificationChannel(CHANNEL_ID, "VPN-подключение", NotificationManager.IMPORTANCE_LOW))
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_qs_shield)
            .setContentTitle("UC SHIELD")
            .setContentText("Защищённое подключение активно")
            .setOngoing(true)
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }

        val server = SyncRepository.getSelectedServerOrFirst()
        if (server == null) {
            stopSelf()
            return START_NOT_STICKY
        }
        watchJob?.cancel()
        // Subscribed before connecting: the value at hand is dropped, the connect's own changes
        // follow; a reconnect never passes through DISCONNECTED. Unconfined, each change is seen
        // on the thread that makes it: queued on the main thread, a connect and disconnect that
        // both passed before it ran would read as no change at all.
        watchJob = scope.launch(Dispatchers.Unconfined, start = CoroutineStart.UNDISPATCHED) {
            UcTunnelManager.status.drop(1).first { it == TunnelStatus.DISCONNECTED || it == TunnelStatus.ERROR }
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
        UcTunnelManager.connect(server)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL_ID = "uc_vpn_service"
        private const val NOTIFICATION_ID = 2025

        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, UcVpnForegroundService::class.java))
        }
    }
}
