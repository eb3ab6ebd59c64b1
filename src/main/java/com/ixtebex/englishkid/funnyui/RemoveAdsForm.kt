/*
 * Runs a screen that sells and restores a one-time in-app product with the id remove_ads through
 * Play Billing. onCreate shows a loading text and connects the BillingClient. When the connection
 * succeeds, owned purchases are checked first: a purchased remove_ads stores the hide-ads
 * preference and shows the purchased panel, and otherwise the product details are fetched and its
 * title and price are shown. Tapping the offer panel starts the billing flow, and its result comes
 * back through onPurchasesUpdated. The fields billingClient and removeAdsProductDetail are shared
 * across these async callbacks and must be assigned before they are used.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.UserPrefs
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.ixtebex.englishkid.R
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams

class RemoveAdsForm : AppCompatActivity(), View.OnClickListener, PurchasesUpdatedListener {

    /**
     * Assigned in setupBillingClient during onCreate and closed in onDestroy; every query,
     * purchase and acknowledge call goes through this one client.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Assigned only by handleProductDetails once the remove_ads entry arrives, and read by
     * launchPurchaseFlow to build the purchase request.
     */
    private lateinit var removeAdsProductDetail: ProductDetails

    private lateinit var relRemoveAds: RelativeLayout
    private lateinit var txtProductTitle: TextView
    private lateinit var txtProductPrice: TextView
    private lateinit var lnrPurchased: LinearLayout
    private lateinit var txtLoading: TextView

    // Initialize the BillingClient
    private fun setupBillingClient() {
        // setListener(this) sends every purchase result, including those from launchBillingFlow,
        // to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener(this)
            .build()

        // The connection is asynchronous, and the rest of the screen's loading chain starts only
        // in onBillingSetupFinished.
        billingClient.startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(billingResult: BillingResult) {

                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                    // Retrieve already purchased items
                    queryOwnedPurchases()

                } else {

                    // The setup callback is not assumed to run on the UI thread, so the toast is
                    // posted to the main looper.
                    val uiHandler = Handler(mainLooper)
                    uiHandler.post {
                        Toast.makeText(
                            this@RemoveAdsForm,
                            "Please check your internet and try again.",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }

            override fun onBillingServiceDisconnected() {

                Toast.makeText(
                    this@RemoveAdsForm,
                    "Please check your internet and try again.",
                    Toast.LENGTH_LONG
                ).show()
            }
        })
    }

    // Initiate the purchase process when the button is clicked
    private fun launchPurchaseFlow() {

        // If the product details have not arrived yet, reading the lateinit field throws, and the
        // catch shows that exception's message as a toast instead of crashing.
        try {
            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(removeAdsProductDetail)
                    .build()
            )

            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

            // The outcome is not taken from this call's return value; it arrives later in
            // onPurchasesUpdated.
            billingClient.launchBillingFlow(this, billingFlowParams)
        } catch (e: Exception) {

            Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
        }


    }

    // Query for already owned purchases
    private fun queryOwnedPurchases() {
        // Asks only for INAPP purchases, the same product type that queryProductDetails requests.
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        ) { billingResult, purchases -> handlePurchasesResult(this, billingResult, purchases) }
    }

    // Process the results from the purchase query
    private fun handlePurchasesResult(
        form: RemoveAdsForm,
        billingResult: BillingResult,
        purchases: MutableList<Purchase>
    ) {

        // Records whether a finished remove_ads purchase was found, so the product-details query
        // can be skipped.
        var hasPurchased = false


        // An empty list skips the loop and falls through to queryProductDetails, so a user who
        // owns nothing is shown the offer.
        if (purchases.size > 0) {

            for (purchase in purchases) {
                // Only completed purchases count; for example, a pending remove_ads purchase does
                // not match, so the offer is shown again.
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && purchase.products.contains(
                        "remove_ads"
                    )
                ) {


                    // Stores 1 as the hide-ads flag, which is the value this screen uses to mean
                    // ads are removed.
                    UserPrefs.setHideAds(form, 1)


                    val uiHandler = Handler(form.mainLooper)
                    uiHandler.post {
                        showPurchasedState(form)
                    }

                    // A purchase is acknowledged only once; already acknowledged purchases skip
                    // the call.
                    if (!purchase.isAcknowledged) {
                        val acknowledgeParams =
                            AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                                .build()
                        form.billingClient.acknowledgePurchase(acknowledgeParams, ::onAcknowledgeResult)
                    }

                    // Stop once an owned remove_ads purchase is found
                    hasPurchased = true
                    break
                }
            }

            // Returning here keeps the product offer from loading over the purchased panel.
            if (hasPurchased) return
        }
        form.queryProductDetails()
    }

    /**
     * Shows the purchased panel and hides both the offer and the loading text; it is always posted
     * to the main looper.
     */
    private fun showPurchasedState(form: RemoveAdsForm) {

        form.relRemoveAds.visibility = View.INVISIBLE
        form.lnrPurchased.visibility = View.VISIBLE
        form.txtLoading.visibility = View.INVISIBLE
    }

    // Nothing to do once the purchase is acknowledged
    private fun onAcknowledgeResult(result: BillingResult) {

    }

    /**
     * Both panels are hidden first; if no entry has the id remove_ads, nothing else changes and
     * the loading text stays visible.
     */
    private fun handleProductDetails(productDetailsList: MutableList<ProductDetails>) {
        this.relRemoveAds.visibility = View.INVISIBLE
        this.lnrPurchased.visibility = View.INVISIBLE
        for (productDetail in productDetailsList) {
            if (productDetail.productId == "remove_ads") {
                removeAdsProductDetail = productDetail

                val uiHandler = Handler(this.mainLooper)
                uiHandler.post {
                    showProductInfo(this, productDetail)
                }

                break
            }
        }
    }

    private fun showProductInfo(form: RemoveAdsForm, prod: ProductDetails) {
        form.relRemoveAds.visibility = View.VISIBLE
        form.txtLoading.visibility = View.INVISIBLE
        form.txtProductTitle.text = prod.title
        // The !! throws if the product has no one-time offer details.
        form.txtProductPrice.text = prod.oneTimePurchaseOfferDetails!!.formattedPrice


    }

    private fun closeForm() {

        this.finish()
    }

    // Handle a purchase result and hide ads once it is purchased
    private fun handlePurchase(purchase: Purchase) {

        try {

            // This block updates the preference and UI only for remove_ads.
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && purchase.products.contains(
                    "remove_ads"
                )
            ) {

                UserPrefs.setHideAds(this, 1)

                val uiHandler = Handler(mainLooper)
                uiHandler.post {
                    showPurchasedStateRestored(this)
                }

            }

            // Unlike the block above, this check does not look at the product id, so any
            // completed, unacknowledged purchase delivered here is acknowledged.
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                val acknowledgeParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                billingClient.acknowledgePurchase(acknowledgeParams, ::onAcknowledgeRestoreResult)


            }
        } catch (e: Exception) {

        }
    }

    /**
     * Sets the same three visibilities as showPurchasedState, for purchases that arrive through
     * onPurchasesUpdated.
     */
    private fun showPurchasedStateRestored(form: RemoveAdsForm) {
        form.relRemoveAds.visibility = View.INVISIBLE
        form.lnrPurchased.visibility = View.VISIBLE
        form.txtLoading.visibility = View.INVISIBLE

    }

    // Nothing to do once the purchase is acknowledged
    private fun onAcknowledgeRestoreResult(result: BillingResult) {

    }

    // Launch product details query for in-app purchase items
    private fun queryProductDetails() {

        // If the client is not ready, no request is sent and the loading text stays on screen.
        if (this.billingClient.isReady) {
            val productList = listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("remove_ads")
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            )

            val params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build()

            billingClient.queryProductDetailsAsync(params) { result, productDetailsList ->
                onProductDetailsQueried(this, result, productDetailsList)
            }
        }
    }

    // Callback triggered after querying product details
    private fun onProductDetailsQueried(
        form: RemoveAdsForm,
        result: BillingResult,
        productDetailsList: MutableList<ProductDetails>
    ) {
        // Any response code other than OK is dropped silently, which also leaves the loading text
        // showing.
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            form.handleProductDetails(productDetailsList)
        }
    }

    override fun onBackPressed() {

        this.closeForm()
    }

    override fun onClick(v: View) {


        // The offer panel and both back controls share this listener, so the view id picks the
        // action.
        when (v.id) {

            R.id.relRemoveAds -> {

                launchPurchaseFlow()

            }

            R.id.relBack, R.id.backbutton -> {

                closeForm()
            }


        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.form_remove_ads)


        relRemoveAds = findViewById(R.id.relRemoveAds)
        txtProductTitle = findViewById(R.id.txtProductTitle)
        txtProductPrice = findViewById(R.id.txtProductPrice)
        lnrPurchased = findViewById(R.id.lnrPurchased)
        txtLoading = findViewById(R.id.txtLoading)



        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)
        findViewById<ImageButton>(R.id.backbutton).setOnClickListener(this)
        relRemoveAds.setOnClickListener(this)


        // Starts in loading state: neither panel is visible until a billing callback decides which
        // one to show.
        relRemoveAds.visibility = View.INVISIBLE
        lnrPurchased.visibility = View.INVISIBLE
        txtLoading.visibility = View.VISIBLE


        // Called after every view is bound, because the billing callbacks change these views.
        setupBillingClient()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception from closing the connection is ignored so that teardown continues.
        try {
            billingClient.endConnection()
        } catch (e: Exception) {

        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    // Handle purchases update
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // Canceled or failed results and a null list are ignored; each purchase in an OK result is
        // handled on its own.
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }


        }
    }
}
