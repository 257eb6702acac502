/*
 * Runs one outgoing voice call screen. Dial details arrive on the RxBus under "dialing_user_info"
 * and fill the display fields. A voice token is then taken from encrypted preferences or fetched
 * from the server, and Voice.connect starts the call with callListener receiving its events. Call
 * events, and a server poll of whether the call was answered, all pass through dealCallStatus,
 * whose reset helpers set the bound observables, clear the counters and schedule the finish event.
 * init() must run before any call event, because it creates workHandler and the audio helpers that
 * later steps dereference; a disconnect saves a per-number call record through the query, update
 * and insert observers.
 */
package com.jalmetro.call.ui2.activity.dialing

import android.annotation.SuppressLint
import android.app.Application
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.Log
import android.view.View
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.databinding.ObservableList
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.JsonObject
import com.jalmetro.call.BR
import com.jalmetro.call.R
import com.jalmetro.call.base.BaseApplication
import com.jalmetro.call.base.BaseViewModel
import com.jalmetro.call.entity.CallRecord
import com.jalmetro.call.entity.CallStatus
import com.jalmetro.call.entity.DialInfo
import com.jalmetro.call.entity.EventInfo
import com.jalmetro.call.entity.TokenInfo
import com.jalmetro.call.http.ResponseThrowable
import com.twilio.audioswitch.AudioSwitch
import com.twilio.voice.Call
import com.twilio.voice.CallException
import com.twilio.voice.CallInvite
import com.twilio.voice.ConnectOptions
import com.twilio.voice.RegistrationException
import com.twilio.voice.RegistrationListener
import com.twilio.voice.Voice
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import me.tatarka.bindingcollectionadapter2.ItemBinding
import unnamed.ApiRepository
import unnamed.AnalyticsUtils
import unnamed.AppContextHolder
import unnamed.BindingCommand
import unnamed.BindingConsumer
import unnamed.CallSoundManager
import unnamed.CryptoUtils
import unnamed.HeaderManager
import unnamed.KeyBoardItemViewModel
import unnamed.LogUtils
import unnamed.MultiItemViewModel
import unnamed.OnKeyBoardClickListener
import unnamed.PreferenceUtils
import unnamed.RxBus
import unnamed.RxUtils
import unnamed.SingleLiveEvent
import unnamed.SwitchableAudioDevice
import unnamed.ToastUtils

class DialingViewModel(application: Application, repository: ApiRepository) : BaseViewModel<ApiRepository>(application, repository), OnKeyBoardClickListener {

    private val TAG: String = DialingViewModel::class.java.simpleName
    /**
     * The Message.what code that workHandler treats as a request to poll the server for the call's
     * answered state.
     */
    private val checkStatusMessage = 0x11
    /**
     * Set only by obtainToken: true once a cached token decrypted to a non-empty string, which is
     * what allows executeCall to run.
     */
    private var tokenReady: Boolean = false
    private var token: String = ""
    private var activeCall: Call? = null
    /**
     * Seconds within the current minute, 0 to 59; reportCallTime reports a call event whenever
     * this is 0.
     */
    private var currentSeconds: Int = 0
    /**
     * Total seconds counted by reportCallTime for this call; it drives the credit cut-off and the
     * saved record, and is zeroed on ring, failure and disconnect.
     */
    private var callDurationSeconds: Int = 0
    private var dialInfo: DialInfo? = null
    /**
     * Created once, at construction, and passed both to Voice.connect and to CallInvite.accept, so
     * outgoing and accepted calls report through the same handlers.
     */
    private var callListener: Call.Listener = callListener()
    private val handlerThread = HandlerThread("HandlerThread")
    /**
     * Assigned only in init(); resetRingStatus, resetConnectFailureStatus and resetDisconnected
     * use it, so they throw if a call event arrives before init().
     */
    private lateinit var workHandler: Handler

