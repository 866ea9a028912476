/*
 * Serializable purchase entry that stores the product id, state, time and payload. In place of the
 * user id it keeps a hex MD5 digest of the user id joined with a device id. matchesUserId
 * recomputes that digest for a given pair and compares it with the stored one.
 */
package com.melnetor.antibiotic.billing;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PurchaseRecord implements Serializable {
    public String productId;
    public String userIdHash;
    private String hashUserId(String userId, String androidId) {
        try {
            // The separator keeps the user id and device id apart in the hashed string.
            String hashStr = userId + "___" + androidId;
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.reset();
            // getBytes uses the platform's default charset, so the digest depends on that charset.
            digest.update(hashStr.getBytes());
            String hash = Hex.toHex(digest.digest());
            return hash;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // If MD5 is unavailable, the raw user id is returned, and matching then compares raw ids
        // in the same way.
        return userId;
    }
    public PurchaseState state;
    public long time;
    public String payload;
    public PurchaseRecord(PurchaseState state, String userId, String productId, long time, String payload, String androidId) {
        this.state = state;
        this.userIdHash = hashUserId(userId, androidId);
        this.productId = productId;
        this.time = time;
        this.payload = payload;
    }
    public boolean matchesUserId(String userId, String androidId) {
        String hash = this.hashUserId(userId, androidId);
        return this.userIdHash.equals(hash);
    }
}
