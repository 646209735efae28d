/*
 * Central static facade of an in-app purchase module. It keeps one shared IAPLib instance plus
 * many static flags, reads configuration and decrypted keys in Init, loads a shop feed through
 * background tasks, and answers game queries about items, prices, promotions and texts from the
 * ServerInfo shop profile. Purchases start in SendRequest, which either runs the purchase directly
 * or posts confirmation tasks to the UI thread; SendRequestExec then runs a PurchaseTask thread,
 * guarded by the transactionInProgress flag. Progress is reported through the integer result and
 * error fields, and the game must poll Update, which resets finished or failed states and persists
 * spending and delivery data in RMS.
 */
package com.solsatra.android2d.iap;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;

import com.solsatra.android2d.iap.billings.Billing;
import com.solsatra.android2d.iap.billings.BillingFactory;
import com.solsatra.android2d.iap.billings.google.GoogleBilling;
import com.solsatra.android2d.iap.billings.google.IabBroadcastReceiver;
import com.solsatra.android2d.iap.utils.Device;
import com.solsatra.android2d.iap.utils.IABRequestHandler;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;
import com.solsatra.android2d.iap.utils.ServerInfo;
import com.solsatra.android2d.iap.utils.ShopItem;
import com.solsatra.android2d.iap.utils.ShopProfile;
import com.solsatra.android2d.iap.utils.XPlayer;
import com.solsatra.android2d.iap.utils.XXTEA;
import com.solsatra.android2d.iap.wrapper.Config;
import com.solsatra.android2d.iap.wrapper.Image;
import com.solsatra.android2d.iap.wrapper.Utils;
import com.tencent.tmgp.gameloft.android.ANMP.GloftANCN.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPLib implements Constants
{
    private static String            userName         = null;
    private static String            clientID         = null;
    private static String            userCredential   = null;
    private static String            datacenter       = null;
    /**
     * Single shared object created at class load. Per-purchase state (result, error, package id
     * and type, activity, serverInfo) lives on it, while configuration flags are static.
     */
    final static IAPLib              instance         = new IAPLib();
    static int                       counter          = 0;
    private static String            version          = "IAP.Version: 1.2.0";
    public static String             gameName         = null;
    public static String             lastMessage      = null;
    public static boolean            freemiumEnabled  = false;
    public static String             billingName      = null;
    public static boolean            verifyMode       = false;
    public static boolean            creditCardDisabled = false;
    public static boolean            feedLoaded       = false;
    public static boolean            transactionInProgress = false;
    public static boolean            autoSubmit       = false;
    public static boolean            autoCheck        = false;
    public static boolean            hasPendingPurchase = false;
    public static boolean            anonymousMode    = false;
    private static String            anonymousCredential = null;
    /**
     * Remaining promo time in milliseconds, measured from countdownStart. With these initial
     * values UpdatePromoCountDownTime yields -2000 - elapsedRealtime + 2000, which is never
     * positive, until GetUpdateProfileInfo sets both fields.
     */
    static long                      promoCountdownMillis = -2000L;
    static long                      countdownStart = 0;
    /**
     * Countdown returned by the previous UpdatePromoCountDownTime call. A positive value here
     * followed by a non-positive new value is what allows the feed to load again.
     */
    private static long              lastCountdown = 0;

    public static boolean            sameStoreEnabled = false;
    public static boolean            shenzhoufuEnabled = false;
    public static boolean            umpEnabled = false;


    private static boolean           debugMode        = false;
    private static int               hdidfvFlag       = 0;
    public static boolean            sendSMSEnabled   = false;

    public static boolean            autoLoad         = false;
    public static boolean            loadingInProgress  = false;
    public static boolean            feedReloadRequested = false;
    
    private static boolean           smsEncryptionEnabled = false;
    static boolean                   useWPIAP         = false;
    
    public static long               feedRequestTime    = 0;
    /**
     * resumeLastModuleStateAfterRefreshFeed fires the reload callback and clears this flag;
     * setResult(11) clears it as well.
     */
    public static boolean            reloadFeedPending  = false;
    /**
     * Emptied whenever a fresh feed request starts, on AllowLoadFeedAgain and on result 11.
     */
    public static String             feedContent = "";
    // Limitation
    public static String             limitationMessage        = "";
    public static String             limitationNextTransactionTime = "";
    public static String             limitationSecondsBeforeNextTransaction  = "";
    
    // CRM
    public static String             serverContentType = "application/com.solsatra.ecomm.android.iap-v1.1+plain";
    public static String             htmlContentType = "text/html";
    
    public static boolean            crmEnabled     = false;
    public static boolean            xAppHeadersEnabled = false;
    public static boolean            newSmsSending  = false;
    public static int                unusedIndex     = -1;
    private static boolean           legacyBetaFlag  = false;
    private static int               counterA        = 0, counterB = 0, counterC = 0;
    private static int               ageUser         = 0;
    private static String            gameType        = null;
    
    // GoogleIAPBilling
    static IabBroadcastReceiver      broadcastReceiver   = null;
    /**
     * Stays true until the first Update that sees result 10. Google billing is then notified of
     * the loaded feed once, and the flag stays false for the rest of the process in the code here.
     */
    private static boolean           googleBillingPending = true;
    
    // HK services
    public static ArrayList<String>  hkServices       = new ArrayList<String>();
    private static String            saltKey          = null;
    /**
     * Outcome of checkHKServices: 0 only when running services were checked without a match, 1 in
     * every other case.
     */
    public static int                hkServiceStatus  = 0;
    public static String             pendingItem      = null;
    public static String             termsDisplayed = null;
    public static boolean            termsDialogShown = false;
    
    // Restore items
    public static Set<String>        restoreItems;

    Activity                         mainActivity;
    Dialog                           dialog;
    /**
     * Key/value pairs decrypted by InitIAPKeys and read through GetIAPKey.
     */
    public static JSONObject         iapKeys;
    private boolean                  available   = true;
    private boolean                  airPlainMode = false;

    private String                   versionNumber = "";
    /**
     * Current module status, polled by the game through Update and getResult. setResult applies
     * extra side effects, but Update assigns this field directly when it resets it.
     */
    int                              result = 0;  
    private String                   downloadCode = "";
    /**
     * -1 here and "" in packageType mean not read yet, so GetPackageIDPurchased and
     * GetPackageTypePurchased then load the values from RMS.
     */
    int                              packageId = -1;
    String                           packageType = "";                // Cash, Coins or Items or servicetype  
    private String                   unlockCode = "";
    private int                      error = 0;
    private boolean                  initialized = false;
    String                           feedUrl = "";
    
    private boolean                  supportOEM = false;
    private boolean                  disableSMS = false;
    private boolean                  disableHTTP = false;
    private int                      samsungDevFlag = 0;
    String                           language = "";
    private String                   locale = "";
    
    private boolean                  sendSMSStarted  = false;         
    private boolean                  smsBeingSent    = false;          // Checks if app is sending SMS
    private boolean                  smsSent         = false;          // Checks if app has sent SMS
    private boolean                  redeemUnlocked  = false;          // Checks if there is a redeem in progress

    /**
     * Created in Init. Every item, price and text query goes through its shop profile, so those
     * calls need Init first; before that they throw or, inside the try blocks, fall back to their
     * default return.
     */
    ServerInfo                       serverInfo;
    
    // Initialization
    /**
     * This is a private constructor for the singleton class IAPLib
     */
    private IAPLib()
    {
    }

    /**
     * Lets the next feed load happen by clearing the loaded flag and the cached content.
     * UpdatePromoCountDownTime calls it when a promo runs out.
     */
    public static void        AllowLoadFeedAgain(){
        feedLoaded = false;
        feedContent = "";
    }
    /**
     * Reports available only when the instance flag is set and RMS does not mark the build as a
     * demo build.
     */
    public static boolean     CheckAvailable(){
        boolean demo_expired = RMS.isDemoBuild();
        
        return (instance.available && !demo_expired);
    }
    /**
     * Blocks the calling thread, polling every 50 ms until XPlayer reports the limit validation
     * done. The request parameter is pipe-separated: content id, price value, currency code,
     * language and unlock code, for example "|pack1|4.99|USD|fr|1234". The return is the HTTP code
     * itself for 403 or 429, -1000 for any other non-zero code, and 0 when the player reports code
     * 0.
     */
    public static int         CheckFreemiumLimitation(ShopItem item){
    	int res = 0;
    	String url = IAPLib.instance.serverInfo.getShopProfile().getLimitValidationUrl();
        // In beta mode the profile's limit validation URL is replaced by a beta URL carrying the
        // portal name and the URL-encoded download code.
        if(isLegacyBetaStatus()){
        	url = SUtils.getStringRS(R.string.k_limitValidation_betaurl)+SUtils.getPortalName()+
        			"&"+SUtils.getStringRS(R.string.k_getParamD)+"="+encodeString(IAPLib.getDownloadCode());        	
        }
        Billing billing = item.getBilling();
        // The language is lower-cased first, so equalsIgnoreCase matches "ar" and swaps it for
        // upper-case "EN"; every other language stays lower-case.
        String language = getLanguage().toLowerCase(Locale.US);
        if (language.equalsIgnoreCase("AR")) {
            language = "EN";
        }
        String param = "|"+item.getContentId()+"|"+billing.getPriceValue()+"|"+billing.getCurrencyCode()+"|"+language+"|"+IAPLib.getUnlockCode();
        
        // A fresh XPlayer is built for each check, using the billing's MCC and MNC.
        XPlayer player = new XPlayer(new Device(billing.getMcc(), billing.getMnc()), true);
        player.requestLimitValidation(url, param);
        
        while( !player.isLimitValidationDone() )
        {
            try
            {
                Thread.sleep( 50 );
            }
            catch( Exception e )
            {
            }
        }
        // For limit responses, the server's code goes to the callback, and its message, next
        // transaction time and seconds-before-next fields are stored for the GetLimitation
        // getters.
        if(player.getResponseCode() == 403 || player.getResponseCode() == 429)
        {
        	res = player.getResponseCode();
            IAP_CallBack.IAP_OnLimitRequestCallback(player.getResponseField("code"));
            IAPLib.SetLimitationMessage(player.getResponseField("message"));
            IAPLib.SetLimitationNextTransactionTime(player.getResponseField("next_transaction_time"));
            IAPLib.SetLimitationSecondsBeforeNextTransaction(player.getResponseField("seconds_before_next_transaction"));
        }
        else if(player.getResponseCode() != 0)
        	res = -1000;
    	return res;
    }
    /**
     * Defaults to true, so an item that cannot be looked up (bad category, no profile) counts as
     * hidden. An item with no "hidden" attribute parses to false.
     */
    public static boolean     CheckItemIsHidden(int nItem, String itemCategory){
    	boolean	res = true;
    	try{
    		ShopItem item = instance.serverInfo.getShopProfile().getItems(itemCategory.toLowerCase()).get(nItem);
    		if (item != null)
    			res = Boolean.parseBoolean(item.getAttribute("hidden"));
    	}
    	catch(Exception e)
    	{}
        return res;
    }
    /**
     * Resumes a purchase left pending. It acts only when a purchased package id (>= 0) and a type
     * are known and RMS holds a last billing type. The billing is rebuilt from that type name and
     * used only when it has a pending transaction and no verification is running; any exception
     * ends the check silently.
     */
    public static void        CheckPendingVerification() 
    {
        try
        {
            int pID = IAPLib.GetPackageIDPurchased();
            String pType = IAPLib.GetPackageTypePurchased();
            if (pID >= 0 && pType != null)
            {
                Billing billing = null;
                String billingType = RMS.getLastBillingType();
                if (SUtils.isValidString(billingType))
                 {
                     billing = BillingFactory.CreateBilling(billingType);
                     if (!billing.isVerificationRunning() && billing.hasPendingTransaction()) 
                     {
                         // Without CRM the billing resumes its own flow; with CRM it processes the
                         // pending transaction in non-silent mode.
                         if (!crmEnabled){
                             billing.resumePendingTransaction();
                         }
                         else
                             billing.processPendingTransaction(false); // Silent false will force localized messages to be displayed
                     }
                 }
            }
        }
        catch (Exception e) 
        {
        }
    }
    /**
     * True only after a feed load, and only when the profile's shop id equals "209" ignoring case.
     */
    public static boolean     CheckVBGamerAvailable(){
        return feedLoaded && instance.serverInfo.getShopProfile().getShopId().equalsIgnoreCase("209");
    }
    /**
     * Serialises the parameter map into a JSON body. A failed conversion leaves the body empty,
     * and the request is still sent with an empty method string and answered through
     * WPLimitationCallback.
     */
    public static void         CheckWPLimitation(String URL, HashMap<String, String> params) {
       IABRequestHandler server = IABRequestHandler.getInstance();
       StringBuffer data = new StringBuffer();
       String method = "";
       try {
           data = new StringBuffer(new JSONObject(params).toString());
       }catch (Exception e) {}
       server.sendRequest(URL, method, data.toString(), new WPLimitationCallback());
    }
    // Clear function
    /**
     * This function will clear all the result keeped on the RMS
     */
    public static void        Clear() 
    {
        // Wipes the purchase-related RMS entries. Update calls this after a finished or failed
        // transaction, unless the failure carries error -1.
        RMS.saveNotifyID("");
        RMS.savePendingTransactionResult("");
        RMS.saveUserID("");
        RMS.saveOrderID("");
        RMS.saveSku("");
        RMS.savePurchaseTicket("");
        RMS.saveWAPPurchaseID("");        
    }
    
    public static void        EShowRegionOperatorSelection(){
    }
    
    // Get particularly fucntions
    public static String      GetBillingType(int itemID){
        // One-argument forms in this class default the category to the cash category string
        // resource.
        return GetBillingType(itemID, SUtils.getStringRS(R.string.k_ItemCash));
    }
    /**
     * Looks the item up by lower-cased category and index. It returns null when the category, item
     * or profile is missing, because every exception is swallowed.
     */
    public static String      GetBillingType(int itemID, String itemCategory) {
        String res = null;
        try {
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemCategory.toLowerCase()).get(itemID);
            if (item != null)
                res = item.getBilling().getName();
        }
        catch(Exception e)
        {}
        return res;
    }
    /**
     * Picks the CRM URL by comparing the JAD CRM environment property with the beta and gold
     * names; any other value yields an empty string.
     */
    public static String      GetCRMUrl(){
    	String res = "";
    	if (SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADCRMEnvironmnent)).equalsIgnoreCase(SUtils.getStringRS(R.string.k_BetaCRM)))
    		res = SUtils.getStringRS(R.string.k_BetaCRMURL);
    	else if(SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADCRMEnvironmnent)).equalsIgnoreCase(SUtils.getStringRS(R.string.k_GoldCRM)))
    		res = SUtils.getStringRS(R.string.k_CRMURL);
    	return res;
    }
    public static String      GetCountryISO()
    {
        return instance.serverInfo.getCountryISO();
    }
    /**
     * Starts a feed load on a background FeedLoader thread after two precondition checks. Init
     * must have run (otherwise result 11, error -8), and the JAD demo code must be non-empty
     * (otherwise result 11, error -15).
     */
    public static void        GetFeed() {
        if (!instance.initialized) {
            setResult(11);
            setError(-8);
            return;
        }
            
        // The demo code checked here is also what GetLimitsValidation and
        // downloadManagedPurchedItems send as the game code.
        if (getDemoCode() == null || getDemoCode().equals("")) {
            setResult(11);
            setError(-15);
            return;
        }
             
        // Obtain the latest feed on demand only
        feedLoaded = false;
        if (feedLoaded) {
            // Send a sync result - already loaded feed
            setResult(10);
            setError(0);
            
            // Restore previous loaded AutoSubmitTransaction
            if (IAPLib.checkMessageSent()){
                setResult(2);
            }
             Thread thread = new Thread(new FeedReadyTask());
             thread.start();
        }
        else
        {
            // Cached content is dropped, and the request time recorded, before the loader thread
            // starts.
            feedContent = "";
            feedRequestTime = System.currentTimeMillis();
            Thread thread = new Thread(new FeedLoader(instance)); 
            thread.start();
 
            // Start the thread only once
            if (autoLoad && !loadingInProgress)
            {
                // Reload feed at interval
                Thread thread2 = new FeedRefreshThread();
                thread2.start();
            }
            // Result 9 marks the request as started for callers polling Update or getResult.
            setResult(9);
        }
    }
    /**
     * Counts items whose "hidden" attribute parses as true. Any failure, such as a missing
     * category, gives 0 rather than a partial count.
     */
    public static int         GetHiddenItemNumber(String itemCategory){
    	int nbr =0;
    	try{
    		Hashtable<Integer, ShopItem> items = instance.serverInfo.getShopProfile().getItems(itemCategory.toLowerCase());
	    	Enumeration<Integer> e = items.keys();
	    	while (e.hasMoreElements()) {
	    		ShopItem item = items.get(e.nextElement());
	    		nbr += (Boolean.parseBoolean(item.getAttribute("hidden")))?1:0;
	    	}
    	}
    	catch(Exception e)
    	{
    		nbr = 0;
    	}
    	return nbr;
    	
    }
    /**
     * Returns null when the key is absent or iapKeys was never built, because JSONObject.getString
     * throws for a missing key.
     */
    public static String      GetIAPKey(String key) {
        String res = null;
        try {
            res = iapKeys.getString(key);
        }
        catch(Exception e)
        {}
        return res;
    }
    public static String      GetItemContentID(int itemID, String itemCategory){ 
    	String res = null;
    	try{
	    	ShopItem	item = instance.serverInfo.getShopProfile().getItems(itemCategory.toLowerCase()).get(itemID);
	    	if (item != null) {
	    		res = item.getContentId();
	    	}
    	}
    	catch(Exception e)
    	{}
    	return res;
    }
    /**
     * Returns null when the item is missing or the lookup throws.
     */
    public static Image       GetItemImage(int itemID, String itemCategory){
        Image res = null;
        try {
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemCategory.toLowerCase()).get(itemID);
            if (item != null) {
                res = item.getImage();
            }
        }
        catch(Exception e){}
        
        return res;
    }
    public static String      GetItemName(int itemID) {
        return GetItemName(itemID, SUtils.getStringRS(R.string.k_ItemCash));
    }
    public static String      GetItemName(int itemID, String itemCategory){
    	String res = null;
    	try{
	    	ShopItem	item = instance.serverInfo.getShopProfile().getItems(itemCategory.toLowerCase()).get(itemID);
	    	if (item != null)
	    		res = item.getName();
    	}
    	catch(Exception e)
    	{}
    	return res;
    }
    public static int         GetItemNumber(){
        return GetItemNumber(SUtils.getStringRS(R.string.k_ItemCash));
    }
    /**
     * Size of the category's item table; 0 when the category or the profile is missing.
     */
    public static int         GetItemNumber(String itemCategory){
    	int	nbr = 0;
    	try{
    		nbr = instance.serverInfo.getShopProfile().getItems(itemCategory.toLowerCase()).size();
    	}
    	catch(Exception e)
    	{}
    	return nbr;
    }
    /**
     * Null for a missing item or a failed lookup.
     */
    public static String      GetItemTrackingUID(int itemID, String itemCategory) 
    {
        String res = null;
        try
        {
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemCategory.toLowerCase()).get(itemID);
            if (item != null) 
            {
                res = item.getTrackingUID();
            }
        }
        catch(Exception e)
        {}
        return res;
    }
    public static String      GetLastBillingType()
    {
        return RMS.getLastBillingType();
    }
    public static String      GetLastContentIdPurchased() {
        return RMS.getLastContentID();
    }
    public static String      GetLastFormattedPricePurchased()
    {
    	return RMS.getLastFormattedPrice();
    }
    public static String      GetLastItemTrackingUIDPurchased()
    {
    	return RMS.getLastItemTrackingUID();
    }
    public static String[]    GetLastOfflineItemsPurchased() {
        return RMS.getLastOfflineItems();
    }
    /**
     * The price is stored as a string; SUtils.parseFloatNumber turns it into the returned float.
     */
    public static float       GetLastPriceValuePurchased() {
        String res = RMS.getLastPrice();
    	return SUtils.parseFloatNumber(res);
    }
    public static long      GetLastVirtualCurrencyPurchased()
    {
    	return RMS.getLastVirtualCurrency();
    }
    public static String      GetLimitationMessage() {
    	return limitationMessage;
    }
    public static String      GetLimitationNextTransactionTime() {
    	return limitationNextTransactionTime;
    }
    public static String      GetLimitationSecondsBeforeNextTransaction() {
    	return limitationSecondsBeforeNextTransaction;
    }
    /**
     * Chooses the production or beta check-limit URL by the legacy beta flag and appends the shop
     * name. The body is empty, the demo code goes into the JSON header object, and
     * LimitsValidationCallback receives the answer.
     */
    public static void        GetLimitsValidation(){
        String url = "";
        if(!isLegacyBetaStatus())
	        url = SUtils.getStringRS(R.string.k_checklimit_url)+ SUtils.getShopName();
        else
        	url = SUtils.getStringRS(R.string.k_checklimit_betaurl)+ SUtils.getShopName();
        IABRequestHandler server = IABRequestHandler.getInstance();
        StringBuffer data = new StringBuffer();
        
        JSONObject json = new JSONObject();
        try {
            json.put(SUtils.getStringRS(R.string.k_headerXApp), IAPLib.getDemoCode());
        }
        catch (JSONException e) {}
        
        server.sendRequest(url, data.toString(), json.toString(),
        		new LimitsValidationCallback());
    }
    /**
     * Without a usable shop profile the callback is answered at once with null. Otherwise a new
     * empty set is created before RestoreItemsTask is posted to the UI thread, so strings
     * collected in an earlier run are dropped.
     */
    public static void        GetListItemsRestore()
    {
        if ((instance.serverInfo.getShopProfile() == null || instance.serverInfo.getShopProfile().hasError()))
        {
            IAP_CallBack.IAP_GetListItemsRestoreCB(null);
        }
        else
        {
            restoreItems = new HashSet<String>();
            instance.mainActivity.runOnUiThread(new RestoreItemsTask());
        }
    }
    /**
     * Passes null when nothing was collected and an array of the collected strings otherwise. Does
     * nothing if GetListItemsRestore never created the set.
     */
    public static void        GetListItemsRestoreCB() {
        if(restoreItems != null)
        {
            String[] contentIDs = null;
            if (!restoreItems.isEmpty())
            {
                contentIDs = restoreItems.toArray(new String[restoreItems.size()]);                
            }
            IAP_CallBack.IAP_GetListItemsRestoreCB(contentIDs);
        }
    }
    public static String[]    GetOfflineItems(int itemID) {
        return GetOfflineItems(itemID, SUtils.getStringRS(R.string.k_ItemCash));
    }
    public static  String[]   GetOfflineItems(int itemID, String itemCategory) {
        String[] res = null;
        try
        {
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemCategory.toLowerCase()).get(itemID);
            res = item == null ? null : item.getOfflineItems();
        }
        catch(Exception e)
        {}
        return res;
    }
    /**
     * Reads the package id from RMS only while the in-memory value is still -1; SendRequest
     * overwrites it with the requested id.
     */
    public static int         GetPackageIDPurchased() {
        if (instance.packageId == -1) {
            instance.packageId = RMS.getPackageId();
        }
        return instance.packageId;
    }
    //N-Tier Mapping 
    public static int         GetPackageIDPurchasedNTier() {
        // Turns the stored price point into an item index. For example, a cash price point of 300
        // found at index 2 returns 2; a price point that is not found gives -1.
        int packageID = GetPackageIDPurchased();
        return IAPLib.getIndexOfPricepoint(packageID, IAPLib.GetPackageTypePurchased());
    }
    /**
     * Same lazy load as the id, but keyed on the empty string.
     */
    public static String      GetPackageTypePurchased() {
        if (instance.packageType.equals("")) {
            instance.packageType = RMS.getPackageType();
        }
        return instance.packageType;
    }
    public static String      GetPrice(int itemID){
        return GetPrice(itemID, SUtils.getStringRS(R.string.k_ItemCash));
    }
    /**
     * Returns the billing's already formatted price text; null when the lookup fails.
     */
    public static String      GetPrice(int itemID, String itemCategory) {
        String res = null;
        try{
        	ShopItem item = instance.serverInfo.getShopProfile().getItems(itemCategory.toLowerCase()).get(itemID);
        	if (item != null) {
        		res = item.getBilling().getFormattedPrice();
        	}
        }
        catch(Exception e)
        {}
        return res;
    }
    public static int         GetPricePoint(int itemID){
        return GetPricePoint(itemID, SUtils.getStringRS(R.string.k_ItemCash));
    }
    /**
     * Cash and coin categories, matched ignoring case, use their own price point tables. Any other
     * category must pass hasCategory. In every other case, and on an exception, the result is -1.
     */
    public static int         GetPricePoint(int itemID, String itemCategory){
    	int pricePoint = -1;
    	try{
	    	if (itemCategory.equalsIgnoreCase(SUtils.getStringRS(R.string.k_ItemCash))) {
	    		pricePoint = instance.serverInfo.getShopProfile().getCashPricePoint(itemID);
	    	}
	    	else if (itemCategory.equalsIgnoreCase(SUtils.getStringRS(R.string.k_ItemCoin))) {
	    		pricePoint = instance.serverInfo.getShopProfile().getCoinPricePoint(itemID);
	    	}
	    	else if (instance.serverInfo.getShopProfile().hasCategory(itemCategory)) {
	    		pricePoint = instance.serverInfo.getShopProfile().getPricePoint(itemCategory, itemID);
	    	}
    	}
    	catch(Exception e)
    	{}
        return pricePoint;
    }
    /**
     * -1.0 marks a missing item or a failed lookup; otherwise the billing's price string is
     * parsed.
     */
    public static float       GetPriceValue(int itemID, String itemCategory) {
        float res = -1.0f;
        try {
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemCategory.toLowerCase()).get(itemID);
            res = item == null ? -1.0f : SUtils.parseFloatNumber(item.getBilling().getPriceValue());
        }
        catch(Exception e)
        {}
        return res;
    }
    /**
     * RMS slot 44 holds the profile status. A missing or empty value is reported as "0", the same
     * value SendRequestExec stores for SMS and HTTP billing.
     */
    public static String      GetProfilesStatus(){
        String status = RMS.rms_LoadInfo(44);
        if (status == null || status.equals(""))
            status = "0";
        return status;
    }
    /**
     * Has no try block, unlike most item getters, so it throws if Init has not built serverInfo.
     * The same holds for GetPromoEndTime and GetServerTime.
     */
    public static String      GetPromoDescription(){
        return instance.serverInfo.getShopProfile().getPromoDescription();
    }
    /**
     * Parses the item's "effective_discount" attribute. Missing items, missing attributes and
     * non-numeric values all give 0.
     */
    public static int         GetPromoEffectiveDiscount(int itemID, String itemCategory){
    	int eDiscount = 0;
    	try{
    		ShopItem item = instance.serverInfo.getShopProfile().getItems(itemCategory.toLowerCase()).get(itemID);
    		eDiscount = (item==null?0:Integer.parseInt(item.getAttribute("effective_discount")));
    	}
        catch(Exception e)
        {}
    	return eDiscount;
    }
    public static String      GetPromoEndTime(){
        return instance.serverInfo.getShopProfile().getPromoEndTime();
    }
    public static String      GetPromoOldPrice(int itemID){
        return GetPromoOldPrice(itemID, SUtils.getStringRS(R.string.k_ItemCash));
    }
    /**
     * Null when the item is missing or the lookup fails.
     */
    public static String      GetPromoOldPrice(int itemID, String itemCategory){
        String promoPrice = null;
        try{
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemCategory.toLowerCase()).get(itemID);
            promoPrice = item == null ? null : item.getOldPrice();
        }
        catch(Exception e)
        {}
        return promoPrice;
    }
    /**
     * A null or empty old price value gives -1.0, just like a missing item.
     */
    public static float       GetPromoOldPriceValue(int itemID, String itemCategory){
        float res = -1.0f;
        try{
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemCategory.toLowerCase()).get(itemID);
            if(item == null)
                res = -1.0F;
            else
            {
                String price = item.getOldPriceValue();
                res = (price != null && !price.equals("")) ? SUtils.parseFloatNumber(price) : -1.0f;
            }
        }
        catch(Exception e)
        {}
        return res;
    }
    public static String      GetPurchaseReceipts(){
        return RMS.rms_LoadInfo(47);
    }
    public static String      GetServerTime(){
        return instance.serverInfo.getShopProfile().getServerTime();
    }
    /**
     * Only flows 17 and 16 are passed through; every other value, and any failure, becomes 0.
     */
    public static int         GetSpecialFlow(){
        int res = 0;
        try {
            int flow = instance.serverInfo.getShopProfile().getSpecialFlow();
            if (flow == 17)
                res = 17;
            else if (flow == 16)
                res = 16;
        }
        catch(Exception e)
        {}
        return res;
    }
    // Get Special Package required or his package 
    public static int         GetSpecialPackageRequirement(int itemID){
        return GetSpecialPackageRequirement(itemID, SUtils.getStringRS(R.string.k_ItemCash));
    }
    /**
     * Returns 0 whatever the arguments.
     */
    public static int         GetSpecialPackageRequirement(int itemID, String itemCategory){
        return 0;
    }
    /**
     * Walks the categories in Hashtable enumeration order, which is not sorted, skipping null or
     * empty keys and empty categories. It returns the terms of the first item in the first
     * non-empty category, or null when there is none or a lookup throws.
     */
    public static String      GetTermsAndConditions(){
        String res = null;
        try
        {
            // Get the first service type and first item from feed to retrieve 
            // the Terms and Conditions of the operator
            Hashtable<String, Hashtable<Integer, ShopItem>> categories = instance.serverInfo.getShopProfile().getCategories();
            Enumeration<String> e = categories.keys();

            if (e != null)
            {
                while(e.hasMoreElements())
                {
                    String key = e.nextElement();
                    if(key != null && !key.equals(""))
                    {
                        Enumeration<ShopItem> items = categories.get(key).elements();
                        if(items.hasMoreElements()){
                            ShopItem shopItem = items.nextElement();
                            if(shopItem != null){
                                return shopItem.getBilling().getTermsAndConditions();
                            } else {
                                res = null;
                            }
                        }
                    }
                }
            }
        }
        catch(Exception ex)
        {}
        return res;
    } 
    public static String      GetTermsAndConditions(int itemId){ 
        return GetTermsAndConditions(itemId, SUtils.getStringRS(R.string.k_ItemCash));
    }
    public static String      GetTermsAndConditions(int itemId, String itemCategory){
        String res = null;
        try{
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemCategory.toLowerCase()).get(itemId);
            if (item == null)
                res = null;
            else
                res = item.getBilling().getTermsAndConditions();
        }
        catch(Exception e)
        {}
        return res;
    }
    public static String      GetTransactionID(){
        return RMS.getTransactionID();
    }
    /**
     * Refreshes the profile synchronously. An error sets result 11 with error -7; otherwise the
     * promo countdown is anchored at the current elapsed realtime, with the duration SUtils
     * computes from promo end time and server time.
     */
    public static void        GetUpdateProfileInfo()
    {
        // Check is feeding can be updated
        instance.serverInfo.updateProfile();
        if (instance.serverInfo.getShopProfile().hasError())
        {
            setResult(11);
            setError(-7);
        }
        else
        {
            countdownStart = SystemClock.elapsedRealtime();
            promoCountdownMillis = SUtils.computeCountDownTime(GetPromoEndTime(),GetServerTime());
        }
    }
    /**
     * instance is created at class load, so this always returns hdidfvFlag. Its values 0, 1 and 2
     * decide which device id parameters downloadManagedPurchedItems sends.
     */
    public static int         Get_HDIDFV_Update() {
        return instance != null ? hdidfvFlag : 0;
    }
    
    // Init
    public static void        Init(){
        Utils.setContext(com.solsatra.android.ANMP.GloftANCN.GLUtils.SUtils.getApplicationContext());
        // Sets the Utils context from the application context, then passes every Config value to
        // the full Init.
        IAPLib.Init(Utils.getActivity(), Config.supportOEM, Config.gameName, Config.disableSMS, Config.disableHTTP, Config.samsungDevFlag, Config.freemiumEnabled, Config.billingName, Config.verifyMode,Config.creditCardDisabled,Config.sameStoreEnabled,Config.debugMode, Config.hdidfvFlag, Config.useWPIAP, Config.shenzhoufuEnabled, Config.umpEnabled, Config.sendSMSEnabled, Config.autoLoad, Config.crmEnabled);
    }
    /**
     * Must run before any feed or item call. It sets the context and activity, decrypts keys,
     * derives language and locale, loads the feed URL, serial key and version, makes sure an
     * unlock code exists, and copies the flags. It ends by building a new ServerInfo, so calling
     * Init again discards the previous profile.
     */
    public static void        Init(Activity activity, boolean support_OEM, String game_Name, boolean disable_SMS, boolean disable_internet, int samsung_dev, boolean freemium_Enabled, String billing_name,
            boolean verify_Mode, boolean creditcard_disabled, boolean samestore_enabled, boolean debug_mode, int hdidfv_flag, boolean use_wp_iap, boolean shenzhoufu_enable, boolean ump_enable,
            boolean sms_enabled, boolean auto_load, boolean crm_enabled) {
        IAPLib.debugMode = debug_mode;
        IAPLib.hdidfvFlag = hdidfv_flag;
        // On API levels above LOLLIPOP_MR1 (22) the flag is forced to 2, which drops the IMEI
        // parameter and header in downloadManagedPurchedItems.
        IAPLib.hdidfvFlag = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ? 2 : IAPLib.hdidfvFlag;
 
        SUtils.setContext(activity);
        instance.mainActivity = (Activity)SUtils.getContext(); 
        instance.supportOEM = support_OEM; 
        instance.disableSMS = disable_SMS;
        instance.disableHTTP = disable_internet;
        instance.samsungDevFlag = samsung_dev;
        InitIAPKeys();
        IAPLib.checkMessageSent();
        
        Locale locale = Locale.getDefault();
        instance.language = locale.getLanguage().toLowerCase(Locale.US);
        instance.locale = locale.toString().toLowerCase(Locale.US);       
        
        instance.feedUrl = SUtils.getJADProperty(SUtils.getStringRS(R.string.k_FeedURLSHOP_CN));
        
        instance.downloadCode = SUtils.GetSerialKey();
        
        instance.versionNumber = SUtils.GetVersionNumber();
        
        instance.unlockCode = getUnlockCode();
        // On first run there is no stored unlock code. One is generated with bounds 1000 and 9999
        // and saved under RMS_KEYS[1], where getUnlockCode reads it later.
        if (instance.unlockCode.equals("")) {
            instance.unlockCode = SUtils.getUniqueCode(1000, 9999);
            RMS.rmsSave(RMS_KEYS[1], instance.unlockCode);
        }
        
        IAPLib.gameName = game_Name;
        IAPLib.sendSMSEnabled = sms_enabled;
        IAPLib.autoLoad = auto_load;
        loadingInProgress = false;
        IAPLib.freemiumEnabled = freemium_Enabled;
        IAPLib.billingName = billing_name;
        IAPLib.verifyMode = verify_Mode;
        IAPLib.creditCardDisabled = creditcard_disabled;
        IAPLib.sameStoreEnabled = samestore_enabled;
        IAPLib.shenzhoufuEnabled = shenzhoufu_enable;
        IAPLib.umpEnabled = ump_enable;
       
        // If all credit card modes are disabled
        if (!isCreditCardEnabled())
        {
            // When the JAD credit card property is not "1", these overrides win over the passed
            // flags and every card-based mode is switched off.
            IAPLib.creditCardDisabled = true;
            IAPLib.sameStoreEnabled = false;
            IAPLib.shenzhoufuEnabled = false;
            IAPLib.umpEnabled = false;
        }
        
        String beta_flag = SUtils.getJADProperty(SUtils.getStringRS(R.string.k_Legacy_Beta_Flag));
        // Only the exact string "1" turns on the beta URLs used by the limit checks.
        legacyBetaFlag = (beta_flag != null && beta_flag.equals("1"));
        
        // WP IAP also turns on SMS encryption; neither flag is turned off again here.
        if (use_wp_iap)
        {
            smsEncryptionEnabled = true;
            useWPIAP = true;
        }
        
        instance.initialized = true;
        feedLoaded = false;
        
        //CRM
        IAPLib.crmEnabled = crm_enabled;
        
        instance.serverInfo = new ServerInfo();
        
        // CRM mode switches both content type strings to their JSON and form-encoded forms.
        if(IAPLib.crmEnabled)
        {   
            IAPLib.serverContentType = "application/com.solsatra.ecomm.crm-v1.1+json";
            IAPLib.htmlContentType = "application/x-www-form-urlencoded";
        }
        
        Device.InitDeviceValues();
        IAPLib.hasPendingPurchase = false;
    }
    // Get the iap keys 
    public static void        InitIAPKeys(){
        // The asset holds an XXTEA-encrypted JSON object whose values are themselves encrypted.
        // The outer layer uses the key KeyGenerator derives from the product id with variant 2,
        // and each value uses variant 1. A failure stops the loop and leaves iapKeys empty or
        // holding only the keys decrypted so far.
        try
        {
            iapKeys = new JSONObject();

            // Read content of the keys file
            String encrData = new String (SUtils.readAsset(SUtils.getStringRS(R.string.k_IAPKeysFile), false));
            JSONObject jsonData = new JSONObject(XXTEA.DecryptString(encrData, SUtils.KeyGenerator(SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADGameProductId)),2)));
           
            // Decrypt each key value and add it to the main iapKeys object
            for (Iterator kIt = jsonData.keys(); kIt.hasNext(); ) {
                String kIndex = kIt.next().toString();
                String kValue = XXTEA.DecryptString(jsonData.getString(kIndex), SUtils.KeyGenerator(SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADGameProductId)),1));
                iapKeys.put(kIndex, kValue);
            }
       }
       catch (Exception e)
       {}
    }
    // Information functions
    public static boolean     IsDebug(){
        return (instance != null ? debugMode : false);
    }

    public static boolean     IsEnableSMSEncryption() {
        return smsEncryptionEnabled;
    }
    public static boolean     IsUseWPIAP() {
        return useWPIAP;
    }
    public static void        SendRequest(int packageID) {
        SendRequest(packageID, SUtils.getStringRS(R.string.k_ItemCash), 0L);
    }
    public static void        SendRequest(int packageID, long idSKU) {
        SendRequest(packageID, SUtils.getStringRS(R.string.k_ItemCash), idSKU);
    }
    public static void        SendRequest(int packageID, String serviceName){
        SendRequest(packageID, serviceName, 0l);
    }
    /**
     * Records the requested id and category, then decides whether a confirmation dialog is needed.
     * It goes straight to SendRequestExec when the billing is not HTTP, SMS or card, when the shop
     * flag is 255 for a non-card billing, when a redeem is unlocked, or for card billing with
     * direct purchase flag 1. Every other case posts PurchaseConfirmationTask and then
     * ConfirmationDialogTask to the UI thread. Any exception, such as a missing item, sets result
     * 3.
     */
    public static void        SendRequest(int packageID, String serviceName, long idSKU) {
        try {
            setResult(1);
            instance.packageId = packageID;
            instance.packageType = serviceName;
            
            ShopItem item = instance.serverInfo.getShopProfile().getItems(instance.packageType.toLowerCase()).get(instance.packageId);
            int shopFlag = item.getBilling().getShopFlag();
            String billingForItem = GetBillingType(packageID, serviceName);
            
            boolean isPaypentOrCCItem = false;
            boolean isOSItem = false;
            if( SUtils.getStringRS(R.string.k_HTTPBilling).equals( billingForItem ) || 
                    SUtils.getStringRS(R.string.k_SMSBilling).equals( billingForItem ) ||
                    IAPLib.isCCBilling(billingForItem) )
                isPaypentOrCCItem = true;
     
            if( 255 == shopFlag &&
                    (!IAPLib.isCCBilling(billingForItem) ) )
            {
                isOSItem = true;
            }
                            
            if ( !isPaypentOrCCItem || 
                    isOSItem || 
                    RMS.isRedeemUnlocked() || 
                    ( IAPLib.isCCBilling(billingForItem) && item.getDirectPurchaseFlag() == 1 ))
            {
                IAPLib.SendRequestExec(instance.packageId, instance.packageType, idSKU);
            }
            else 
            {
            	instance.serverInfo.getShopProfile().getSpecialFlow();
                instance.mainActivity.runOnUiThread(new PurchaseConfirmationTask(packageID, serviceName, idSKU));
                instance.mainActivity.runOnUiThread(new ConfirmationDialogTask());
            }
        }
        catch (Exception e) {
            setResult(3);
        }
    }
    /**
     * When no feed is loaded, it calls GetFeed unless CRM status 1 is reported, then loops without
     * sleeping until CRM status 2 is reported, blocking the caller. The item is then found by
     * content id and the request forwarded with its category and package id. A missing item leads
     * to nothing further; a parse or lookup failure sets result 3 with error -5.
     */
    public static void        SendRequest(String contentID, long idSKU) {
        try{
            if (!feedLoaded) {
                long count = 0;
                if(!Links.IAP_CheckCRMStatus(1))
                    GetFeed();
                while (!Links.IAP_CheckCRMStatus(2)) {
                    long tmpTime = System.currentTimeMillis();
                    if (tmpTime - count > 1500) {
                        count = tmpTime;
                    }
                }
            }
            if (!feedLoaded) {
                setResult(3);
                setError(-5);
            }
            ShopItem item = instance.serverInfo.getShopProfile().findItemByContentId(contentID);
            if(item != null)
            {
                String type = item.getCategory();
                SendRequest(Integer.parseInt(item.getBilling().getPackageId()), type, idSKU);
            }
        }
        catch(Exception e)
        {
            setResult(3);
            setError(-5);
        }
    }
    /**
     * Does nothing while a transaction is in progress. Otherwise the purchase-sent callback fires
     * (skipped during a redeem) and the in-progress flag is raised before the worker starts, so a
     * second call is refused. SMS and HTTP billing reset profile status slot 44 to "0", and then
     * PurchaseTask runs on a new thread.
     */
    public static void        SendRequestExec(int packageID, String pkgType, long idSKU)
    {
        try{
            if (!isTransactionInProgress()) {
               
                if( !RMS.isRedeemUnlocked() )
                    IAP_CallBack.IAP_OnPurchaseRequestSentCallback();
                IAPLib.markTransactionInProgressStatus();
                
                if (SUtils.getStringRS(R.string.k_SMSBilling).equals(IAPLib.GetBillingType(packageID, pkgType)) ||
                SUtils.getStringRS(R.string.k_HTTPBilling).equals(IAPLib.GetBillingType(packageID, pkgType))) {
                    RMS.rms_SaveInfo("0", 44);
                }
 
                setResult(1);
                
                new Thread(new PurchaseTask(pkgType,packageID,idSKU)).start();
            } 
        }
        catch (Exception e)
        {
            setResult( 3 );
        }
        
    }
    /**
     * Stores a vbgamer purchase in RMS like a normal one: package id 0, the network name as the
     * type, and the billing name in slot 20. No thread or dialog is started here; only the
     * in-progress flag is raised.
     */
    public static void        SendVBGamerRequest(String network){
        if (!isTransactionInProgress()) {
            Billing b = BillingFactory.CreateBilling("vbgamer");
            b.setNetwork(network);
            instance.packageId = 0;
            instance.packageType = network;
            RMS.rmsSave(RMS_KEYS[2], String.valueOf(instance.packageId));
            RMS.rmsSave(RMS_KEYS[6], instance.packageType);
            RMS.rms_SaveInfo(b.getName(), 20);
            IAPLib.markTransactionInProgressStatus();
        }
    }
    //Set Limitation on Freemium Purchase
    public static void        SetLimitationMessage(String mes)
    {
    	limitationMessage = mes;
    }
    public static void        SetLimitationNextTransactionTime(String time)
    {
    	limitationNextTransactionTime = time;
    }
    public static void        SetLimitationSecondsBeforeNextTransaction (String sec)
    {
    	limitationSecondsBeforeNextTransaction = sec;
    }
    /**
     * Pack orders go to RMS slot 47, which GetPurchaseReceipts reads back.
     */
    public static void        SetPurchaseReceipts(String packOrder){
        RMS.rms_SaveInfo(packOrder, 47);
    }
    
    /**
     * Polls the module state; a finished or failed transaction is reset here.
     */
    public static int         Update(){
        // Returns the status as it was on entry, so a caller sees each 3, 7 or 11 once before it
        // is reset to 0. Each poll also reloads the SMS-sent and redeem flags from RMS.
        int status = instance.result;
        
        if (instance.initialized) {
            IAPLib.checkMessageSent();
            
            // Statuses 3 and 7 end a transaction and take the reset branch; the other statuses get
            // only per-status housekeeping.
            if (status != 3 && status != 7) {
                if (status == 11) {
                    // Assigned directly rather than through setResult, so none of setResult's side
                    // effects run.
                    instance.result = 0;
                }
                else if (status == 0) 
                {
                    RMS.rmsSave(RMS_KEYS[5], "0");
                }
                else if (status == 10 && googleBillingPending) 
                {
                    // Cleared before the call, so Google billing receives onFeedLoaded only on the
                    // first Update that sees result 10.
                    googleBillingPending = false;
                    BillingFactory.CreateBilling(SUtils.getStringRS(R.string.k_GoogleBilling)).onFeedLoaded();
                }
            }
            else
            {
                // Also assigned directly: leaving 7 here does not trigger the slot 39 wipe that
                // setResult performs.
                instance.result = 0;
                RMS.rmsSave(RMS_KEYS[5], "0");
                IAPLib.clearTransactionInProgressStatus();
                if (status == 7)
                {
                    // Save spent information to RMS
                    IAPLib.saveMoneySpentInfo();
                    IAPLib.sendItemDeliveryConfirmation();
                }
                // Example: status 3 with error -1 keeps the RMS purchase data, while status 3 with
                // any other error, or status 7, runs Clear.
                if (status != 3 || getError() != -1)
                {
                    Clear();
                }
            }
        }
        
        return status;
    }
    /**
     * Remaining promo time plus a 2000 ms offset. Example: promoCountdownMillis 10000,
     * countdownStart 1000 and now 5000 give 10000 - 4000 + 2000 = 8000. When a positive previous
     * value is followed by a non-positive one, the feed is allowed to load again.
     */
    public static long        UpdatePromoCountDownTime(){
        final long cdOffset = 2000L;   
        long curCountdown = SystemClock.elapsedRealtime();
        long promoCountdown = (promoCountdownMillis - (curCountdown - countdownStart)) + cdOffset;

        if (lastCountdown > 0 && promoCountdown <= 0) {
            IAPLib.AllowLoadFeedAgain();
        }
        lastCountdown = promoCountdown;
        return promoCountdown;
    }

    /**
     * Adds the category of the item found for itemID to restoreItems. A missing item, a missing
     * profile or a null set ends silently.
     */
    public static void        addRestoreItem(String itemID)
    {
        try
        {
            if ((instance.serverInfo.getShopProfile() != null && !instance.serverInfo.getShopProfile().hasError()))
            {
                ShopItem item = instance.serverInfo.getShopProfile().findItem(itemID);
                restoreItems.add(item.getCategory());
            }
        }
        catch(Exception e)
        {}
    }
    /**
     * With no hash list yet, it downloads one (blocking) and reports 1 for this call. Otherwise
     * the status starts at 0 and becomes 1 when the device lists no running services, when a
     * running service's class name plus the salt hashes to a listed value, or when anything
     * throws.
     */
    public static void        checkHKServices(){
        if (hkServices.isEmpty()) {
            downloadHKServices();
            hkServiceStatus = 1;
        }
        else
        {
            try {
                ActivityManager manager = (ActivityManager) 
                        SUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
                hkServiceStatus = 0;
                if (manager.getRunningServices(Integer.MAX_VALUE).isEmpty()) {
                    hkServiceStatus = 1;
                }
                else {
                    // Get the list of running services from device
                    for (ActivityManager.RunningServiceInfo service : 
                        manager.getRunningServices(Integer.MAX_VALUE)) {
                        // get the HASH code from current list
                        String className = SUtils.SHA256(service.service.getClassName() + saltKey);
                        if (hkServices.contains(className)) {
                            hkServiceStatus = 1;
                            break;
                        }
                    }
                }
            }
            catch (Exception e) {
                // If something went wrong, stop the flow
                hkServiceStatus = 1;
            }
        }
    }
    /**
     * Copies the SMS-sent and redeem flags from RMS into memory and returns true if either is set.
     */
    public static boolean     checkMessageSent(){
        instance.smsSent = RMS.isSMSSent();
        instance.redeemUnlocked = RMS.isRedeemUnlocked();
        
        return (instance.smsSent || instance.redeemUnlocked);
    }
    /**
     * Ends the current transaction state: flags are turned off in memory and under RMS_KEYS
     * entries 0, 4 and 5. A new unlock code is saved under RMS_KEYS[1], so the code just accepted
     * is replaced.
     */
    private static void       cleanStatus(){
        instance.smsBeingSent = false;
        instance.sendSMSStarted = false;
        instance.unlockCode = SUtils.getUniqueCode(1000, 9999);
        RMS.rmsSave(RMS_KEYS[1], instance.unlockCode);
        instance.smsSent = false;
        RMS.rmsSave(RMS_KEYS[0], "0");
        instance.redeemUnlocked = false;
        RMS.rmsSave(RMS_KEYS[4], "0");
        RMS.rmsSave(RMS_KEYS[5], "0");
     
        IAPLib.clearTransactionInProgressStatus();
    }
    /**
     * This flag alone keeps SendRequestExec and SendVBGamerRequest from overlapping; setResult(2
     * or 10), Update and cleanStatus also lower it.
     */
    public static void        clearTransactionInProgressStatus(){
        IAPLib.transactionInProgress = false;
    }
    /**
     * Reads the salt key first so checkHKServices can hash with it. It then blocks, polling every
     * 20 ms, until XPlayer finishes the HK services request; errors are swallowed.
     */
    static void               downloadHKServices(){
        try {
            saltKey = GetIAPKey(SUtils.getStringRS(R.string.k_SaltKey));
            if (hkServices.isEmpty()) {
                XPlayer player = new XPlayer(new Device(), true);
                player.requestHKServices(SUtils.getStringRS(R.string.k_HKURL));
                while( !player.isHKServicesDone() ) {
                    try {
                        Thread.sleep( 20 );
                    } catch ( Exception e ) {}
                }
            }
        }
        catch(Exception e) {}
    }
    /**
     * Blocks the caller. Returns -2 if an exception occurs before a response, otherwise the
     * player's response code.
     */
    public static int         downloadManagedContentsList(){
        int res = -2;
        try {
            XPlayer player = new XPlayer(new Device(), true);
            player.requestManagedContents( SUtils.getStringRS(R.string.k_ManageURL));
            
            while( !player.isManagedContentsDone() )
            {
                try
                {
                    Thread.sleep( 20 );
                }
                catch( Exception e )
                {}
            }
            res = player.getResponseCode();
        }
        catch(Exception e)
        {}
        return res;
    }
    /**
     * Builds a form body and a JSON header set with the game code, device ids and federation
     * credential, then sends them to the managed items URL with ManagedItemsCallback. The HDIDFV
     * flag decides which ids go out: 0 sends only IMEI, 1 sends both, and 2 sends only HDIDFV.
     */
    static void               downloadManagedPurchedItems() {
        IABRequestHandler server = IABRequestHandler.getInstance();
        StringBuffer data = new StringBuffer();
        String imeiString = Device.getDeviceId();
        String hdidfvString = Device.getDeviceId("HDIDFV");
        data.append(SUtils.getStringRS(R.string.k_getParamGame) + "=" + encodeString(IAPLib.getDemoCode()));
        if (Get_HDIDFV_Update() != 2) {
            data.append("&" +
                        SUtils.getStringRS(R.string.k_getParamIMEI) + "=" + encodeString(imeiString));
        }
        if (Get_HDIDFV_Update() != 0) {
            data.append("&" +
                        SUtils.getStringRS(R.string.k_getParamHDIDFV) + "=" + encodeString(hdidfvString));
        }
        String userCredential = Links.IAP_GetUserCredential();
        // An empty credential, or the literal "null:null", is sent as an empty string.
        if (TextUtils.isEmpty(userCredential) || userCredential.equalsIgnoreCase("null:null")) {
            userCredential = "";
        }
            data.append("&" + SUtils.getStringRS(R.string.k_getParamFed_credentials) + "=" + encodeString(userCredential));
        
        String method      = SUtils.getStringRS(R.string.k_ManageURL);
        JSONObject json = new JSONObject();
        try {
            json.put(SUtils.getStringRS(R.string.k_headerCredential), userCredential);
            if (Get_HDIDFV_Update() != 2) {
                json.put(SUtils.getStringRS(R.string.k_headerIMEI), Device.getDeviceId()); 
            }
            if (Get_HDIDFV_Update() != 0) {
                json.put(SUtils.getStringRS(R.string.k_headerHDIDFV), Device.getDeviceId("HDIDFV"));
            }
       }
       catch (JSONException e) {}
        
       server.sendRequest(method, data.toString(), json.toString(),
                 new ManagedItemsCallback());
    }
    /**
     * URL-encodes the text as UTF-8. On failure, including a null input that URLEncoder rejects,
     * it returns the input unchanged.
     */
    public static String      encodeString(String str) {
        String result = str;
        try {
            result = URLEncoder.encode(str, "UTF-8");
        }
        catch (Exception e) {}
        return result;
    } 
    /**
     * Zero or negative ages report 0.
     */
    public static int         getAgeUser() {
        return ageUser > 0 ? ageUser : 0;
    }
    public static String      getAnonymousCredential() {
    	return anonymousCredential;
    }
    public static String      getChannelID() {
        return SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADChannelID));
    }
    public static String      getClientID(){
        return clientID;
    }
    /**
     * Adds tracking parameters to a non-empty URL. First comes the money spent, XXTEA-encrypted
     * with the kcc key and hex-encoded; then either the stored profile id as is or, with no
     * profile id, the encrypted last currency. Each parameter name string is followed directly by
     * its value. A null or empty URL gives null, no stored money-spent value leaves the URL
     * unchanged, and an exception returns what was appended so far.
     */
    public static String      getCustomerURL(String url) {
        if (url != null && !url.equals("")) {
            try {
                // Adding Total.Money parameter to the url
                String tempKey = RMS.getMoneySpent();
                if(tempKey != null)
                    {
                        String totalMoneyStr = XXTEA.GetHexString(XXTEA.XXTEA_Encrypt(tempKey.getBytes(), IAPLib.GetIAPKey(SUtils.getStringRS(R.string.k_kcc))));
                        url = url + "&" + SUtils.getStringRS(R.string.k_kCCTotalMoneyParamName) + totalMoneyStr;
                    
                        // Adding Profile.ID parameter to the url
                        tempKey = RMS.getProfileID();
                        if(tempKey != null && !tempKey.equals(""))
                        {
                            url = url + "&" + SUtils.getStringRS(R.string.k_kCCProfileIdParamName) + tempKey;
                        }
                    
                        else //Adding Currency parameter to the url
                        {
                            tempKey = RMS.getLastCurrency();         
                            String currencyStr= XXTEA.GetHexString(XXTEA.XXTEA_Encrypt(tempKey.getBytes(), IAPLib.GetIAPKey(SUtils.getStringRS(R.string.k_kcc))));
                            url = url + "&" + SUtils.getStringRS(R.string.k_kCCCurrencyParamName) + currencyStr;
                        }
                    }
            }
            catch (Exception e) {}
        }
        else
        {
            url = null;
        }
        return url;
    }
    public static String      getDatacenter() {
        return IAPLib.datacenter;
    }
    public static String      getDemoCode() {
        return SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADGameCodeIGP));
    }
    public static String      getDownloadCode() {
        return instance.downloadCode;
    }
    public static int         getError() {
        return instance.error;
    }
    /**
     * flowType 0 gives the terms title (for Arabic the shop's "tnc_title_shop" value first,
     * falling back to the title), and 5 gives the legal text. Types 1 to 3 give the purchase,
     * commit or payment text of the item's billing, and any other value gives null. A missing
     * profile or item, or any exception, also gives null.
     */
    public static String      getFlowText(int itemID, String itemCategory, int flowType) {
        String text = null;
        try{
        	ShopProfile sp = instance.serverInfo.getShopProfile();
	        if(sp == null)
	            text = null;
	        else if(flowType == 0)
	        {            
	            if(!getLanguage().equalsIgnoreCase("ar"))
	            {
	                text = sp.getTermsTitle();
	            }
	            else
	            { 
	                text = sp.getValue("tnc_title_shop");
	                if (text == null || text.equals(""))
	                    text = sp.getTermsTitle();
	            }
	        }
	        else if(flowType == 5)
	        {
	            text = sp.getLegalText();
	        }
	        else
	        {
	            Billing b = sp.getItems(itemCategory.toLowerCase()).get(itemID).getBilling();
	            if(b == null)
	                text = null;
	            else if(flowType == 1)
	                text = b.getPurchaseText();
	            else if(flowType == 2)
	                text = b.getCommitText();
	            else if(flowType == 3)
	                text = b.getPaymentText();
	            else
	                text = null;
	        }
        }
        catch(Exception e)
        {
            text = null;
        }
        return text;
    }
    public static String      getGameType() {
        return (gameType != null ? gameType.toLowerCase() : "");
    }
    public static String      getGoogleDevKey() {
        return IAPLib.GetIAPKey(SUtils.getStringRS(R.string.k_GoogleDeveloperKey));
    }
    public static String      getIAPCRMKey() {
        return IAPLib.GetIAPKey(SUtils.getStringRS(R.string.k_CRMKey));
    }
    /**
     * Returns null when freemium is off. Otherwise it replaces the JVM default locale and updates
     * the app's resource configuration to the given language, which stays in effect for later
     * string lookups. The Google Play and Amazon billing names get their own help strings
     * unformatted; other billings pick the text with or without soft currency and fill in the
     * names.
     */
    public static String      getIAPLimitationHelp(String gameName, String gameSCName, 
            String gameHCName, String language) {
        String returnValue;
        
        if(IAPLib.freemiumEnabled == false)
        {
            returnValue = null;
        }
        else
        {
            // Localize the Help message
            Locale myLoc = new Locale(language);
            
            // Remember to set lang here because the labels need to reflect that lang
            Locale.setDefault(myLoc);
            Configuration config = new Configuration();
            config.locale = myLoc;
            SUtils.getContext().getResources().updateConfiguration(config, SUtils.getContext().getResources().getDisplayMetrics());
            
            //defined in strings.xml  
            if(IAPLib.billingName.equals(SUtils.getStringRS(R.string.k_IAPGoogleBilling)))
            {   
                // this is the googleplay message
                    returnValue = SUtils.getContext().getString(R.string.HELP_SECTION_GOOGLEPLAY);
                    if(returnValue == null || returnValue.equals(""))
                        returnValue = "Load text is error!";
            }
            else if(IAPLib.billingName.equals(SUtils.getStringRS(R.string.k_IAPAmazonBilling))) 
            {
                // this is the amazon message
                returnValue = SUtils.getContext().getString(R.string.HELP_SECTION_AMAZON);
                if(returnValue == null || returnValue.equals(""))
                    returnValue = "Load text is error!";
            }
            else 
            {
                // this is the general message
                
                if(gameSCName != null && !gameSCName.equals(""))
                {
                    returnValue = SUtils.getContext().getString(R.string.HELP_SECTION);
                }
                else
                {
                    returnValue = SUtils.getContext().getString(R.string.HELP_SECTION_WITHOUT_SOFTCURRENCY);
                }    
                
                if(returnValue == null || returnValue.equals(""))
                    returnValue = "Load text is error!";
                else
                    returnValue = getIAPLimitationTextFormated(returnValue, gameName, gameSCName, gameHCName);
            }
        }
        
        return returnValue;
    }
    /**
     * Needs both the game and the hard currency name, otherwise returns a fixed notice. replaceAll
     * treats its second argument as a regex replacement string, so "$" or "\" inside a name is
     * interpreted rather than copied.
     */
    private static String     getIAPLimitationTextFormated(String returnValue, String gameName, String gameSCName, String gameHCName){
        //change the name of the game into the help message
        if(gameName != null && !gameName.equals("") && gameHCName != null && !gameHCName.equals("")) 
        {
            returnValue = returnValue.replaceAll("NameOfTheGame", gameName).replaceAll("NameOfTheHardCurrency", gameHCName);
            if(gameSCName != null && !gameSCName.equals(""))
                returnValue = returnValue.replaceAll("NameOfTheSoftCurrency", gameSCName);
        }
        else
        {
            returnValue = "gameName and hardCurrencyName must be inputed!";
        }
        return returnValue;
    }
    /**
     * Has the same locale side effect as the help text; returns null when freemium is off.
     */
    public static String      getIAPLimitationWarning(String language) {
        String resultStr = null;
        if(IAPLib.freemiumEnabled == false)
        {
            resultStr = null;
        }
        else
        {
            Locale myLoc = new Locale(language);
            
            // Remember to set lang here because the labels need to reflect that lang
            Locale.setDefault(myLoc);
            Configuration config = new Configuration();
            config.locale = myLoc;
            SUtils.getContext().getResources().updateConfiguration(config, SUtils.getContext().getResources().getDisplayMetrics());
            
            //defined in strings.xml this is the general message
            resultStr = SUtils.getContext().getString(R.string.COSTS_REAL_MONEY);
        }
        return resultStr;
    }
    // N-Tier Mapping 
    // Convert priceoints to version items index or versionitem index to priceoints
    public static int         getIndexOfPricepoint(int id, String pType){
        // method to get the index of the product having this particular pricepoint.
        int index = -1;
        if (id != -1) {
            int itemCount = IAPLib.GetItemNumber(pType);
            if (pType.equalsIgnoreCase(SUtils.getStringRS(R.string.k_ItemCash))) {
                for (int i = 0; i < itemCount; i++) {
                    if (instance.serverInfo.getShopProfile().getCashPricePoint(i) == id) {
                        index = i;
                        break;
                    }
                }
            }
            else if (pType.equalsIgnoreCase(SUtils.getStringRS(R.string.k_ItemCoin))) {
                for (int i = 0; i < itemCount; i++) {
                    if (instance.serverInfo.getShopProfile().getCoinPricePoint(i) == id) {
                        index = i;
                        break;
                    }
                }
            }
            else if (instance.serverInfo.getShopProfile().hasCategory(pType)) {
                index = id;
            }
        }
        return index;
    }
    /**
     * @return (IAPLib) the singleton instance
     */
    public static IAPLib      getInstance(){
        return instance;
    }
    public static String      getItemCurrencyISOCode(int itemID, String itemCategory) {
        String codeISO = null;
        try {
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemCategory.toLowerCase()).get(itemID);
            codeISO = item == null ? null : item.getBilling().getCurrencyCode();
        }
        catch(Exception e)
        {}
        return codeISO;
    }
    public static String      getLanguage() {
        return instance.language;
    }
    public static String      getLastCurrencyISOCode(){
        return RMS.getLastCurrency();
    }
    public static String      getLastPackOrderPurchased() {
        String res = RMS.getLastPackOrderPurchased();
        return (res == null || res.equals("") ? "0": res);
    }
    public static String      getLocale() {
        return instance.locale;
    }
    public static Activity    getMainActivity() {
        return instance.mainActivity;
    }
    public static String      getMoneySpentInfo(){
    	return RMS.getMoneySpent();
    }
    /**
     * Starts from the default confirmation layout. A map link other than null or "0" selects the
     * direct IAP layout. Shop flag 2 or 5 then overrides that with iap_osconfirmation_germany, and
     * flag 17 with valid extra confirmation text selects the _sp layout.
     */
    static int       getOSConfirmationLayout(ShopItem shopService)   {
        int layoutID = R.layout.iap_layout_osconfirmation;
        if (shopService != null) 
        {
            Billing b = shopService.getBilling();
            int flag = b.getShopFlag();
            String map_link = shopService.getMapLink();
            boolean isDirectIAP = (map_link != null && !map_link.equals("0"));
            if (isDirectIAP)
            {
                layoutID = R.layout.iap_layout_osconfirmation_directiap;
            }
            
            if (flag == 2 || flag == 5)
            {
                layoutID = R.layout.iap_osconfirmation_germany;
            }
            else if(flag == 17)
            {
                if (SUtils.isValidString(b.getExtraConfirmationText()))
                {
                    layoutID = R.layout.iap_layout_osconfirmation_sp;
                }
            }
        }

        return layoutID;
    }
    public static long        getOldVirtualCurrency(int itemID) {
        return getOldVirtualCurrency(itemID, SUtils.getStringRS(R.string.k_ItemCash));
    }
    /**
     * A missing item gives 0 while a failed lookup gives -1, so callers can tell the two cases
     * apart.
     */
    public static long        getOldVirtualCurrency(int itemID, String itemCategory) {
        long res = -1;
        try {
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemCategory.toLowerCase()).get(itemID);
            res = item == null ? 0 : item.getOldVirtualCurrency();
        }
        catch(Exception e)
        {}
        return res;
    }
    /**
     * With CRM on and a cash or coin type, returns the 1-based index of the price point as text.
     * For example, index 2 gives "3", and a price point that is not found gives -1 + 1 = "0".
     * Other types, or CRM off, give "0".
     */
    public static String      getPackOrderPurchased(int packageId, String packageType) {
        if (IAPLib.crmEnabled) {
            if (packageType.equalsIgnoreCase(SUtils.getStringRS(R.string.k_ItemCash)) || packageType.equalsIgnoreCase(SUtils.getStringRS(R.string.k_ItemCoin)))
                return "" + (IAPLib.getIndexOfPricepoint(packageId, packageType) + 1);
            else
                return "0";
        }
        else
            return "0";
    }
    public static int         getResult() {
        return instance.result;
    }
    public static int         getSamsungDevFlag() {
        return instance.samsungDevFlag;
    }
    public static ServerInfo  getServerInfo() {
        return instance.serverInfo;
    }
    public static ShopProfile getShopProfile() {
        return instance.serverInfo.getShopProfile();
    }
    public static String      getSupportNumber(int itemID) {
        return getSupportNumber(itemID, SUtils.getStringRS(R.string.k_ItemCash));
    }
    public static String      getSupportNumber(int itemID, String itemCategory) {
        String res = null;
        try {
            // Null for a missing item or a failed lookup.
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemCategory.toLowerCase()).get(itemID);
            res = item == null ? null : item.getBilling().getSupportNumber();
        }
        catch(Exception e)
        {}
        return res;
    }
    /**
     * Re-reads the code from RMS on every call, overwriting the cached field.
     */
    public static String      getUnlockCode() {
        instance.unlockCode = RMS.getUnlockCodeStored();
        return instance.unlockCode;
    }
    public static String      getUserCredential(){       
        return userCredential;
    }
    public static String      getUserName(){
        return userName;
    }
    public static String      getVersionNumber() {
        return instance.versionNumber;
    }
    public static long        getVirtualCurrency(int itemID) {
        return getVirtualCurrency(itemID, SUtils.getStringRS(R.string.k_ItemCash));
    }
    /**
     * Same missing-versus-failure split as getOldVirtualCurrency: 0 for no item, -1 for a failed
     * lookup.
     */
    public static long        getVirtualCurrency(int itemID, String itemCategory) {
        long res = -1;
        try {
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemCategory.toLowerCase()).get(itemID);
            res = item == null ? 0 : item.getVirtualCurrency();
        }
        catch(Exception e)
        {}
        return res;
    }
    /**
     * Forwards only when WP IAP is off and the relevant service's billing is a GoogleBilling: the
     * CRM service when CRM is on, the default service otherwise. Returns false in every other
     * case, including exceptions.
     */
    public static boolean     handleActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if( !useWPIAP )
            {
                if(IAPLib.crmEnabled)
                {
                    if (instance.serverInfo.getCrmService().billing instanceof GoogleBilling) {
                        return GoogleBilling.handleActivityResult(requestCode, resultCode, data);
                    }
                }
                else if (instance.serverInfo.getDefaultService().billing instanceof GoogleBilling) {
                    return GoogleBilling.handleActivityResult(requestCode, resultCode, data);
                }
            }
        }
        catch(Exception e)
        {}
        return false;
    }
    public static void        handleDestroyEvent(){
        
    }
    public static void        handlePauseEvent(){
       
    }
    public static void        handleRestartEvent(){
        
    }
    public static void        handleResumeEvent(){ 
        
    }
    public static void        handleStopEvent(){   
       
    }
    /**
     * True only for the three WAP billing names; a null name throws.
     */
    public static boolean     isCCBilling(String billingName) {
        if (billingName.equals(SUtils.getStringRS(R.string.k_WAPCCBilling))
                || billingName.equals(SUtils.getStringRS(R.string.k_WAPPayPalBilling))
                || billingName.equals(SUtils.getStringRS(R.string.k_WAPAmazonBilling))
                ) {
            return true;
        }
        else {
            return false;
        } 
    }
    /**
     * The JAD property must be exactly "1"; the Shenzhoufu and UMP checks below follow the same
     * rule.
     */
    public static boolean     isCreditCardEnabled() {
        return (SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADEnableCreditCard)) != null 
                && SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADEnableCreditCard)).equals("1"));
    }
    public static boolean     isDisableHTTPProfiles() {
        return instance.disableHTTP;
    }
    public static boolean     isDisableSMSProfiles() {
        return instance.disableSMS;
    }
    public static boolean     isInitializeDone() {
        return instance.initialized;
    }
    public static boolean     isLegacyBetaStatus(){
    	return legacyBetaFlag;
    }
    public static boolean     isNeedPreFormation(int itemID) {
        return isNeedPreFormation(itemID, SUtils.getStringRS(R.string.k_ItemCash));
    }
    /**
     * Compares the billing's pre-formation type with each entry of PRE_FORMATION_BILLINGS. A
     * missing item, a null type or an exception gives false.
     */
    public static boolean     isNeedPreFormation(int itemID, String itemCategory){
        try {
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemCategory.toLowerCase()).get(itemID);
           if (item == null)
               return false;
           
           String field = item.getBilling().getPreFormationType();
            for (int i=0; i<PRE_FORMATION_BILLINGS.length; i++) {
                if (field != null && field.equals(PRE_FORMATION_BILLINGS[i])) {
                    return true;
                }
            }
        }
        catch(Exception e)
        {}
        return false;
    }
    public static boolean     isRedeemUnlocked() {
        return instance.redeemUnlocked;
    }
    public static boolean     isSMSBeingSent() {
        return instance.smsBeingSent;
    }
    public static boolean     isSMSSent() {
        return instance.smsSent;
    }
    public static boolean     isSendSMSStarted() {
        return instance.sendSMSStarted;
    }
    public static boolean     isShenzhoufuBillingEnabled() {
        return (SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADEnableShenzhoufu)) != null 
                && SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADEnableShenzhoufu)).equals("1"));
    }
    public static boolean     isSupportOEMProfiles() {
        return instance.supportOEM;
    }
    public static boolean     isTransactionInProgress() {
        return IAPLib.transactionInProgress;
    }
    public static boolean     isUmpBillingEnabled() {
        return (SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADEnableUmpBilling)) != null 
                && SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADEnableUmpBilling)).equals("1"));
    }

    /**
     * If RMS reports the item unlocked, sets result 7 and resets transaction state the same way an
     * accepted unlock code does.
     */
    public static boolean     itemUnlockedSilent() {
        boolean res = RMS.itemUnlocked();
        if (res) {
            setResult(7);
            IAPLib.cleanStatus();
        }
        return res;
    }
    /**
     * Raised by SendRequestExec and SendVBGamerRequest before their work begins.
     */
    public static void        markTransactionInProgressStatus(){
        IAPLib.transactionInProgress = true;
    }
        
    // Lifecycle   
    public static void        onDestroy() {
        // Releases Google billing only when it backs the active service, chosen the same way as in
        // handleActivityResult.
        try {
            if(!useWPIAP)
            {
                if(IAPLib.crmEnabled)
                {
                    if (instance.serverInfo.getCrmService().billing instanceof GoogleBilling) {
                        GoogleBilling.onDestroy();
                    }
                }
                else if(instance.serverInfo.getDefaultService().billing instanceof GoogleBilling) {
                        GoogleBilling.onDestroy();
                }
            }
        }
        catch (Exception e) {}
    }
    
    /**
     * This function resends lastBillingType with pending status.
     */
    public static void        redeemCode() {
        // Marks a redeem as unlocked in memory and in RMS before acting, which also makes
        // SendRequest skip confirmation and SendRequestExec skip the sent callback.
        instance.redeemUnlocked = true;
        RMS.rmsSave(RMS_KEYS[4], "1");
        Billing b = BillingFactory.CreateBilling
                    (RMS.getLastBillingType());
        // Unless the last flow type is 7, the billing rebuilt from the last billing type processes
        // its pending transaction in its own pending mode. Flow 7 instead sets result 1 and posts
        // the redeem confirmation and dialog tasks to the UI thread.
        if (RMS.getLastFlowType() != 7)
        {
            b.processPendingTransaction(b.getPendingMode());
        }
        else
        {
            setResult(1);
            instance.mainActivity.runOnUiThread(new RedeemConfirmationTask(b));
            instance.mainActivity.runOnUiThread(new RedeemDialogTask());
        }
    }
    public static void        reset(){
        // Clears the stored package id and type and the RMS_KEYS[3] entry, then reports 10 or 0
        // depending on whether a feed is loaded, and resets transaction state.
        RMS.rmsSave(RMS_KEYS[2], "");
        RMS.rmsSave(RMS_KEYS[6], "");
        RMS.rmsSave(RMS_KEYS[3], "");
        
        if (IAPLib.feedLoaded) {
            setResult(10);
        }
        else {
            setResult(0);
        }
        IAPLib.cleanStatus();
    }

	public static void        resumeLastModuleStateAfterRefreshFeed(){
		// Order matters here. Result 10 is set first, 2 then overrides it when an SMS or redeem is
		// pending, and only after that are pending verifications resumed. The reload callback
		// fires once per pending reload request.
		feedLoaded = true;
        setResult(10);
        setError(0);
        if (IAPLib.reloadFeedPending) {
            IAP_CallBack.IAP_OnReLoadFeedCallback();
            IAPLib.reloadFeedPending = false;
        }
        // Restore previous loaded AutoSubmitTransaction
        if (IAPLib.checkMessageSent()){
            setResult(2);
        }
        IAPLib.CheckPendingVerification();
	}
    public static void        saveMoneySpentInfo() {
        // Adds the last purchase price to the stored total, skipped for CC billing and empty
        // prices. Example: a stored "10.0" and a last price of "4.99" save String.valueOf(14.99f)
        // together with the last profile id.
        try {
            String priceValue = RMS.getLastPrice();
            String billingType = RMS.getLastBillingType();
            if (priceValue != null && !priceValue.equals("") && !billingType.equals(SUtils.getStringRS(R.string.k_CCBilling))) {
                float purchaseValue = SUtils.parseFloatNumber(priceValue);
                float spentValue = 0;
                
                String tempStr = RMS.getMoneySpent();
                if(tempStr != null)
                    spentValue = SUtils.parseFloatNumber(tempStr);
                
                float totalSpent = spentValue + purchaseValue;
                RMS.saveMoneySpentAndProfileID(String.valueOf(totalSpent), RMS.getLastProfileID());
            }
        }
        catch (Exception e) {}
    }
    public static void        sendItemDeliveryConfirmation(){
        // Rebuilds the billing from the last stored type and confirms delivery; nothing happens
        // when no type is stored.
        try {
            String billingType = RMS.getLastBillingType();
            if (!TextUtils.isEmpty(billingType)) {
                Billing bhandler = BillingFactory.CreateBilling(billingType);
                bhandler.confirmItemDelivery();
            }
        }
        catch (Exception e) {}  
    }
    public static void        setAgeUser(int age) {
        ageUser = age;
    }
    public static void        setAirPlainMode(boolean airPlainMode) {
        instance.airPlainMode = airPlainMode;
    }
    public static void        setAnonymousCredential(String anoncred) {
        anonymousCredential = anoncred;
        if (anoncred != null && anoncred.indexOf("anonymous") == -1) {
        }
    }
    public static void        setClientID(String id){
        clientID = id;
    }
    public static void        setDatacenter(String datacenterArg)
    {
        datacenter = datacenterArg;
    }
    public static void        setError(int newError) {
        instance.error = newError;
    }
    public static void        setGameType(String type) {
        gameType = type;
    }
    public static void        setLanguage(String language) {
         // A language change marks the feed as not loaded and resets the result to 0, so the next
         // GetFeed fetches data for the new language. Setting the same language keeps the current
         // state.
         if (instance.language != null && !instance.language.equalsIgnoreCase(language)) {
         feedLoaded = false;
         setResult(0);
         }
         instance.language = language;
    }
    public static void        setRedeemUnlocked(boolean unlocked) {
        instance.redeemUnlocked = unlocked;
    }
   
    // Status functions
    public static void        setResult(int result) {
        // Central status setter. Results 2 and 10 end the in-progress transaction, 11 drops cached
        // feed content and any pending reload, and moving away from 7 empties RMS slot 39.
        int previousResult = instance.result;
        instance.result = result;
        if (instance.result == 2 || instance.result == 10) {
            clearTransactionInProgressStatus();
        }
        if(instance.result == 11)
        {
          feedContent = "";
          reloadFeedPending = false;
        }
        if (previousResult == 7) {
            RMS.rms_SaveInfo("", 39);
        }
    }
    public static void        setSMSBeingSent(boolean bSent){
        instance.smsBeingSent = bSent;
    }
    public static void        setSMSSent(boolean sentStatus) {
        instance.smsSent = sentStatus;
    }
    public static void        setSendSMSStarted(boolean started) {
        instance.sendSMSStarted = started;
    }
    public static void        setTextForConfirmationScreenWP8(String paramString1, String paramString2){
        
    }
    public static void        setUserCredential(String cred){
        userCredential = cred;
    }
    public static void        setUserName(String name){
        userName = name;
    }
    public static void        showIAPLimitationInforming(String gameName, String gameSCName, 
            String gameHCName) {
        // Shows the startup notice only once, and only with freemium on. RMS records it as shown
        // before the dialog task is posted.
        if (IAPLib.freemiumEnabled){
            boolean tmp = Boolean.valueOf(RMS.getIAPLimtation());
            if (!tmp) {
                String returnValue;
                if(gameSCName != null && !gameSCName.equals(""))
                {
                   returnValue = SUtils.getContext().getString(R.string.GAME_STARTUP);
                }
                else
                {
                   returnValue = SUtils.getContext().getString(R.string.GAME_STARTUP_WITHOUT_SOFTCURRENCY);
                }           
                if(returnValue == null || returnValue.equals(""))
                    returnValue = "Load text is error!";
                else
                    returnValue = getIAPLimitationTextFormated(returnValue, gameName, gameSCName, gameHCName);
                RMS.saveIAPLimtation(String.valueOf(true));
                instance.mainActivity.runOnUiThread(new LimitationInformingTask(returnValue));
            }
        }
    }
    public static void        showIAPLimitationWarning(String gameSCName) {
        // Posts LimitationWarningTask to the UI thread without checking the freemium flag.
        instance.mainActivity.runOnUiThread(new LimitationWarningTask(gameSCName));
    }
    public static void        showInputSimOperatorDialog() {
           // Dialog with a numeric-only field; both listeners receive the input view or act on
           // cancel. Like any AlertDialog it has to be shown from a thread with a Looper.
           AlertDialog.Builder alert = new AlertDialog.Builder(SUtils.getContext());

           alert.setTitle("Input Fake Sim Operator");

           // Set an EditText view to get user input 
           final EditText input = new EditText(SUtils.getContext());
           input.setInputType(InputType.TYPE_CLASS_NUMBER);
           alert.setView(input);

           alert.setPositiveButton("OK", new SimOperatorOkListener( input ));
           alert.setNegativeButton("Cancel", new SimOperatorCancelListener());
           alert.show();     
    }
    public static void        showTermAndConditionDialog(String title, String content, String buttonText) {
        // Null content only resets termsDialogShown. Otherwise "|" characters are removed from the
        // title, text and button, and literal "\n" sequences become line separators. The dialog is
        // shown full screen, with its window attributes applied after show().
        if (content == null) {
            termsDialogShown = false;
            return;
        }
        
        String titleTemp = title.replace("|","");
        String buttonTextTemp = buttonText.replace("|","");
        String contentTemp = content.replace("|","");
        contentTemp = contentTemp.replace("\\n",System.getProperty("line.separator"));
        
        AlertDialog.Builder alert = new AlertDialog.Builder(SUtils.getContext());
        alert.setTitle(titleTemp);
        alert.setMessage(contentTemp);
        alert.setPositiveButton(buttonTextTemp, new TermsOkListener());
        alert.setOnKeyListener(new TermsKeyListener());
        AlertDialog dialog = alert.create();
        
        LayoutParams layout = new LayoutParams();
        layout.copyFrom(dialog.getWindow().getAttributes());
        layout.width = LayoutParams.FILL_PARENT;
        layout.height = LayoutParams.FILL_PARENT; 

        dialog.show();
        dialog.getWindow().setAttributes(layout);
        dialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, 
                LayoutParams.FLAG_FULLSCREEN);
    }
    public static boolean     verifyRequest(int unlockcode_text) {
        boolean match = false;
        
        // Compares against the stored unlock code through SUtils.isValidUnlockCode; the int is
        // converted with String.valueOf, so it carries no leading zeros. On a match during result
        // 2 with SMS billing, a transaction id found in the inbox is saved to slot 39 before
        // result 7 is set and state is reset. That id stays until setResult next moves the result
        // away from 7.
        instance.unlockCode = getUnlockCode();
        if (instance.unlockCode != null && instance.unlockCode.length() > 0) {
            match = SUtils.isValidUnlockCode(
                    String.valueOf(unlockcode_text), instance.unlockCode);
        }
        
        if (match) {
            if (instance.result == 2 
                    && SUtils.getStringRS(R.string.k_SMSBilling).equals(
                            RMS.getLastBillingType())) {
            	RMS.rms_SaveInfo(SUtils.searchForTrxIDFromInbox(""+unlockcode_text), 39);
            }
            setResult(7);
            IAPLib.cleanStatus();
            
        }
        return match;
    }
    public static boolean     verifyRequest(String unlockcode_text) {
        boolean match = false;
        
        // Same flow as the int overload, using the text exactly as given.
        instance.unlockCode = getUnlockCode();
        if (instance.unlockCode != null && instance.unlockCode.length() > 0) {
            match = SUtils.isValidUnlockCode(unlockcode_text, instance.unlockCode);
        }
        
        if (match) {
            if (instance.result == 2 
                    && SUtils.getStringRS(R.string.k_SMSBilling).equals(
                            RMS.getLastBillingType())) {
                RMS.rms_SaveInfo(SUtils.searchForTrxIDFromInbox(""+unlockcode_text), 39);
            }
            setResult(7);
            IAPLib.cleanStatus();
            
        }
        return match;
    }
}
