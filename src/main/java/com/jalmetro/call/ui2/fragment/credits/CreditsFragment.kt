/*
 * Runs the credits tab: it builds a reward dialog, a seven-day check-in dialog and an invite
 * dialog, routes their button clicks to the view model, and reacts to the view model's LiveData
 * events by showing dialogs, switching spinners, ticking day buttons and launching share intents.
 * initViewObservable creates the dialogs before it registers any observer, because the observers
 * look up views inside those dialogs. It then passes the activity to the view model, calls init,
 * fetches user info and may show the newbie guide. Observers fill currentCheckInCreditsArray and
 * currentObtainCredits, which are read later when the check-in or reward dialog opens. The day
 * buttons are bound only when checkInEvent opens the check-in dialog, so day counts can be shown
 * only after that has happened.
 */
package com.jalmetro.call.ui2.fragment.credits

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.airbnb.lottie.LottieAnimationView
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnLayoutInflatedListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.app.hubert.guide.model.HighlightOptions
import com.jalmetro.call.R
import com.jalmetro.call.base.BaseApplication
import com.jalmetro.call.ui2.activity.setting.RewardRulesActivity
import com.jalmetro.call.ui2.widget.LotterySpanView
import com.wang.avi.AVLoadingIndicatorView
import unnamed.AdManager
import unnamed.AnalyticsUtils
import unnamed.AppContextHolder
import unnamed.AppStoreUtils
import unnamed.BaseFragment
import unnamed.CreditsBinding
import unnamed.CustomDialog
import unnamed.LogUtils
import unnamed.LotteryItem
import unnamed.PreferenceUtils
import unnamed.ViewModelFactory

class CreditsFragment : BaseFragment<CreditsBinding, CreditsViewModel>(){

    /**
     * The three dialogs are created in initViewObservable. onResume reads inviteDialog through
     * hideInviteDialog, so they must exist before the first resume.
     */
    private lateinit var congratulationsDialog : CustomDialog
    private lateinit var checkInDialog : CustomDialog
    private lateinit var inviteDialog : CustomDialog

    /** 每日签到可得积分*/
    private val currentCheckInCreditsArray = intArrayOf(0,0,0,0,0,0,0)

    /**
     * Bound from the check-in dialog's views in initDaySelectBtn each time checkInEvent opens the
     * dialog. The dayNCheckIn helpers and dealCheckInDays read them.
     */
    private lateinit var day1CheckBtn : RadioButton
    private lateinit var day2CheckBtn : RadioButton
    private lateinit var day3CheckBtn : RadioButton
    private lateinit var day4CheckBtn : RadioButton
    private lateinit var day5CheckBtn : RadioButton
    private lateinit var day6CheckBtn : RadioButton
    private lateinit var day7CheckBtn : RadioButton

    /**
     * Asks AdManager for the check-in interstitial ad, passing null, during data setup before any
     * view observers exist.
     */
    override fun initData() {
        super.initData()
        AdManager.obtainCheckInInterstitialAds(null)
    }

    override fun initVariableId(): Int {
        return 3
    }

