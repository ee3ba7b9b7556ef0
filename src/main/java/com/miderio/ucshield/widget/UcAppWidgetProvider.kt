/*
 * Shows the tunnel status as one line of text in every placed home-screen widget. The system's
 * onUpdate and the app's updateAllWidgets both go through the private update, which reads
 * UcTunnelManager.status when it is called, so a widget changes only when one of these runs.
 */
package com.miderio.ucshield.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.widget.RemoteViews
import com.miderio.ucshield.R
import com.miderio.ucshield.tunnel.TunnelStatus
import com.miderio.ucshield.tunnel.UcTunnelManager

/**
 * Виджет на рабочем столе: показывает состояние туннеля. UcTunnelManager refreshes every placed
 * widget on each status change.
 */
class UcAppWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        update(context, appWidgetManager, appWidgetIds)
    }

    companion object {
        fun updateAllWidgets(context: Context) {
            // getInstance can return null, so this returns without drawing anything; when no
            // widget is placed, it also skips the update.
            val manager = AppWidgetManager.getInstance(context) ?: return
            val ids = manager.getAppWidgetIds(ComponentName(context, UcAppWidgetProvider::class.java))
            if (ids.isNotEmpty()) update(context, manager, ids)
        }

        private fun update(context: Context, manager: AppWidgetManager, ids: IntArray) {
            // The when is an expression with no else branch, so it covers every TunnelStatus;
            // CONNECTED, for example, becomes "UC SHIELD · ЗАЩИЩЕНО".
            val text = when (UcTunnelManager.status.value) {
                TunnelStatus.CONNECTED -> "ЗАЩИЩЕНО"
                TunnelStatus.CONNECTING -> "ПОДКЛЮЧЕНИЕ..."
                TunnelStatus.ERROR -> "ОШИБКА"
                TunnelStatus.DISCONNECTED -> "ОТКЛЮЧЕНО"
            }
            val views = RemoteViews(context.packageName, R.layout.widget_status)
            views.setTextViewText(R.id.widget_status_text, "UC SHIELD · $text")
            manager.updateAppWidget(ids, views)
        }
    }
}
