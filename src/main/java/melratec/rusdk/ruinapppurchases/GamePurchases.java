/*
 * Links the game's native code to two purchase backends: AmazonPurchases and an IabHelper billing
 * helper. The constructor records the singleton, builds both backends and starts the helper's
 * setup asynchronously. A purchase or refresh request goes to both backends. Their results come
 * back through the listener fields and through AmazonPurchases calling the Call wrappers, which
 * invoke native methods and log an unloaded native library instead of throwing. Activity lifecycle
 * events are forwarded, with onActivityResult letting the helper complete a purchase flow. Destroy
 * disposes of the helper and sets it to null, which every listener checks before acting.
 */
package melratec.rusdk.ruinapppurchases;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import melratec.rusdk.rucore.RuActivityListener;
import melratec.rusdk.ruinapppurchases.iaputil.IabHelper;
import melratec.rusdk.ruinapppurchases.iaputil.IabResult;
import melratec.rusdk.ruinapppurchases.iaputil.Inventory;
import melratec.rusdk.ruinapppurchases.iaputil.Purchase;
import melratec.rusdk.ruinapppurchases.iaputil.SkuDetails;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class GamePurchases implements RuActivityListener
{
	private static final Logger LOGGER = Logger.getLogger("RuApp_"+GamePurchases.class.getName());
	/**
	 * Holds the last constructed instance, which is what Get returns; it stays null until the
	 * constructor runs.
	 */
	static GamePurchases ms_instance;
	
	/**
	 * Request code given to the purchase flow; onActivityResult passes codes to the helper, which
	 * matches them against this value.
	 */
	static final int RC_REQUEST = 10001;
	

	AmazonPurchases m_amazonPurchases;
	
	IabHelper m_Helper;
	Handler m_uiHandler;
	List<String> m_skusToFind;
	/**
	 * Stays false until the setup callback reports success; a refresh skips the helper query while
	 * it is false.
	 */
	boolean m_bSetup;
	
	Activity m_act;
	
	public GamePurchases(Activity act, List<String> skusToFind, String base64PublicKey)
	{
		ms_instance = this;
		m_amazonPurchases= new AmazonPurchases(act, skusToFind, this);
		m_skusToFind = skusToFind;
		
		m_bSetup = false;
		m_act = act;
		m_Helper = new IabHelper(act, base64PublicKey);
		// Handler() binds to the looper of the constructing thread, so every runnable posted later
		// runs on that thread.
		m_uiHandler = new Handler();
    	m_Helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) 
            {
            	if (result.isSuccess() && m_Helper != null)
            	{
            		m_bSetup = true;
            	}
            }
        });
	}
	
	public static GamePurchases Get()
	{
		return(ms_instance);
	}
	
	public void AttemptPurchase(String id)
	{
		LOGGER.info("GamePurchases::AttemptPurchase()");
		// The Amazon request is sent first, then the helper flow is launched, so both backends are
		// asked on each call; an exception from the helper is only logged.
		m_amazonPurchases.AttemptPurchase(id);
		try
		{
			m_Helper.launchPurchaseFlow(m_act, id, RC_REQUEST, 
					mPurchaseFinishedListener, "");
		}
		catch(Exception e)
		{
			LOGGER.info("AttemptRefreshPurchaseList()"+e.getMessage());
		}
	}
	public void AttemptRefreshPurchaseList()
	{	
		LOGGER.info("GamePurchases::AttemptRefreshPurchaseList()");
		m_amazonPurchases.AttemptRefreshPurchaseList();
		
		try
		{
			if (m_bSetup)
			{
				boolean bRunOnUi = true;
				if (bRunOnUi)
				{
					m_uiHandler.post(new Runnable() {
			            public void run() 
			            {
			            	try
			            	{
			            		// The true argument asks the helper to include SKU details, which
			            		// supply the title and price reported for each item.
			            		m_Helper.queryInventoryAsync(true, m_skusToFind, mGotInventoryListener);
			            	}
			            	catch(Exception e)
			        		{
			        			LOGGER.info("AttemptRefreshPurchaseList()"+e.getMessage());
			        		}
			            }
			        });
				}
				else
				{
					m_Helper.queryInventoryAsync(true, m_skusToFind, mGotInventoryListener);
				}
		
			}
		}
		catch(Exception e)
		{
			LOGGER.info("AttemptRefreshPurchaseList()"+e.getMessage());
		}
	}
	
	public boolean GetIsAmazonLiveStore()
	{
		return(m_amazonPurchases.GetIsAmazonLiveStore());
	}
	
	/**
	 * Implemented in a native library; if that library is not loaded, these calls throw
	 * UnsatisfiedLinkError, which the wrappers below catch and log.
	 */
	public native void onInAppPurchaseUpdate(boolean purchased, String sku);
	public native void onInAppPurchaseUpdateInventoryItem(String sku, String title, String price, boolean purchased);
	public native void onInAppPurchaseUpdateInventoryItemLeavePurchase(String sku, String title, String price);
	public native void onInAppPurchaseFinishInventory();
	public native void onInAppPurchaseResult(boolean purchased, String sku);
	
	public void CallOnInAppPurchaseUpdate(boolean purchased, String sku)
	{
		try{
			onInAppPurchaseUpdate(purchased, sku);
		}
		catch( UnsatisfiedLinkError e ){
		  
			LOGGER.info(e.getMessage());
		}
	}
	public void CallOnInAppPurchaseUpdateInventoryItem(String sku, String title, String price, boolean purchased)
	{
		try{
			onInAppPurchaseUpdateInventoryItem(sku, title, price, purchased );
		}
		catch( UnsatisfiedLinkError e ){
		  
			LOGGER.info(e.getMessage());
		}
	}
	public void CallOnInAppPurchaseUpdateInventoryItemLeavePurchase(String sku, String title, String price)
	{
		try{
			onInAppPurchaseUpdateInventoryItemLeavePurchase(sku, title, price);
		}
		catch( UnsatisfiedLinkError e ){
		  
			LOGGER.info(e.getMessage());
		}
	}
	
	public void CallOnInAppPurchaseFinishInventory()
	{
		try{
			onInAppPurchaseFinishInventory();
		}
		catch( UnsatisfiedLinkError e ){
		  
			LOGGER.info(e.getMessage());
		}
	}
	public void CallOnInAppPurchaseResult(boolean purchased, String purchaseSKU)
	{
		try{
			onInAppPurchaseResult(purchased, purchaseSKU);
		}
		catch( UnsatisfiedLinkError e ){
		  
			LOGGER.info(e.getMessage());
		}
	}
	/**
	 * On failure, or after destroy, nothing is reported, not even the finish call. Otherwise each
	 * SKU in the details map is reported with its ownership from the same inventory, followed by
	 * one finish call on the handler thread.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener =  new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, final Inventory invNew) 
        {
        	if (m_Helper != null && !result.isFailure())
        	{
        		m_uiHandler.post(new Runnable() {
		            public void run() 
		            {
		            	Map<String, SkuDetails> sdm = invNew.getSkuMap();
		            	for(Map.Entry<String, SkuDetails> e : sdm.entrySet())
		            	{
		            		String id = e.getValue().getSku();
		            		String name = e.getValue().getTitle(); 
		        		    String price = e.getValue().getPrice();
		        		    boolean bPurchased = invNew.hasPurchase(id);

		        		    CallOnInAppPurchaseUpdateInventoryItem(id, name, price, bPurchased);
		            	}

		            	CallOnInAppPurchaseFinishInventory();
		            }
		        });
		        LOGGER.info("onQueryInventoryFinished()");
        	}
        }
    };
    
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
        	// Success needs a live helper, a successful result and a passing payload check, tested
        	// in that order.
        	boolean bSuccessI = true;
        	if (m_Helper == null) 
        	{
            	bSuccessI = false;
            	
            }
        	else if (result.isFailure()) 
            {
            	bSuccessI = false;
            	
            } 
        	else if (!verifyDeveloperPayload(purchase)) 
            {
            	bSuccessI = false;
                
            }
        	
        	// A null purchase gives an empty SKU, for example a failed flow reports (false, "").
        	final String sku = purchase != null ? purchase.getSku() : "";
        	final boolean bSuccess = bSuccessI;
            m_uiHandler.post(new Runnable() {
	            public void run() 
	            {
	            	CallOnInAppPurchaseResult(bSuccess, sku);
	            }
	        });
            
        	
        	
        	
            LOGGER.info("onIabPurchaseFinished()");
        }
    };
    
    // Accepts every purchase; the developer payload is read but not checked.
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        return(true);
    }

	@Override
	public void onActivityDestroy()
	{
		LOGGER.info("GamePurchases::Destroy()");
		
		try{
			// Exceptions from dispose are ignored; nulling the helper afterwards makes pending
			// listeners skip their work.
			if (m_Helper != null) m_Helper.dispose();
		}
		catch(Exception iae) {}
		
		m_Helper = null;
		
		m_amazonPurchases.onActivityDestroy();
		
	}

	@Override
	public void onActivityPause()
	{
		
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode,
			 Intent data)
	{
		try
		{
			if (m_Helper != null)
			{
				// Returns whether the helper handled the result; false when the helper is gone or
				// throws.
				return(m_Helper.handleActivityResult(requestCode, resultCode, data));
			}
		}
		catch(Exception iae) {}
		return(false);
	}

	@Override
	public void onActivityResume()
	{
		m_amazonPurchases.onActivityResume();
		
	}

	@Override
	public void onActivitySaveInstanceState(Bundle outState)
	{
		
		
	}

	@Override
	public void onActivityStart()
	{
		m_amazonPurchases.onActivityStart();
	}

	@Override
	public void onActivityStop()
	{
		m_amazonPurchases.onActivityStop();
		
	}

	
	@Override
	public boolean onActivityBackPressed() {
		// Never consumes the back press.
		return(false);
	}
	
}