    private var audioSwitch: AudioSwitch? = null
    private lateinit var voiceBroadcastReceiver: VoiceBroadcastReceiver
    private var incomingCallNotificationId: Int = 0
    private lateinit var notificationManager: NotificationManager
    /**
     * Guards against registering the receiver twice and tells onCleared whether there is anything
     * to unregister.
     */
    private var receiverRegistered: Boolean = false
    /**
     * Replaced on every handled broadcast with the intent's INCOMING_CALL_INVITE extra, which is
     * null when the extra is absent.
     */
    private var incomingCallInvite: CallInvite? = null
    private var audioManager: AudioManager? = null
    private var audioDeviceHelper: SwitchableAudioDevice? = null
    var registrationListener: RegistrationListener = registrationListener()

    @JvmField
    val items: ObservableList<MultiItemViewModel<*>> = ObservableArrayList()
    val callStatus: ObservableInt = ObservableInt(0)
    val callTimeStatus: ObservableInt = ObservableInt(View.INVISIBLE)
    val keyBoardStatus: ObservableInt = ObservableInt(View.INVISIBLE)
    val callStatusText: ObservableField<String> = ObservableField("")
    val callNumberText: ObservableField<String> = ObservableField("")

    val remainCredits: ObservableInt = ObservableInt(0)
    val rates: ObservableInt = ObservableInt(0)
    val remainTime: ObservableInt = ObservableInt(0)
    /**
     * Reused across calls; executeCall overwrites its "to" entry with the current dial number
     * before each connect.
     */
    var params = HashMap<String, String>()

    //item绑定 xml布局
    @JvmField
    val itemBinding: ItemBinding<MultiItemViewModel<*>> = ItemBinding.of { itemBinding, _, item ->
        when (item.getItemType() as String) {
            "normal" -> itemBinding.set(BR.viewModel, R.layout.recycle_keyboard_item_dialing)
            else -> {}
        }
    }

    /**
     * One-shot UI signals: callTimeStatusEvent tells the view to start (true) or stop (false) its
     * call timer, and finishEvent asks it to close.
     */
    var uc: UiEvents = UiEvents()

    class UiEvents {
        var callTimeStatusEvent: SingleLiveEvent<Boolean> = SingleLiveEvent()
        var finishEvent: SingleLiveEvent<Boolean> = SingleLiveEvent()
    }

    //显示键盘
    val showKeyboardClick: BindingCommand<*> = BindingCommand<Any?> {
        // The credit panel and the keypad swap visibility, so only one of them is shown at a time.
        creditContainerStatus.set(View.INVISIBLE)
        keyBoardStatus.set(View.VISIBLE)
    }

    //隐藏键盘
    val hideKeyboardClick: BindingCommand<*> = BindingCommand<Any?> {
        creditContainerStatus.set(View.VISIBLE)
        keyBoardStatus.set(View.INVISIBLE)
    }

    //挂断电话
    val hangUpClick: BindingCommand<*> = BindingCommand<Any?> {
        // The analytics event needs the country name, so it is skipped when no dial info has
        // arrived yet; the hang-up itself still runs.
        if (dialInfo != null) {
            AnalyticsUtils.sendCallFinishEvent(callDurationSeconds.toString(), dialInfo!!.countryName, "hangup")
        }
        executeHangUp()
    }

    val creditContainerStatus: ObservableInt = ObservableInt(View.VISIBLE)
    /**
     * Receives the dial details, fills the display fields and starts the token step. remainTime is
     * whole minutes by integer division, e.g. balance 100 at rate 30 gives 3.
     */
    private val dialUserInfoListener = BindingConsumer<DialInfo> { t ->

        LogUtils.d("received dial info")
        dialInfo = t
        //可用额度
        remainCredits.set(t.scoreBalance)
        //收费标准
        rates.set(t.rates)
        //剩余可拨打时间 单位（分钟）
        remainTime.set(t.scoreBalance / t.rates)
        callNumberText.set(t.dialNumber)
        // This may start an asynchronous token request, in which case initToken calls executeCall
        // itself once the new token is stored.
        obtainToken()
        // The call starts here only when a cached token was already valid; an empty dial number
        // never starts a call from this path.
        if (tokenReady && t.dialNumber.isNotEmpty()) {
            executeCall()
        }
    }

