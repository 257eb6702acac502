/*
 * Drives a dial pad screen: twelve key view models feed digits into a phone number buffer, and key
 * presses and some deletions hand the whole number to a background handler thread that splits it
 * into a country code and a local number. The split is matched against country codes loaded by
 * queryCountryCodeInfo, with a North America rule as fallback, and the result is posted back to
 * the main thread, where the StringBuilders and the data-bound observable fields are kept in step.
 * Matches, call record taps and network changes start repository requests for call rates, call
 * info, user credits and invite counts, whose results reach the view through UiEvents or the
 * observable fields. init must be called before any search can run, and onCleared stops the search
 * thread.
 */
package com.jalmetro.call.ui2.fragment.dial

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.pm.PackageManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import com.jalmetro.call.BR
import com.jalmetro.call.R
import com.jalmetro.call.base.BaseApplication
import com.jalmetro.call.base.BaseViewModel
import com.jalmetro.call.entity.CallInfo
import com.jalmetro.call.entity.CountryAreaCodeRate
import com.jalmetro.call.entity.CountryCode
import com.jalmetro.call.entity.DialInfo
import com.jalmetro.call.entity.InviteInfo
import com.jalmetro.call.entity.UserInfo
import com.jalmetro.call.http.ResponseThrowable
import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.AppRepository
import unnamed.BindingAction
import unnamed.BindingCommand
import unnamed.BindingConsumer
import androidx.core.content.ContextCompat
import unnamed.CountryCodeParser
import unnamed.CountryIconProvider
import unnamed.DialItemViewModel
import unnamed.EventReporter
import unnamed.HeaderManager
import me.tatarka.bindingcollectionadapter2.ItemBinding
import com.google.gson.JsonObject
import unnamed.KLog
import unnamed.Messenger
import unnamed.MultiItemViewModel
import unnamed.OnKeyBoardClickListener
import unnamed.RxUtils
import unnamed.SPUtils
import io.reactivex.schedulers.Schedulers
import unnamed.SingleLiveEvent
import unnamed.ToastUtils
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Acts as the OnKeyBoardClickListener of its own keys: each DialItemViewModel is given this view
 * model as listener, so key taps arrive in onKeyBoardClick.
 */
