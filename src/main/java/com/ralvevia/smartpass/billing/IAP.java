/*
 * Static shared state for in-app purchases: the registered item ids, the preferences file name,
 * the screen orientation, the purchase status, the authentication flag, the bound context and an
 * RSA public key parsed from an embedded string. init() must run first, because it stores the
 * context that preparePurchase and needItemRefund read. Both init() and preparePurchase return
 * Intents that start SmartPassUI, told apart by the FUNCTION extra. needItemRefund scans the
 * preferences file for unprocessed purchase records of one item, marks them "done" and returns how
 * many it marked.
 */
package com.ralvevia.smartpass.billing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.util.Log;

import com.kddi.market.alml.lib.ALMLClient;
import com.kddi.market.alml.util.Base64;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Map;

public class IAP {

    /**
     * Base64 text of an X.509-encoded key, parsed by prepareKey.
     */
    public static final String ALML_PUBLIC_KEY =
            // Encryption algorithm: RSA
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC+HoMU+9TZhh3Gc5CMdHSKatXYFdAmyRbadHYkUiCtTN8BsfwvW6PbUoz2stz7s5elswhYe5MaUzLrrWr872mL7nqGN88vOZO3waRJU8YgNhLDUrgx0HLsqroh5oYX1cEywdJGPwmsOBTnqW/REWUo2qK2WhEgymLZ5iD4M9UWBwIDAQAB";


    public static ALMLClient mAlmlClient;
    public static PublicKey mPublicKey;
    
    public static Context mBindContext;
    /**
     * Only destroy() reads the flag in the code here: it unbinds mAlmlClient only when the flag is
     * true.
     */
    public static Boolean mAuthenticated = false;
    public static Boolean mBind = false;
    
    private static int mPurchaseStatus;
    private static String mConfigName;
    private static int mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private static ArrayList<String> mItemIDList = new ArrayList<String>();
    /**
     * Kept alongside the list and incremented only after add succeeds, so itemCount matches the
     * list length as long as items are added only through addItem.
     */
    private static int mItemIDListSize = 0;
    
    public static final int REQUEST_RESULT_FAILED = 2; 
    public static final int REQUEST_RESULT_PROCESSING = 1;
    public static final int REQUEST_RESULT_SUCCEED = 3;
    public static final int REQUEST_INIT=65535;
    public static final int REQUEST_PURCHASE=65534;
    
    private static final String SEED = "YOUR_SEED";
    /**
     * 60 * 60 = 3600, returned as is by getCacheTime.
     */
    private static final long CACHE_TIME = 60 * 60;
    
    public static void setScreenOrientation(int mode) {
        mScreenOrientation = mode;
    }
    public static int getScreenOrientation() {
        return mScreenOrientation;
    }
    
    public static void setConfigName(String name) {
        mConfigName = name;
    }
    
    public static String getConfigName() {
        return mConfigName;
    }
    
    public static void addItem(String id) {
        try {
            mItemIDList.add(id);
            mItemIDListSize++;
        } catch(Exception e) {
            Log.e("KDDI", e.getMessage());
        }

    }
    public static int itemCount() {
        return mItemIDListSize;
    }
    public static String getItem(int index) {
        return mItemIDList.get(index);
    }

    public static long getCacheTime() {
        return CACHE_TIME;
    }
    
    public static String getSeed() {
        return SEED;
    }
    
    /**
     * Both accessors lock on the IAP class, so a status written on one thread is seen by a reader
     * on another.
     */
    public synchronized static void setPurchaseStatus(int value) {
        mPurchaseStatus = value;
    }
    
    public synchronized static int getPurchaseStatus() {
        return mPurchaseStatus;
    }
    
    public static PublicKey getPublicKey() {
        return mPublicKey;
    }
    
    public static String getALMLPublicKey() {
        return ALML_PUBLIC_KEY;
    }
    
    public static Boolean isAuthenticated() {
        return mAuthenticated;
    }

    public static void setAuthenticate(Boolean auth) {
        mAuthenticated = auth;
    }

    /**
     * Overwrites the static context on each call. preparePurchase and needItemRefund use whatever
     * context was stored last.
     */
    public static Intent init(Context context) {
        mBindContext = context;
        
        Intent i = new Intent(context,SmartPassUI.class);
        i.putExtra("FUNCTION","INIT");

        return i;
    }

    
    public static Intent preparePurchase(String itemID) {
        // Intent that starts SmartPassUI for the purchase
        Intent i = new Intent(mBindContext,SmartPassUI.class);
        i.putExtra("FUNCTION","PURCHASE");
        i.putExtra("ITEM_ID", itemID);

        
        return i;
    }

    /**
     * mAlmlClient must already be assigned whenever mAuthenticated is true, or this call fails.
     */
    public static void destroy() {
        if(mAuthenticated) {
            mAlmlClient.unbind();
            Log.i("KDDI", "ALMLClient.Unbind");
        }
    }
    
    /**
     * Returns false when RSA is unavailable or the key bytes are not a valid X.509 key; in either
     * case mPublicKey keeps its previous value.
     */
    public static Boolean prepareKey() {
        byte[] publicKeyByte = Base64.decode(ALML_PUBLIC_KEY, 2);
        
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyByte);
            mPublicKey = keyFactory.generatePublic(publicKeySpec);
            
            Log.i("KDDI", "Public Key: Generated");
        } catch (NoSuchAlgorithmException e) {
            Log.i("KDDI", "Public Key: NoSuchAlgorithmException");
            return false;
        } catch (InvalidKeySpecException e) {
            Log.i("KDDI", "Public Key: InvalidKeySpecException");
            return false;
        }
        return true;
    }
    
    /**
     * The int is an index into the registered item list. An out-of-range index, or any other
     * failure, is logged and gives 0.
     */
    public static int needItemRefund(int itemID) {
        int count = 0;
        try {
            String id = getItem(itemID);
            count = needItemRefund(id);
        } catch(Exception e) {
            Log.e("KDDI", ""+e);
        }
        
        return count;
    }
    /**
     * Each value is expected to hold a 13-character item id at 0..12, one separator character, and
     * a 14-character date at 14..27. For "ABCDEFGHIJKLM_20120101123000", item_id is
     * "ABCDEFGHIJKLM". Values shorter than 28 characters, including "done", make substring throw
     * and are skipped by the empty catch. A matching entry is rewritten to "done" and committed at
     * once, so a repeat call counts it again only if it is restored.
     */
    public static int needItemRefund(String itemID) {
        int result = 0;
        Log.d("KDDI", "Checking KDDI Billing: " + itemID);
        SharedPreferences settings = mBindContext.getSharedPreferences(getConfigName(), Context.MODE_PRIVATE);
        Map<String, ?> settingsContents = settings.getAll();
        
        for (Map.Entry<String, ?> property : settingsContents.entrySet()) {
            try {
                String key = property.getKey();
                String value = property.getValue().toString();
    
                String item_id = value.substring(0, 13);
                String pay_date = value.substring(14, 28);
                
                // Matching item entry that has not been marked done yet
                if(item_id.equals(itemID) && !key.equals("item_id") && !value.equals("done")) {
                    Log.d("KDDI", "Adding the following item: " + item_id + " purchased on " + pay_date);
                    if (item_id.equals(itemID)) {
                        settings.edit().putString(key, "done").commit();
                        Log.d("KDDI", "Done");
                        result++;
                    }
                }
                } catch (Exception e) {
    
                }
            }
        return result;
    }
}