    //初始化item构成
    init {
        // Builds the 12 keys in grid order: "1" to "9" for i 0 to 8, then "*", "0" and "#" for i
        // 9, 10 and 11.
        for (i in 0..11) {
            val keyBoardNumber = if ((i+1) <= 9) {
                "${i+1}"
            } else when(i+1) {
                10 -> "*"
                11 -> "0"
                else -> "#"
            }
            // getLetter uses the same index, so key "2" (i = 1) gets "ABC" and key "0" (i = 10)
            // gets "+".
            val keyBoard = KeyBoardItemViewModel(this, keyBoardNumber, getLetter(i), this)
            keyBoard.multiItemType("normal")
            items.add(keyBoard)
        }
    }

    override fun registerRxBus() {
        super.registerRxBus()
        // Subscribes dialUserInfoListener to DialInfo posts on the "dialing_user_info" topic.
        RxBus.getDefault()
            .register(this, "dialing_user_info", DialInfo::class.java, dialUserInfoListener)
    }

    private fun answer() {
        LogUtils.d("answer")
        CallSoundManager.getInstance(BaseApplication.getInstance()).stopRinging()
        // Requires a stored invite; the ringing started by showIncomingCallDialog is stopped
        // first.
        incomingCallInvite!!.accept(BaseApplication.getInstance(), callListener)
    }

    private fun callListener(): Call.Listener {
        return object : Call.Listener {
            override fun onRinging(call: Call) {
                // Ringing resets the display and counters and starts the answered-state poll
                // through resetRingStatus.
                dealCallStatus(5)
                Log.d(TAG, "Ringing")
                CallSoundManager.getInstance(BaseApplication.getInstance()).playRinging()
            }

            override fun onReconnecting(call: Call, callException: CallException) {
                // Reconnecting and reconnected both map to status 8, so the "calling back" text
                // stays until another event replaces it.
                dealCallStatus(8)
                Log.d(TAG, "onReconnecting")
            }

            override fun onReconnected(call: Call) {
                dealCallStatus(8)
                Log.d(TAG, "onReconnected")
            }

            override fun onConnected(call: Call) {
                // Connecting routes audio and unmutes but leaves the display alone; the timer is
                // switched on only when the server poll reports the call answered.
                audioSwitch?.activate()
                CallSoundManager.getInstance(BaseApplication.getInstance()).stopRinging()
                Log.d(TAG, "Connected ")
                activeCall = call
                // Unmutes both the call and the input of audioDeviceHelper.
                dealAudioMute(false)
            }

            override fun onConnectFailure(call: Call, error: CallException) {
                AnalyticsUtils.sendCallStatusEvent("fail")
                // Status 6 clears the counters, stops polling and closes the screen after 500 ms.
                dealCallStatus(6)
                audioSwitch?.deactivate()
                CallSoundManager.getInstance(BaseApplication.getInstance()).stopRinging()
                Log.d(TAG, "Connect failure")
                val message = String.format(
                    Locale.US,
                    "Call Error: %d, %s",
                    error.errorCode,
                    error.message
                )
                Log.e(TAG, message)
            }

            override fun onDisconnected(call: Call, error: CallException?) {
                // Reported with reason "other"; this runs on every disconnect, including ones
                // started by the hang-up button or the credit cut-off.
                dialInfo?.countryName?.let { countryName ->
                    AnalyticsUtils.sendCallFinishEvent(callDurationSeconds.toString(), countryName, "other")
                }
                // This must come before dealCallStatus(9), which zeroes callDurationSeconds;
                // saveCallRecord copies the duration out first.
                saveCallRecord()
                dealCallStatus(9)
                audioSwitch?.deactivate()
                CallSoundManager.getInstance(BaseApplication.getInstance()).stopRinging()
                Log.d(TAG, "Disconnected")
                if (error != null) {
                    val message = String.format(
                        Locale.US,
                        "Call Error: %d, %s",
                        error.errorCode,
                        error.message
                    )
                    Log.e(TAG, message)
                }
            }

            /*
             * currentWarnings: existing quality warnings that have not been cleared yet
             * previousWarnings: last set of warnings prior to receiving this callback
             *
             * Example:
             *   - currentWarnings: { A, B }
             *   - previousWarnings: { B, C }
             *
             *   - Newly raised warnings = currentWarnings - intersection = { A }
             *   - Newly cleared warnings = previousWarnings - intersection = { C }
             */
            override fun onCallQualityWarningsChanged(
                call: Call,
                currentWarnings: MutableSet<Call.CallQualityWarning>,
                previousWarnings: MutableSet<Call.CallQualityWarning>
            ) {
                // Shared warnings are subtracted only when more than one previous warning exists;
                // with zero or one, both sets are logged as received.
                if (previousWarnings.size > 1) {
                    val intersection = HashSet(currentWarnings)
                    currentWarnings.removeAll(previousWarnings)
                    intersection.retainAll(previousWarnings)
                    previousWarnings.removeAll(intersection)
                }
                val message = String.format(
                    Locale.US,
                    "Newly raised warnings: " + currentWarnings
                            + " Clear warnings " + previousWarnings
                )
                Log.e(TAG, message)
            }
        }
    }

