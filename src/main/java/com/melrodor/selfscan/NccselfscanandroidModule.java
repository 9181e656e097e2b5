/*
 * Exposes a self-scanning shopping SDK to Titanium JavaScript as a Kroll module. The constructor
 * creates the SDK's shared instance, and every method reaches it through `sharedInstance()`. Many
 * methods pass SDK calls and objects straight through. Others catch errors and flatten results
 * into HashMaps with `"status"` (`"1"` success, `"-1"` failure) and `"error"` keys, joining fields
 * into strings with `"~||~"` and `"~|~"` separators. `startShoppingTrip` stores the trip id in a
 * static field, and `resumeShoppingTrip` later reads it, so a trip must be started or `setTripId`
 * called before resuming.
 */
package com.melrodor.selfscan;

import android.app.Application;

import com.sytevel.selfscan.MDCException;
import com.sytevel.selfscan.MDCSelfscan;
import com.sytevel.selfscan.helpers.logger.MDCLoggerLevel;
import com.sytevel.selfscan.helpers.storage.MDCPersistantStorage;
import com.sytevel.selfscan.models.MDCInformationType;
import com.sytevel.selfscan.models.MDCItemInformation;
import com.sytevel.selfscan.models.MDCLinkedItemInformation;
import com.sytevel.selfscan.models.MDCMediaInformation;
import com.sytevel.selfscan.models.MDCReturnInformation;
import com.sytevel.selfscan.models.MDCShoppingItem;
import com.sytevel.selfscan.models.MDCShoppingListItemInformation;
import com.sytevel.selfscan.models.MDCShoppingTripInformation;
import com.sytevel.selfscan.models.MDCTotalsInformation;

import java.util.ArrayList;
import java.util.HashMap;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiContext;
import org.appcelerator.titanium.util.TiConvert;

@Kroll.module(name="Nccselfscanandroid", id="com.melrodor.selfscan")
public class NccselfscanandroidModule extends KrollModule
{

	// Standard Debugging variables
	private static final String TAG = "NccselfscanandroidModule";

	/**
	 * Set in the constructor. Because `sharedInstance()` is a static method, calls written as
	 * `mdcself.sharedInstance()` resolve to `MDCSelfscan.sharedInstance()` regardless of this
	 * field's value.
	 */
	private static MDCSelfscan mdcself=null;
	/**
	 * Static, so every module instance shares one trip id. It is written by `setTripId` and
	 * `startShoppingTrip`, and read by `resumeShoppingTrip` and `getTripId`.
	 */
	public static String tripId=null;
	public String storeLoc=null;
	public  String successMsg=null;
	public  String failMsg=null;
	
