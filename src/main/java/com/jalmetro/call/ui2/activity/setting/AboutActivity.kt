/*
 * Runs the About screen. The back button closes it, two buttons show a WebView with the privacy or
 * service-terms page, and a label shows a fixed version. It also observes two view-model events.
 * When either event becomes true, the screen posts a local notification whose tap opens
 * MainActivity with a `notification_type` extra, then resets the event to false.
 */
package com.jalmetro.call.ui2.activity.setting

import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProviders
import com.jalmetro.call.R
import com.jalmetro.call.base.BaseActivity
import com.jalmetro.call.ui2.activity.MainActivity
import unnamed.ActivityAboutBinding
import unnamed.AnalyticsUtils
import unnamed.LogUtils
import unnamed.NotificationHelper
import unnamed.ViewModelFactory

class AboutActivity : BaseActivity<ActivityAboutBinding, AboutViewModel>() {
        
    /**
     * Records a "checkin" push-sent analytics event, then hands NotificationHelper a PendingIntent
     * to MainActivity. FLAG_ACTIVITY_SINGLE_TOP delivers the tap to a MainActivity instance
     * already on top instead of stacking a new one. FLAG_UPDATE_CURRENT refreshes the extras of an
     * existing matching PendingIntent, and a mutability flag is mandatory when targeting Android
     * 12 or later.
     */
    private fun showCheckInNotification() {
        LogUtils.d("showCheckInNotification")
        AnalyticsUtils.sendPushSentEvent("checkin")
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtra("notification_type", "notification_status_check_in")
        // The roulette notification uses request code 1: extras don't count toward PendingIntent
        // identity, so with one code both would share one PendingIntent and the latest extra.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        NotificationHelper.sendCheckInNotification(pendingIntent)
    }

    /**
     * Same path as the check-in notification, with the "spin" analytics event, the roulette extra
     * value and request code 1.
     */
    private fun showRouletteNotification() {
        LogUtils.d("showRouletteNotification")
        AnalyticsUtils.sendPushSentEvent("spin")
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtra("notification_type", "notification_status_roulette")
        val pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        NotificationHelper.sendRouletteNotification(pendingIntent)
    }
    
    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_about
    }

    override fun initVariableId(): Int {
        // Binding variable id
        return 3
    }

    /**
     * AboutViewModel's constructor needs both an Application and a repository, which the default
     * provider factory can't supply. That is why the custom factory is passed, and the provider
     * keeps one instance across configuration changes.
     */
    override fun initViewModel(): AboutViewModel {        
        val factory = ViewModelFactory.getInstance(this.application)
        return ViewModelProviders.of(this, factory).get(AboutViewModel::class.java)
    }

    override fun initViewObservable() {
        binding.backButton.setOnClickListener {
            finish()
        }
        // The client is installed before `loadUrl` so that links tapped on the loaded page are
        // also routed through it.
        binding.privacyButton.setOnClickListener {
            binding.webView.visibility = View.VISIBLE
            binding.loadingView.visibility = View.GONE
            // Keep link navigation inside the WebView
            binding.webView.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    // Returning true with no load cancels the navigation outright.
                    if (request == null) {
                        return true
                    }
                    // The URL from the request is loaded into the same view. Returning true then
                    // tells WebView the host handled the navigation, so no browser app is
                    // launched.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        view?.loadUrl(request.url.toString())
                    }
                    return true
                }
            }
            binding.webView.loadUrl("https://static-pages.example/privacy.html")
        }
        // Same as the privacy button, but for the service-terms page. Each tap installs a fresh
        // client instance.
        binding.serviceTermButton.setOnClickListener {
            binding.webView.visibility = View.VISIBLE
            binding.loadingView.visibility = View.GONE
            // Keep link navigation inside the WebView
            binding.webView.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    if (request == null) {
                        return true
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        view?.loadUrl(request.url.toString())
                    }
                    return true
                }
            }
            binding.webView.loadUrl(" https://static-pages.example/service_term.html")
        }
        binding.versionText.text = "1.12"


        // postValue(false) is queued to the main thread. The reset arrives as a later emission and
        // falls through the `if`, so one true produces one notification.
        viewModel.uc.checkInNotificationEvent.observe(this, { isCheckIn ->
            if (isCheckIn) {
                showCheckInNotification()
                viewModel.uc.checkInNotificationEvent.postValue(false)
            }
        })

        viewModel.uc.rouletteNotificationEvent.observe(this, { isRoulette ->
            if (isRoulette) {
                showRouletteNotification()
                viewModel.uc.rouletteNotificationEvent.postValue(false)
            }
        })
    }
}