    /**
     * Uses the cached token while it is still valid, otherwise requests a new one
     */
    private fun obtainToken() {
        // A missing stamp reads as -1, so the elapsed time is larger than 2 hours and the token
        // counts as expired.
        val tokenTimestamp: Long = PreferenceUtils.getInstance("user_info").getLong("token_time_stamp", -1)
        //判断token是否过期【2小时】 (wall-clock time, so a missing stamp or a reboot counts as expired)
        if (System.currentTimeMillis() - tokenTimestamp < 7200 * 1000) {
            // A stamp saved one hour ago gives 3,600,000 ms, under the 7,200,000 ms limit, so the
            // stored token is decrypted and reused.
            val encryptedToken: String = PreferenceUtils.getInstance("user_info").getString("token_info", "")
            val deToken: String? = CryptoUtils.decrypt(encryptedToken)
            if (deToken != null && deToken.isNotEmpty()) {
                tokenReady = true
                token = deToken
                LogUtils.d("token ready")
            } else {
                // An empty or undecryptable cached token leaves tokenReady false without
                // requesting a new one, so no call starts until the stamp expires.
                tokenReady = false
            }
        } else {
            tokenReady = false
            // Fetches a fresh token asynchronously; tokenReady stays false until its success
            // handler runs.
            initToken()
        }
    }

    private fun initToken() {
        val obtainHeader = HeaderManager.getInstance().obtainHeader
        addDisposable(
            model.obtainToken(obtainHeader)
                .compose(RxUtils.schedulersTransformer()) //线程调度
                .compose(RxUtils.exceptionTransformer()) // 网络错误的异常转换
                .doOnSubscribe {}
                .subscribe({ o ->
                    val response = o as TokenInfo
                    LogUtils.d("token $response")
                    // Only code "0" stores the token and its stamp; any other code leaves nothing
                    // stored and no call started.
                    if (response.code == "0") {
                        PreferenceUtils.getInstance("user_info").put("token_info", response.token)
                        PreferenceUtils.getInstance("user_info")
                            .put("token_time_stamp", System.currentTimeMillis())
                        // Re-running obtainToken reads back and decrypts what was just stored, so
                        // executeCall uses the decrypted token.
                        obtainToken()
                        if (tokenReady) {
                            executeCall()
                        }
                    }
                },{ throwable: Throwable ->

                    val e: ResponseThrowable = throwable as ResponseThrowable
                    // The error handler casts every failure to ResponseThrowable, and its message
                    // is shown to the user as a toast.
                    LogUtils.e("code = ${e.code} message = ${e.message}")
                    ToastUtils.showShort(e.message)
                })
        )
    }

    private fun registerForCallInvites() {
    }

    private fun executeCall() {
        if (dialInfo != null) {
            // Sent to the voice service as the "to" connect parameter alongside the access token.
            params.put("to", dialInfo!!.dialNumber)
            LogUtils.d("executeCall")
            val connectOptions: ConnectOptions = ConnectOptions.Builder(token)
                .params(params)
                .build()
            // The returned call is kept so hang-up, mute and the server poll can use its sid
            // before onConnected reassigns it.
            activeCall = Voice.connect(BaseApplication.getInstance(), connectOptions, callListener)
        }
    }