class DialViewModel(application: Application, repository: AppRepository) :
    BaseViewModel<AppRepository>(application, repository), OnKeyBoardClickListener {
    /**
     * Stays null until init() runs, so every use goes through a safe call and key presses made
     * earlier start no search.
     */
    private var workHandler: Handler? = null

    companion object

    /**
     * Holds only the local digits typed after the country code; every change to it is copied into
     * mCurrentPhoneNum, which the view shows.
     */
    private var mCurrentPhoneNumBuilder = StringBuilder("")

    /**
     * Holds the country code with its plus sign, for example "+44"; the search strips the plus
     * before matching, and mCurrentCountryAreaCode mirrors it for display.
     */
    var mCurrentCountryAreaCodeBuilder = StringBuilder("+1")

    /**
     * 0 is the value of View.VISIBLE, which matches the non-empty "+1" the code starts with.
     */
    var clearBtnVisibility: ObservableInt = ObservableInt(0)

    /**
     * Only checkPermissionForMicrophone changes this flag; the dial button places a call only
     * while it is true.
     */
    var isHaveMicrophonePermission: ObservableBoolean = ObservableBoolean(false)

    // Searched on the handler thread while the main thread adds to it.
    val mCountryCodes = CopyOnWriteArrayList<CountryCode>()

    /**
     * Each entry is "1" followed by a three-digit area code, compared against the first four
     * digits of a stripped number; a hit gives Canada, a miss gives United States.
     */
    val mCanadaAreaCode = arrayListOf(
            "1403", "1587", "1780", "1825", "1236",
            "1250", "1604", "1672", "1778", "1204", "1431", "1506", "1709", "1782",
            "1902", "1226", "1249", "1289", "1343", "1365", "1416", "1437", "1519", "1548", "1613", "1647", "1705", "1807", "1905",
            "1367", "1418", "1438", "1450", "1514", "1579", "1581", "1819", "1873",
            "1306", "1639", "1867")

    /**
     * Only items whose type is "normal" get a layout; the init block marks every key that way, so
     * all twelve are bound to the dial key layout.
     */
    @JvmField
    val itemBinding: ItemBinding<MultiItemViewModel<*>> = ItemBinding.of { itemBinding, _, item ->
        val itemType = item.itemType as String
        if ("normal" == itemType) {
            itemBinding.set(BR.viewModel, R.layout.recycle_keyboard_item_dial)
        }
    }

    //keyboard按鍵
    @JvmField
    val itemList: ObservableArrayList<MultiItemViewModel<*>> = ObservableArrayList()
    //電話號碼
    val mCurrentPhoneNum = ObservableField<String>("")

    //當前積分
    val currentCredits = ObservableInt(0)

    //當前的通話費用
    val mCurrentCallRateByCountryCode = ObservableInt(14900)

    //當前的區碼
    val mCurrentCountryAreaCode = ObservableField<String>("+1")

    //當前國家名
    val mCurrentCountryAreaName = ObservableField<String>("United States")

    /**
     * One-shot events the fragment observes to open dialogs and pass data; each SingleLiveEvent
     * delivers a value once.
     */
    var uc = UiEvents()

    //用来查询電話需要的子執行緒
    private val handlerThread: HandlerThread = HandlerThread("handlerThread")
    /**
     * The only message code the work handler acts on; any other message is ignored.
     */
    private val WHAT_SEARCH = 17

    /**
     * Index i gives label i + 1, except the tenth to twelfth keys, which read "*", "0" and "#",
     * making a phone-style 3×4 grid.
     */
    init {
        //keyboard的初始化
        for (i in 0 until 12) {
            val item: DialItemViewModel
            var itemText: String
            when (i + 1) {
                10 -> itemText = "*"
                11 -> itemText = "0"
                12 -> itemText = "#"
                else -> itemText = (i + 1).toString() + ""
            }
            // The letters come from the zero-based index, not the label: index 1 (key "2") gets
            // "ABC" and index 10 (key "0") gets "+".
            item = DialItemViewModel(this, itemText, getLetter(i), this)
            item.multiItemType("normal")
            itemList.add(item)
        }
    }

    /**
     * The thread must be started before its looper is taken for the handler. A HandlerThread can
     * be started only once, so calling this twice throws.
     */
    fun init() {
        handlerThread.start()
        initWorkHandler()
    }

    /**
     * Quitting the looper drops any search still queued; the thread is not restarted after this.
     */
    override fun onCleared() {
        super.onCleared()
        handlerThread.quit()
    }

    private fun initWorkHandler() {
        // The handler runs on the background looper, so searches scan mCountryCodes off the main
        // thread.
        workHandler = object : Handler(handlerThread.getLooper()) {
            override fun handleMessage(msg: Message) {
                if (msg.what == WHAT_SEARCH) {
                    // msg.obj is the country code and the local number joined, for example "+44" +
                    // "2071" gives "+442071".
                    searchCountryCodeByInputNumber(msg.obj as String)
                }
            }
        }
    }

    override fun onKeyBoardClick(number: String) {
        // "*" and "#" are appended as typed; the search strips only "+", so they stay in the
        // string that is matched.
        mCurrentPhoneNumBuilder.append(number)
        mCurrentPhoneNum.set(mCurrentPhoneNumBuilder.toString())
        // Drops any search still queued, so only the latest input is searched. Until init() runs,
        // workHandler is null and no search is queued. The search gets the code and number as read
        // here, since the main thread goes on changing the builders.
        workHandler?.removeCallbacksAndMessages(null)
        workHandler?.obtainMessage(WHAT_SEARCH, mCurrentCountryAreaCodeBuilder.toString() + mCurrentPhoneNumBuilder)?.sendToTarget()
        showOrHideDeleteBtn()
    }

    /**
     * Indexes 0, 9 and 11 (keys "1", "*" and "#") match no branch and get the empty string.
     */
    private fun getLetter(i: Int): String {
        var letter = ""
        when (i) {
            1 -> letter = "ABC"
            2 -> letter = "DEF"
            3 -> letter = "GHI"
            4 -> letter = "JKL"
            5 -> letter = "MNO"
            6 -> letter = "PQRS"
            7 -> letter = "TUV"
            8 -> letter = "WXYZ"
            10 -> letter = "+"
        }
        return letter
    }

    //存放通话记录内容控制
    private val recordCallListener: BindingConsumer<String> = BindingConsumer<String> { callNumber ->
        if (callNumber.length > 0) {
            // Replaces whatever was typed, the country code too, since a record holds the whole
            // number; then asks for call info at once. Empty numbers are ignored.
            mCurrentCountryAreaCodeBuilder.clear()
            mCurrentCountryAreaCode.set("")
            mCurrentPhoneNumBuilder.clear()
            mCurrentPhoneNumBuilder.append(callNumber)
            mCurrentPhoneNum.set(mCurrentPhoneNumBuilder.toString())
            showOrHideDeleteBtn()
            // The country code field was just emptied, so the request sends the record's number
            // exactly as stored.
            obtainCallInfo()
        }
    }

    //网络变化
    private val netAvailableListener: BindingConsumer<Boolean> = BindingConsumer<Boolean> { isNetAvailable ->
        if (isNetAvailable) {
            //查询用户最新余额
            obtainCurrentUserInfo()
        }
    }

    /**
     * javaObjectType registers the boxed Boolean class, the type a Boolean message arrives as;
     * Boolean::class.java would be the primitive class.
     */
    override fun registerRxBus() {
        super.registerRxBus()
        Messenger.getDefault().register(this, "call_record_execute_call", String::class.java, recordCallListener)
        Messenger.getDefault().register(this, "current_network_availability", Boolean::class.javaObjectType, netAvailableListener)
    }

    /**
     * Each field is a separate event, so the fragment can observe each one alone.
     */
    class UiEvents {
        //顯示通話確認頁面
        var dialConfirmDialogEvent = SingleLiveEvent<DialInfo>()
        //顯示通話彈框
        var dialDialogEvent = SingleLiveEvent<Boolean>()
        //獲取麥克風權限
        var obtainMicrophonePermissionEvent = SingleLiveEvent<Boolean>()
        //更新點數
        var updateCreditsEvent = SingleLiveEvent<Int>()
        //新用戶第一次注册奖励弹框
        var showFirstInitRewardDialogEvent = SingleLiveEvent<Boolean>()
        //邀請用戶奖励信息
        var inviteRewardDialogEvent = SingleLiveEvent<InviteInfo>()
        //顯示選擇國家弹框
        var showSelectCountryDialogEvent = SingleLiveEvent<Boolean>()
        //國家碼Data
        var countryCodeDataEvent = SingleLiveEvent<List<CountryCode>>()
        //更新國家碼區碼國名
        var updateCountryAreaDataEvent = SingleLiveEvent<CountryCode>()

    }

    //清除按鈕点击事件
    val clearInputNumberOnClickCommand = BindingCommand<Any>(BindingAction {
        // Digits are removed from the local number first; once it is empty, characters come off
        // the country code, the "+" included, for example "+44" becomes "+4".
        val length = mCurrentPhoneNumBuilder.length
        if (length > 0) {
            mCurrentPhoneNumBuilder.deleteCharAt(length - 1)
            mCurrentPhoneNum.set(mCurrentPhoneNumBuilder.toString())
            // Deleting a digit returns here without a new search, so the country code stays as it
            // was.
            return@BindingAction
        }
        if (mCurrentPhoneNumBuilder.length == 0 && mCurrentCountryAreaCodeBuilder.length > 0) {
            mCurrentCountryAreaCodeBuilder.deleteCharAt(mCurrentCountryAreaCodeBuilder.length - 1)
            mCurrentCountryAreaCode.set(mCurrentCountryAreaCodeBuilder.toString())
        }
        // This runs only after a country code character was removed. For "+1" trimmed to "+", the
        // search strips the plus, finds an empty string and stops at once.
        workHandler?.obtainMessage(WHAT_SEARCH, mCurrentCountryAreaCodeBuilder.toString() + mCurrentPhoneNumBuilder)?.sendToTarget()
        showOrHideDeleteBtn()
    })

    //清除按鈕长按
    val clearInputNumberOnLongClickCommand = BindingCommand<Any>(BindingAction {
        // Clears only the local number and keeps the country code; no search is sent.
        mCurrentPhoneNumBuilder.clear()
        mCurrentPhoneNum.set(mCurrentPhoneNumBuilder.toString())
        showOrHideDeleteBtn()
    })


    //拨打按鈕点击事件
    val dialBtnOnClickCommand = BindingCommand<Any>(BindingAction {
        KLog.d("dialBtnOnClickCommand isHaveMicrophonePermission " + isHaveMicrophonePermission.get())
        EventReporter.sendCallClickEvent("dial")
        // When the flag is false this asks the fragment for the permission, but the flag itself is
        // set only by checkPermissionForMicrophone, so this press places no call.
        checkPermission()
        if (isHaveMicrophonePermission.get()) {
            obtainCallInfo()
        }
    })

    //跳转到第2个页面
    val getBtnOnClickCommand = BindingCommand<Any>(BindingAction {
        // Sends page index 2 to whatever listens on the "go_to_fragment_page" token.
        Messenger.getDefault().send(2, "go_to_fragment_page")
    })

    //选择国家点击
    val selectCountryClickCommand = BindingCommand<Any>(BindingAction {
        uc.showSelectCountryDialogEvent.value = true
    })

    private fun checkPermission() {
        if (!isHaveMicrophonePermission.get()) {
            uc.obtainMicrophonePermissionEvent.value = true
        }
    }

    /**
     * Builds the number from the country code field and the local builder, for example "+44" and
     * "2071234567" give "+442071234567"; after a call record tap the code is empty, so only the
     * record's number is sent.
     */
    private fun obtainCallInfo() {
        val query = mCurrentCountryAreaCode.get() + mCurrentPhoneNumBuilder.toString()
        // A blank number shows a hint and sends no request.
        if (query.trim().length == 0) {
            ToastUtils.showShort(R.string.voice_enter_search)
            return
        }
        val jsonObject = JsonObject()
        jsonObject.addProperty("to", query)
        KLog.d("body = $jsonObject")
        // Code 0 builds a DialInfo from the server's country, icon and rate and the locally held
        // credit balance; dialDialogEvent is set before dialConfirmDialogEvent. The error handler
        // expects the exception transformer to have turned errors into ResponseThrowable.
        addSubscribe(model.Call(HeaderManager.getInstance().obtainHeader, jsonObject)
                .compose<Any>(RxUtils.schedulersTransformer())//线程调度
                .compose<Any>(RxUtils.exceptionTransformer())//异常处理
                .doOnSubscribe { }
                .subscribe({ o ->
                    val callInfo = o as CallInfo
                    KLog.d("callInfo $callInfo")
                    when (callInfo.code) {
                        0 -> {
                            val dialInfo = DialInfo()
                            dialInfo.setCountryIcon(CountryIconProvider.obtainIconByCountryCode(callInfo.country_code))
                            dialInfo.setCountryName(callInfo.country)
                            dialInfo.setDialNumber(query)
                            dialInfo.setRates(callInfo.credits)
                            dialInfo.setScoreBalance(currentCredits.get())
                            uc.dialDialogEvent.value = true
                            uc.dialConfirmDialogEvent.value = dialInfo
                        }
                        else -> ToastUtils.showShort(R.string.fail_get_dailInfo)
                    }
                }, { throwable: Throwable ->
                    val response = throwable as ResponseThrowable
                    KLog.e("code = " + response.code + " message = " + response.message)
                    ToastUtils.showShort(response.message)
                })
        )
    }

    /**
     * Checks RECORD_AUDIO against the application context and stores the result in
     * isHaveMicrophonePermission, which the dial button reads.
     */
    fun checkPermissionForMicrophone() {
        KLog.d("checkPermissionForMicrophone")
        val resultMic: Int = ContextCompat.checkSelfPermission(BaseApplication.getInstance(), Manifest.permission.RECORD_AUDIO)
        KLog.d("resultMic = $resultMic")

        if (resultMic == PackageManager.PERMISSION_GRANTED) {
            isHaveMicrophonePermission.set(true)
        } else {
            isHaveMicrophonePermission.set(false)
        }
    }

    //通过邀请的用户数
    fun getInviteInfo() {
        KLog.d("getInviteInfo")
        // The invite dialog shows only when the server count is above the count stored under
        // "invite_user_counts". With 2 stored and 3 returned, the dialog shows and 3 is stored, so
        // the same count does not show it again.
        addSubscribe(model.getInviteInfo(HeaderManager.getInstance().obtainHeader)
                .compose<Any>(RxUtils.schedulersTransformer())//线程调度
                .compose<Any>(RxUtils.exceptionTransformer())//异常处理
                .doOnSubscribe { }
                .subscribe({ o ->
                    val inviteInfo = o as InviteInfo
                    KLog.d("inviteInfo $inviteInfo")
                    val inviteCount = SPUtils.getInstance("user_info").getInt("invite_user_counts", 0)
                    if (inviteInfo.invited_user_count > inviteCount) {
                        uc.inviteRewardDialogEvent.postValue(inviteInfo)
                        SPUtils.getInstance("user_info").put("invite_user_counts", inviteInfo.invited_user_count)
                    }
                }, { throwable: Throwable ->
                    val response = throwable as ResponseThrowable
                    KLog.e("code = " + response.code + " message = " + response.message)
                    ToastUtils.showShort(response.message)
                })
        )
    }

    /**
     * Called from the search thread after a country match; both country_code and prefix go into
     * the request body.
     */
    fun obtainCallRateByCountryCode(countryCode: String, prefix: String) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("country_code", countryCode)
        jsonObject.addProperty("prefix", prefix)
        addSubscribe(model.getCallRateByCountryCode(HeaderManager.getInstance().obtainHeader, jsonObject)
                .compose<Any>(RxUtils.schedulersTransformer())//线程调度
                .compose<Any>(RxUtils.exceptionTransformer())//异常处理
                .doOnSubscribe { }
                .subscribe({ o ->
                    val callRate = o as CountryAreaCodeRate
                    KLog.d("countryAreaCodeRate $callRate")
                    // Only code 0 updates the rate; any other code is ignored without a message.
                    when (callRate.code) {
                        0 -> updateCurrentCountryCodeCallRate(callRate.credits)
                    }
                }, { throwable: Throwable ->
                    val response = throwable as ResponseThrowable
                    KLog.e("code = " + response.code + " message = " + response.message)
                    ToastUtils.showShort(response.message)
                })
        )
    }

    /**
     * Runs whenever the network is reported available, so the balance is refreshed after
     * reconnecting.
     */
    fun obtainCurrentUserInfo() {
        addSubscribe(model.getUserInfo(HeaderManager.getInstance().obtainHeader)
                .compose<Any>(RxUtils.schedulersTransformer())//线程调度
                .compose<Any>(RxUtils.exceptionTransformer())//异常处理
                .doOnSubscribe { }
                .subscribe({ o ->
                    val userInfo = o as UserInfo
                    KLog.d("userInfo $userInfo")
                    // Code 2 marks the current user as invalid and shows a long toast; any other
                    // non-zero code shows a short failure toast.
                    when (userInfo.code) {
                        0 -> {
                            updateUserCreditsInfo(userInfo.result.credits)
                        }
                        2 -> ToastUtils.showLong(R.string.current_user_invalid)
                        else -> ToastUtils.showShort(R.string.fail_get_user_credits)
                    }
                }, { throwable: Throwable ->
                    val response = throwable as ResponseThrowable
                    KLog.e("code = " + response.code + " message = " + response.message)
                    ToastUtils.showShort(response.message)
                })
        )
    }

    private fun updateCurrentCountryCodeCallRate(rate: Int) {
        mCurrentCallRateByCountryCode.set(rate)
    }

    /**
     * A stored "init_user_status" of 0 marks a first launch: the credits go out through
     * updateCreditsEvent with the reward dialog and are not written to currentCredits here. A
     * missing key reads as -1 and sets the credits directly.
     */
    private fun updateUserCreditsInfo(credits: Int) {
        val isFirst = SPUtils.getInstance("user_info").getInt("init_user_status", -1)
        if (isFirst == 0) {
            uc.updateCreditsEvent.value = credits
            uc.showFirstInitRewardDialogEvent.value = true
        } else {
            refreshCredits(credits)
        }
    }

    /**
     * Public, so the view can set the balance itself, for example after the first-launch path
     * above.
     */
    fun refreshCredits(credits: Int) {
        currentCredits.set(credits)
    }

    /**
     * 通过电话拆分区码和国家码
     */
    private fun searchCountryCodeByInputNumber(input: String) {
        val builder = StringBuilder()
        builder.append(input)
        // Every "+" is removed, so "+44207" is matched as "44207".
        val number = builder.toString().replace("+", "").trim().trim()
        val numberLength = number.length
        if (numberLength == 0) {
            return
        }
        var isInclude = false
        //到資料庫裡面找資料
        if (numberLength >= 5) {
            var i = 5
            while (i >= 1) {
                isInclude = searchCountryCodeBySqliteOfBit(i, number)
                if (isInclude) {
                    break
                }
                i--
            }
        } else {
            // A number shorter than five digits starts at its own length, so substring(0, i) never
            // runs past the end.
            var i = numberLength
            while (i >= 1) {
                isInclude = searchCountryCodeBySqliteOfBit(i, number)
                if (isInclude) {
                    break
                }
                i--
            }
        }
        //資料庫沒有找到、判斷是不是北美號碼
        if (!isInclude && number.startsWith("1")) {
            var symbolicCountryAreaCode: CountryCode?
            if (number.trim().length >= 4) {
                //拆分號碼判斷北美
                if (mCanadaAreaCode.contains(number.trim().substring(0, 4))) {
                    symbolicCountryAreaCode = CountryCode("CA", "Canada",null,1,'C')
                    // The builders and fields belong to the main thread, so the rewrite is posted
                    // there. It sets "+1" and drops the leading 1, so "14165551234" shows as
                    // "4165551234".
                    Handler(Looper.getMainLooper()).post {
                        mCurrentCountryAreaCodeBuilder.clear()
                        mCurrentCountryAreaCodeBuilder.append("+1")
                        mCurrentCountryAreaCode.set(mCurrentCountryAreaCodeBuilder.toString())
                        mCurrentPhoneNumBuilder.clear()
                        mCurrentPhoneNumBuilder.append(number.trim().substring(1,number.length))
                        mCurrentPhoneNum.set(mCurrentPhoneNumBuilder.toString())
                        mCurrentCountryAreaName.set("Canada")
                    }
                } else {
                    symbolicCountryAreaCode = CountryCode("US", "United States",null,1,'U')
                    Handler(Looper.getMainLooper()).post {
                        mCurrentCountryAreaCodeBuilder.clear()
                        mCurrentCountryAreaCodeBuilder.append("+1")
                        mCurrentCountryAreaCode.set(mCurrentCountryAreaCodeBuilder.toString())
                        mCurrentPhoneNumBuilder.clear()
                        mCurrentPhoneNumBuilder.append(number.substring(1,number.length))
                        mCurrentPhoneNum.set(number.substring(1,number.length))
                        mCurrentCountryAreaName.set("United States")
                    }
                }
            } else {
                symbolicCountryAreaCode = CountryCode("US", "United States",null,1,'U')
                Handler(Looper.getMainLooper()).post {
                    mCurrentCountryAreaCodeBuilder.clear()
                    mCurrentCountryAreaCodeBuilder.append("+1")
                    mCurrentCountryAreaCode.set(mCurrentCountryAreaCodeBuilder.toString())
                    mCurrentPhoneNumBuilder.clear()
                    mCurrentPhoneNumBuilder.append(number.substring(1,number.length))
                    mCurrentPhoneNum.set(number.substring(1,number.length))
                    mCurrentCountryAreaName.set("United States")
                }
            }
            // postValue is used because this runs on the handler thread; the rate request then
            // uses the iso and phone code of the entry built above.
            uc.updateCountryAreaDataEvent.postValue(symbolicCountryAreaCode)

            symbolicCountryAreaCode.iso?.let {
                obtainCallRateByCountryCode(
                    it,symbolicCountryAreaCode.phoneCode.toString())
            }
        }
    }

    /**
     * Loads records on the io scheduler and parses them on the main thread. addAll appends, so
     * calling this again adds duplicates; the search still stops at the first match. Until this
     * has run, only the North America fallback can match.
     */
    @SuppressLint("CheckResult")
    fun queryCountryCodeInfo() {
        model.getCountryAreaCodeRecords()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { list ->
                val countryCodes = CountryCodeParser.parsingCountryCode(list)
                mCountryCodes.addAll(countryCodes)
                uc.countryCodeDataEvent.setValue(countryCodes)
            }
    }

    /**
     * 配合上面一个方法，在資料庫裡面查找號碼代表的国家
     * @param num 号码前缀的位数，也就是+1计算出的是一位数，bit=1，+8710计算出是4位
     * @param number 电话号码（不含+号）
     * @return 是否找到前缀
     */
    fun searchCountryCodeBySqliteOfBit(num: Int, number: String): Boolean {
        // The single-digit prefix 1 never matches from the list, so "+1" numbers always fall
        // through to the North America check in the caller; other single-digit codes, such as 7,
        // are searched.
        if (num == 1 && number.startsWith("1")) {
            // Returning false here lets the caller go on to a shorter prefix or, for "1", to the
            // fallback.
            return false
        }
        // An empty list, for example before queryCountryCodeInfo has returned, finds nothing at
        // any length.
        if (mCountryCodes.isNotEmpty()) {
            //巡回資料庫找號碼前綴
            for (countryAreaCode in mCountryCodes) {
                //拆出前綴
                val query = number.substring(0, num)
                // The prefix is compared with the code's digits as text, so "44" matches a phone
                // code of 44.
                if (query == countryAreaCode.phoneCode.toString()) {
                    // Runs on the main thread, as in the fallback; it moves the matched digits
                    // into the country code, so number "442071234567" with num 2 shows "+44" and
                    // "2071234567".
                    Handler(Looper.getMainLooper()).post {
                        mCurrentCountryAreaCodeBuilder.clear()
                        mCurrentCountryAreaCodeBuilder.append("+$query")
                        mCurrentCountryAreaCode.set(mCurrentCountryAreaCodeBuilder.toString())
                        mCurrentCountryAreaName.set(countryAreaCode.countryName)
                        mCurrentPhoneNumBuilder.clear()
                        mCurrentPhoneNumBuilder.append(number.substring(num,number.length))
                        mCurrentPhoneNum.set(mCurrentPhoneNumBuilder.toString())
                    }
                    // A match posts the country, asks for its call rate, and returns true so the
                    // caller stops trying shorter prefixes.
                    uc.updateCountryAreaDataEvent.postValue(countryAreaCode)
                    countryAreaCode.iso?.let { obtainCallRateByCountryCode(
                        it,countryAreaCode.phoneCode.toString()) }
                    return true
                }
            }
            return false
        }
        return false
    }

    //控制删除按钮的显示和隐藏
    fun showOrHideDeleteBtn() {
        // Reads the observable fields, not the builders, so a rewrite still queued on the main
        // thread is not counted yet.
        val countryAreaCode = mCurrentCountryAreaCode.get()
        val number = mCurrentPhoneNum.get()
        // The button stays visible while either part has text; it hides only when the code and the
        // number are both empty.
        if ((countryAreaCode + number).length > 0) {
            clearBtnVisibility.set(View.VISIBLE)
        } else {
            clearBtnVisibility.set(View.INVISIBLE)
        }
    }
}
