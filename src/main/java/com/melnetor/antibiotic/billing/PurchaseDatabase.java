/*
 * Stores purchase records as one serialized List in the app-private file named settings and
 * answers whether a user has purchased. Each read deserializes the whole list and each insert
 * rewrites it, both under the static lock. Records are matched by a hash of the user id together
 * with the device's Android id, so a record written under one device id does not match under
 * another.
 */
package com.melnetor.antibiotic.billing;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PurchaseDatabase {
    public PurchaseDatabase(Context con) {
        this.context = con;
    }
    /**
     * Static so that separate PurchaseDatabase instances in the process share one lock.
     */
    public static Object lock = new Object();
    private Context context;
    /**
     * True only when the file exists and holds at least one matching PURCHASED record; any
     * exception gives false.
     */
    public static boolean hasPurchased(Context con, String userId) {
        try {
            PurchaseDatabase db = new PurchaseDatabase(con);
            boolean hasPurchased = false;
            if (db.databaseExists()) {
                if (db.countPurchases(userId) > 0) {
                    hasPurchased = true;
                }
            }
            db.close2();

            return hasPurchased;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }

    }
    /**
     * Falls back to a fixed string when the platform returns no id, so hashing always gets a
     * non-null value.
     */
    private String androidId() {
        String id = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        return id != null ? id : "AABBCCEE12839102";
    }
    /**
     * Relies on callers holding the lock. A missing file, unreadable content or a wrong type all
     * give an empty list, so a failed read looks the same as having no purchases.
     */
    private List readPurchases() {
        try {
            FileInputStream inStream = context.openFileInput("settings");
            ObjectInputStream objectInStream = new ObjectInputStream(inStream);
            List purchases = (List) objectInStream.readObject();
            inStream.close();
            return purchases;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
    /**
     * Counts records that match this user and device and are in the PURCHASED state.
     */
    public int countPurchases(String userId) {
            synchronized (lock) {
                int count = 0;
                List purchases = readPurchases();
                for (Object obj : purchases) {
                    PurchaseRecord record = (PurchaseRecord) obj;
                    boolean matchesUserId = record.matchesUserId(userId, androidId());
                    if (matchesUserId && record.state == PurchaseState.PURCHASED) {
                        count = count + 1;
                    }
                }
                return count;
            }
    }

    /**
     * Any existing record with the same productId is dropped whatever its user, then the new
     * record is appended and the list rewritten. Returns how many matching PURCHASED records
     * remain, including the new one. For example, with A (PURCHASED) and B (CANCELED) for this
     * user, inserting B as PURCHASED removes the old B, counts A, adds the new B and returns 2. An
     * IOException returns 0.
     */
    public int insertPurchase(String productId, String userId, PurchaseState state, long time, String payload) {
        synchronized(lock) {
            try {
                List purchases = readPurchases();
                Iterator i = purchases.iterator();
                int count = 0;
                while (i.hasNext()) {
                    PurchaseRecord record = (PurchaseRecord) i.next();
                    if (record.productId.equals(productId)) {
                        i.remove();
                    } else {
                        if (record.matchesUserId(userId, androidId())) {
                            if (record.state == PurchaseState.PURCHASED) {
                                count++;
                            }
                        }
                    }
                }
                PurchaseRecord newRecord = new PurchaseRecord(state, userId, productId, time, payload, androidId());
                if(state == PurchaseState.PURCHASED) {
                    count++;
                }
                purchases.add(newRecord);
                FileOutputStream fOut = context.openFileOutput("settings", Context.MODE_PRIVATE);
                ObjectOutputStream objOut = new ObjectOutputStream(fOut);
                objOut.writeObject(purchases);
                fOut.close();
                return count;
            } catch(IOException e) {
                e.printStackTrace();
                return 0;
            }

        }
    }
    public void close2() {

    }
    /**
     * Tests existence by opening and closing the file; FileNotFoundException means it does not
     * exist.
     */
    public boolean databaseExists() {
        synchronized(lock) {
            try {
                FileInputStream inStream = context.openFileInput("settings");
                inStream.close();
                return true;
            } catch (FileNotFoundException e) {
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

}
