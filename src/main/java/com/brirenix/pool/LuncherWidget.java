/*
 * Home-screen widget provider whose button opens the Main activity. On each update it builds one
 * RemoteViews from the widget layout, with the btn click bound to a launcher-category intent for
 * Main in a new task. It then pushes that same view to every widget id it was given.
 */
package com.brirenix.pool;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class LuncherWidget extends AppWidgetProvider
{
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
       final int N = appWidgetIds.length;
       // The -1 id passes through but plays no part in the launch intent, so every widget gets an
       // identical view.
       RemoteViews views = buildUpdate(context,
                                       -1);
       for(int i=0;i<N;i++)
        {
             int widgetId = appWidgetIds[i];
             appWidgetManager.updateAppWidget(widgetId,
                                              views);
        }
    }
    /** 
     * Build the {@link RemoteViews} for the widget.
     */
    static RemoteViews buildUpdate(Context context, int appWidgetId) 
    {
        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget);
        views.setOnClickPendingIntent(R.id.btn,
                                      getLaunchPendingIntent(context,
                                                             appWidgetId));
        return views;
    }
    /** 
     * Creates PendingIntent that launches the game when the button is clicked.
     */
    private static PendingIntent getLaunchPendingIntent(Context context,
                                                        int appWidgetId)
    {
       Intent launchIntent = new Intent();
       launchIntent.setClass(context,
                             Main.class);
       launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
       launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       // Request code 0 with an identical intent means repeated builds refer to the same pending
       // intent rather than creating distinct ones.
       return PendingIntent.getActivity(context,
                                        0 ,
                                        launchIntent,
                                        0);
    }
}
