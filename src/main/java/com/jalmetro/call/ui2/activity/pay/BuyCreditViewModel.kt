/*
 * Runs the credit purchase screen: it loads the user's credits and the backend credit product
 * list, then fetches store prices through the Play Billing client and posts merged product rows to
 * the UI. A network-available RxBus event starts the loading, and a buy click starts the billing
 * flow. Each successful purchase is consumed, and its token, order id and product id are sent to
 * the server, after which success events are posted and credits are reloaded. Owned purchases
 * found by queryPurchases take the same path to the server. creditProducts, skuDetailsList,
 * selectedIndex and payInProgress link these callbacks, and a background HandlerThread retries the
 * billing connection.
 */
package com.jalmetro.call.ui2.activity.pay

import android.app.Application
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ObservableInt
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.jalmetro.call.R
import com.jalmetro.call.base.BaseApplication
import com.jalmetro.call.base.BaseViewModel
import com.jalmetro.call.entity.CreditProductsType
import com.jalmetro.call.entity.EventInfo
import com.jalmetro.call.entity.ProductInfo
import com.jalmetro.call.entity.UserInfo
import com.jalmetro.call.http.ResponseThrowable
import java.text.DecimalFormat
import unnamed.ApiRepository
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import unnamed.BindingConsumer
import com.android.billingclient.api.ConsumeParams
import unnamed.HeaderManager
import com.google.gson.JsonObject
import unnamed.LogUtils
import com.android.billingclient.api.PurchasesUpdatedListener
import unnamed.RxBus
import unnamed.RxUtils
import unnamed.SingleLiveEvent
import com.android.billingclient.api.SkuDetailsParams
import unnamed.ToastUtils

/**
 * 支付页面的ViewModel
 */
