/*
 * Wraps a Play Billing client for one-time in-app products and reports its results to
 * BilingManager. initConnectToPlayStoreBillingService has to run first, because it builds the
 * lateinit client that every other method uses. A successful connection starts a SKU details query
 * and a purchases query. Purchases from that query or from onPurchasesUpdated pass through
 * processPurchases, which keeps purchased items with a valid signature, sets consumables aside,
 * publishes the non-consumables and acknowledges them; each acknowledged purchase is recorded and
 * disbursed. The three public lists are shared state that these asynchronous callbacks overwrite.
 */
package com.bradavex.billing

import android.app.Activity
import android.app.Application
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.Purchase.PurchaseState
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.bradavex.livewallpaper.BilingManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Built only through getInstance, and acts as its own purchases listener and connection-state
 * listener.
 */
class BillingRepository private constructor(private val application: Application) :
        PurchasesUpdatedListener, BillingClientStateListener{

    val LOG_TAG = "BILLING_CLIENT"

    /**
     * Accessing this before initConnectToPlayStoreBillingService throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var playStoreBillingClient: BillingClient
    /**
     * Assigned only when a processed batch has non-consumables, so an empty batch keeps the
     * previous value, or leaves it uninitialized.
     */
    lateinit var inappPurchasesList: List<Purchase>
    /**
     * Emptied at the start of each acknowledge pass, then filled as OK acknowledgments come back.
     */
    var inappAcknowledgePurchasesList : MutableList<Purchase> = mutableListOf<Purchase>()
    /**
     * Replaced whenever a SKU details response is OK with a non-null list.
     */
    lateinit var inappSkuDetailsList : List<SkuDetails>


    /**
     * Callbacks for an acknowledged purchase, loaded SKU details and the current non-consumable
     * list.
     */
    interface BilingListener  {
        fun onAcknowledgeNonConsumablePurchases(purchase: Purchase )
        fun onQuerySkuDetails(sku : List<SkuDetails>)
        fun onNonConsumablePurchaseList(purchase: List<Purchase>)
    }


    companion object Singleton {
        private const val LOG_TAG = "BillingRepository"

        // implementacja wzorca singleton
        @Volatile
        private var INSTANCE: BillingRepository? = null

        /**
         * Double-checked locking: the unlocked read is fast, and the second check inside
         * synchronized stops two racing threads from creating two instances. Only the first
         * caller's application is kept; later arguments are ignored.
         */
        fun getInstance(application: Application): BillingRepository {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: BillingRepository(application)
                        .also { INSTANCE = it }
            }
        }
    }

    private fun acknowledgeNonConsumablePurchasesAsync(nonConsumables: List<Purchase>) {
        // Clearing first makes the list hold only acknowledgments from this pass.
        if (!inappAcknowledgePurchasesList.isEmpty()) {
            inappAcknowledgePurchasesList.clear()
        }

        // Each purchase gets its own request built from its token. Results arrive separately on
        // the listener, in any order.
        nonConsumables.forEach { purchase ->
            val params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            playStoreBillingClient.acknowledgePurchase(
                    params,
                    AcknowledgePurchaseResponseListener { billingResult ->
                        when (billingResult.responseCode) {
                            // Only OK records and grants the purchase. Any other code is just
                            // logged, so the item is granted only if a later purchases query
                            // repeats the pass.
                            BillingResponseCode.OK -> {
                                inappAcknowledgePurchasesList.add(purchase)
                                disburseNonConsumableEntitlement(purchase)
                            }
                            else -> {
                                Log.d(LOG_TAG, "acknowledgeNonConsumablePurchasesAsync response is ${billingResult.debugMessage}")
                            }
                        }
                    }
            )
        }
    }


    /**
     * Starts a coroutine on a new IO scope and returns its Job. It notifies BilingManager first,
     * then logs by SKU: the three premium SKUs share one message, and any other SKU logs the WRONG
     * line.
     */
    internal fun disburseNonConsumableEntitlement(purchase: Purchase) = CoroutineScope(Job() + Dispatchers.IO).launch {
        BilingManager.onAcknowledgeNonConsumablePurchases(purchase)
            when (purchase.sku) {
                BillingConstans.PREMIUM1_SKU -> {
                    Log.d(LOG_TAG, " USTAWIC KUPIONE : ${purchase.sku}")
                }
                BillingConstans.PREMIUM2_SKU -> {
                    Log.d(LOG_TAG, " USTAWIC KUPIONE : ${purchase.sku}")
                }
                BillingConstans.PREMIUM3_SKU -> {
                    Log.d(LOG_TAG, " USTAWIC KUPIONE : ${purchase.sku}")
                }

                else -> {
                    Log.d(LOG_TAG, " WRONG!!!!! : ${purchase.sku}")
                }
            }
    }


    /**
     * Passes the public key constant, the raw purchase JSON and its signature to
     * Security.verifyPurchase; true keeps the purchase.
     */
    private fun isSignatureValid(purchase: Purchase): Boolean {
        return Security.verifyPurchase(
                Security.BASE_64_ENCODED_PUBLIC_KEY, purchase.originalJson, purchase.signature
        )
    }

    /**
     * Runs on a new IO coroutine, and callers ignore the returned Job.
     */
    private fun processPurchases(purchasesResult : Set<Purchase>) = CoroutineScope(Job() + Dispatchers.IO).launch {
        Log.d(LOG_TAG, "processPurchases called")

        // Sized to the input, because at most every purchase survives the filter.
        val validPurchases = HashSet<Purchase>(purchasesResult.size)
        Log.d(LOG_TAG, "processPurchases newBatch content $purchasesResult")
        // A purchase is kept only if it is PURCHASED and its signature is valid. PENDING purchases
        // are logged, and any other state is dropped without a log.
        purchasesResult.forEach { purchase ->
            if (purchase.purchaseState == PurchaseState.PURCHASED) {
                if (isSignatureValid(purchase)) {
                    validPurchases.add(purchase)
                    Log.d(LOG_TAG, "TEST VALID : VALID: ${purchase.sku}")

                } else {
                    Log.d(LOG_TAG, "TEST VALID : NOT !!! VALID: ${purchase.sku}")
                }
            } else if (purchase.purchaseState == PurchaseState.PENDING) {
                Log.d(LOG_TAG, "Received a pending purchase of SKU: ${purchase.sku}")
            }
        }

        // For example, if the valid purchases are {A, B} and only A is in CONSUMABLE_SKUS,
        // consumables is [A] and nonConsumables is [B]. Consumables are only logged after this.
        val (consumables, nonConsumables) = validPurchases.partition {
            //partition splits the list in two lists: first list is
            //all sku for which the predicate is true; second list is sku for which predicate is false
            BillingConstans.CONSUMABLE_SKUS.contains(it.sku)
        }

        Log.d(LOG_TAG, "processPurchases consumables content $consumables")
        Log.d(LOG_TAG, "processPurchases non-consumables content $nonConsumables")

        // The partition result is never null, so this is an emptiness test.
        if(!nonConsumables.isNullOrEmpty()) {
            inappPurchasesList = nonConsumables
            for (purchase in inappPurchasesList){
                Log.d(LOG_TAG, "ACK PURCHASES ${purchase.sku} : ACK=  ${purchase.isAcknowledged}")
            }

            // BilingManager gets the list before acknowledgment runs, so isAcknowledged still
            // shows the state Play reported.
            BilingManager.onNonConsumablePurchaseList(inappPurchasesList)

        }
        // Runs even for an empty list, which still empties inappAcknowledgePurchasesList.
        acknowledgeNonConsumablePurchasesAsync(nonConsumables)
    }

    private fun querySkuDetailsAsync(skuType: String, skuList: List<String>) {
        val params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(skuType)
                .build()
                Log.d(LOG_TAG, "querySkuDetailsAsync for $skuType , ${skuList.size}")

        playStoreBillingClient.querySkuDetailsAsync(
                params,
                SkuDetailsResponseListener { result, skuDetailsList ->
                    when (result.responseCode) {
                        BillingResponseCode.OK -> {
                            Log.d(LOG_TAG, "RESPONSE OK , sku list : ${skuDetailsList?.size}")

                            // Each entry is logged from its own coroutine, so these lines may
                            // appear out of list order.
                            skuDetailsList?.forEach {
                                CoroutineScope(Job() + Dispatchers.IO).launch {
                                    Log.d(LOG_TAG, "SKU -> ${it.sku} : ${it.price} : ${it.description}")
                                }
                            }

                            // An OK response with a null list stores nothing and sends no
                            // notification.
                            if (skuDetailsList != null) {

                                inappSkuDetailsList = skuDetailsList

                                BilingManager.onQuerySkuDetails(inappSkuDetailsList)

                                Log.d(LOG_TAG, "-----SAVED SKU-----" + " SAVED: ${skuDetailsList.size}")
                                for (sku in inappSkuDetailsList) {
                                    sku?.let {
                                        Log.d(LOG_TAG, "SKU -> ${sku.sku} : ${sku.price} : ${sku.description}")
                                    }
                                }
                            }
                        }
                        else -> {
                            // A failed query leaves the previously stored details in place.
                            Log.d(LOG_TAG, "DETAIL ASSYNC NO-OK")
                            Log.d(LOG_TAG, result.debugMessage)
                        }
                    }
                }
        )

    }