	/**
	 * The SDK shared instance must exist before any other method runs, so it is created here from
	 * the activity's Application and its logger is set to debug level.
	 */
	public NccselfscanandroidModule(TiContext tiContext)
	{
		super(tiContext);
		MDCSelfscan.createSharedInstance(tiContext.getActivity().getApplication(), "2.5.2.1");
		mdcself = MDCSelfscan.sharedInstance();
		MDCSelfscan.sharedInstance().setLoggerLevel(MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
	}

	// Called when the application first receive control
	@Kroll.onAppCreate
	public static void onAppCreate(TiApplication app)
	{
		Log.d(TAG, "inside onAppCreate");
	}

	/**
	 * The `this.` prefix still writes the static field, so the value is visible to all instances.
	 */
	@Kroll.method
	public void setTripId(String tripid){
		this.tripId=tripid;
	}
	@Kroll.method
	public void setStoreLoc(String storeloc){
		this.storeLoc=storeloc;
	}
	 @Kroll.method
	 public String getTripId(){
			return this.tripId;
		}
	 @Kroll.method
	 public String getStoreLoc(){
			return this.storeLoc;
		}
	 @Kroll.method
	 public String getSuccessMsg(){
			return this.successMsg;
		}
	 @Kroll.method
	 public String getFailMsg(){
			return this.failMsg;
		}
	/**
	 * Used by `getLinkedItem`. A null result there makes it fall back to `getItemInformation`.
	 */
	private MDCItemInformation getOfflineItemInformation(String rawBarcode) throws Exception{
		return mdcself.sharedInstance().getOfflineItemInformation(rawBarcode);
	}

	private Application getApplication(){
		return mdcself.sharedInstance().getApplication();
	}
	@Kroll.method
	public String getSDKVersion(){
		return mdcself.sharedInstance().getSDKVersion();
	}
	@Kroll.method
	public String getAppVersion(){
		return mdcself.sharedInstance().getAppVersion();
	}
	@Kroll.method
	public boolean hasActiveShoppingTrip(){
		return mdcself.sharedInstance().hasActiveShoppingTrip();
	}
	@Kroll.method
	public boolean isShoppingTripSynchronized(){
		return mdcself.sharedInstance().isShoppingTripSynchronized();
	}
	@Kroll.method
	public MDCPersistantStorage getStorage(){
		return mdcself.sharedInstance().getStorage();
	}

	@Kroll.method
	public boolean canConnectToService(@Kroll.argument(optional=true)String url) throws Exception{		
		return mdcself.sharedInstance().canConnectToService(url);	
	}
	@Kroll.method
	public int getActiveShoppingList(){
		return mdcself.sharedInstance().getActiveShoppingList();
	}	
	/**
	 * If `args` is null or lacks any of `cardNum`, `storeId`, `url` or `lang`, the returned map is
	 * empty and has no `"status"` key. On a started trip, the id and store location are also kept
	 * in the module fields.
	 */
	@Kroll.method
	public HashMap startShoppingTrip(@Kroll.argument(optional=true)HashMap args) throws MDCException{
		Log.d(TAG, "[INFO] Kroll startShoppingTrip called ... ");
		String tripID="";
		String storeLOC = "";
		HashMap<String, Object> retVal=new HashMap<String, Object>();
		if (args != null) {
			try {
				// All four keys must be present. Their values are cast to String, so a non-string
				// value raises a `ClassCastException`, which the catch below reports as status
				// `"-1"`.
				if (args.containsKey("cardNum") && args.containsKey("storeId") && args.containsKey("url") && args.containsKey("lang")) {

					String customerCardNumber = (String) args.get("cardNum");
					String storeIndentifier = (String) args.get("storeId");
					String url = (String) args.get("url");

					String language = (String) args.get("lang");

					MDCReturnInformation retObj=mdcself.sharedInstance().startShoppingTrip(customerCardNumber, storeIndentifier, url, language);	

					MDCShoppingTripInformation shopTripInfo=retObj.getShoppingTripInfo();

					tripID=shopTripInfo.getTripIdentifier();
					storeLOC=shopTripInfo.getStoreLocation();
					Log.i(TAG, "tripID : " +tripID +"   storeLOC : " +storeLOC);
					// Remembering the id here is what lets `resumeShoppingTrip` and `getTripId`
					// work after this call.
					setTripId(tripID);
					setStoreLoc(storeLOC);
					retVal.put("tripId", tripID);
					retVal.put("storeLoc", storeLOC);
					ArrayList<MDCMediaInformation> eventInfoAr=retObj.getEventInfo();
					// These are parallel arrays: index i of `"mediatype"` holds the entry's type
					// value, and index i of `"media"` holds its media file for advertisement
					// image, video or audio, or its text otherwise. For example, an advert image
					// followed by a text message gives media = [file, text].
					int[] medTypArr=new int[eventInfoAr.size()];
					String[] medArr=new String[eventInfoAr.size()];
					if (eventInfoAr.size() > 0) {
						int cnt=0;
						for (MDCMediaInformation mdInfo : eventInfoAr) {
							MDCInformationType infoTyp=mdInfo.getInformationType();
							int medTyp=infoTyp.getValue();
							medTypArr[cnt]=medTyp;
							if (infoTyp == MDCInformationType.MDCInformationTypeAdvertisementImage || infoTyp == MDCInformationType.MDCInformationTypeAdvertisementVideo || infoTyp == MDCInformationType.MDCInformationTypeAdvertisementAudio) {
								medArr[cnt]=mdInfo.getMediaFile();
							} else {
								medArr[cnt]=mdInfo.getText();
							}
							cnt++;
						}
					}
					retVal.put("mediatype", medTypArr);
					retVal.put("media", medArr);
					// A null trip identifier counts as failure, with the error text taken from the
					// returned exception. The media arrays are still put in the map in this case.
					if (tripID != null) {
						retVal.put("status", "1");
					} else {
						Log.i(TAG, retObj.getException().getLocalizedMessage());
						retVal.put("status", "-1");
						retVal.put("error", retObj.getException().getLocalizedMessage());
					}
				}
			}catch(Exception ex){
				Log.i(TAG,"catch Error : " +ex.getLocalizedMessage());
				retVal.put("status", "-1");
				retVal.put("error", ex.getLocalizedMessage());
			}

		}

		return retVal;
	}
	
	/**
	 * Resumes whatever id `tripId` currently holds, which is null if no trip was started or set in
	 * this process.
	 */
	@Kroll.method
	public void resumeShoppingTrip()throws Exception{
		mdcself.sharedInstance().resumeShoppingTrip(tripId);
	}
	@Kroll.method
	public MDCReturnInformation getItemInformation(String barcode)throws Exception{
		return mdcself.sharedInstance().getItemInformation(barcode);
	}
	/**
	 * Requires `barcode`, `quantity` and `lnkbarcode`. Success puts status, message, `"guid"`,
	 * `"medtyp"`, `"media"` and `"quantity"`; note the key is `"medtyp"` here, not `"mediatype"`
	 * as in `startShoppingTrip`.
	 */
	@Kroll.method
	public HashMap addItemToShoppingTrip(@Kroll.argument(optional=true) HashMap args)throws Exception{
		
		String bCod,lnkBcode;
		int quantity;
		
		HashMap<String, Object> retVal=new HashMap<String, Object>();
		try{
			if(args!=null && args.containsKey("barcode") && args.containsKey("quantity") && args.containsKey("lnkbarcode")){
				
			    bCod=(String)args.get("barcode");
			    
			quantity=TiConvert.toInt(args.get("quantity")); 
			
			lnkBcode=(String)args.get("lnkbarcode");
			try{
				
			// An empty linked barcode is turned into null, so JavaScript can pass `""` to mean no
			// linked item.
			if("".equals(lnkBcode))
			{lnkBcode=null;}
			MDCReturnInformation retInfo = mdcself.sharedInstance().addItemToShoppingTrip(bCod, quantity, lnkBcode);
			
			MDCShoppingItem shpItem=retInfo.getShoppingItem();
			
			ArrayList<MDCMediaInformation> mediaArr=shpItem.getAdditionalInformation();
			int[] medTypArr=new int[mediaArr.size()];
			String[] medArr=new String[mediaArr.size()];
			
			if(mediaArr.size()>0)
			{int cnt=0;
				for(MDCMediaInformation mdInfo:mediaArr){
					MDCInformationType infoTyp=mdInfo.getInformationType();
					int medTyp=infoTyp.getValue();
					medTypArr[cnt]=medTyp;
					
					if(infoTyp==MDCInformationType.MDCInformationTypeAdvertisementImage || infoTyp==MDCInformationType.MDCInformationTypeAdvertisementVideo || infoTyp==MDCInformationType.MDCInformationTypeAdvertisementAudio){
						medArr[cnt]=mdInfo.getMediaFile();
					}else{
						medArr[cnt]=mdInfo.getText();
					}
					cnt++; 
				}
				}
			
			// Success is decided by the added item having a GUID. Otherwise the error comes from
			// the returned exception.
			String uniqId=shpItem.getGUID();
			if(uniqId!=null){
				retVal.put("status", "1");
				retVal.put("success", "Item added successfully");
				retVal.put("guid", uniqId);
				retVal.put("medtyp", medTypArr);
				retVal.put("media", medArr);
				retVal.put("quantity", shpItem.getQuantity());
			}else{
				Log.i(TAG, retInfo.getException().getLocalizedMessage());
				retVal.put("status", "-1");
				retVal.put("error", retInfo.getException().getLocalizedMessage());
			}
			}catch(MDCException ex1){
				Log.i(TAG,"catch Error : " +ex1.getLocalizedMessage() 
						+"  fillInStackTrace : " +ex1.fillInStackTrace()
						+ " ex : " +ex1.toString());
				retVal.put("status", "-1");
				retVal.put("error", ex1.getLocalizedMessage());
				
			}
			}else {
				// This branch sets only `"error"`, with no `"status"` key.
				retVal.put("error", "required parameter is missing");
			}
		
		}catch(Throwable ex){
			Log.i(TAG,"catch1 Error : " +ex.getLocalizedMessage() 
					+"  fillInStackTrace : " +ex.fillInStackTrace()
					+ " ex : " +ex.toString());
			retVal.put("status", "-1");
			retVal.put("error", ex.getLocalizedMessage());
		}
		 
		return retVal;
	}
	@Kroll.method
	public void cancelShoppingTrip() throws Exception {
		mdcself.sharedInstance().cancelShoppingTrip();
	}
	/**
	 * Success requires a non-null result without an exception, and reports `"rescan"` as `"yes"`
	 * or `"no"`. A null result gets a fixed error message instead of the exception text.
	 */
	@Kroll.method
	public HashMap finishShoppingTrip(@Kroll.argument(optional=true)String barcode)throws Exception{
		HashMap<String, Object> retVal=new HashMap<String, Object>();
		String convertedBarcode = TiConvert.toString(barcode);
		try{
			
		MDCReturnInformation retInfo = mdcself.sharedInstance().finishShoppingTrip(convertedBarcode);
		if(retInfo!=null && retInfo.getException()==null){
			retVal.put("rescan", retInfo.isRescanNeeded()?"yes":"no");
			retVal.put("status", "1");
		}else{
	   	retVal.put("status", "-1");
		retVal.put("error", retInfo==null ? "No result from finishing the shopping trip." : retInfo.getException().getLocalizedMessage());
			
		}
		}catch(Throwable ex){
			retVal.put("status", "-1");
			retVal.put("error", ex.getMessage());
		}
		return retVal;
	}
	@Kroll.method
	public ArrayList<MDCMediaInformation> getCoupons() throws Exception {
		return mdcself.sharedInstance().getCoupons().getCoupons();
	}
	

	@Kroll.method
	public MDCShoppingItem getItemFromShoppingTrip(String gUID) throws Exception {
		return mdcself.sharedInstance().getItemFromShoppingTrip(gUID).getShoppingItem();
	}
	
	/**
	 * Builds a map keyed by barcode plus a `"status"` key. Because `put` replaces values, when two
	 * trip lines share a barcode only the later line's string remains.
	 */
	@Kroll.method
	public HashMap getItemsFromCurrentShoppingTrip()throws Exception{
		HashMap<String, Object> retVal=new HashMap<String, Object>();
		try{
		ArrayList<MDCShoppingItem> itemsCollection = mdcself.sharedInstance().getItemsFromCurrentShoppingTrip().getShoppingItems(); 
		Log.i(TAG, itemsCollection.size()+"");
		if(itemsCollection.size()>0){
			retVal.put("status", "1");
		// Each value joins description, quantity, price, unit price, GUID, discount, media types
		// and media with `"~||~"`. For example, Milk, 2, 1.98, 0.99, guid g, discount 0 and no
		// media gives `"Milk~||~2~||~1.98~||~0.99~||~g~||~0~||~~||~"`.
		for (MDCShoppingItem itm : itemsCollection) { 
			String bCode=itm.getBarcode();
			int quantity=itm.getQuantity();
			String desc=itm.getItemDescription();
			String guid=itm.getGUID();
			int discount=itm.getDiscount();
			float price=itm.getPrice();
			float unitPric=itm.getUnitPrice();
			ArrayList<MDCMediaInformation> mediaInfoArr=itm.getAdditionalInformation();
			// Each media entry appends its value followed by `"~|~"`, so types 3 and 5 give
			// `"3~|~5~|~"` and an empty list leaves `""`.
			String mediTyStr="";
			String mediStr="";
			
			if(mediaInfoArr.size()>0){ 
				for(MDCMediaInformation mdInfo:mediaInfoArr){
					MDCInformationType infoTyp=mdInfo.getInformationType();
					int mdTy=infoTyp.getValue();
					mediTyStr=mediTyStr+mdTy+"~|~";
					if(infoTyp==MDCInformationType.MDCInformationTypeAdvertisementImage || infoTyp==MDCInformationType.MDCInformationTypeAdvertisementVideo || infoTyp==MDCInformationType.MDCInformationTypeAdvertisementAudio){
						mediStr=mediStr+mdInfo.getMediaFile()+"~|~";
					}else{
						mediStr=mediStr+mdInfo.getText()+"~|~";
					}
				}
			}
			// Fields of one item, separated by "~||~"; media lists inside use "~|~"
			retVal.put(bCode,desc+"~||~"+quantity+"~||~"+price+"~||~"+unitPric+"~||~"+guid+"~||~"+discount+"~||~"+mediTyStr+"~||~"+mediStr);
			
		} 
		}else{
			// An empty trip is reported with status `"2"` rather than as a failure.
			retVal.put("status", "2");
			retVal.put("error", "No items in current shopping list");
		}
		}catch(Throwable ex){
			Log.i(TAG,"Catch Error : " +ex.getLocalizedMessage() 
					+"  fillInStackTrace : " +ex.fillInStackTrace()
					+ " ex : " +ex.toString());
			retVal.put("status", "-1");
			retVal.put("error", ex.getLocalizedMessage());
		}
		return retVal;
	}
	
	@Kroll.method
	public ArrayList<MDCShoppingListItemInformation> getItemsFromShoppingList(int shoppingListId) throws Exception  {
		return mdcself.sharedInstance().getItemsFromShoppingList(shoppingListId).getShoppingListItems();

	}
	@Kroll.method
	public int getRemainingItemCountFromShoppingList(int shoppingListId)throws Exception{
		return mdcself.sharedInstance().getRemainingItemCountFromShoppingList(shoppingListId).getItemCount();
	}

	@Kroll.method
	public MDCShoppingTripInformation getShoppingTripInformation() throws Exception{
		return mdcself.sharedInstance().getShoppingTripInformation();
	}

	@Kroll.method
	public MDCTotalsInformation getTotalsInformation()throws Exception {
		return mdcself.sharedInstance().getTotalsInformation().getTotalsInformation();
	}
	@Kroll.method
	public MDCReturnInformation removeItemFromShoppingTrip(String gUID, int quantity, boolean removeLinkedItem)throws Exception  {
		return mdcself.sharedInstance().removeItemFromShoppingTrip(gUID, quantity, removeLinkedItem);
	}

	/**
	 * Removes one unit of the line with this GUID, leaving its linked items. Success is judged by
	 * the result carrying event info. Only an empty string counts as a missing parameter; null is
	 * passed on to the SDK.
	 */
	@Kroll.method
	public HashMap removeAnItem(@Kroll.argument(optional=true) String guid)throws Exception {
		HashMap<String, Object> retVal = new HashMap<String, Object>();
		String uniqId="";
		try{
			MDCReturnInformation retInfo=null;
			// `"".equals(guid)` never throws, so a null guid reaches the SDK call rather than this
			// check.
			if (!"".equals(guid)) {
			 uniqId = TiConvert.toString(guid);
				retInfo = mdcself.sharedInstance().removeItemFromShoppingTrip(uniqId, 1, false);
			
			if(retInfo.getEventInfo() != null){
				retVal.put("status", "1");
				
			}else{
				retVal.put("status", "-1");
				retVal.put("error", retInfo.getException().getLocalizedMessage());
			}
		   }else {
			   retVal.put("status", "-1");
			   retVal.put("error", "required parameter is missing");
		}    
		}catch(Throwable ex){
			Log.i(TAG,"Catch Error : " +ex.getLocalizedMessage() 
					+"  fillInStackTrace : " +ex.fillInStackTrace()
					+ " ex : " +ex.toString());
			retVal.put("status", "-1");
			retVal.put("error", ex.getLocalizedMessage());
		}
	
	return retVal;
	}
	
	/**
	 * Reports through `"success"` or `"error"` keys only, never `"status"`. Unlike the other
	 * wrappers, it catches Exception rather than Throwable.
	 */
	@Kroll.method
	public HashMap removeItemWithBarcode(@Kroll.argument(optional=true)String bcode)
	{
		HashMap<String, Object> retVal=new HashMap<String, Object>();
		try{
			// An empty barcode returns the missing-parameter error without touching the trip.
			if (!"".equals(bcode)) {
			String barcode=TiConvert.toString(bcode);
			// The GUID to remove is that of the trip's last line with this barcode that still has units.
			String guid=null;
			for(MDCShoppingItem shpItm:mdcself.sharedInstance().getItemsFromCurrentShoppingTrip().getShoppingItems()){
				// The loop does not stop at the first match, so a later matching line overrides an
				// earlier one. For example, lines A (qty 2) and B (qty 1) with the same barcode
				// give B's GUID.
				if(barcode.equals(shpItm.getBarcode()) && shpItm.getQuantity()>0){guid=shpItm.getGUID();}
			}
			// This removes one unit together with its linked items. A failure carried in the returned
			// information is reported as an error.
			MDCReturnInformation retInfo=mdcself.sharedInstance().removeItemFromShoppingTrip(guid, 1, true);
			if(retInfo.getException()==null){
				retVal.put("success", "Item removed successfully.");
			}else{
				retVal.put("error", retInfo.getException().getLocalizedMessage());
			}
			}else{
				retVal.put("error", "required parameter is missing");
			}
			
			}catch(Exception e){
				// This uses `getMessage`, where the other wrappers use `getLocalizedMessage`.
				retVal.put("error", e.getMessage());
			}
		return retVal;
	}
	@Kroll.method
	public void setActiveShoppingList(int shoppingListId) throws Exception{
		mdcself.sharedInstance().setActiveShoppingList(shoppingListId);
	}
	@Kroll.method
	public void setShoppingListItem(int shoppingListItemId, boolean isFulfilled) throws Exception{
		mdcself.sharedInstance().setShoppingListItem(shoppingListItemId, isFulfilled);
	}
	@Kroll.method
	public void setStoragePassword(String password){
		mdcself.sharedInstance().setStoragePassword(password);
	}
	
	/**
	 * Keys are Integer positions starting at 0. Each value is
	 * `"barcode~||~description~||~multipack count"`, so two linked items give {0:"b1~||~d1~||~6",
	 * 1:"b2~||~d2~||~12"}. A failure mid-loop adds an `"error"` key next to the entries already
	 * stored.
	 */
	private HashMap getLinkedItemsInfo(ArrayList<MDCLinkedItemInformation> lnkdItms){
		HashMap retHash=new HashMap();
		try{
			int cnt=0;
		for(MDCLinkedItemInformation itm:lnkdItms){
			String bCod=itm.getLinkedBarcode();
			String desc=itm.getItemDescription();
			int maxCount=itm.getMultiPackCount();
			Log.i(TAG, "Linked Items : " +bCod +"~||~" + desc +"~||~" +maxCount);
			retHash.put(cnt, bCod +"~||~" + desc +"~||~" +maxCount );
		cnt++;
		}
		}catch(Exception e){
			retHash.put("error", e.getMessage());
		}
		return retHash;
	}
	/**
	 * Tries the offline item information first and uses `getItemInformation` only when that
	 * returns null. Any Throwable becomes an `"error"` entry in whatever map `retVal` holds at
	 * that point.
	 */
	@Kroll.method
	public HashMap getLinkedItem(@Kroll.argument(optional=true) String barcode)throws Exception {
		String convertedBarcode = TiConvert.toString(barcode);
		ArrayList<MDCLinkedItemInformation> lnkdOffItms;
		ArrayList<MDCLinkedItemInformation> lnkdOnItms;
		HashMap retVal=new HashMap();
		try{
			MDCItemInformation itmOffInfo = getOfflineItemInformation(convertedBarcode); 
	
			if (itmOffInfo!=null) {
				lnkdOffItms = itmOffInfo.getLinkedItems();
				
				
				 retVal=getLinkedItemsInfo(lnkdOffItms);
				 
			} else {
				 MDCReturnInformation itmOnInfo = getItemInformation(convertedBarcode);
				 lnkdOnItms = itmOnInfo.getItem().getLinkedItems();
				 
				 
				 retVal=getLinkedItemsInfo(lnkdOnItms); 
			}
			
		}catch(Throwable e){
			retVal.put("error", e.getMessage());
		}
		 return retVal;
	}
	
	
	
	/**
	 * Concatenates, with no separator, the text of each informational entry of the listed types;
	 * entries of other types, such as advertisements, add nothing. A null list yields `""`.
	 */
	private String showAdditionalInformation(MDCShoppingItem item ){
		ArrayList<MDCMediaInformation> additionaInfo = item.getAdditionalInformation();
		String text="";
		if(additionaInfo!=null){ 
			ArrayList<String> result = new ArrayList<String>();
			for (MDCMediaInformation mediaInfo : additionaInfo) { 
		        switch (mediaInfo.getInformationType()) {
		        case MDCInformationTypeItemMessage:	        	
		        case MDCInformationTypeNutritionalInformation:
		        case MDCInformationTypeDetailedItemDescription:                
		        case MDCInformationTypeAllergyInformation:
		        case MDCInformationTypePromotionMessage:
		        case MDCInformationTypeAgeRequirementMessage:
		        case MDCInformationTypeAdditionalInformation:
		        			// Text starting with `"lidMessage"` is appended exactly like any other
		        			// text.
		        			if(mediaInfo.getText().startsWith("lidMessage")){
		        				text+=mediaInfo.getText();
		        			}
		        			 else{
		        				text+=mediaInfo.getText();		        				
		        			}	
		            break;
		        }
		    }
		}
		return text;
	}
	
}
