/*
 * Launch screen that starts the ads SDK, loads AppSettings and logs the messaging token, then
 * after a short delay checks the question database and routes onward. navigateNext first copies
 * push notification extras from the launch intent into AppSettings. It then opens the license
 * chooser when no license type is set, or MainActivity otherwise, and finishes itself.
 */
package com.solraria.drivingtest450.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.solraria.drivingtest450.AppSettings
import com.solraria.drivingtest450.LicenseType
import com.solraria.drivingtest450.base.BaseActivity
import com.solraria.drivingtest450.database.ExamRepository
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {

    /**
     * Parent of the navigation coroutine; cancelling it in onDestroy is what ties the GlobalScope
     * launch to this activity's lifetime.
     */
    private val job = Job()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Init Admob
        MobileAds.initialize(this, MobileAdsInitListener())

        // Load settings
        AppSettings.shared.loadSettings(this)


        //region Get the user FCM Token
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(FcmTokenResultListener())
        //endregion

        GlobalScope.launch (Dispatchers.Main + job) {
            // After a 200 ms delay on Main, the repository's countQuestions runs between the
            // check-DB log lines before navigation. Runs under job, so a splash left meanwhile
            // opens nothing.
            delay(200)
            Log.d("SplashActivity", "Start Check DB")
            val repository = (ExamRepository.Companion as ExamRepository.Companion).get(applicationContext)
            repository.countQuestions()
            Log.d("SplashActivity", "Finish Check DB")
            navigateNext()
        }
    }

    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

    private fun navigateNext() {
        when {
            // Each extra is checked with hasExtra before the !! read below.
            intent.hasExtra("com.solraria.trafficlaws2.pushnotification") -> {
                // Fire Notification Tracker
                val notificationId = intent.getStringExtra("com.solraria.trafficlaws2.pushnotification")!!
                // isSessionActive takes the boolean returned by updateNotificationId; MainActivity
                // reads it once and then resets it.
                AppSettings.shared.isSessionActive = AppSettings.shared.updateNotificationId(applicationContext, notificationId)
                when {
                    intent.hasExtra("com.solraria.trafficlaws2.pushnotification_url") -> {
                        // The URL extra is read only when a notification id is also present, and
                        // it is stored as the help page URL.
                        val url = intent.getStringExtra("com.solraria.trafficlaws2.pushnotification_url")!!
                        AppSettings.shared.helpPageUrl = url
                    }
                }
            }
        }

        // LicenseType.Unknown sends the user to the chooser before the home screen; any other type
        // goes straight to MainActivity.
        val homeIntent = when (AppSettings.shared.licenseType) {
            LicenseType.Unknown -> {
                Intent(applicationContext, SelectLicenseActivity::class.java)
            }
            else -> {
                Intent(applicationContext, MainActivity::class.java)
            }
        }

        startActivity(homeIntent)
        // finish, so it cant be navigated back to
        finish()
    }

    /**
     * Logs a warning with the task's exception on failure and the token on success. A null result
     * yields the text FCM Token: null.
     */
    private class FcmTokenResultListener : OnCompleteListener<InstanceIdResult> {
        override fun onComplete(task: Task<InstanceIdResult>) {
            if (!task.isSuccessful) {
                Log.w("SplashActivity", "getInstanceId failed", task.exception)
                return
            }

            // Get new Instance ID token
            val refreshedToken = task.result
            val msg = "FCM Token: " + refreshedToken?.token
            Log.d("SplashActivity", msg)
        }
    }

    private class MobileAdsInitListener : OnInitializationCompleteListener {
        override fun onInitializationComplete(initializationStatus: InitializationStatus) {
            // Nothing to do once the ads SDK is ready
        }
    }
}
