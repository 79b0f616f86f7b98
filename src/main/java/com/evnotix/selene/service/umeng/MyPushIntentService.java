/*
 * Receives Umeng push messages, parses each JSON body into a UMessage and routes it by whether an
 * activity of this app is on top of the task list. In the background it posts a system
 * notification that opens MainActivity. In the foreground it turns the message's custom code into
 * an app-wide broadcast. getNotification separately builds the notification picked by the
 * message's builder id. Every notify call here uses id 0, so each posted notification replaces the
 * one before.
 */
package com.evnotix.selene.service.umeng;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.evnotix.selene.Contents;
import com.evnotix.selene.QwbApplication;
import com.evnotix.selene.R;
import com.evnotix.selene.activity.MainActivity;
import com.umeng.common.message.Log;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import java.util.List;

import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService {

    private static final String TAG = MyPushIntentService.class.getName();
    QwbApplication mApplication = QwbApplication.getInstance();
    /**
     * Taken from the application instance when the service object is created, and shared by every
     * method here that posts a notification.
     */
    NotificationManager mNotificationManager = (NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE);

    private void dealMsg(UMessage message) {
        // The foreground check runs again for each message, so the route follows whichever
        // activity is on top when the message arrives.
        if (!isRunningForeground()) {
            runningBackGroundDeal(message);
        } else {
            runningForegroundDeal(message);
        }
    }


    private void runningBackGroundDeal(UMessage msg) {

        PendingIntent pendingIntent;
        // A null custom value throws here, and the catch in onMessage only logs it, so no
        // notification is posted for that message.
        if (msg.custom.equals("99")) {
            Intent intent = new Intent(mApplication, MainActivity.class);
            pendingIntent = PendingIntent.getActivity(mApplication, 0, intent, 0);
        } else {
            Intent intent = new Intent(mApplication, MainActivity.class);
            pendingIntent = PendingIntent.getActivity(mApplication, 0, intent, 0);
        }

        Notification mNotification = new Notification.Builder(this)
                //设置打开该通知，该通知自动消失
                .setAutoCancel(true)
                //设置通知的标题
                .setContentTitle(msg.title)
                //设置通知内容
                .setContentText(msg.text)
                .setContentIntent(pendingIntent)
                //设置通知小ICON
                .setSmallIcon(R.drawable.ic_launcher)
                .setWhen(System.currentTimeMillis()).build();

        // With the fixed id 0, a newer background push replaces a notification still showing
        // instead of adding a second one.
        mNotificationManager.notify(0, mNotification);
    }

    private void runningForegroundDeal(UMessage msg) {
        // Code "1" broadcasts ACTION_REFRESH and "99" broadcasts ACTION_LOGINOTHER through the
        // application context, while "2", "10" and any other code send no broadcast.
        if (msg.custom.equals("1")) {
            Intent refreshIntent = new Intent(Contents.ACTION_REFRESH);
            mApplication.sendBroadcast(refreshIntent);
        } else if (msg.custom.equals("2") || msg.custom.equals("10")) {

        } else if (msg.custom.equals("99")) {
            Intent loginotherIntent = new Intent(Contents.ACTION_LOGINOTHER);
            mApplication.sendBroadcast(loginotherIntent);
        }
    }

    /**
     * 自定义通知栏样式
     */
    public Notification getNotification(Context context, UMessage message) {
        Notification notification = null;
        // Builder id 1 fills the notification_view layout with the message's title and text and
        // only returns the result without posting it.
        switch (message.builder_id) {
            case 1:
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
                myNotificationView.setTextViewText(R.id.notification_title, message.title);
                myNotificationView.setTextViewText(R.id.notification_text, message.text);
                builder.setContent(myNotificationView);
                notification = builder.build();
                notification.contentView = myNotificationView;

                break;
            default:

                // 默认为0，若填写的builder_id并不存在，也使用默认。
                notification = new Notification(R.drawable.ic_launcher, null, System.currentTimeMillis());
                // FLAG_AUTO_CANCEL makes the notification go away once the user taps it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                Intent mIntent = new Intent(mApplication, MainActivity.class);
                PendingIntent contentIntent = PendingIntent.getActivity(mApplication, 0, mIntent, 0);
                notification.contentIntent = contentIntent;
                // Unlike the builder id 1 branch, this one posts the notification itself with id 0
                // as well as returning it.
                mNotificationManager.notify(0, notification);

                break;
        }

        return notification;
    }

    /**
     * 读取包名
     *
     * @param context
     * @return
     */
    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 检查运行在前台的Activity名称
     *
     * @param context
     * @return
     */
    public String getTopActivityName(Context context) {
        String topActivityClassName = null;
        ActivityManager activityManager = (ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE));
        // Asking for one task returns at most the front task, whose topActivity is the activity
        // currently shown.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        // A null or empty list leaves the name null, which isRunningForeground then treats as
        // running in the background.
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            topActivityClassName = topActivity.getClassName();
        }
        return topActivityClassName;
    }

    /**
     * 判断程序运行在前台不前台
     *
     * @return
     */
    public boolean isRunningForeground() {
        String packageName = getPackageName(mApplication);
        String topActivityClassName = getTopActivityName(mApplication);
        System.out.println("packageName=" + packageName + ",topActivityClassName=" + topActivityClassName);
        // This is a prefix match, e.g. package "com.evnotix.selene" and top activity
        // "com.evnotix.selene.activity.MainActivity" give true.
        if (packageName != null && topActivityClassName != null && topActivityClassName.startsWith(packageName)) {
            System.out.println("---> isRunningForeGround");
            return true;
        } else {
            System.out.println("---> isRunningBackGround");
            return false;
        }
    }


    /**
     * 接受通知消息
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);
        try {
            // The "body" extra carries the message JSON, and a missing or malformed body makes
            // parsing throw, so the message is only logged by the catch and otherwise dropped.
            String message = intent.getStringExtra("body");
            UMessage msg = new UMessage(new JSONObject(message));
            System.out.println(msg.extra.toString());

            Log.d(TAG, "message=" + message);    //消息体
            Log.d(TAG, "custom=" + msg.custom);    //自定义消息
            System.out.println("message=。。。。。。。。。" + message);
            System.out.println("custom=" + msg.custom);
            dealMsg(msg);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
