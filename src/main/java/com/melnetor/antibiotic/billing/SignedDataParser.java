package com.melnetor.antibiotic.billing;

import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Checks and reads the signed purchase data of a purchase state change. This check is the only
 * guard before Google purchases are recorded.
 */
public class SignedDataParser {
    /**
     * The app's Base64 public key from the publisher console. It is a placeholder: no signature
     * verifies against it, so parse returns null and nothing is recorded.
     */
    private static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
    private static final SecureRandom random = new SecureRandom();
    // Nonces of requests still waiting for their signed data; each one is accepted once.
    private static final HashSet knownNonces = new HashSet();

    static long generateNonce() {
        long nonce = random.nextLong();
        synchronized (knownNonces) {
            knownNonces.add(Long.valueOf(nonce));
        }
        return nonce;
    }

    /**
     * Returns the orders as PurchaseRecord2, or null when the signature does not verify, the nonce
     * is unknown or the data cannot be read.
     */
    public static ArrayList parse(String signedData, String signature) {
        if (signedData == null || signature == null || !verify(signedData, signature)) {
            Log.w("SignedDataParser", "signature does not verify");
            return null;
        }
        ArrayList purchases = new ArrayList();
        try {
            JSONObject json = new JSONObject(signedData);
            long nonce = json.optLong("nonce");
            synchronized (knownNonces) {
                if (!knownNonces.remove(Long.valueOf(nonce))) {
                    Log.w("SignedDataParser", "unknown nonce");
                    return null;
                }
            }
            JSONArray orders = json.optJSONArray("orders");
            int count = orders != null ? orders.length() : 0;
            for (int i = 0; i < count; i++) {
                JSONObject order = orders.getJSONObject(i);
                PurchaseState state = PurchaseState.fromOrdinal(order.getInt("purchaseState"));
                String notificationId = order.has("notificationId") ? order.getString("notificationId") : null;
                String payload = order.has("developerPayload") ? order.getString("developerPayload") : null;
                // The order id is the database key, so a later refund of the order replaces it.
                purchases.add(new PurchaseRecord2(state, notificationId, order.getString("productId"),
                        order.getString("orderId"), order.getLong("purchaseTime"), payload));
            }
        } catch (JSONException e) {
            Log.e("SignedDataParser", "cannot read signed data", e);
            return null;
        }
        return purchases;
    }

    private static boolean verify(String signedData, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e("SignedDataParser", "signature check failed", e);
            return false;
        }
    }
}
