/*
 * Hosts three pages in one container and switches between them by hiding all but one, so the pages
 * stay added while hidden. Tab taps and view-model events choose the page. View-model flags post
 * check-in and roulette reminders. Tapping a reminder comes back through the first start or
 * onNewIntent and opens the credits page. The screen also sends share links to Messenger.
 */
package com.jalmetro.call.ui2.activity

import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.facebook.share.model.ShareLinkContent
import com.jalmetro.call.BR
import com.jalmetro.call.R
import com.jalmetro.call.base.BaseActivity
import com.jalmetro.call.ui2.activity.setting.SettingActivity
import com.jalmetro.call.ui2.fragment.call.CallFragment
import com.jalmetro.call.ui2.fragment.credits.CreditsFragment
import com.jalmetro.call.ui2.fragment.dial.DialFragment
import unnamed.ActivityMainBinding
import unnamed.AnalyticsUtils
import unnamed.AppStoreUtils
import unnamed.LogUtils
import unnamed.NotificationHelper
import unnamed.RxBus
import unnamed.ViewModelFactory

/**
 * The main screen: the dial, call-records and credits pages, switched by show/hide.
 */
class MainActivity : BaseActivity<ActivityMainBinding, MainViewModel>() {

    /**
     * Filled once by initPages in tab order: 0 dial, 1 call records, 2 credits; switchPage's
     * positions index into it.
     */
    private val pages = ArrayList<Fragment>()

    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_main
    }

    override fun initVariableId(): Int {
        return BR.viewModel
    }

    override fun initViewModel(): MainViewModel {
        val factory = ViewModelFactory.getInstance(application)
        return ViewModelProviders.of(this, factory).get(MainViewModel::class.java)
    }

    override fun initViewObservable() {
        // The pages must exist before tab taps or events reach switchPage, which only walks this
        // list.
        initPages()
        binding.tabDial.setOnClickListener { switchPage(0) }
        binding.tabCall.setOnClickListener { switchPage(1) }
        binding.tabCredits.setOnClickListener { switchPage(2) }

        viewModel.uc.switchPageEvent.observe(this) { switchPage(it) }
        viewModel.uc.settingEvent.observe(this) {
            if (it) {
                startActivity(SettingActivity::class.java)
            }
        }
        viewModel.uc.checkInNotificationEvent.observe(this) {
            if (it) {
                showNotification("checkin", "notification_status_check_in", NotificationHelper::sendCheckInNotification)
                // Reset to false right after handling, so the stored value no longer asks for a
                // reminder if it is delivered again.
                viewModel.uc.checkInNotificationEvent.postValue(false)
            }
        }
        viewModel.uc.rouletteNotificationEvent.observe(this) {
            if (it) {
                // Same handling as the check-in reminder; the distinct notification type also
                // gives this reminder its own request code.
                showNotification("spin", "notification_status_roulette", NotificationHelper::sendRouletteNotification)
                viewModel.uc.rouletteNotificationEvent.postValue(false)
            }
        }
        viewModel.uc.startGuideToCreditsFragmentEvent.observe(this) {
            if (it) {
                switchPage(2)
            }
        }
        viewModel.uc.shareToFaceBookEvent.observe(this) { shareToFaceBook(it) }

        viewModel.initToken()
        // The pages get their views only when the screen starts; showing one before that fails.
        binding.root.post { dealNotificationType(intent) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A single-top launch arrives here instead of creating a new screen; setIntent keeps
        // getIntent in step with the latest tap.
        setIntent(intent)
        dealNotificationType(intent)
    }

    private fun initPages() {
        val tags = arrayOf("dial", "call", "credits")
        val transaction = supportFragmentManager.beginTransaction()
        tags.forEachIndexed { index, tag ->
            var page = supportFragmentManager.findFragmentByTag(tag)
            if (page == null) {
                page = when (index) {
                    0 -> DialFragment()
                    1 -> CallFragment()
                    else -> CreditsFragment()
                }
                transaction.add(R.id.main_container, page, tag)
            }
            pages.add(page)
        }
        // commitNow attaches the pages before switchPage runs its own transaction on them.
        transaction.commitNow()
        switchPage(0)
    }

    private fun switchPage(position: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        pages.forEachIndexed { index, page ->
            if (index == position) transaction.show(page) else transaction.hide(page)
        }
        transaction.commitNow()
        // The tab selection follows the position; a position outside 0 to 2 hides every page and
        // selects no tab.
        binding.tabDial.isSelected = position == 0
        binding.tabCall.isSelected = position == 1
        binding.tabCredits.isSelected = position == 2
    }

    /**
     * A notification tap opens the credits page; for the check-in one, the page then opens its
     * check-in dialog. The page is shown first, since showing it clears a pending dialog request.
     */
    private fun dealNotificationType(intent: Intent?) {
        when (intent?.getStringExtra("notification_type")) {
            "notification_status_check_in" -> {
                switchPage(2)
                RxBus.getDefault().send(true, "show_check_in_dialog")
            }

            "notification_status_roulette" -> switchPage(2)
        }
    }

    /**
     * Posts a reminder whose tap brings this screen back with its notification_type. The request
     * code differs by type, so each reminder keeps its own PendingIntent and extra.
     */
    private fun showNotification(pushTag: String, notificationType: String, send: (PendingIntent) -> Unit) {
        LogUtils.d("showNotification $notificationType")
        AnalyticsUtils.sendPushSentEvent(pushTag)
        val intent = Intent(this, MainActivity::class.java)
        // SINGLE_TOP makes a tap while this screen is on top arrive in onNewIntent rather than
        // starting a second copy.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtra("notification_type", notificationType)
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, and FLAG_IMMUTABLE stops the receiver from altering the intent.
        send(PendingIntent.getActivity(this, notificationType.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
    }

    /**
     * Shares the link through Messenger, or opens Messenger's store page when it is missing.
     */
    private fun shareToFaceBook(shareLinkContent: ShareLinkContent) {
        try {
            val share = Intent(Intent.ACTION_SEND)
            share.type = "text/plain"
            // Restricting the intent to one package makes startActivity throw
            // ActivityNotFoundException when that app is absent, and the catch turns that into the
            // store page.
            share.setPackage("com.facebook.orca")
            // Only the link's URL is sent, as plain text; the other parts of the share content are
            // dropped.
            share.putExtra(Intent.EXTRA_TEXT, shareLinkContent.contentUrl.toString())
            startActivity(share)
        } catch (ex: ActivityNotFoundException) {
            AppStoreUtils.openMessengerInPlayStore(this)
        }
    }
}
