/*
 * Makes each placed widget open QuickMessageActivity when tapped. For every widget id, onUpdate
 * builds a fresh RemoteViews, attaches a PendingIntent to the root view and pushes that view to
 * the widget.
 */
package fr.torrevo.ia.zenith.horizon.app.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

import fr.torrevo.ia.zenith.horizon.app.R

class MiaQuickMessageWidget : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        appWidgetIds.forEach { id ->
            val views = RemoteViews(context.packageName, R.layout.widget_quick_message)
            val i = Intent(context, QuickMessageActivity::class.java)
            // Using the widget id as the request code gives each widget its own PendingIntent, and
            // FLAG_UPDATE_CURRENT refreshes any matching one.
            val pi = PendingIntent.getActivity(context, id, i, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            views.setOnClickPendingIntent(R.id.widget_root, pi)
            appWidgetManager.updateAppWidget(id, views)
        }
    }
}