///PUBLIC FUN///////////////////////////////////////


    fun connectToPlayStoreBillingClient(): Boolean {
        // Returns true when a connection attempt starts and false when the client is already
        // ready. The outcome arrives on this object's state-listener methods.
        if (!playStoreBillingClient.isReady) {
            Log.d(LOG_TAG, "BC CONNECTION ... ")
            playStoreBillingClient.startConnection(this)
            return true
        }
        return false
    }

    /**
     * Returns true only when a ready client was told to end its connection.
     */
    fun disconnectPlayStoreBillingClient(): Boolean {
        if (playStoreBillingClient.isReady) {
            Log.d(LOG_TAG, "BC DISCONNECT...")
            playStoreBillingClient.endConnection()
            return true
        }
        return false
    }

    /**
     * Each call builds a new client and replaces the field. enablePendingPurchases lets PENDING
     * purchases arrive, which processPurchases then logs.
     */
    fun initConnectToPlayStoreBillingService() {
        playStoreBillingClient = BillingClient.newBuilder(application.applicationContext)
                .setListener(this)
                .enablePendingPurchases()
                .build()

        connectToPlayStoreBillingClient()
    }

    fun isReady() = playStoreBillingClient.isReady

    /**
     * The launch result is not checked; the buyer's outcome comes back through onPurchasesUpdated.
     */
    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails) {
        val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build()
        playStoreBillingClient.launchBillingFlow(activity, flowParams)
    }

    ///////////////////////////////////////////////////////////////////
    ///////////////OVERRIDE FUNCT
    override fun onBillingServiceDisconnected() {
        Log.d(LOG_TAG, "onBillingServiceDisconnected")
        // Retries at once, and every later disconnect retries again.
        connectToPlayStoreBillingClient()


    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {

        // Only OK and BILLING_UNAVAILABLE are handled; other setup codes do nothing.
        when (billingResult.responseCode) {
            BillingResponseCode.OK -> {

                Log.d(LOG_TAG, "onBillingSetupFinished successfully")
                BilingManager.onReadyBillingManager(playStoreBillingClient.isReady, "playStoreBillingClient")

                // Both queries start in this order, but their results are handled independently.
                querySkuDetailsAsync(SkuType.INAPP, BillingConstans.INAPP_SKUS)
                queryPurchasesAsync()
            }
            BillingResponseCode.BILLING_UNAVAILABLE -> {
                Log.d(LOG_TAG, "onBillingSetupFinished BILLING_UNAVAILABLE")
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        Log.d(LOG_TAG, "------ON PURCHASE UPDATE------")
        when (billingResult.responseCode) {
            BillingResponseCode.OK ->  {
                if (purchases != null) {
                    // A null list, even with OK, is ignored.
                    processPurchases(purchases.toSet())
                }
            }

            BillingResponseCode.USER_CANCELED ->{
                Log.d(LOG_TAG, billingResult.debugMessage)
            }

            BillingResponseCode.ITEM_ALREADY_OWNED ->{
                Log.d(LOG_TAG, billingResult.debugMessage)
                Log.d(LOG_TAG, "ITEM_ALREADY_OWNED")
                Log.d(LOG_TAG, "ITEM_ALREADY_OWNED")

                // Re-querying makes an already-owned item go through processing and
                // acknowledgment.
                queryPurchasesAsync()
            }
            BillingResponseCode.SERVICE_DISCONNECTED -> {
                connectToPlayStoreBillingClient()
            }

            else -> {
                Log.d(LOG_TAG, billingResult.debugMessage)
            }
        }
    }


    fun queryPurchasesAsync() {
        Log.d(LOG_TAG, "queryPurchasesAsync called")
        val purchasesResult = HashSet<Purchase>()
        // queryPurchases returns synchronously on the caller's thread.
        val result = playStoreBillingClient.queryPurchases(SkuType.INAPP)

        Log.d(LOG_TAG, "queryPurchaseAsync INAPP result: ${result?.purchasesList?.size}")

        // If the result or its list is null, the set stays empty, and processPurchases still runs
        // and empties the acknowledgment list.
        result?.purchasesList?.apply { purchasesResult.addAll(this) }

        processPurchases(purchasesResult)

    }

}
