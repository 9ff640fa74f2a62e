/*
 * Receives Firebase Cloud Messaging callbacks. onMessageReceived logs each message, reads an
 * optional URL from its data payload and, when a notification payload is present, passes the
 * title, body and URL to showNotification. showNotification stores the URL in
 * AppSettings.shared.helpPageUrl, then posts a notification that opens MiotoActivity. onNewToken
 * logs each refreshed registration token and hands it to sendRegistrationTokenToServer.
 */
package com.solraria.drivingtest450

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.solraria.drivingtest450.ui.MiotoActivity

class AppFirebaseMessagingService : FirebaseMessagingService()
{
   override fun onMessageReceived(remoteMessage: RemoteMessage)
   {
      Log.d("AppFirebaseMsgService", "From: ${remoteMessage.from}")

      // The data payload is logged whether or not it is empty.
      remoteMessage.data.isNotEmpty().let {
         Log.d("AppFirebaseMsgService", "Message data payload: " + remoteMessage.data)
      }

      // A missing URL key gives null, so the stored help page url is kept.
      val specificUrl = remoteMessage.data["com.solraria.trafficlaws2.pushnotification_url"]
      // Check if message contains a notification payload.
      remoteMessage.notification?.let {
         Log.d("AppFirebaseMsgService", "Message Notification Body: ${it.body}")
         // Messages without a notification payload post nothing, and their URL is not stored
         // either, since only showNotification writes it.
         showNotification(it.title, it.body, specificUrl)
      }
   }

   private fun showNotification(title: String?, body: String?, url: String?)
   {
      // The URL is saved before the notification is built, so it is in AppSettings even if the
      // user never taps the notification.
      url?.let {
         AppSettings.shared.helpPageUrl = it
      }
      val intent = Intent(this, MiotoActivity::class.java)
      // With CLEAR_TOP, if MiotoActivity is already in the task, the activities above it are
      // finished and the intent goes to that instance instead of stacking another.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

      // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one PendingIntent,
      // whose extras are replaced on each call.
      val pendingIntent = TaskStackBuilder.create(this).run {
         addNextIntent(intent)
         getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
      }
      // Default notification sound.
      val channelId = getString(R.string.default_notification_channel_id)
      val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

      val notificationBuilder = NotificationCompat.Builder(this, channelId).apply {
         setSmallIcon(R.drawable.ic_launcher)
         // A null or empty title such as "" falls back to the fcm_message_title string; the body
         // is passed as given, null included.
         setContentTitle(title?.takeIf { it.isNotEmpty() } ?: getString(R.string.fcm_message_title))
         setContentText(body)
         setAutoCancel(true)
         setSound(notificationSound)
         setContentIntent(pendingIntent)
      }
      val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

      // Since android Oreo notification channel is needed.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      {
         val channel = NotificationChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT)
         notificationManager.createNotificationChannel(channel)
      }

      // The fixed id 0 makes each new message replace the previous notification rather than add
      // another.
      notificationManager.notify(0, notificationBuilder.build())
   }

   private fun sendRegistrationTokenToServer(token: String?)
   {
      Log.d("AppFirebaseMsgService", "sendRegistrationTokenToServer($token)")
   }

   /**
    * Called when the FCM registration token is refreshed.
    */
   override fun onNewToken(token: String)
   {
      Log.d("AppFirebaseMsgService", "Refreshed token: $token")
      sendRegistrationTokenToServer(token)
   }
}
