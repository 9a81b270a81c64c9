/*
 * Runs a single in-app purchase. Building the BillingManager with an UpdateListener means that,
 * when onBillingClientSetupFinished is called, the purchase flow for one fixed product starts.
 * When a purchase update names that product, its string form is published on RxBus, the task is
 * replaced by WordsTrain and a toast is shown. The manager is destroyed in onDestroy.
 */
package com.alvilix.androiditwt

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponse
import com.android.billingclient.api.Purchase
import com.alvilix.billing.BillingManager
import com.alvilix.billing.BillingManager.BillingUpdatesListener
import com.alvilix.events.RxBus
import com.alvilix.events.RxEvent

class InApp : BaseActivity() {

    private lateinit var mBillingManager: BillingManager
    private lateinit var mUpdateListener: UpdateListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_app)

        mUpdateListener = UpdateListener()
        // The listener is created first because the manager receives it here; purchase() also
        // relies on this field being set.
        mBillingManager = BillingManager(this, mUpdateListener)

    }

    fun purchase(){
        mBillingManager.initiatePurchaseFlow("com.alvilix.androiditwt.producta", BillingClient.SkuType.INAPP)
    }

    override fun onDestroy() {

        mBillingManager.destroy()
        super.onDestroy()
    }

    private inner class UpdateListener : BillingUpdatesListener {

        private val TAG = "BillingManager"

        override fun onBillingClientSetupFinished() {
            // Starts the flow as soon as setup ends, so opening this screen begins a purchase with
            // no user action.
            purchase()
        }

        override fun onConsumeFinished(token: String, @BillingResponse result: Int) {
            Log.e(TAG, "Consumption finished. Purchase token: $token, result: $result")


            if (result == BillingResponse.OK){
                Log.e("App", "Purchased")
            }
        }

        override fun onPurchasesUpdated(purchaseList: List<Purchase>) {

            // Purchases with any other sku are ignored. If the list holds this product twice, the
            // event, activity start and toast each happen twice.
            for (purchase in purchaseList) {
                when (purchase.sku) {
                    "com.alvilix.androiditwt.producta" -> {

                        val myPurchase = purchase.toString()
                        RxBus.publish(RxEvent.AppPurchaseEvent(myPurchase))

                        val intent = Intent(this@InApp.applicationContext, WordsTrain::class.java)
                        // CLEAR_TASK with NEW_TASK finishes every activity in the current task,
                        // this one included, so WordsTrain becomes its root.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                        Toast.makeText(this@InApp, "Congrats You have Successfully Purchased this App. Enjoy Now ads free full version of this App.", Toast.LENGTH_SHORT)
                            .show()

                    }

                }
            }
        }
    }
}
