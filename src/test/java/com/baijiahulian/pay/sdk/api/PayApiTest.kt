/*
 * Runs PayApi calls against the server from PayServerRule and checks the token handling around
 * them. The first request triggers a login whose token is kept and stored. An expired stored token
 * is replaced. A failed login fails every waiting request under its own code. The cashier desk
 * returns the order and its amount. callback records each outcome as a (requestCode, model or
 * error) pair, and idleUntil pumps the main looper until the pairs arrive.
 */
package com.baijiahulian.pay.sdk.api

import com.baijiahulian.pay.sdk.BJPayConst
import com.baijiahulian.pay.sdk.PayServerRule
import com.baijiahulian.pay.sdk.api.http.ApiError
import com.baijiahulian.pay.sdk.api.http.ResultCallback
import com.baijiahulian.pay.sdk.api.model.CashierDeskModel
import com.baijiahulian.pay.sdk.api.model.PayOrderStatusModel
import com.baijiahulian.pay.sdk.api.model.ThirdPayModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PayApiTest {
    @get:Rule
    val pay = PayServerRule()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Keeping the request code next to each model or ApiError lets the tests check which request
     * answered as well as how.
     */
    private fun <T> callback(results: MutableList<Any>) = object : ResultCallback<T>() {
        override fun onSuccess(model: T, requestCode: Int) { results += requestCode to model as Any }
        override fun onError(error: ApiError, requestCode: Int) { results += requestCode to error }
    }

    @Test
    fun loginKeepsTokenAndSendsTheRequestMadeBeforeIt() {
        val order = pay.server.createOrder("9.90")
        val results = mutableListOf<Any>()
        // The rule cleared the stored token, so this request can only go out after a login.
        PayApi.thirdPay(app, order.toLong(), 9.9f, "alipay", null, 7, callback<ThirdPayModel>(results))
        pay.idleUntil { results.isNotEmpty() }

        // single() shows the request was answered exactly once even though a login ran first.
        val (code, model) = results.single() as Pair<*, *>
        assertEquals(7, code)
        assertFalse((model as ThirdPayModel).data.query.isNullOrEmpty())
        assertFalse(BJPayConst.payToken.isNullOrEmpty())
        // The new token is held in BJPayConst and also saved through ApiConfig.
        assertEquals(BJPayConst.payToken, ApiConfig.getToken())
    }

    @Test
    fun expiredStoredTokenIsNotSentButReplacedByANewLogin() {
        // Sets the expiry time 1 ms in the past, so the stored token is already out of date.
        ApiConfig.saveToken("stale", System.currentTimeMillis() - 1)
        BJPayConst.payToken = null // as after a restart: the token is read from the store
        val results = mutableListOf<Any>()
        PayApi.getPayOrderStatus(app, pay.server.createOrder("1.00"), callback<PayOrderStatusModel>(results))
        pay.idleUntil { results.isNotEmpty() }

        // The new order reads status 0, and the token in use is no longer "stale".
        assertEquals(0, ((results.single() as Pair<*, *>).second as PayOrderStatusModel).data.status)
        assertFalse(BJPayConst.payToken == "stale")
    }

    @Test
    fun failedLoginFailsEachPendingRequestWithItsOwnCode() {
        BJPayConst.thirdToken = null // the server refuses a login without the user's token
        val results = mutableListOf<Any>()
        PayApi.thirdPay(app, 1L, 1f, "alipay", null, 7, callback<ThirdPayModel>(results))
        PayApi.thirdPay(app, 2L, 1f, "alipay", null, 9, callback<ThirdPayModel>(results))
        // Both requests wait on the same login, so the test waits for two results.
        pay.idleUntil { results.size == 2 }

        // Codes come back in the order the requests were made, 7 then 9, each with an ApiError. No
        // token is left stored.
        assertEquals(listOf(7, 9), results.map { (it as Pair<*, *>).first })
        assertEquals(true, results.all { (it as Pair<*, *>).second is ApiError })
        assertEquals("", ApiConfig.getToken())
    }

    @Test
    fun cashierDeskAnswersTheOrderAndItsAmount() {
        val order = pay.server.createOrder("49.00")
        val results = mutableListOf<Any>()
        // The pay types go in as one comma-separated string.
        PayApi.getCashierDesk(app, order, "WEIXINAPPPAY,ALIAPPPAY", callback<CashierDeskModel>(results))
        pay.idleUntil { results.isNotEmpty() }

        val info = ((results.single() as Pair<*, *>).second as CashierDeskModel).data.order_info
        assertEquals(order to "49.00", info.order_number to info.pay_money)
    }
}
