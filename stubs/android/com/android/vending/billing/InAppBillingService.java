/*
 * Stand-in for Google Play's in-app billing service (the service behind the intent
 * "com.android.vending.billing.InAppBillingService.BIND" of package com.android.vending) and its
 * purchase screen. It answers unpaid: billing is supported, nothing is owned, and a purchase screen
 * ends without payment (cancelled). Only test code may make it paid, with setPaid(privateKey): then
 * a purchase ends paid, its data signed SHA1withRSA with that key (as Play signs with the app's key),
 * and the purchase is owned from then on. Owned purchases are kept in the app's preferences file
 * "billing_stand_in". Under Robolectric the binder is handed to bindService for Play's intent, e.g.
 * ShadowApplication.setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent)).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService extends Service {

    private static final int BILLING_OK = 0;
    private static final int BILLING_USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int BILLING_ERROR = 6;
    private static final int BILLING_ITEM_ALREADY_OWNED = 7;
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String OWNED_KEY = "owned_key";

    private PrivateKey mSigningKey;

    /**
     * Test code only: with a key, a purchase ends paid and signed with it; with null, unpaid again.
     */
    public void setPaid(PrivateKey signingKey) {
        mSigningKey = signingKey;
    }

    private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            boolean known = "inapp".equals(type) || "subs".equals(type);
            return apiVersion >= 3 && known ? BILLING_OK : BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle answer = new Bundle();
            String key = type + ":" + sku;
            if (prefs(InAppBillingService.this).contains(key)) {
                answer.putInt(RESPONSE_CODE, BILLING_ITEM_ALREADY_OWNED);
                return answer;
            }
            Intent checkout = new Intent(InAppBillingService.this, CheckoutActivity.class)
                    .putExtra(OWNED_KEY, key)
                    .putExtra(RESPONSE_CODE, BILLING_USER_CANCELED);
            if (mSigningKey != null) {
                try {
                    String data = new JSONObject()
                            .put("orderId", "test." + UUID.randomUUID())
                            .put("packageName", packageName)
                            .put("productId", sku)
                            .put("purchaseTime", System.currentTimeMillis())
                            .put("purchaseState", 0)
                            .put("developerPayload", payload == null ? "" : payload)
                            .put("purchaseToken", UUID.randomUUID().toString())
                            .put("autoRenewing", "subs".equals(type))
                            .toString();
                    Signature signer = Signature.getInstance("SHA1withRSA");
                    signer.initSign(mSigningKey);
                    signer.update(data.getBytes(Charset.forName("UTF-8")));
                    checkout.putExtra(RESPONSE_CODE, BILLING_OK)
                            .putExtra(PURCHASE_DATA, data)
                            .putExtra(DATA_SIGNATURE, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
                } catch (JSONException | GeneralSecurityException e) {
                    answer.putInt(RESPONSE_CODE, BILLING_ERROR);
                    return answer;
                }
            }
            answer.putInt(RESPONSE_CODE, BILLING_OK);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0,
                    checkout, PendingIntent.FLAG_UPDATE_CURRENT));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> dataList = new ArrayList<>();
            ArrayList<String> signatureList = new ArrayList<>();
            for (Map.Entry<String, ?> entry : prefs(InAppBillingService.this).getAll().entrySet()) {
                if (entry.getKey().startsWith(type + ":")) {
                    String[] purchase = String.valueOf(entry.getValue()).split("\n", 2);
                    dataList.add(purchase[0]);
                    signatureList.add(purchase[1]);
                }
            }
            Bundle answer = new Bundle();
            answer.putInt(RESPONSE_CODE, BILLING_OK);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", dataList);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatureList);
            return answer;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
    }

    /**
     * The purchase screen: ends at once with the answer the service put in its intent, and keeps a
     * paid purchase as owned.
     */
    public static class CheckoutActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent request = getIntent();
            boolean paid = request.getIntExtra(RESPONSE_CODE, BILLING_USER_CANCELED) == BILLING_OK;
            if (paid) {
                prefs(this).edit().putString(request.getStringExtra(OWNED_KEY),
                        request.getStringExtra(PURCHASE_DATA) + "\n" + request.getStringExtra(DATA_SIGNATURE)).apply();
            }
            setResult(paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent().putExtras(request));
            finish();
        }
    }
}
