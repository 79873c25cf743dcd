/*
 * Receives local notification broadcasts in two steps. In the first, the extras lack
 * executeActivity, and the receiver posts a system notification whose tap sends the same extras
 * back here with executeActivity set to true. In the second, the receiver clears the badge, logs
 * the open, and then launches the collage activity, another app or its store page, or the first
 * URL that can be opened. When notifications are disabled, it only sets the badge count to 0.
 */
package com.privodex.Moldiv;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBNotification;
import com.privodex.lib.others.JBResource;

import velderex.photomixer.photoeditor.collagemaker.activity.Collage_One_Time_Activity;

public class MoldivBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "MoldivBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // If notifications are disabled, the badge is set to 0 and nothing else happens.
        if (JBNotification.isNotificationEnable()) {
            // The badge is set to 1 on both deliveries; the tap branch resets it to 0 right after.
            JBNotification.registerBadgeCount(context, 1);

            // Extra data 획득.
            Bundle bundle = intent.getExtras();
            String message = bundle.getString("message");
            String messageId = bundle.getString("messageId");
            String action = bundle.getString("action");
            String extra = bundle.getString("extra");
            String key = bundle.getString("key");

            // 옵션에 따라 노티피케이션을 등록하거나 실행한다.
            if (bundle.getBoolean("executeActivity", false)) {
                JBNotification.receiveLocalNotification(bundle);
                JBNotification.clearLocalNotification();
                JBNotification.registerBadgeCount(context, 0);

                JBCLog.reserveLogEvent(
                        "OpenWithLocalNotification",
                        JBCLog.getParams("NotificationKey", key));

                // With no extra, the collage activity opens. FLAG_ACTIVITY_NEW_TASK is added
                // because the start comes from a receiver context, not from an activity.
                if (extra == null) {
                    Intent launchIntent = new Intent(context, Collage_One_Time_Activity.class);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                } else {
                    // extra is "COMMAND|:|parameters", and the pipes are escaped in the regex. For
                    // example, "OPEN_APP_ID|:|id=com.example.app" gives command OPEN_APP_ID and
                    // parameters "id=com.example.app". Only the first two parts are read.
                    String[] extraArray = extra.split("\\|:\\|");
                    String command = extraArray[0];
                    String parameters = extraArray[1];

                    if (command.equals("OPEN_APP_ID")) {
                        String[] parametersArray = parameters.split("=");
                        // Only an exact "name=value" pair is used: "id=com.example.app" gives the
                        // package "com.example.app". A string with no '=' or with several '=' does
                        // nothing.
                        if (parametersArray.length == 2) {
                            String packageName = parametersArray[1];

                            try {
                                if (JBFeature.getInstalledPackage(packageName)) {
                                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(launchIntent);
                                } else {
                                    Intent playIntent = new Intent(Intent.ACTION_VIEW);
                                    playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    playIntent.setData(Uri.parse("market://details?id=" + packageName));
                                    context.startActivity(playIntent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (command.equals("OPEN_URL")) {
                        String[] urlArray = parameters.split("\\|,\\|");

                        for (String url : urlArray) {
                            try {
                                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
                                openUrlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (!url.contains("instagram://")) {
                                    openUrlIntent.setData(Uri.parse(url));
                                    context.startActivity(openUrlIntent);
                                    break;
                                } else if (JBFeature.getInstalledPackage("com.instagram.android")) {
                                    openUrlIntent.setPackage("com.instagram.android");

                                    if (url.contains("user?username=")) {
                                        url = url.replace("instagram://user?username=", "http://instagram.com/_u/");
                                    } else if (url.contains("tag?name=")) {
                                        url = url.replace("instagram://tag?name=", "https://instagram.com/explore/tags/");
                                    }

                                    openUrlIntent.setData(Uri.parse(url));
                                    context.startActivity(openUrlIntent);
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                // 노티 시간
                long when = Long.parseLong(bundle.getString("date"));

                // The tap intent targets this receiver again with the full original bundle plus
                // executeActivity=true, so tapping the notification leads to the branch above. The
                // "date" string parsed just before becomes the notification time.
                Intent actionIntent = new Intent(context, MoldivBroadcastReceiver.class);
                bundle.putBoolean("executeActivity", true);
                actionIntent.putExtras(bundle);

                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(context);

                // Auto-cancel removes the notification when it is tapped, and the parsed date is
                // shown as its time.
                builder.setContentTitle(JBFeature.getAppName())
                        .setContentText(message)
                        .setSmallIcon(JBResource.getId("mipmap", "icon_notification"))
                        .setAutoCancel(true)
                        .setWhen(when);

                // messageId, parsed as an int, is both the request code here and the notification
                // id below. A later broadcast with the same id updates this PendingIntent's extras
                // (FLAG_UPDATE_CURRENT) and replaces the shown notification.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        context,
                        Integer.parseInt(messageId),
                        actionIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                builder.setContentIntent(pendingIntent);

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                notificationManager.notify(Integer.parseInt(messageId), builder.build());
            }
        } else {
            JBNotification.registerBadgeCount(context, 0);
        }
    }

}
