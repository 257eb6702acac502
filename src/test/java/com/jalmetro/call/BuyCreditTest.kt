/*
 * Drives BuyCreditActivity under Robolectric against the backend in TestSupport.server and a
 * BillingClient whose next purchase can be set to paid. Each test opens the screen, waits for the
 * product rows and taps buy on a row. It then checks the shown balance, the payment dialog, the
 * latest toast and the credits the server holds for this device. The device id is read from the
 * same header the app sends, so server queries address the app's own account.
 */
package com.jalmetro.call

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.jalmetro.call.ui2.activity.MainActivity
import com.jalmetro.call.ui2.activity.pay.BuyCreditActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.HeaderManager
import unnamed.RxBus

/** The buy-credits screen against the backend and the billing stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class BuyCreditTest {

    /**
     * Reading the header creates and stores the device id if the app has not done so yet, so the
     * test and the app share one id.
     */
    private val device get() = HeaderManager.getInstance().obtainHeader["Device-Id"]!!
    private lateinit var screen: BuyCreditActivity

    private fun open() {
        // Referenced for its initialization, so the backend exists before the screen's first
        // request.
        TestSupport.server
        screen = TestSupport.open(Robolectric.buildActivity(BuyCreditActivity::class.java))
    }

    @After
    fun tearDown() = TestSupport.tearDown()

    /**
     * Only rows currently attached to the RecyclerView count. The tall screen qualifier leaves
     * room to lay out all four products.
     */
    private fun rows(): List<View> =
        screen.findViewById<RecyclerView>(R.id.products_list).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    /**
     * Waits for exactly count rows, then joins each row's credits, price, previous price and
     * discount with spaces, for example "100 credits US$0.99 US$1.10 10%OFF".
     */
    private fun rowTexts(count: Int): List<String> {
        TestSupport.waitUntil { rows().size == count }
        val ids = listOf(R.id.product_credits, R.id.product_price, R.id.product_pre_price, R.id.product_discount)
        return rows().map { row -> ids.joinToString(" ") { row.findViewById<TextView>(it).text } }
    }

    private fun buy(row: Int) = rows()[row].findViewById<View>(R.id.product_buy).performClick()

    private fun balance() = screen.findViewById<TextView>(R.id.current_credits_text).text.toString()

    /** The result and title of the payment dialog on show, or null. */
    private fun dialog(): List<String>? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.let { d -> listOf(R.id.tv_result, R.id.tv_title).map { d.findViewById<TextView>(it).text.toString() } }

    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Test
    fun paidPurchaseAddsTheProductsCreditsAndRefreshesTheBalance() {
        // As a user comes: the credits page's buy-credits button.
        TestSupport.server
        // Starts from MainActivity, so the intent that opens BuyCreditActivity is the one the
        // credits tab's button actually sends.
        val main = TestSupport.open(Robolectric.buildActivity(MainActivity::class.java))
        main.findViewById<View>(R.id.tab_credits).performClick()
        TestSupport.waitUntil { main.findViewById<View>(R.id.buy_credit_button)?.isShown == true }
        main.findViewById<View>(R.id.buy_credit_button).performClick()
        TestSupport.waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        // Robolectric records started activities instead of launching them, so the recorded intent
        // is used to build the screen.
        screen = TestSupport.open(Robolectric.buildActivity(BuyCreditActivity::class.java, shadowOf(main).nextStartedActivity))
        assertEquals(
            listOf(
                "100 credits US$0.99 US$1.10 10%OFF", "550 credits US$4.99 US$6.24 20%OFF",
                "1200 credits US$9.99 US$14.27 30%OFF", "2500 credits US$19.99 US$39.98 50%OFF"
            ), rowTexts(4)
        )
        // The balance starts at 100. Buying row 2 (1200 credits) must therefore reach 1300, both
        // on screen and on the server.
        TestSupport.waitUntil { balance() == "My credits: 100" }
        // Makes the next purchase flow report a paid purchase.
        BillingClient.setNextPurchasePaid(true)
        buy(2)
        TestSupport.waitUntil { balance() == "My credits: 1300" }
        TestSupport.waitUntil { dialog() == listOf("Payment successful", "1200 credits have been added to your balance") }
        assertEquals(1300, TestSupport.server.credits(device))
    }

    @Test
    fun unpaidPurchaseFailsAndAClickWhilePayingOnlyToasts() {
        open()
        rowTexts(4)
        buy(0)
        // A second buy while the first payment is still running shows only the paying toast.
        buy(1)
        assertEquals(string(R.string.dialog_paying), toast())
        // With no paid flag set, the purchase ends in the failure dialog with the PushText20
        // message.
        TestSupport.waitUntil { dialog() == listOf("Payment failed", string(R.string.PushText20)) }
        // The failure ends the payment: the next click starts a new one.
        ShadowDialog.getLatestDialog().dismiss()
        buy(1)
        TestSupport.waitUntil { dialog()?.first() == "Payment failed" }
        assertEquals(string(R.string.dialog_paying), toast())
        // Only one toast was ever shown: the buy after the failure started a new payment instead
        // of toasting again.
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals(100, TestSupport.server.credits(device))
        assertEquals("My credits: 100", balance())
    }

    @Test
    fun productsWithoutStoreDetailsKeepTheServersPriceAndNoneGivesTheDisconnectedToast() {
        // The server offers credits_100 at US$1.49 and credits_777 at US$7.77. A row shows the
        // store's price where the store knows the product (US$0.99 here) and the server's price
        // otherwise. Each previous price is twice the shown one, matching 50%OFF: 0.99 gives 1.98
        // and 7.77 gives 15.54.
        TestSupport.server.offerProducts(device, "credits_100", "US$1.49", "credits_777", "US$7.77")
        open()
        assertEquals(listOf("100 credits US$0.99 US$1.98 50%OFF", "100 credits US$7.77 US$15.54 50%OFF"), rowTexts(2))
        assertEquals(null, toast())
        // The network comes back and the server now offers only a product the store lacks.
        TestSupport.server.offerProducts(device, "credits_777", "US$7.77")
        // This bus message on the network token makes the screen load the offer again. This time
        // it finds no product the store knows.
        RxBus.getDefault().send(true, "current_network_availability")
        TestSupport.waitUntil { toast() == string(R.string.buy_credit_google_play_disconnected) }
    }

    @Test
    fun reportRefusedByTheServerShowsItsMessageAndNoSuccess() {
        open()
        rowTexts(4)
        // The device is banned after the rows load, so billing completes the purchase but the
        // server refuses the report.
        TestSupport.server.banDevice(device)
        BillingClient.setNextPurchasePaid(true)
        buy(0)
        // The refusal shows the login-expired toast. No dialog appears and no credits are added.
        TestSupport.waitUntil { toast() == string(R.string.common_login_expired) }
        assertEquals(null, dialog())
        assertEquals(100, TestSupport.server.credits(device))
        assertEquals("My credits: 100", balance())
    }
}