    private fun executeHangUp() {
        // The finish event follows at once, without waiting for onDisconnected.
        handUp()
        uc.finishEvent.value = true
    }

    private fun handUp() {
        // The disconnect tone plays even when no call exists.
        CallSoundManager.getInstance(BaseApplication.getInstance()).playDisconnect()
        if (activeCall != null) {
            activeCall!!.disconnect()
        }
    }

    //处理 进线呼叫信号传递
    private inner class VoiceBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            LogUtils.d(TAG, intent)
            val action = intent.action
            // Only incoming-call and cancel broadcasts are passed on; ACTION_FCM_TOKEN is in the
            // filter but ignored here.
            if (action == ACTION_INCOMING_CALL || action == ACTION_CANCEL_CALL) {
                handleIncomingCallIntent(intent)
            }
        }
    }

    //处理 进线呼叫
    private fun handleIncomingCallIntent(intent: Intent?) {

        if (intent != null && intent.action != null) {
            val action: String? = intent.action
            incomingCallInvite = intent
                .getParcelableExtra(INCOMING_CALL_INVITE)
            // Defaults to 0 when the intent carries no notification id.
            incomingCallNotificationId = intent.getIntExtra(INCOMING_CALL_NOTIFICATION_ID, 0)
            if (action != null) {

                when (action) {

                    ACTION_INCOMING_CALL -> {
                        handleIncomingCall()
                    }

                    ACTION_INCOMING_CALL_NOTIFICATION -> showIncomingCallDialog()

                    ACTION_CANCEL_CALL -> handleCancel()

                    ACTION_FCM_TOKEN -> registerForCallInvites()

                    ACTION_ACCEPT -> answer()

                    else -> {}
                }
            }
        }
    }

    private fun handleIncomingCall() {
        // Below Android O the ringtone always plays; from O on it plays only while the app's
        // process is at least STARTED.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            showIncomingCallDialog();
        } else {
            if (isAppVisible()) {
                showIncomingCallDialog();
            }
        }
    }

    private fun handleCancel() {
        LogUtils.d("handleCancel")
    }

    /**
     * Reports push registration outcome to the log only; no state changes on success or error.
     */
    private fun registrationListener(): RegistrationListener {
        return object : RegistrationListener {
            override fun onRegistered(
                accessToken: String,
                fcmToken: String
            ) {
                Log.d(TAG, "Successfully registered FCM $fcmToken")
            }

            override fun onError(
                registrationException: RegistrationException, accessToken: String,
                fcmToken: String
            ) {
                val message = String.format(
                    Locale.US,
                    "Registration Error: %d, %s",
                    registrationException.errorCode,
                    registrationException.message
                )
                Log.e(TAG, message)
            }
        }
    }

    private fun showIncomingCallDialog() {
        CallSoundManager.getInstance(BaseApplication.getInstance()).playRinging()
    }

    fun init() {
        // The thread must be started before its looper is taken for workHandler.
        handlerThread.start()
        // Poll messages run checkCallStatusByServer on this background thread, not on the main
        // thread.
        workHandler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                if (msg.what == checkStatusMessage) {
                    LogUtils.d("checkCallStatusByServer")
                    checkCallStatusByServer()
                }
            }
        }
        // The device callback ignores the device list and forwards only a non-null selected
        // device.
        audioSwitch = AudioSwitch(BaseApplication.getInstance())
        audioSwitch!!.start { _:List<com.twilio.audioswitch.AudioDevice>, device:com.twilio.audioswitch.AudioDevice? ->
            if (device != null) {
                updateAudioDeviceIcon(device)
            }
        }
        voiceBroadcastReceiver = VoiceBroadcastReceiver()
        notificationManager = (BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

        registerReceiver()
        audioManager = BaseApplication.getInstance().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Calls start on the speakerphone; dealSpeaker changes this later.
        audioManager!!.isSpeakerphoneOn = true
        audioDeviceHelper = SwitchableAudioDevice(BaseApplication.getInstance())
        // Hands the voice SDK the helper whose input dealAudioMute switches.
        Voice.setAudioDevice(audioDeviceHelper!!)
    }

    private fun updateAudioDeviceIcon(
        selectedAudioDevice:
        com.twilio.audioswitch.AudioDevice,
    ) {
    }

    /**
     * Does nothing before a call object exists; otherwise it mutes the call and switches the
     * helper's input together.
     */
    fun dealAudioMute(mute: Boolean) {
        if (activeCall != null) {
            LogUtils.d("current mute status ${activeCall!!.isMuted}")
            activeCall!!.mute(mute)
            // audioDeviceHelper is set in init(), so this throws if init() was never called.
            audioDeviceHelper!!.switchInput(mute)
        }
    }

    /**
     * Does nothing until init() has obtained the AudioManager.
     */
    fun dealSpeaker(open: Boolean) {
        audioManager?.let {
            it.isSpeakerphoneOn = open
        }
    }

    override fun onDestroy() {
        // Requires init() to have created audioSwitch.
        audioSwitch!!.stop()
        CallSoundManager.getInstance(BaseApplication.getInstance()).release()
        super.onDestroy()
    }

    override fun onCleared() {
        super.onCleared()
        // Unregisters from the same LocalBroadcastManager that registerReceiver used.
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(BaseApplication.getInstance()).unregisterReceiver(voiceBroadcastReceiver)
        }
        // Stops the poll thread; any queued poll messages are dropped.
        handlerThread.quit()
    }

    override fun onKeyBoardClick(number: String) {
        LogUtils.d("number=$number")
    }

    /**
     * Asks the server whether the active call has been answered, identifying it by the call's sid.
     */
    private fun checkCallStatusByServer() {
        if (activeCall != null) {
            val obtainHeader = HeaderManager.getInstance().obtainHeader
            val eventInfo = JsonObject()
            eventInfo.addProperty("call_sid", activeCall!!.sid)
            addDisposable(
                model.obtainCallStatus(obtainHeader, eventInfo)
                    .compose(RxUtils.schedulersTransformer()) //线程调度
                    .compose(RxUtils.exceptionTransformer()) // 网络错误的异常转换
                    .doOnSubscribe {}
                    .subscribe({ o ->
                        val response = o as CallStatus
                        LogUtils.d("callStatus $response")
                        if (response.code == "0") {
                            // Answered means the call timer starts via status 7; otherwise the
                            // same check is queued again in 5 seconds, so polling repeats until an
                            // answer, a non-"0" code, an error or a cleared handler.
                            if (response.answered) {
                                AnalyticsUtils.sendCallStatusEvent("success")
                                dealCallStatus(7)
                            } else {
                                workHandler.sendEmptyMessageDelayed(checkStatusMessage, 5000)
                            }
                        } else {
                            LogUtils.e("checkCallStatusByServer error!")
                        }
                    }, { throwable: Throwable ->
                        val e: ResponseThrowable = throwable as ResponseThrowable
                        LogUtils.e("code = ${e.code} message = ${e.message}")
                        ToastUtils.showShort(e.message)
                    })
            )
        } else {
            LogUtils.d("activeCall is null.")
        }
    }

    /**
     * Maps call states to display resets: 5 ringing, 6 connect failure, 7 answered, 8
     * reconnecting, 9 disconnected; any other value changes nothing.
     */
    private fun dealCallStatus(callStatus: Int) {
        when (callStatus) {
            7 -> {
                resetConnectedStatus()
            }

            6 -> {
                resetConnectFailureStatus()
            }

            9 -> {
                resetDisconnected()
            }

            8 -> {
                resetReconnectingStatus()
            }

            5 -> {
                resetRingStatus()
            }

            else -> {}
        }
    }

    private fun resetRingStatus() {
        // 0 equals View.VISIBLE, so the status text is shown; resetConnectedStatus sets
        // View.INVISIBLE instead.
        callStatus.set(0)
        callStatusText.set(
            AppContextHolder.getContext().getString(R.string.dialing_ringing)
        )
        callTimeStatus.set(View.INVISIBLE)
        uc.callTimeStatusEvent.value = false
        // Counters restart on ringing, so reportCallTime measures from this ring onward.
        currentSeconds = 0
        callDurationSeconds = 0
        // Starts the answered-state poll immediately on the background thread.
        workHandler.sendEmptyMessage(checkStatusMessage)
    }

    /**
     * Each call counts one more second. It sends a "call" event at the first second and after
     * every 60 calls, and hangs up once the counted whole minutes reach the minutes the balance
     * covers.
     */
    fun reportCallTime() {
        // The event is sent before the increment, so it goes out on counts 1, 61, 121 and so on.
        if (currentSeconds == 0) {
            if (activeCall != null) {
                val obtainHeader = HeaderManager.getInstance().obtainHeader
                val eventInfo = JsonObject()
                eventInfo.addProperty("call_sid", activeCall!!.sid)
                eventInfo.addProperty("event_type", "call")
                addDisposable(
                    model.addEvent(obtainHeader, eventInfo)
                        .compose(RxUtils.schedulersTransformer()) //线程调度
                        .compose(RxUtils.exceptionTransformer()) // 网络错误的异常转换
                        .doOnSubscribe {}
                        .subscribe({ o ->
                            val response = o as EventInfo
                            LogUtils.d("eventInfo $response")
                            if (response.code == 0) {
                                LogUtils.d("reportCallTime success!")
                            }
                        }, { throwable: Throwable ->
                            val e: ResponseThrowable = throwable as ResponseThrowable
                            LogUtils.e("code = ${e.code} message = ${e.message}")
                            ToastUtils.showShort(e.message)
                        })
                )
            } else {
                LogUtils.e("activeCall is null.")
            }
        }
        callDurationSeconds++
        currentSeconds++
        if (currentSeconds == 60) {
            // Wrapping at 60 makes the next call see 0 and send the next minute's event.
            currentSeconds = 0
        }
        if (dialInfo != null) {
            // Balance 100 at rate 30 gives 3 minutes; at the 180th call 180 / 60 = 3 reaches 3 and
            // the call ends. A balance below the rate gives 0 and ends it on the first call.
            val remainTimeInt = dialInfo!!.scoreBalance / dialInfo!!.rates
            if (callDurationSeconds / 60 >= remainTimeInt) {
                dialInfo?.countryName?.let { countryName ->
                    AnalyticsUtils.sendCallFinishEvent(callDurationSeconds.toString(), countryName, "no_credits")
                }
                LogUtils.d("no credits will execute hangup!")
                // Hanging up here also leads to onDisconnected, which saves the record and reports
                // again with reason "other".
                executeHangUp()
            }
        }
        LogUtils.d("mCurrentSeconds == $currentSeconds mCallDurationSeconds == $callDurationSeconds")
    }

    private fun resetConnectedStatus() {
        // Hides the status text so that the call timer shown by the next two lines takes its
        // place.
        callStatus.set(View.INVISIBLE)
        callTimeStatus.set(View.VISIBLE)
        uc.callTimeStatusEvent.value = true
    }

    private fun resetConnectFailureStatus() {
        callStatus.set(0)
        callTimeStatus.set(View.INVISIBLE)
        callStatusText.set(
            AppContextHolder.getContext().getString(R.string.dialing_dial_failed)
        )
        uc.callTimeStatusEvent.value = false
        currentSeconds = 0
        callDurationSeconds = 0
        // Clears any pending answered-state poll on workHandler.
        workHandler.removeCallbacksAndMessages(null)
        // Handler() binds to the calling thread's looper; the finish event is delivered 500 ms
        // after the failure text is set.
        Handler().postDelayed({
            uc.finishEvent.value = true
        }, 500)
    }

    private fun resetReconnectingStatus() {
        callStatus.set(0)
        callTimeStatus.set(View.INVISIBLE)
        callStatusText.set(
            AppContextHolder.getContext().getString(R.string.dialing_calling_back)
        )
        uc.callTimeStatusEvent.value = false
    }

    private fun resetDisconnected() {
        callStatus.set(0)
        callTimeStatus.set(View.INVISIBLE)
        callStatusText.set(AppContextHolder.getContext().getString(R.string.dialing_call_end))
        uc.callTimeStatusEvent.value = false
        currentSeconds = 0
        callDurationSeconds = 0
        // Stops the answered-state poll, then closes the screen 500 ms later through the calling
        // thread's looper.
        workHandler.removeCallbacksAndMessages(null)
        Handler().postDelayed({
            uc.finishEvent.value = true
        }, 500)
    }

    /**
     * Letters follow key position, not key label: index 9 ("*") and 11 ("#") get none, and index
     * 10 ("0") gets "+".
     */
    private fun getLetter(index: Int): String {
        return when(index) {
            0 -> ""
            1 -> "ABC"
            2 -> "DEF"
            3 -> "GHI"
            4 -> "JKL"
            5 -> "MNO"
            6 -> "PQRS"
            7 -> "TUV"
            8 -> "WXYZ"
            9 -> ""
            10 -> "+"
            else -> ""
        }
    }

    @SuppressLint("CheckResult")
    private fun saveCallRecord() {
        if (dialInfo != null) {
            // Copied now because resetDisconnected zeroes callDurationSeconds right after this
            // method returns.
            val callDurationTime = callDurationSeconds
            val callNumber = dialInfo!!.dialNumber
            if (callNumber.isNotEmpty()) {
                // A found record is updated and an empty result inserts a new one, both decided in
                // QueryCallRecordObserver.
                val callRecordByCallNumber = model.getCallRecordByCallNumber(callNumber)
                callRecordByCallNumber.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(QueryCallRecordObserver(callDurationTime, this, callNumber))
            }
        }
    }

    @SuppressLint("CheckResult")
    internal fun updateCallRecord(callRecord: CallRecord) {
        // Runs on the io scheduler; UpdateCallRecordObserver only logs success.
        val update = model.update(callRecord)
        update.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(UpdateCallRecordObserver())
    }

    @SuppressLint("CheckResult")
    internal fun insertCallRecord(callRecord: CallRecord) {
        // Runs on the io scheduler; InsertCallRecordObserver only logs success.
        val update = model.insertCallRecord(callRecord)
        update.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(InsertCallRecordObserver())
    }

    private fun isAppVisible(): Boolean {
        // Visible means the whole process is at least STARTED, not this screen in particular.
        return ProcessLifecycleOwner.get()
            .lifecycle
            .currentState
            .isAtLeast(Lifecycle.State.STARTED)
    }

    private fun registerReceiver() {

        // Registers the receiver at most once per view model.
        if (!receiverRegistered) {
            val intentFilter = IntentFilter()
            intentFilter.addAction(ACTION_INCOMING_CALL)
            intentFilter.addAction(ACTION_CANCEL_CALL)
            intentFilter.addAction(ACTION_FCM_TOKEN)
            LocalBroadcastManager.getInstance(BaseApplication.getInstance())
                .registerReceiver(
                    voiceBroadcastReceiver, intentFilter
                )
            receiverRegistered = true
        }
    }

    companion object {
        /**
         * Keys shared between the broadcast filter, the receiver dispatch and the intent extras
         * read in handleIncomingCallIntent.
         */
        private const val ACTION_INCOMING_CALL = "ACTION_INCOMING_CALL"
        private const val ACTION_CANCEL_CALL = "ACTION_CANCEL_CALL"
        private const val ACTION_FCM_TOKEN = "ACTION_FCM_TOKEN"
        private const val ACTION_ACCEPT = "ACTION_ACCEPT"
        private const val ACTION_INCOMING_CALL_NOTIFICATION = "ACTION_INCOMING_CALL_NOTIFICATION"
        private const val INCOMING_CALL_INVITE = "INCOMING_CALL_INVITE"
        private const val INCOMING_CALL_NOTIFICATION_ID = "INCOMING_CALL_NOTIFICATION_ID"
    }
}
