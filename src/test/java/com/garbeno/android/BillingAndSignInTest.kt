/*
 * Robolectric tests cover the bridge actions that reach the store, the paywall and Google sign-in.
 * Each test drives a fresh Page by sending a JSON action and then reads its reply, the activity it
 * started, or the log. A purchase goes through a paywall activity, and the result delivered back
 * decides whether the main activity is recreated. Sign-in ends with the signed-in user's ID token
 * handed to the page.
 */
package com.garbeno.android

import android.app.Activity
import android.content.Intent
import androidx.credentials.PasswordCredential
import app.auth.GoogleSignInHelper
import app.util.AuthFactory
import com.garbeno.android.page.Page
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfos
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.PurchasesErrorCode
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResult
import java.util.Date
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import signin.SignInTokens

@RunWith(RobolectricTestRunner::class)
class BillingAndSignInTest {
    @Test
    fun purchaseDetailsReportNoSubscriptionWhenTheStoreCannotBeReached() {
        val page = Page()
        val id = page.send("""{"action":"fetchPurchaseDetails"}""")
        // The reply comes asynchronously, so the test waits with a limit of 15 and then expects an
        // inactive subscription when the store cannot be reached.
        assertTrue(page.await(15) { id in page.replies })
        assertEquals("""{"active":false}""", page.replies[id])
    }

    /**
     * Sends the action, checks that a paywall activity was started, and returns its intent
     * together with the paywall_args extra as text, which is where the chosen offering appears.
     */
    private fun paywallOffering(page: Page, params: String): Pair<Intent, String> {
        page.send(params)
        val intent = shadowOf(page.activity.get()).nextStartedActivity
        assertTrue(intent.component!!.className.endsWith("PaywallActivity"))
        return intent to intent.extras!!.get("paywall_args").toString()
    }

    @Test
    fun purchaseLaunchesThePaywallForTheOfferingOrTheDefault() {
        val page = Page()
        assertTrue(paywallOffering(page, """{"action":"purchase","offeringId":"pro"}""").second.contains("offeringId=pro,"))
        // Without offeringId the paywall is expected to use the default offering.
        assertTrue(paywallOffering(page, """{"action":"purchase"}""").second.contains("offeringId=default,"))
    }

    @Test
    fun paywallResultsRecreateAfterPurchaseOrRestoreAndAreLoggedOtherwise() {
        // The CustomerInfo is built by hand with empty entitlements and a minimal subscriber JSON,
        // which is enough to carry the Purchased and Restored results.
        val info = CustomerInfo(EntitlementInfos(emptyMap()), emptyMap(), emptyMap(), Date(), 3, Date(), "user", null, null, JSONObject().put("subscriber", JSONObject().put("subscriptions", JSONObject()).put("non_subscriptions", JSONObject()).put("entitlements", JSONObject())))
        val results = listOf(
            PaywallResult.Cancelled to false,
            PaywallResult.Error(PurchasesError(PurchasesErrorCode.NetworkError, "offline")) to false,
            PaywallResult.Purchased(info) to true,
            PaywallResult.Restored(info) to true,
        )
        for ((result, recreates) in results) {
            val page = Page()
            val (intent, _) = paywallOffering(page, """{"action":"purchase"}""")
            val before = page.activity.get()
            // Only the cancelled result is sent with RESULT_CANCELED. Every other result carries
            // RESULT_OK, and each one carries the PaywallResult in the paywall_result extra.
            val code = if (result is PaywallResult.Cancelled) Activity.RESULT_CANCELED else Activity.RESULT_OK
            shadowOf(before).receiveResult(intent, code, Intent().putExtra("paywall_result", result))
            // Robolectric's own recreate stops short of focusing the new window; the new activity stands.
            runCatching { page.idle() }
            // Recreation is detected when the page's activity reference changes; the result's
            // class name labels any failure.
            assertEquals(result.javaClass.simpleName, recreates, page.activity.get() !== before)
        }
        // The cancelled and error cases are expected to leave these log lines under the
        // MainActivity tag instead of recreating.
        assertTrue(ShadowLog.getLogsForTag("MainActivity").any { it.msg == "User cancelled the paywall." })
        assertTrue(ShadowLog.getLogsForTag("MainActivity").any { it.msg.startsWith("Error occurred: ") })
    }

    @Test
    fun loginWithGoogleHandsTheSignedInUsersIdTokenToThePage() {
        val page = Page()
        val id = page.send("""{"action":"loginWithGoogle"}""")
        assertTrue(page.await(5) { id in page.replies })
        // The reply is an ID token whose claims must name the current user as subject and
        // google.com as provider. The last check expects AuthFactory to return the same auth
        // instance.
        val claims = SignInTokens.claims(page.replies[id]!!)!!
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, claims.getString("sub"))
        assertEquals("google.com", claims.getString("sign_in_provider"))
        assertSame(FirebaseAuth.getInstance(), AuthFactory.getAuth(FirebaseApp.getInstance()))
    }

    @Test
    fun aCredentialOfAnotherTypeIsNotExchanged() {
        val page = Page()
        val helper = GoogleSignInHelper(page.activity.get(), kotlinx.coroutines.MainScope())
        // handleCredential is private, so reflection is used to feed it a password credential
        // instead of a Google ID token credential.
        val handle = GoogleSignInHelper::class.java.declaredMethods.first { it.name == "handleCredential" }
        handle.isAccessible = true
        var replied = false
        handle.invoke(helper, PasswordCredential("user", "secret"), { _: String -> replied = true })
        page.idle()
        // The callback must not run for the wrong credential type; only a log line under the Login
        // tag records it.
        assertFalse(replied)
        assertTrue(ShadowLog.getLogsForTag("Login").any { it.msg == "Credential is not of type Google ID!" })
    }
}