    override fun initContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): Int {
        return R.layout.fragment_tab_credits
    }

    override fun initViewModel(): CreditsViewModel {
        // ViewModelProviders.of(this) scopes the view model to this fragment, and the factory
        // comes from the application singleton.
        val factory: ViewModelFactory = ViewModelFactory.getInstance(BaseApplication.getInstance())
        return ViewModelProviders.of(this,factory).get(CreditsViewModel::class.java)
    }

    /**
     * Written by the creditsObtainEvent observer and read when congratulationsEvent turns true.
     * creditsObtainEvent must emit first, or the dialog shows the previous value, which starts at
     * 0.
     */
    private var currentObtainCredits = 0
    override fun initViewObservable() {

        LogUtils.d("CreditsFragment init")

        // The ids handed to CustomDialog are the views whose clicks reach
        // onDialogItemClickListener. congratulationsDialogClickListener handles exactly these two.
        val dialogViewIds = intArrayOf(R.id.confirm_btn,R.id.close_btn)
        congratulationsDialog = CustomDialog(this.requireContext(),R.layout.dialog_congratulations,dialogViewIds,false, Gravity.CENTER)
        congratulationsDialog.onDialogItemClickListener = congratulationsDialogClickListener
        // Uses integer math on the system display width. For example, 1080 px gives 1080 * 8 / 9 =
        // 960 px. The other two dialogs use the same width.
        congratulationsDialog.setDialogWidth(Resources.getSystem().displayMetrics.widthPixels * 8 / 9)
        congratulationsDialog.setIsDismissTouchOut(false)
        congratulationsDialog.setKeyDownForbid(false)

        // check_in_btn is also looked up by dealCheckBtn to enable it and change its label.
        val checkInViewIds = intArrayOf(R.id.cancel_btn,R.id.check_in_btn)
        checkInDialog = CustomDialog(this.requireContext(),R.layout.dialog_check_in,checkInViewIds,false, Gravity.CENTER)
        checkInDialog.onDialogItemClickListener = checkInDialogClickListener
        checkInDialog.setDialogWidth(Resources.getSystem().displayMetrics.widthPixels * 8 / 9)
        checkInDialog.setIsDismissTouchOut(false)
        checkInDialog.setKeyDownForbid(false)

        // The four ids match the four branches of inviteDialogClickListener.
        val inviteViewIds = intArrayOf(R.id.cancel_btn,R.id.share_invite_link_to_facebook_container,R.id.share_invite_link_to_whats_app_container,R.id.copy_invite_link_instructions_container)
        inviteDialog = CustomDialog(this.requireContext(),R.layout.dialog_invite,inviteViewIds,false, Gravity.CENTER)
        inviteDialog.onDialogItemClickListener = inviteDialogClickListener
        inviteDialog.setDialogWidth(Resources.getSystem().displayMetrics.widthPixels * 8 / 9)
        inviteDialog.setIsDismissTouchOut(false)
        inviteDialog.setKeyDownForbid(false)

        // Treated as a one-shot flag. After the dialog is filled and shown, the value is set back
        // to false, so the observer's second call with false does nothing and a re-delivered value
        // does not reopen the dialog.
        viewModel.uc.congratulationsEvent.observe(this,{ refresh ->
            LogUtils.d("congratulationsEvent $refresh")
            if (refresh){
                //跟新dialog上的中奖信息
                dealDialogInfo(currentObtainCredits)

                // 重置刷新状态
                viewModel.uc.congratulationsEvent.value = false
            }
        })

        // The lambda parameter shadows the field, so this.currentCheckInCreditsArray names the
        // fixed seven-slot array. The incoming values are copied by index, so the incoming
        // collection must hold no more than seven entries. A shorter one leaves the trailing slots
        // at their earlier values.
        viewModel.uc.checkInCreditsArrayEvent.observe(this,{ currentCheckInCreditsArray ->
            LogUtils.d("checkInCreditsArrayEvent $currentCheckInCreditsArray")
            for (i in currentCheckInCreditsArray.indices) {
                this.currentCheckInCreditsArray[i] = currentCheckInCreditsArray[i]
            }
        })

        viewModel.uc.creditsObtainEvent.observe(this,{
            currentObtainCredits = it
        })

        // Shows or removes the video button on the reward dialog. GONE also frees its layout
        // space.
        viewModel.uc.congratulationAdsIconStatusEvent.observe(this,{
            val video = congratulationsDialog.findViewById<View>(R.id.video_btn) as ImageView
            if (it){
                video.visibility = View.VISIBLE
            }else{
                video.visibility = View.GONE
            }
        })

        viewModel.uc.currentCheckInBtnEnableEvent.observe(this,{
            dealCheckBtn(it)
        })

        // Shows the dialog first, then resets the spinner to hidden, because a check-in may have
        // left it visible. It then binds the day buttons and their backgrounds and clears the flag
        // so the dialog opens only once per request.
        viewModel.uc.checkInEvent.observe(this,{
            if (it){
                checkInDialog.show()
                val aviLoadingIndicatorView: AVLoadingIndicatorView = checkInDialog.findViewById<View>(R.id.avi) as AVLoadingIndicatorView
                aviLoadingIndicatorView.visibility = View.INVISIBLE
                aviLoadingIndicatorView.hide()
                // 初始化签到勾选框
                initDaySelectBtn()
                viewModel.uc.checkInEvent.value = false
            }
        })

        // A count from 1 to 7 ticks that many days. Any other value, including null, leaves the
        // buttons as they are.
        viewModel.uc.currentCheckInCountsEvent.observe(this,{
            dealCheckInDays(it)
        })

        viewModel.uc.checkInLoadingEvent.observe(this,{
            dealCheckInLoading(it)
        })

        viewModel.uc.rewardVideoLoadingEvent.observe(this,{
            dealRewardVideoLoading(it)
        })

        // The same one-shot pattern as congratulationsEvent: show the dialog, then reset the flag
        // to false.
        viewModel.uc.inviteEvent.observe(this,{
            if (it){
                inviteDialog.show()
                viewModel.uc.inviteEvent.value = false
            }
        })

        // Fills invite_dialog_instructions with the invited user count and the credits earned, and
        // renders it as HTML. This happens only on API 24 and later, where the Html.fromHtml
        // overload with flags exists.
        viewModel.uc.currentInviteInfoEvent.observe(this,{
            val inviteCue = inviteDialog.findViewById<View>(R.id.instructions) as TextView
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                inviteCue.text = Html.fromHtml(getString(R.string.invite_dialog_instructions, it.invited_user_count, it.invited_earn_credits),Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH)
            }
        })

        viewModel.uc.openWhatsAppEvent.observe(this,{
            shareToWhatsApp(it)
        })

        viewModel.uc.shareToFacebookAppEvent.observe(this,{
            shareToFaceBook(it)
        })

        // Resets the flag with postValue, not a direct set, and only when the dialog was actually
        // showing. A true value that arrives while the dialog is closed stays true.
        viewModel.uc.dismissInviteDialogEvent.observe(this,{
            if (it){
                if (inviteDialog.isShowing){
                    inviteDialog.dismiss()
                    viewModel.uc.dismissInviteDialogEvent.postValue(false)
                }
            }
        })

        // getLifecycleActivity may return null, in which case setActivity is skipped.
        // viewModel.init still runs afterwards.
        getLifecycleActivity()?.let {
            viewModel.setActivity(it)
        }

        viewModel.init()

        binding.rewardRules.setOnClickListener{
            startActivity(RewardRulesActivity::class.java)
        }

        viewModel.obtainCurrentUserInfo()

        // 初始化guide页面
        initGuidePage()
    }

    /**
     * Called when the fragment is shown or hidden by a fragment transaction, such as a tab switch.
     * When it becomes visible, it records a page view, sets the check-in-dialog status to false
     * and refreshes user info.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden){
            LogUtils.d("CreditsFragment visible")
            AnalyticsUtils.sendPageExposeEvent("credits")
            viewModel.setShowCheckInDialogStatus(false)
            viewModel.obtainCurrentUserInfo()
        }
    }

    /**
     * Refreshes user info and closes the invite dialog on every resume, so coming back from a
     * share app leaves the invite dialog closed. onHiddenChanged records the same page view when
     * the fragment is unhidden.
     */
    override fun onResume() {
        super.onResume()
        viewModel.obtainCurrentUserInfo()
        hideInviteDialog()
        AnalyticsUtils.sendPageExposeEvent("credits")
    }



    /**
     * Close refreshes user info before it dismisses the dialog. Confirm dismisses the dialog first
     * and then asks the view model to start either the roulette or check-in ads.
     */
    private val congratulationsDialogClickListener =
        CustomDialog.OnDialogItemClickListener { dialog, view ->
            when(view?.id){
                R.id.close_btn -> {
                    viewModel.obtainCurrentUserInfo()
                    dialog?.dismiss()
                }
                R.id.confirm_btn -> {
                    dialog?.dismiss()
                    viewModel.showRouletteOrCheckInAds()
                }
            }
        }

    /**
     *  各种点击事件
     *  */
    private val checkInDialogClickListener = CustomDialog.OnDialogItemClickListener{ dialog,view ->
        when(view?.id){
            R.id.cancel_btn -> {
                dialog?.dismiss()
            }

            // The spinner is switched on here. It is switched off again when the view model emits
            // checkInLoadingEvent false after viewModel.checkIn finishes.
            R.id.check_in_btn -> {
                //隐藏dialog
                dialog?.dismiss()
                //显示loading
                dealCheckInLoading(true)
                //客户端后台执行签到
                viewModel.checkIn()
            }

            else -> {}
        }
    }

    /**
     * The share branches only ask the view model. It answers through openWhatsAppEvent or
     * shareToFacebookAppEvent with the text, which is handled by shareToWhatsApp or
     * shareToFaceBook. The dialog stays open until cancel, onResume or dismissInviteDialogEvent
     * closes it.
     */
    private val inviteDialogClickListener = CustomDialog.OnDialogItemClickListener{dialog, view ->
        when(view?.id){
            R.id.share_invite_link_to_whats_app_container -> {
                // do some share to whatsApp
                LogUtils.d("share to whats_app")
                viewModel.shareToWhatsApp()
            }

            R.id.share_invite_link_to_facebook_container -> {
                // do some share to facebook
                LogUtils.d("share to facebook")
                viewModel.shareToFaceBook()
            }

            R.id.copy_invite_link_instructions_container -> {
                //do some copy link to clipboard
                LogUtils.d("share to link")
                viewModel.copyToClipboard()
            }

            R.id.cancel_btn -> {
                dialog?.dismiss()
            }
        }
    }
    /**
     * 初始化所有签到的按钮选择情况
     * */
    private fun initDaySelectBtn(){
        // Looks the buttons up in the check-in dialog each time it opens. The caller shows the
        // dialog before calling this.
        day1CheckBtn = checkInDialog.findViewById<RadioButton>(R.id.day1_check_btn)
        day2CheckBtn = checkInDialog.findViewById<RadioButton>(R.id.day2_check_btn)
        day3CheckBtn = checkInDialog.findViewById<RadioButton>(R.id.day3_check_btn)
        day4CheckBtn = checkInDialog.findViewById<RadioButton>(R.id.day4_check_btn)
        day5CheckBtn = checkInDialog.findViewById<RadioButton>(R.id.day5_check_btn)
        day6CheckBtn = checkInDialog.findViewById<RadioButton>(R.id.day6_check_btn)
        day7CheckBtn = checkInDialog.findViewById<RadioButton>(R.id.day7_check_btn)
        // Backgrounds are set only on API 21 and later. On older versions the buttons keep the
        // backgrounds from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (currentCheckInCreditsArray.size == 7){
                day1CheckBtn.background = obtainCurrentDayBackGround(currentCheckInCreditsArray[0])
                day2CheckBtn.background = obtainCurrentDayBackGround(currentCheckInCreditsArray[1])
                day3CheckBtn.background = obtainCurrentDayBackGround(currentCheckInCreditsArray[2])
                day4CheckBtn.background = obtainCurrentDayBackGround(currentCheckInCreditsArray[3])
                day5CheckBtn.background = obtainCurrentDayBackGround(currentCheckInCreditsArray[4])
                day6CheckBtn.background = obtainCurrentDayBackGround(currentCheckInCreditsArray[5])
                day7CheckBtn.background = obtainCurrentDayBackGround(currentCheckInCreditsArray[6])
            }
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun obtainCurrentDayBackGround(day : Int) : Drawable? {
        var drawable : Drawable? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = when(day){
                5     ->  BaseApplication.getInstance().getDrawable(R.drawable.check_in_bg_5)
                10    ->  BaseApplication.getInstance().getDrawable(R.drawable.check_in_bg_10)
                15    ->  BaseApplication.getInstance().getDrawable(R.drawable.check_in_bg_15)
                20    ->  BaseApplication.getInstance().getDrawable(R.drawable.check_in_bg_20)
                25    ->  BaseApplication.getInstance().getDrawable(R.drawable.check_in_bg_25)
                30    ->  BaseApplication.getInstance().getDrawable(R.drawable.check_in_bg_30)
                35    ->  BaseApplication.getInstance().getDrawable(R.drawable.check_in_bg_35)
                40    ->  BaseApplication.getInstance().getDrawable(R.drawable.check_in_bg_40)
                50    ->  BaseApplication.getInstance().getDrawable(R.drawable.check_in_bg_50)
                60    ->  BaseApplication.getInstance().getDrawable(R.drawable.check_in_bg_60)
                80    ->  BaseApplication.getInstance().getDrawable(R.drawable.check_in_bg_80)
                100   ->  BaseApplication.getInstance().getDrawable(R.drawable.check_in_bg_100)
                120   ->  BaseApplication.getInstance().getDrawable(R.drawable.check_in_bg_120)
                140   ->  BaseApplication.getInstance().getDrawable(R.drawable.check_in_bg_140)
                150   ->  BaseApplication.getInstance().getDrawable(R.drawable.check_in_bg_150)
                200   ->  BaseApplication.getInstance().getDrawable(R.drawable.check_in_bg_200)
                250   ->  BaseApplication.getInstance().getDrawable(R.drawable.check_in_bg_250)
                300   ->  BaseApplication.getInstance().getDrawable(R.drawable.check_in_bg_300)
                350   ->  BaseApplication.getInstance().getDrawable(R.drawable.check_in_bg_350)

                else  ->  BaseApplication.getInstance().getDrawable(R.drawable.check_in_bg_10)
            }
        }
        return drawable
    }

    /**
     * 依据签到天数来处理按钮点亮情况
     * */
    private fun dealCheckInDays(checkInDays: Int?){
        // The ticks are cumulative: a count of n selects the first n day buttons and clears the
        // rest. For example, 3 selects days 1 to 3 and clears days 4 to 7. This relies on
        // initDaySelectBtn having bound the buttons.
        when(checkInDays){
            1    ->  day1CheckIn()
            2    ->  day2CheckIn()
            3    ->  day3CheckIn()
            4    ->  day4CheckIn()
            5    ->  day5CheckIn()
            6    ->  day6CheckIn()
            7    ->  day7CheckIn()

            else ->  {}
        }
    }

    /**
     * Selects only day 1. Each later dayNCheckIn follows the same pattern, setting isSelected true
     * for buttons 1 to N and false for the rest.
     */
    private fun day1CheckIn(){
        day1CheckBtn.isSelected = true
        day2CheckBtn.isSelected = false
        day3CheckBtn.isSelected = false
        day4CheckBtn.isSelected = false
        day5CheckBtn.isSelected = false
        day6CheckBtn.isSelected = false
        day7CheckBtn.isSelected = false
    }

    private fun day2CheckIn(){
        day1CheckBtn.isSelected = true
        day2CheckBtn.isSelected = true
        day3CheckBtn.isSelected = false
        day4CheckBtn.isSelected = false
        day5CheckBtn.isSelected = false
        day6CheckBtn.isSelected = false
        day7CheckBtn.isSelected = false
    }

    private fun day3CheckIn(){
        day1CheckBtn.isSelected = true
        day2CheckBtn.isSelected = true
        day3CheckBtn.isSelected = true
        day4CheckBtn.isSelected = false
        day5CheckBtn.isSelected = false
        day6CheckBtn.isSelected = false
        day7CheckBtn.isSelected = false
    }

    private fun day4CheckIn(){
        day1CheckBtn.isSelected = true
        day2CheckBtn.isSelected = true
        day3CheckBtn.isSelected = true
        day4CheckBtn.isSelected = true
        day5CheckBtn.isSelected = false
        day6CheckBtn.isSelected = false
        day7CheckBtn.isSelected = false
    }

    private fun day5CheckIn(){
        day1CheckBtn.isSelected = true
        day2CheckBtn.isSelected = true
        day3CheckBtn.isSelected = true
        day4CheckBtn.isSelected = true
        day5CheckBtn.isSelected = true
        day6CheckBtn.isSelected = false
        day7CheckBtn.isSelected = false
    }

    private fun day6CheckIn(){
        day1CheckBtn.isSelected = true
        day2CheckBtn.isSelected = true
        day3CheckBtn.isSelected = true
        day4CheckBtn.isSelected = true
        day5CheckBtn.isSelected = true
        day6CheckBtn.isSelected = true
        day7CheckBtn.isSelected = false
    }

    private fun day7CheckIn(){
        day1CheckBtn.isSelected = true
        day2CheckBtn.isSelected = true
        day3CheckBtn.isSelected = true
        day4CheckBtn.isSelected = true
        day5CheckBtn.isSelected = true
        day6CheckBtn.isSelected = true
        day7CheckBtn.isSelected = true
    }

    /**
     * 依据情况来控制签到总按钮
     * */
    private fun dealCheckBtn(canCheckIn : Boolean){
        // The button is enabled only when a check-in is allowed. Its label switches between
        // check_in and checked_in, read through AppContextHolder's context.
        val checkBtn = checkInDialog.findViewById<View>(R.id.check_in_btn) as TextView
        checkBtn.isEnabled = canCheckIn
        if (canCheckIn){
            checkBtn.text = AppContextHolder.getContext().getString(R.string.check_in)
        }else{
            checkBtn.text = AppContextHolder.getContext().getString(R.string.checked_in)
        }
    }

    /**
     * 显示或隐藏签到dialog上的loading
     * */
    private fun dealCheckInLoading(isCheckIn : Boolean){
        // Also used by the check-in click branch and by checkInEvent. INVISIBLE hides the spinner
        // but keeps its layout space.
        val aviLoadingIndicatorView: AVLoadingIndicatorView = checkInDialog.findViewById<View>(R.id.avi) as AVLoadingIndicatorView
        if (isCheckIn){
            aviLoadingIndicatorView.visibility = View.VISIBLE
            aviLoadingIndicatorView.show()
        }else{
            aviLoadingIndicatorView.visibility = View.INVISIBLE
            aviLoadingIndicatorView.hide()
        }
    }

    /**
     * 赋值dialog上reward信息左右显示信息
     * */
    private fun dealDialogInfo(credits : Int){
        // Shows the dialog before it looks up reward_value_tv, then writes the credits as plain
        // digits.
        LogUtils.d("dealDialogInfo obtainCredits = $credits")
        congratulationsDialog.show()
        val rewardValueTv = congratulationsDialog.findViewById<View>(R.id.reward_value_tv) as TextView
        rewardValueTv.text = credits.toString()
    }

    // 广告loading
    private fun dealRewardVideoLoading(isShow: Boolean) {
        // Uses the fragment's own spinner in binding, not the one in the check-in dialog.
        if (isShow) {
            binding.avi.visibility = View.VISIBLE
            binding.avi.show()
        } else {
            binding.avi.visibility = View.INVISIBLE
            binding.avi.hide()
        }
    }

    /**
     * 分享邀请码到whatsApp
     * */
    private fun shareToWhatsApp(shareContext : String){
        // Targets the com.whatsapp package directly. If no activity matches, startActivity throws
        // ActivityNotFoundException, and the catch opens WhatsApp's store page.
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        share.setPackage("com.whatsapp")
        share.putExtra(Intent.EXTRA_TEXT, shareContext)
        try {
            startActivity(share)
        } catch (ex: ActivityNotFoundException) {
            // 到shop follow store
            AppStoreUtils.openWhatsAppInPlayStore(requireContext())
        }
    }

    /**
     * 分享邀请码到messenger
     * */
    private fun shareToFaceBook(shareContext : String){
        // Works like shareToWhatsApp but targets the com.facebook.orca package. On
        // ActivityNotFoundException it opens Messenger's store page.
        try {
            val share = Intent(Intent.ACTION_SEND)
            share.type = "text/plain"
            share.setPackage("com.facebook.orca")
            share.putExtra(Intent.EXTRA_TEXT, shareContext)
            startActivity(share)
        }
        catch (ex: ActivityNotFoundException) {
            // 到shop follow store
            AppStoreUtils.openMessengerInPlayStore(requireContext())
        }
    }

    // 隐藏Invite dialog
    private fun hideInviteDialog(){
        // The check keeps onResume from dismissing a dialog that is not on screen.
        if (inviteDialog.isShowing){
            inviteDialog.dismiss()
        }
    }

    // 新用户首次进入时弹出引导
    private fun initGuidePage(){
        // Shows the guide only when init_user_status in user_info is 0. A missing key reads as -1
        // and skips it. Clicking the highlight stores 1, so later visits skip the guide.
        if (PreferenceUtils.getInstance("user_info").getInt("init_user_status", -1) == 0) {
            // Captured by the click listener and filled in by onLayoutInflated. If a click arrives
            // before the layout is inflated, controller is still null and the safe call skips
            // remove.
            var controller: Controller? = null
            val listener = View.OnClickListener {
                controller?.remove();
                viewModel.startRoulette()
                PreferenceUtils.getInstance("user_info")
                    .put("init_user_status", 1);
            }
            val options: HighlightOptions = HighlightOptions.Builder().setOnClickListener(listener).build()
            // Highlights iconView as a circle whose radius is half its width when this runs, so a
            // 120 px icon gives 60. With setEverywhereCancelable(false), a tap elsewhere does not
            // close the guide, so the highlight click is the way out.
            NewbieGuide.with(this).setLabel("startRoulette").addGuidePage(
                GuidePage.newInstance().addHighLightWithOptions(
                    binding.iconView,
                    HighLight.Shape.CIRCLE, binding.iconView.width / 2, 0, options
                )
                    .setEverywhereCancelable(false).setLayoutRes(R.layout.guide_to_credit)
                    .setOnLayoutInflatedListener(object : OnLayoutInflatedListener {
                        override fun onLayoutInflated(view: View, t: Controller?) {
                            // Loads the hand animation and its images from the
                            // lottie_guide_to_credits assets, and loops it with
                            // ValueAnimator.INFINITE until the guide is removed.
                            val lottieAnimationView = view.findViewById<LottieAnimationView>(R.id.hand)
                            lottieAnimationView?.setImageAssetsFolder("lottie_guide_to_credits/images");
                            lottieAnimationView?.setAnimation("lottie_guide_to_credits/hand.json");
                            lottieAnimationView?.repeatCount = ValueAnimator.INFINITE
                            lottieAnimationView?.playAnimation();
                            controller = t
                        }
                    })
            ).show()
        }
    }

    /**
     * Builds eight wheel entries in the order passed to setLotteries. Each pairs a label with a
     * decoded icon bitmap and a background color, and the two colors alternate. idx1Icon and
     * idx3000Icon are each used twice.
     */
    private fun onBuildingLotterySpanItems(lotterySpanView: LotterySpanView) {
        val idx1000Icon = BitmapFactory.decodeResource(resources, R.drawable.idx_500)
        val idx6000Icon = BitmapFactory.decodeResource(resources, R.drawable.idx_5000)
        val idx600Icon = BitmapFactory.decodeResource(resources, R.drawable.idx_100)
        val idx5900Icon = BitmapFactory.decodeResource(resources, R.drawable.idx_2000)
        val idx3000Icon = BitmapFactory.decodeResource(resources, R.drawable.idx_1000)
        val idx1Icon = BitmapFactory.decodeResource(resources, R.drawable.idx_50)
        val items: MutableList<LotterySpanView.Lottery> = ArrayList()
        items.add(LotteryItem("+5",idx1000Icon, Color.parseColor("#FCF2D4")))
        items.add(LotteryItem("+10",idx3000Icon, Color.parseColor("#FCF7E8")))
        items.add(LotteryItem("+50",idx600Icon, Color.parseColor("#FCF2D4")))
        items.add(LotteryItem("+500",idx1Icon, Color.parseColor("#FCF7E8")))
        items.add(LotteryItem("+100",idx5900Icon, Color.parseColor("#FCF2D4")))
        items.add(LotteryItem("+20",idx1Icon, Color.parseColor("#FCF7E8")))
        items.add(LotteryItem("+5",idx6000Icon, Color.parseColor("#FCF2D4")))
        items.add(LotteryItem("+200",idx3000Icon, Color.parseColor("#FCF7E8")))
        lotterySpanView.setLotteries(items)
    }
}