class BuyCreditViewModel(
    application: Application,
    repository: ApiRepository
) : BaseViewModel<ApiRepository>(
    application,
    repository
) {

    /**
     * Background thread whose looper runs the connection retry handler, so retries do not run on
     * the main thread.
     */
    private val handlerThread = HandlerThread("handlerThread")
    /**
     * Billing connection attempts left; connectToGooglePlay spends one on each call and gives up
     * at zero, so there are at most 10 startConnection calls in total.
     */
    private var retryCount = 10
    /**
     * Message code that the retry handler reacts to; connectToGooglePlay posts it and removes it
     * again.
     */
    private val retryMessageWhat = 17
    /**
     * Screen used to launch the billing flow; until setActivity is called, onBuyClick passes its
     * checks but launches nothing.
     */
    private var activity: AppCompatActivity? = null

    //当前选择的商品下标
    private var selectedIndex = 0

    //当前是否在支付中
    private var payInProgress = false

    /**
     * Nullable only because it is assigned in init; every use goes through ?. calls.
     */
    private var handler: Handler? = null

    init {
        // The thread must be started before its looper is read, because HandlerThread has no
        // looper until it runs.
        handlerThread.start()
        /**
         * 诺用户在连接google play的时候没有返回结果的时候，使用该handler去重试一定的次数
         */
        handler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                if (msg.what == retryMessageWhat) {
                    connectToGooglePlay()
                }
            }
        }
    }

    /**
     * Credit balance from the user info call, refreshed again after each successful transfer.
     */
    val currentCredits = ObservableInt(0)

    /**
     * Visibility of the product list, hidden until prices are merged or loading fails.
     */
    val productsStatus = ObservableInt(View.GONE)

    /**
     * Visibility of the loading indicator, shown from creation until a result or error arrives.
     */
    val loadingStatus = ObservableInt(View.VISIBLE)

    /**
     * 从后台获取到的产品数据信息
     */
    private val creditProducts = ArrayList<CreditProductsType.CreditProduct>()

    /**
     * 正从google play获取到的产品详细信息
     */
    private val skuDetailsList = ArrayList<SkuDetails>()

    /**
     * ui上显示的商品的详细信息
     */
    private val productsList = ArrayList<ProductInfo>()

    /**
     * One-shot events the screen observes, so each payment result is delivered once.
     */
    var uc = UiEvents()

    class UiEvents {
        //        支付状态更新
        var payFailEvent = SingleLiveEvent<Boolean>()
        var paySuccessEvent = SingleLiveEvent<Boolean>()
        var paySuccessCreditsEvent = SingleLiveEvent<Int>()
        var payDismissDialogEvent = SingleLiveEvent<Boolean>()

        //        产品信息更新通知
        var productsInfoUpdateEvent = SingleLiveEvent<MutableList<ProductInfo>>()
    }

    /**
     * Handler for network availability events; registerRxBus ties it to the event key, and only a
     * true value starts the loading calls.
     */
    private val netAvailableListener = BindingConsumer<Boolean> { onNetAvailable(it) }

    /**
     * 更新购买成功之后的credits
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        onPurchasesUpdated(
            billingResult,
            purchases
        )
    }

    /**
     * Every purchase result from launchBillingFlow goes to purchasesUpdatedListener; pending
     * purchases are enabled on the client.
     */
    private var billingClient = BillingClient.newBuilder(application)
        .setListener(purchasesUpdatedListener)
        .enablePendingPurchases()
        .build()

    /**
     * 保存成功支付的信息
     */
    private fun handlePurchase(purchase: Purchase) {
        // Consuming the purchase lets the same product be bought again; the server is told only
        // after the consume succeeds.
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        billingClient.consumeAsync(consumeParams) { billingResult, purchaseToken ->
            onPurchaseConsumed(purchase, billingResult, purchaseToken)
        }
    }

    private fun onPurchaseConsumed(
        purchase: Purchase,
        billingResult: BillingResult,
        purchaseToken: String
    ) {
        LogUtils.d("billingResult = $billingResult , purchaseToken  = $purchaseToken debugMessage = ${billingResult.debugMessage}")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val orderId = purchase.orderId
            // The product id sent is the one picked in onBuyClick through selectedIndex, not read
            // from the purchase itself.
            transferPurchaseToken(
                purchaseToken,
                orderId,
                creditProducts[selectedIndex].store_product_id
            )
        }
    }

    private fun hideLoading() {
        loadingStatus.set(View.GONE)
    }

    private fun hideLoadingShowProducts() {
        loadingStatus.set(View.GONE)
        productsStatus.set(View.VISIBLE)
    }

    /**
     * The three calls run in parallel, and each one handles its own result.
     */
    private fun onNetAvailable(isAvailable: Boolean) {
        if (isAvailable) {
            LogUtils.d("netAvailableListener")
            obtainCurrentUserInfo()
            obtainProductsInfo()
            queryPurchases()
        }
    }

    private fun onUserInfoReceived(o: Any) {
        val userInfo = o as UserInfo
        LogUtils.d("userInfo $userInfo")
        // Code 0 is success, and code 2 is shown as an expired login; any other code gives a
        // generic error toast.
        when (userInfo.code) {
            0 -> {
                currentCredits.set(userInfo.result.credits)
            }
            2 -> ToastUtils.showLong(R.string.common_login_expired)
            else -> {
                ToastUtils.showShort(R.string.common_message_error)
            }
        }
    }

    private fun onUserInfoError(throwable: Throwable) {
        // Used as a statement, the cast also smart-casts throwable, so code and message can be
        // read below.
        throwable as ResponseThrowable
        LogUtils.e("code = ${throwable.code} message = ${throwable.message}")
        ToastUtils.showShort(throwable.message)
    }

    private fun onProductsTypeReceived(o: Any) {
        val creditProductsType = o as CreditProductsType
        LogUtils.d("creditProductsType $creditProductsType")
        when (creditProductsType.code) {
            0 -> {
                updateProductsType(creditProductsType)
            }
            2 -> ToastUtils.showLong(R.string.common_login_expired)
            else -> {
                ToastUtils.showShort(R.string.common_message_error)
            }
        }
    }

    private fun onProductsTypeError(throwable: Throwable) {
        // On failure the list area is still shown so the screen does not stay on the loader.
        hideLoadingShowProducts()
        throwable as ResponseThrowable
        LogUtils.e("code = ${throwable.code} message = ${throwable.message}")
        ToastUtils.showShort(throwable.message)
    }


    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // An OK result with a null purchase list fails both tests and goes to the final else
        // branch as a failure.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                LogUtils.d("purchase $purchase")
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            LogUtils.d("user canceled pay")
            // A cancel ends the payment like any other failure: the fail event is posted, the
            // loader hides and a new buy is allowed.
            uc.payFailEvent.postValue(true)

            hideLoading()
            payInProgress = false
        } else {
            uc.payFailEvent.postValue(true)

            hideLoading()
            payInProgress = false
        }
    }


    private fun onPurchasesQueried(billingResult: BillingResult, purchases: MutableList<Purchase>) {
        LogUtils.d("billingResult = $billingResult purchases = $purchases")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases.isNotEmpty()) {
                for (purchase in purchases) {
                    // One purchase can hold several product ids, and each one is reported to the
                    // server as its own event.
                    val productIds = purchase.skus
                    for (productId in productIds) {
                        // These reports end in onTransferSuccess like new purchases, so they also
                        // post the success events.
                        transferPurchaseToken(purchase.purchaseToken, purchase.orderId, productId)
                    }
                }
            }
        }

    }

    private fun onSkuDetailsQueried(
        billingResult: BillingResult,
        skuDetailsList: MutableList<SkuDetails>?
    ) {
        LogUtils.d("querySkuDetails responseCode = ${billingResult.responseCode} debugMessage = ${billingResult.debugMessage}")
        // Both a null and an empty list count as no connection to the store.
        if (skuDetailsList != null && skuDetailsList.isNotEmpty()) {
            LogUtils.d("skuDetailsList size = ${skuDetailsList.size}")
            // Appends to the list; querySkuDetails clears it before each query, so prices are not
            // doubled.
            this.skuDetailsList.addAll(skuDetailsList)

            showProductsType()
        } else {
            LogUtils.d("skuDetailsList is null.")
            hideLoadingShowProducts()
            ToastUtils.showShort(R.string.buy_credit_google_play_disconnected)
        }
    }

    private fun showLoading() {
        loadingStatus.set(View.VISIBLE)
    }

    private fun showProductsType() {
        // Rebuilt from scratch on each call, so the rows always match creditProducts in order, and
        // the buy click position indexes both.
        productsList.clear()
        //       赋值时候，将详细价格赋值给商品之后传给UI界面
        for (skuDetails in skuDetailsList) {
            val productId = skuDetails.sku
            val price = skuDetails.price
            // A product with no matching store entry keeps whatever price its backend object
            // already held.
            for (creditProduct in creditProducts) {
                if (creditProduct.store_product_id == productId) {
                    creditProduct.price = price
                }
            }
        }

        for (creditProduct in creditProducts) {
            LogUtils.d("product = $creditProduct")
            val payTotalCounts = creditProduct.price
            // Takes the first decimal number from the store price string; the text left after
            // removing it becomes the currency unit.
            val pricePattern = "\\d+\\.\\d+".toPattern()
            val priceMatcher = pricePattern.matcher(payTotalCounts)
            priceMatcher.find()
            val priceFloatString = priceMatcher.group()
            val priceFloat = priceFloatString.toFloat()

            //get price unit like US$ RP or RMB ¥
            val priceUnit = priceMatcher.replaceAll("").trim()
            LogUtils.d("priceUnit $priceUnit priceFloat $priceFloat payTotalCounts = $payTotalCounts")
            val decimalFormat = DecimalFormat(".00")
            // Shows the original price before the discount: for a price of "US$4.99" and a rate of
            // 0.5, 4.99 / (1 - 0.5) gives 9.98, so the result is "US$9.98". The ".00" pattern
            // prints no leading zero, so 0.5 becomes ".50".
            val price = "${priceUnit}${decimalFormat.format(priceFloat / (1.0 - creditProduct.off_discount_rate.toFloat()))}"
            // A rate of 0.25 gives 25 after truncation to Int, shown as "25%OFF".
            val discount =
                "${(creditProduct.off_discount_rate.toFloat() * 100).toInt()}%OFF"
            val productInfo = ProductInfo(
                creditProduct.credits.toString(),
                payTotalCounts,
                price,
                discount,
                creditProduct.most_choose,
                creditProduct.discount_status
            )
            productsList.add(productInfo)
        }

        // postValue hands the list to the main thread, so this works from the billing callback
        // thread.
        uc.productsInfoUpdateEvent.postValue(productsList)

        hideLoadingShowProducts()
    }

    private fun transferPurchaseToken(purchaseToken: String, orderId: String, productId: String) {
        LogUtils.d("transferPurchaseToken purchaseToken = $purchaseToken googleOrderId = $orderId productId = $productId")
        // The request body names the event type, the billing token and order id, the product, and
        // the app package name.
        val header = HeaderManager.getInstance().obtainHeader
        val jsonObject = JsonObject()
        jsonObject.addProperty("event_type", "buy")
        jsonObject.addProperty("purchase_token", purchaseToken)
        jsonObject.addProperty("google_order_id", orderId)
        jsonObject.addProperty("product_id", productId)
        jsonObject.addProperty("package_name", BaseApplication.getInstance().packageName)
        // addDisposable ties the request to the view model, so it is dropped when the view model
        // is cleared.
        addDisposable(
            repository.addEvent(header, jsonObject)
                .compose(RxUtils.schedulersTransformer())
                .compose(RxUtils.exceptionTransformer())
                .doOnSubscribe {
                }
                .subscribe(
                    {
                        onTransferSuccess(it as EventInfo)
                    },
                    {
                        onTransferError(it)
                    }
                )
        )
    }

    private fun onTransferSuccess(eventInfo: EventInfo) {
        LogUtils.d("eventInfo $eventInfo")
        // The loader is cleared and buying is enabled again whatever code the server returns.
        hideLoading()
        payInProgress = false

        when (eventInfo.code) {
            0 -> {
                LogUtils.d("transferPurchaseToken success.")
                uc.paySuccessEvent.postValue(true)
                // The credits event fires 200 ms after the success event, so observers receive it
                // second; the amount comes from the product at selectedIndex.
                Handler().postDelayed({
                    uc.paySuccessCreditsEvent.postValue(creditProducts[selectedIndex].credits)
                }, 200)

                // Reloads the balance so currentCredits shows the server total after the purchase.
                obtainCurrentUserInfo()
            }

            2 -> ToastUtils.showLong(R.string.common_login_expired)
            else -> {
                ToastUtils.showShort(R.string.common_message_error)
            }
        }
    }

    private fun onTransferError(throwable: Throwable) {
        hideLoading()
        payInProgress = false

        throwable as ResponseThrowable
        LogUtils.e("code = ${throwable.code} message = ${throwable.message}")
        ToastUtils.showShort(throwable.message)
    }

    private fun updateProductsType(creditProductsType: CreditProductsType) {
        // An empty list from the backend leaves creditProducts empty, and no store connection is
        // made.
        if (creditProductsType.data.isNotEmpty()) {
            for (creditProduct in creditProductsType.data) {
                creditProducts.add(creditProduct)
            }
            // Store prices are requested only after backend products arrive, since querySkuDetails
            // needs their ids.
            connectToGooglePlay()
        }
    }

    fun connectToGooglePlay() {
        // With retryCount at 3, the call starts a connection and leaves 2; after the attempt with
        // 1 left it reaches 0, and the next retry message shows the failure toast.
        if (retryCount > 0) {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingServiceDisconnected() {
                    // A dropped connection is retried after one second on the handler thread.
                    handler?.sendEmptyMessageDelayed(retryMessageWhat, 1000)
                }

                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    LogUtils.d("connectToGooglePlay onBillingSetupFinished responseCode = ${billingResult.responseCode} debugMessage = ${billingResult.debugMessage}")
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // Clears queued retry messages so a connected client does not reconnect
                        // again.
                        handler?.removeCallbacksAndMessages(null)
                        querySkuDetails()
                    } else {
                        handler?.sendEmptyMessageDelayed(retryMessageWhat, 1000)
                    }
                }
            })
            retryCount--
            LogUtils.d("current connectToGooglePlay retryTimes = $retryCount")
        } else {
            // Reached once every attempt is used up; the product list stays hidden.
            hideLoading()
            ToastUtils.showShort(R.string.buy_credit_connect_to_google_play_fail)
        }

    }

    fun obtainCurrentUserInfo() {
        LogUtils.d("obtainCurrentUserInfo")
        val header = HeaderManager.getInstance().obtainHeader
        //        获取当前credits
        addDisposable(
            repository.getUserInfo(header)
                .compose(RxUtils.schedulersTransformer())
                .compose(RxUtils.exceptionTransformer())
                .doOnSubscribe { }
                .subscribe(
                    {
                        onUserInfoReceived(it)
                    },
                    {
                        onUserInfoError(it)
                    }
                )
        )
    }

    fun obtainProductsInfo() {
        LogUtils.d("obtainProductsInfo")
        // Cleared before the request because updateProductsType appends to the list.
        creditProducts.clear()
        val header = HeaderManager.getInstance().obtainHeader
        //        获取credits
        addDisposable(
            repository.getBuyCreditType(header)
                .compose(RxUtils.schedulersTransformer())
                .compose(RxUtils.exceptionTransformer())
                .doOnSubscribe { }
                .subscribe(
                    {
                        onProductsTypeReceived(it)
                    },
                    {
                        onProductsTypeError(it)
                    }
                )
        )
    }

    fun onBuyClick(position: Int) {
        LogUtils.d("onBuyClick position = $position")
        // Both lists must be filled, so clicks before prices load are ignored.
        if (creditProducts.isEmpty() || skuDetailsList.isEmpty()) {
            return
        }
        if (payInProgress) {
            ToastUtils.showShort(R.string.dialog_paying)
            return
        }
        // Stored before launching, because onPurchaseConsumed and onTransferSuccess read the
        // product at this index.
        selectedIndex = position
        var currentSkuDetails: SkuDetails? = null
        for (skuDetails in skuDetailsList) {
            val productId = skuDetails.sku
            if (productId == creditProducts[position].store_product_id) {
                currentSkuDetails = skuDetails
                break
            }
        }
        // A product with no store entry cannot be bought, so the click ends quietly.
        if (currentSkuDetails == null) return
        LogUtils.d("currentSkuDetails = $currentSkuDetails")
        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(currentSkuDetails)
            .build()
        if (null != activity) {
            // Uses setValue rather than postValue, so the dialog closes at once; LiveData requires
            // the main thread for this.
            uc.payDismissDialogEvent.value = true
            showLoading()
            // Set before launching so a second click during the flow only shows the paying toast.
            payInProgress = true

            val responseCode =
                billingClient.launchBillingFlow(activity!!, flowParams).responseCode
            LogUtils.d("launchBillingFlow responseCode = $responseCode")
            // The purchase result itself comes later through purchasesUpdatedListener; this code
            // only reports whether the flow started.
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                LogUtils.d("success launchBillingFlow.")
            } else {
                LogUtils.d("fail launchBillingFlow.")
                ToastUtils.showShort(R.string.buy_credit_connect_to_google_play_fail)
            }
        }
    }

    fun queryPurchases() {
        LogUtils.d("queryPurchases")
        //    查询历史内购信息交给服务器
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP)
        { billingResult, purchases ->
            onPurchasesQueried(billingResult, purchases)
        }
    }

    fun querySkuDetails() {
        // Without backend products there are no ids to ask the store for.
        if (creditProducts.isEmpty()) return
        skuDetailsList.clear()
        val productIds = ArrayList<String>()
        for (product in creditProducts) {
            val productId = product.store_product_id
            productIds.add(productId)
        }
        LogUtils.d("querySkuDetails productIds = $productIds")
        val skuDetailsParamsBuilder = SkuDetailsParams.newBuilder()
        skuDetailsParamsBuilder.setSkusList(productIds).setType(BillingClient.SkuType.INAPP)
        // The result can arrive on a billing thread; onSkuDetailsQueried posts to the UI only
        // through LiveData and ObservableInt.
        billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build()) { billingResult, skuDetailsList ->
            onSkuDetailsQueried(billingResult, skuDetailsList)
        }
    }

    override fun registerRxBus() {
        super.registerRxBus()
        // Connects the screen's loading to the network state events published under this key.
        RxBus.getDefault().register(
            this,
            "current_network_availability",
            Boolean::class.javaObjectType,
            netAvailableListener
        )
    }

    fun setActivity(activity: AppCompatActivity) {
        // Kept as a strong reference so launchBillingFlow has an activity to run on.
        this.activity = activity
    }


}
