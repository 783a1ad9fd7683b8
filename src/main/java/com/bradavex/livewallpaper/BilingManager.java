/*
 * Gives Unity code one static entry point to Play billing, on top of a shared BillingRepository.
 * SetListener stores the callback and then runs Init, which gets the repository from the wallpaper
 * context and starts its connection. The calls to connect, disconnect, query and buy use that
 * repository, and all but buySKU do nothing before Init. The repository reports back through the
 * public on* methods, which flatten results into strings and pass them to the listener. The
 * listener is used without a null check, so SetListener must run before any result comes back.
 */
package com.bradavex.livewallpaper;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.raldefen.unity.lwp.LiveWallpaperManager;
import com.bradavex.billing.BillingRepository;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class BilingManager {
    private static final String TAG = "BILLING_MANAGER";
    public static BilingManager instance;

    /**
     * Results reach Unity as plain strings: onPurchaseSuccess gets "sku:token", and onQuerySku
     * gets every SKU joined by colons.
     */
    interface IBilingCallback {
        void onReady(Boolean success, String msg);
        void onPurchaseSuccess(String sku);
        void onQuerySku(String sku);
        void onConnected();
        void onDisconnected();
    }
    private static IBilingCallback listener;
    private static BillingRepository billingRepository;

    /**
     * Setting the listener also starts billing, so one call is enough; calling it again runs Init
     * again.
     */
    public static void SetListener(IBilingCallback l) {
        listener = l;
        Log.d(TAG, "SET LISTENER");
        Init();
    }

    public static void Init() {
        Log.d(TAG, "INIT BILLING");
        billingRepository = BillingRepository.Singleton.getInstance((Application) LiveWallpaperManager.getInstance().getContext());
        billingRepository.initConnectToPlayStoreBillingService();
    }

    public static void connectBiling() {
        // The listener hears onConnected only when the repository reports that it connected;
        // before Init nothing happens.
        if (billingRepository != null && billingRepository.connectToPlayStoreBillingClient()) {
            onConnected();
        }
    }

    public static void disconnectBiling() {
        if (billingRepository != null && billingRepository.disconnectPlayStoreBillingClient()) {
            onDisconnected();
        }
    }

    public static void queryPurchasesAsync() {
        if (billingRepository != null && billingRepository.isReady()) {
           billingRepository.queryPurchasesAsync();
        }
    }

    /**
     * Failures are reported through the listener's onReady(false, msg), never thrown. The
     * repository must already exist, because inappSkuDetailsList is read with no null check. The
     * scan is linear and the first match wins, so asking for a SKU missing from the list, e.g.
     * "gold", ends with onReady(false, "NO SKU IN LIST").
     */
    public static void buySKU(String sku) {
        Activity activity = UnityPlayer.currentActivity;

        if(activity != null) {
            SkuDetails selectedSkuDetails = null;
            for (SkuDetails sd : billingRepository.inappSkuDetailsList) {
                if (sd.getSku().equals(sku)) {
                    selectedSkuDetails = sd;
                    break;
                }
            }
            if(selectedSkuDetails != null) {
                Log.d(TAG, "BILLING FLOW > SELECTED SKU: " +  selectedSkuDetails.getSku() + " price:" + selectedSkuDetails.getPrice());
                billingRepository.launchBillingFlow(activity, selectedSkuDetails);
            }
            else
            {
                onReady(false, "NO SKU IN LIST");
            }
        }
        else
        {
            onReady(false, "NOT READY - ACTIVITY NULL");
        }
    }

    public static BilingManager getInstance() {
        return instance;
    }

   public static boolean isReady() {
       // Returns false until Init has created the repository.
       return (billingRepository != null) ? billingRepository.isReady() : false;
   }
    private static void onReady(Boolean success, String msg ) {
        listener.onReady(success, msg);
    }
    /**
     * Public hook the repository uses to report readiness; the boolean is boxed before it reaches
     * the listener.
     */
    public static void onReadyBillingManager(boolean success, String msg ) {
        onReady(success, msg);
    }

    /**
     * For the SKUs ["a", "b", "c"] the loop builds "a:b:c"; an empty list still sends "" to the
     * listener.
     */
    public static void onQuerySkuDetails(List<? extends SkuDetails> skuDetailsList) {
        String skus = "";
        for(int i=0; i<skuDetailsList.size(); i++) {
            skus += (i == 0 ? "" : ":") + skuDetailsList.get(i).getSku();
        }
        onQuerySku(skus);
    }

    public static void onNonConsumablePurchaseList(List<? extends Purchase> purchaseList) {

    }

    public static void onAcknowledgeNonConsumablePurchases(Purchase nonConsumablePurchase)
    {
       onPurchaseSuccess( nonConsumablePurchase.getSku(), nonConsumablePurchase.getPurchaseToken());

    }

    private static void onPurchaseSuccess(String purchaseSku, String purchaseToken) {
        // For SKU "pro" and token "t1" the listener receives "pro:t1".
        listener.onPurchaseSuccess(purchaseSku + ":" + purchaseToken);
    }
    private static void onQuerySku(String sku) {
        listener.onQuerySku(sku);
    }
    private static void onConnected() {
        listener.onConnected();
    }
    private static void onDisconnected() {
        listener.onDisconnected();
    }
}
