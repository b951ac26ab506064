/*
 * Turns JSON responses from the server into model objects: phone and tablet product lists,
 * advertisement images, dynamic label text, categories, in-app messages, page images, login state
 * and search hits. The two product-list parsers compare each new list with the list kept in a
 * static cache from the previous call. Where a server timestamp changed, they delete the local
 * PDF, zip or preview folder, then make the new list the cache and save it through the offline
 * data manager. When parsing yields nothing, the list and image parsers return the offline copy
 * instead. Several parsers also write the response's guid and other values into the app's shared
 * preferences.
 */
package com.veltetra.trackdaydirectory.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltetra.trackdaydirectory.activity.CustomPDFViewerActivity;
import com.veltetra.trackdaydirectory.constants.Constants;
import com.veltetra.trackdaydirectory.db.AppDBManager;
import com.veltetra.trackdaydirectory.model.Advertisement;
import com.veltetra.trackdaydirectory.model.Category;
import com.veltetra.trackdaydirectory.model.DynamicText;
import com.veltetra.trackdaydirectory.model.FailedSubscription;
import com.veltetra.trackdaydirectory.model.Messages;
import com.veltetra.trackdaydirectory.model.PdfInfo;
import com.veltetra.trackdaydirectory.model.SearchPdf;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member that callers use is static, and the static caches below live for the whole process,
 * so the product parsers act differently on the first call than on later ones.
 */
public class ResponseParser {

    /**
     * Key of the optional array of edition identifier strings whose stored subscription rows are
     * deleted when the caller asks for restore.
     */
    private static String RESTORED_EDITIONS = "restoredEditions";
    private static final String TAG = "ResponseParser";

    /**
     * JSON keys read from each product entry; getString throws JSONException for any missing key,
     * which ends the product loop at that entry.
     */
    private static final String PDF_NAME = "name";
    private static final String PDF_PREVIEW_TIMESTAMP = "galleryTimeStamp";
    private static final String PDF_SERVER_PATH = "pdfFile";
    private static final String PDF_SERVER_PRICE = "price";
    private static final String PDF_MODIFIED_DATE = "modified";
    private static final String PDF_UPDATED_TIMESTAMP = "pdfUpdatedTimestamp";
    private static final String PDF_DESCRIPTION = "descriptionText";
    private static final String PDF_IS_NEW = "isNew";
    private static final String PDF_PREVIEW_PATH = "imageGalleryZipName";
    private static final String PDF_IMAGE_THUMBNAIL = "thumbImageName";
    private static final String PDF_THUMBNAIL_UPDATED_TIMESTAMP = "imageUpdatedTimestamp";
    private static final String PDF_CATEGORY = "category";
    private static final String PDF_FEED_VIDEO_IMAGE_URL = "webAndVideoFeedImageName";
    private static final String PDF_ISSUE_DATE = "issueDate";
    private static final String PDF_IMAGE = "image";
    private static final String PREVIEWAVAILABLE = "isPreview";
    private static final String ADVERTISEMENT = "advertisement";
    private static final String DYNAMICTEXT = "textArray";
    private static final String UNTEXT = "usernameLabel";
    private static final String PSSTEXT = "passwordLabel";
    private static final String LOGINTEXT1 = "loginText1";
    private static final String LOGINTEXT2 = "loginText2";
    private static final String MOREINFOURL = "webViewUrl";
    private static final String SUBSCRIPTIONTEXT1 = "subscriptionText1";
    private static final String SUBSCRIPTIONTEXT2 = "subscriptionText2";
    private static final String ISNOPREVIEWIMAGE = "noPreviewImage";
    private static final String NOPREVIEWIMAGETIMESTAMP = "noPreviewTime";
    private static final String ISLOGIN = "isLogin";
    private static final String FORGOTPASSWORDURL = "forgotPasswordUrl";
    private static final String IN_APP_MESSAGE = "inAppMessage";
    private static final String MSG = "message";
    private static final String MSG_TYPE = "messageType";
    private static final String MSG_TIMESTAMP = "timestamp";

    private static final String PDF_WEB_FEED_URL=  "webFeedUrls";
    private static final String PDF_CONTENT_TYPE=  "contentType";
    private static final String PDF_VIDEO_FEED_URL=  "videoFeedURL";
    private static final String THUMB_IMAGE_NAME = "thumbImageName";

    private static final String IS_LANDSCAPE = "isLandscape";
    private static final String IS_SPECIAL = "isSpecial";
    private static final String PDF_ISSUBSCRIBEONLY = "isSubscribeOnly";

    /**
     * Keys of each advertisement object; all six must be present for an entry to be built.
     */
    private static final String IMAGE_NAME = "image";
    private static final String IMAGE_URL = "link";
    private static final String IMAGE_TYPE = "type";
    private static final String IMAGE_TIMESTAMP = "modified";
    private static final String IMAGE_BACKGROUND = "bgColor";
    private static final String IMAGE_ID = "advertisementId";


    /**
     * Top-level key holding the product array, and per-product keys for the identifiers and the
     * preview link.
     */
    private static final String PRODUCT_DETAILS = "productDetails";
    private static final String IDENTIFIER = "identifier";
    private static final String PRODUCT_ID = "productId";
    private static final String PREVIEWURL = "previewUrl";


    /**
     * Shared singletons: the preferences wrapper for guid, masthead and login values, and the
     * store that keeps the last good lists for offline use.
     */
    private static OneComAppPrefs appPrefs = OneComAppPrefs.getSingleInstance();
    private static OnecomsOfflineDataManager offlineDataManager = OnecomsOfflineDataManager.getSingleInstance();
    /**
     * Product list from the previous phone parse, compared position by position with the next
     * response to find changed timestamps. It starts empty, so the first parse skips the
     * comparison and only seeds this list.
     */
    private static ArrayList<PdfInfo> timeStampPdfCache =  new ArrayList<PdfInfo>();
    /**
     * Same role as the phone cache, but for the tablet layout, which holds rows of three PdfInfo
     * slots.
     */
    private static ArrayList<PdfInfo[]> timeStampPdfCacheTab = new ArrayList<PdfInfo[]>();
    /**
     * Message list from an earlier call; a dialog appears only when a later response carries a
     * different timestamp than the one held here.
     */
    private static ArrayList<Messages> oldMessageCache = new ArrayList<Messages>();

    /**
     * Holds the restored-editions array from the latest phone parse that included one and had
     * restore enabled.
     */
    private static JSONArray pdfRestoreEditionsArray;

    /**
     * Builds the phone product list. After parsing, it removes restored subscriptions from the
     * database, blanks the identifier and free value of editions that match a stored subscription
     * period, and deletes stale local files by comparing with the previous list. It then saves the
     * list offline and refreshes the masthead and guid preferences. A JSONException stops the
     * remaining steps but keeps products already added; if none were added, the offline phone list
     * is returned.
     */
    public static ArrayList<PdfInfo> parseProductsListResponse(String productListResponse, Context mContext, Boolean isRestoreAplicable){
        Log.d("Parsing ProductList Response","");
        AppDBManager db = new AppDBManager(mContext);
        CustomPDFViewerActivity.LOG.debug("Parsing ProductList Response");
        ArrayList<PdfInfo> pdfInfoCache = new ArrayList<PdfInfo>();
        String sdcard = Environment.getExternalStorageDirectory().toString();
        try {

            JSONObject pdfJsonObject = new JSONObject(productListResponse);
            // The productDetails value is read as text and parsed again, so it must hold a JSON
            // array.
            JSONArray pdfProductArray = new JSONArray(pdfJsonObject.getString(PRODUCT_DETAILS));
            PdfInfo pdfInfo = null;


            for(int i=0; i<pdfProductArray.length(); i++) {
                JSONObject pdfObject = pdfProductArray.getJSONObject(i);
                String masterImageFileNameFromServer = pdfObject.getString(PDF_NAME);
                // Every non-alphanumeric character is removed before the name is passed on as the
                // master image name, e.g. "Round 3: Spa-Francorchamps" becomes
                // "Round3SpaFrancorchamps".
                masterImageFileNameFromServer = masterImageFileNameFromServer.replaceAll("[^A-Za-z0-9]", "");
                // All of these keys are required; if one product lacks any of them, getString
                // throws, and that product and all later ones are left out.
                pdfInfo = new PdfInfo(pdfObject.getString(PRODUCT_ID),pdfObject.getString(PDF_NAME),pdfObject.getString(IDENTIFIER),
                        pdfObject.getString(PDF_MODIFIED_DATE),pdfObject.getString(PDF_SERVER_PATH),
                        pdfObject.getString(PDF_SERVER_PRICE),pdfObject.getString(IS_LANDSCAPE),
                        pdfObject.getString(PDF_UPDATED_TIMESTAMP),pdfObject.getString(PDF_THUMBNAIL_UPDATED_TIMESTAMP),pdfObject.getString(PDF_DESCRIPTION),
                        pdfObject.getString(PDF_IS_NEW),pdfObject.getString(PDF_PREVIEW_PATH),pdfObject.getString(PDF_PREVIEW_TIMESTAMP)
                        ,pdfObject.getString(PDF_IMAGE_THUMBNAIL),pdfObject.getString(PREVIEWURL),pdfObject.getString(PREVIEWAVAILABLE)
                        , pdfObject.getString(PDF_IMAGE_THUMBNAIL),
                        pdfObject.getString(PDF_ISSUBSCRIBEONLY),pdfObject.getString(PDF_CATEGORY),
                        pdfObject.getString(PDF_ISSUE_DATE),pdfObject.getString(PDF_WEB_FEED_URL),
                        pdfObject.getString(PDF_CONTENT_TYPE),pdfObject.getString(PDF_VIDEO_FEED_URL),
                        pdfObject.getString(PDF_FEED_VIDEO_IMAGE_URL), masterImageFileNameFromServer, pdfObject.getString(IS_SPECIAL));

                pdfInfoCache.add(pdfInfo);
                // Prints each product's PDF timestamp to standard output.
                System.out.println("Timestamp"+pdfInfo.getPdfTimestamp());



            }
            // Runs only when restore is allowed and the key is present. Each array element is a
            // plain identifier string, wrapped in a FailedSubscription so the database knows which
            // stored subscription row to delete.
            if (isRestoreAplicable && pdfJsonObject.has(RESTORED_EDITIONS)){
            pdfRestoreEditionsArray = new JSONArray(pdfJsonObject.getString(RESTORED_EDITIONS));
                for(int i = 0; i<pdfRestoreEditionsArray.length(); i++){
                    FailedSubscription failedObj = new FailedSubscription();
                    failedObj.setIdentifier(pdfRestoreEditionsArray.getString(i));
                    Log.i("..........",""+failedObj.getIdentifier());
                    db.deleteSubscriptionData(failedObj);
                }

            }
            ArrayList<FailedSubscription> failedSubscriptionArrayList = new ArrayList<FailedSubscription>();
            // Read after the deletions above, so restored editions are no longer counted as
            // subscriptions in the date checks below.
            failedSubscriptionArrayList = db.getSubscribedData();
            Boolean isEditionsInSubscriptionPeriod = false;

            // Both shared values are reset before the date comparisons. The loops below use the
            // map's keys as indexes into pdfInfoCache, so entries left from an earlier parse must
            // not survive.
            Utility.latestModifiedDateCal = null;
            Utility.pdfInforProductIdArray.clear();
            // The free-edition logic runs only when at least one subscription is stored; otherwise
            // identifiers and free values stay as the server sent them.
            if(failedSubscriptionArrayList.size() > 0 ){
                for(int k=0; k < pdfInfoCache.size() ; k++)
                {
                    for(int m = 0; m<failedSubscriptionArrayList.size();m++) {
                        // Each product is checked against every stored subscription; a product
                        // with no modified date is skipped.
                        if (pdfInfoCache.get(k).getModifiedDate() != null) {
                            try {

                                // Start date, end date and modified date must all be
                                // year-month-day text. A ParseException skips only that product
                                // and subscription pair, and the loop goes on.
                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

                                Boolean valueOfShiftingOfLatest = Utility.compareDatesByCalendarMethods(df,
                                        df.parse(failedSubscriptionArrayList.get(m).getStartDate()),
                                        df.parse(failedSubscriptionArrayList.get(m).getEndDate()),
                                        df.parse(pdfInfoCache.get(k).getModifiedDate()), pdfInfoCache.get(k), k);
                                Log.d("\n#Start Date",failedSubscriptionArrayList.get(m).getStartDate());
                                Log.d("#End Date",failedSubscriptionArrayList.get(m).getEndDate());
                                Log.d("#Modified Date",pdfInfoCache.get(k).getModifiedDate());
                                Log.d("#Flag value",String.valueOf(valueOfShiftingOfLatest));
                                CustomPDFViewerActivity.LOG.debug("\n#Start Date" + failedSubscriptionArrayList.get(m).getStartDate());
                                CustomPDFViewerActivity.LOG.debug("#End Date" + failedSubscriptionArrayList.get(m).getEndDate());
                                CustomPDFViewerActivity.LOG.debug("#Modified Date" + pdfInfoCache.get(k).getModifiedDate());
                                CustomPDFViewerActivity.LOG.debug("#Flag value" + valueOfShiftingOfLatest);
                                // A match counts only if the comparison returns true and the
                                // product is not subscribe-only ("0"). Its identifier and free
                                // value are then blanked, and the flag records that at least one
                                // edition matched a subscription period.
                                if (valueOfShiftingOfLatest && pdfInfoCache.get(k).getIsSubscribeOnly().equals("0")) {
                                    isEditionsInSubscriptionPeriod = true;
                                    pdfInfoCache.get(k).setIdentifier("");
                                    pdfInfoCache.get(k).setFree("");

                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                }

                CustomPDFViewerActivity.LOG.debug("\nValue of isEditionsInSubscriptionPeriod Flag" + isEditionsInSubscriptionPeriod);

                // If no product matched any period, the collected indexes are logged, and then
                // only the product under the first key the set yields is blanked in the same way.
                if(isEditionsInSubscriptionPeriod == false ){

                    CustomPDFViewerActivity.LOG.debug("\n--- Array of latest modified product id as below ----  \n");
                    Log.d("\n--- Array of latest modified product id as below ----  \n", "");
                    Set<Integer> index = Utility.pdfInforProductIdArray.keySet();
                    if(index.size()>0){
                        for(Integer k : index){

                            CustomPDFViewerActivity.LOG.debug("\nArray of latest modified product index"+ Utility.pdfInforProductIdArray.get(k) + "Product ID = " +pdfInfoCache.get(k).getProductId());
                            Log.d("\nArray of latest modified product index","="+Utility.pdfInforProductIdArray.get(k) + "Product ID = " +pdfInfoCache.get(k).getProductId() );

                        }
                    }
                    CustomPDFViewerActivity.LOG.debug("\n--- --------  ----  \n");
                    Set<Integer> indexFree = Utility.pdfInforProductIdArray.keySet();

                    if(indexFree.size()>0){
                        // Only the first key in iteration order is changed; later keys are visited
                        // but left as they are.
                        Boolean setEntryFirst = true;
                        for(Integer m : indexFree){

                            if(setEntryFirst){
                                setEntryFirst = false;
                                CustomPDFViewerActivity.LOG.debug("\nFree first edtion from all  latest modified product index"+ Utility.pdfInforProductIdArray.get(m) + "Product ID = " +pdfInfoCache.get(m).getProductId());
                                Log.d("\nFree first edtion from all latest modified product index","="+Utility.pdfInforProductIdArray.get(m) + "Product ID = " +pdfInfoCache.get(m).getProductId() );
                                pdfInfoCache.get(m).setIdentifier("");
                                pdfInfoCache.get(m).setFree("");

                            }


                        }
                    }

                }
            }

            // The comparison needs a previous list and a non-empty new one. The work for each
            // position also needs both lists to be the same size, because entries are paired by
            // position and then confirmed by product id.
            if (timeStampPdfCache != null && timeStampPdfCache.size() > 0  && pdfInfoCache.size() > 0) {
                for (int k = 0; k < timeStampPdfCache.size(); k++ ) {
                if(pdfInfoCache.size() == timeStampPdfCache.size()) {
                    if (timeStampPdfCache.get(k) != null ){

                    if (pdfInfoCache.get(k).getProductId().equals(timeStampPdfCache.get(k).getProductId())) {

                        // A changed preview timestamp deletes that product's cached preview
                        // folder, found by product id under external storage, so the preview is
                        // fetched again.
                        if (!pdfInfoCache.get(k).getPreviewTimestamp().equals(timeStampPdfCache.get(k).getPreviewTimestamp())) {
                            CustomPDFViewerActivity.LOG.debug("In Responser parser,Preview TimeStamp are different");
                            File previewPath = new File(sdcard + "/pdfreader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/Preview" + '/' + pdfInfoCache.get(k).getProductId());
                            if (previewPath.exists()) {
                                CustomPDFViewerActivity.LOG.debug("Deleting Zip when Preview Timestamp Does not match");
                                deleteDirectory(previewPath);
                            }
                        }


                    }
                        // A changed PDF timestamp for the same product copies the new timestamp
                        // into the old entry and removes the old entry's zip path: recursively if
                        // it is a folder, as one file otherwise. The new entry is marked not
                        // downloaded only if that removal ran; if a file delete fails, the flag is
                        // left unchanged.
                        if (!pdfInfoCache.get(k).getPdfTimestamp().equals(timeStampPdfCache.get(k).getPdfTimestamp()) && pdfInfoCache.get(k).getProductId().equals(timeStampPdfCache.get(k).getProductId())) {
                            CustomPDFViewerActivity.LOG.debug("ResponseParser....If old timestamp is different");
                            timeStampPdfCache.get(k).setPdfTimestamp(pdfInfoCache.get(k).getPdfTimestamp());
                            String pdfAbsolutePath = timeStampPdfCache.get(k).getZipPath();

                            if (pdfAbsolutePath != null) {
                                File file = new File(pdfAbsolutePath);
                                Log.d("File path to save ::: ", pdfAbsolutePath + " ::::: File exists ::: " + file.exists());
                                CustomPDFViewerActivity.LOG.debug("File path to save ::: ", pdfAbsolutePath + " ::::: File exists ::: " + file.exists());
                                if (file.exists()) {
                                    if (file.isDirectory()) {
                                        CustomPDFViewerActivity.LOG.debug("Deleting Zip when Timestamp Does not match");
                                        deleteDirectory(file);
                                        pdfInfoCache.get(k).setIsDownloaded(false);
                                    } else {
                                        if (file.delete()) {

                                            CustomPDFViewerActivity.LOG.debug("Deleting PDF when Timestamp Does not match");
                                            pdfInfoCache.get(k).setIsDownloaded(false);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    }
                }


                // The new list becomes the reference for the next call. It is the same object that
                // is returned, so later changes to the returned list also show up here.
                timeStampPdfCache =  pdfInfoCache;
            } // End of If condition for timestamp compare


            if(pdfInfoCache != null && pdfInfoCache.size() > 0){
                // Only a non-empty list replaces the saved offline copy, so a failed or empty
                // parse keeps the last good data.
                offlineDataManager.saveDataAsOfflineForPhone(pdfInfoCache);
            }
           // On the first parse the cache is still empty, so it is seeded from offline storage
           // when that exists, otherwise from the list just parsed, giving the next response
           // something to compare against.
           if ((timeStampPdfCache.size() == 0)) {
               if(offlineDataManager.getOfflineDataForPhone() != null){
                timeStampPdfCache =   offlineDataManager.getOfflineDataForPhone();
               }
               else{
                   timeStampPdfCache = pdfInfoCache;
               }
           }

            // The masthead download task starts on every parse that gets this far. It starts a
            // second time when the stored mastheadModified value is blank or differs from the
            // response, and the response's value is then stored.
            new Utility.DownloadMastheadLogo().execute();

            String mastheadModified = appPrefs.getAppPrefs().getString("mastheadModified", "");
            if (mastheadModified.equals("")) {
                new Utility.DownloadMastheadLogo().execute();
                SharedPreferences.Editor pref = appPrefs.getAppPrefs().edit();
                pref.putString("mastheadModified", pdfJsonObject.getString("mastheadModified")).commit();
            } else if (!mastheadModified.equals(pdfJsonObject.getString("mastheadModified"))) {
                new Utility.DownloadMastheadLogo().execute();
                SharedPreferences.Editor pref = appPrefs.getAppPrefs().edit();
                pref.putString("mastheadModified", pdfJsonObject.getString("mastheadModified")).commit();
            }
            SharedPreferences.Editor editor = appPrefs.getAppPrefs().edit();
            // A missing guid key throws here; because this is the last step inside the try, the
            // products already parsed are still returned.
            editor.putString("guid", pdfJsonObject.getString("guid")).commit();

        } catch (JSONException e) {
            Log.e(TAG, "getProductsList :: Error while parsing product list in response : ", e);
            CustomPDFViewerActivity.LOG.error("getProductsList :: Error while parsing product list in response : ", e);
        }

        // An empty result, from an early parse error or an empty product array, is replaced by the
        // offline phone list, which the seeding step above treats as possibly null.
        if(pdfInfoCache.size() == 0)
        {
            pdfInfoCache = offlineDataManager.getOfflineDataForPhone();
        }

        Log.d(TAG, "Done Parsing response");
        CustomPDFViewerActivity.LOG.debug("ResponseParser....Done Parsing response");
        return pdfInfoCache;

    } //End of parseProductsListResponse for phone

    /**
     * Builds the advertisement list from the "advertisement" array and saves it offline. If
     * nothing is parsed, it clears the scrolling and big image folders and returns the offline
     * image list instead.
     */
    public static ArrayList<Advertisement> parseAdvertisementImagesResponse(String advImagesResponse, Context context) {

        ArrayList<Advertisement> advertisementImagesCache = new ArrayList<Advertisement>();
        try {
            CustomPDFViewerActivity.LOG.debug("Response Parser....Start Parsing Advertisement Images");
            // A null response and the server's fixed "user_key_guid_can_not_be_empty" reply are
            // both treated as no data and lead straight to the offline fallback below.
            if (advImagesResponse!=null && !advImagesResponse.equals("user_key_guid_can_not_be_empty")) {

                JSONObject advertisementJsonObject = new JSONObject(advImagesResponse);
                if (advertisementJsonObject != null && advertisementJsonObject.has(ADVERTISEMENT)) {
                    JSONArray imagesNameJsonArray = new JSONArray(advertisementJsonObject.getString(ADVERTISEMENT));
                    if(imagesNameJsonArray != null) {
                        for (int i = 0; i < imagesNameJsonArray.length(); i++) {
                            JSONObject imagesObj = imagesNameJsonArray.getJSONObject(i);
                            // All six fields are required; a missing one stops the loop and skips
                            // the offline save and the guid update.
                            Advertisement advertisement = new Advertisement(imagesObj.getString(IMAGE_NAME), imagesObj.getString(IMAGE_URL),
                                    imagesObj.getString(IMAGE_TYPE), imagesObj.getString(IMAGE_TIMESTAMP), imagesObj.getString(IMAGE_BACKGROUND),
                                    imagesObj.getString(IMAGE_ID));
                            advertisementImagesCache.add(advertisement);

                        }

                        // Only a non-empty list overwrites the saved offline images, and the guid
                        // is stored only after the whole array parsed.
                        if (advertisementImagesCache != null && advertisementImagesCache.size() > 0) {
                            offlineDataManager.saveImagesAsOfflineForPhone(advertisementImagesCache);
                        }
                        SharedPreferences.Editor editor = appPrefs.getAppPrefs().edit();
                        editor.putString("guid", advertisementJsonObject.getString("guid")).commit();
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "getProductsList :: Error while parsing product list in response : ", e);
            CustomPDFViewerActivity.LOG.debug("getProductsList :: Error while parsing product list in response : ", e);
        }
        // Reached on a parse error, a missing key, the marker reply or an empty array: both image
        // folders are emptied or created before the offline list is loaded.
        if(advertisementImagesCache.size() == 0)
        {
            File checkFolder = new File(Constants.SCROLLING_IMAGE_PATH);
            // have the object build the directory structure, if needed.
            if (!checkFolder.exists()) {
                checkFolder.mkdirs();
            }
            else if(checkFolder.isDirectory()) {
                // Only direct entries are deleted; File.delete fails on a subfolder that still has
                // contents, so such a subfolder stays.
                String[] children = checkFolder.list();
                for (int i = 0; i < children.length; i++) {
                    new File(checkFolder, children[i]).delete();
                }
            }

            checkFolder = new File(Constants.BIG_IMAGE_PATH);
            // have the object build the directory structure, if needed.
            if (!checkFolder.exists()) {
                checkFolder.mkdirs();
            }
            else if(checkFolder.isDirectory()) {
                String[] children = checkFolder.list();
                for (int i = 0; i < children.length; i++) {
                    new File(checkFolder, children[i]).delete();
                }
            }
            // The result is whatever the offline store returns, with no further check here.
            advertisementImagesCache = offlineDataManager.getOfflineImagesForPhone();
        }
        CustomPDFViewerActivity.LOG.debug("Response Parser....Done Parsing Advertisement Images");
        return advertisementImagesCache;
    } //End of parse advImagesResponse


    /**
     * Reads the eleven label and URL values from the "textArray" object into one DynamicText.
     * Returns null when the response does not parse or any of the eleven keys is missing.
     */
    public static DynamicText parseDynamicText(String dynamicTextResponse, Context context) {

        DynamicText dynamic = null;
        try {
            CustomPDFViewerActivity.LOG.debug("Response Parser....Start parsing DynamicText");
            JSONObject dynamicTextJSONObject = new JSONObject(dynamicTextResponse);
            if (dynamicTextJSONObject != null) {
                JSONObject dynamicArrayObject = dynamicTextJSONObject.getJSONObject(DYNAMICTEXT);
                dynamic = new DynamicText(dynamicArrayObject.getString(SUBSCRIPTIONTEXT1), dynamicArrayObject.getString(SUBSCRIPTIONTEXT2), dynamicArrayObject.getString(LOGINTEXT1), dynamicArrayObject.getString(LOGINTEXT2),
                        dynamicArrayObject.getString(UNTEXT), dynamicArrayObject.getString(PSSTEXT), dynamicArrayObject.getString(MOREINFOURL), dynamicArrayObject.getString(ISNOPREVIEWIMAGE),
                        dynamicArrayObject.getString(NOPREVIEWIMAGETIMESTAMP), dynamicArrayObject.getString(ISLOGIN), dynamicArrayObject.getString(FORGOTPASSWORDURL));

            }
        }catch (JSONException e)
        {
            Log.e(TAG, "getProductsList :: Error while parsing dynamic text in response : ", e);
            e.printStackTrace();
            CustomPDFViewerActivity.LOG.debug("getProductsList :: Error while parsing dynamic text in response : ", e);
        }

        CustomPDFViewerActivity.LOG.debug("Response Parser....Done Parsing DynamicText");
        return dynamic;
    }


    /**
     * For Tab
     * Parse the productListResponse
     * @param objectAsString productListResponse
     * @param context
     * @return rows of up to three PdfInfo each
     */
    public static ArrayList<PdfInfo[]> parseProductsListResponseForTab(String objectAsString,
            Context context) {

        // Each element is a row of three slots; a slot is null when the product count is not a
        // multiple of three.
        ArrayList<PdfInfo[]> pdfInfoCache = new ArrayList<PdfInfo[]>();
        Log.d("Parsing ProductList Response","");
        CustomPDFViewerActivity.LOG.debug("ResponseParser....Parsing productListResponse for tab....");
        String sdcard = Environment.getExternalStorageDirectory().toString();

        if(pdfInfoCache != null && pdfInfoCache.size()>0){
            offlineDataManager.saveDataAsOfflineForTab(pdfInfoCache);
        }
        try {
            JSONObject pdfJsonObject = new JSONObject(objectAsString);
            JSONArray pdfProductArray = new JSONArray(pdfJsonObject.getString(PRODUCT_DETAILS));
            // Product i goes into slot i%3. A row is added after slot 2 or after the last product,
            // so 7 products give rows [0,1,2], [3,4,5] and [6,null,null].
            PdfInfo[] pdfInfoAr = new PdfInfo[3];
            for(int i=0; i<pdfProductArray.length(); i++) {
                JSONObject pdfObject = pdfProductArray.getJSONObject(i);
                String masterImageFileNameFromServer = pdfObject.getString(PDF_NAME);
                masterImageFileNameFromServer = masterImageFileNameFromServer.replaceAll("[^A-Za-z0-9]", "");
                pdfInfoAr[i%3] = new PdfInfo(pdfObject.getString(PRODUCT_ID),pdfObject.getString(PDF_NAME),pdfObject.getString(IDENTIFIER),
                        pdfObject.getString(PDF_MODIFIED_DATE),pdfObject.getString(PDF_SERVER_PATH),
                        pdfObject.getString(PDF_SERVER_PRICE),pdfObject.getString(IS_LANDSCAPE),
                        pdfObject.getString(PDF_UPDATED_TIMESTAMP),pdfObject.getString(PDF_THUMBNAIL_UPDATED_TIMESTAMP),pdfObject.getString(PDF_DESCRIPTION),
                        pdfObject.getString(PDF_IS_NEW),pdfObject.getString(PDF_PREVIEW_PATH),pdfObject.getString(PDF_PREVIEW_TIMESTAMP)
                        ,pdfObject.getString(PDF_IMAGE_THUMBNAIL),pdfObject.getString(PREVIEWURL),pdfObject.getString(PREVIEWAVAILABLE),
                        pdfObject.getString(PDF_IMAGE_THUMBNAIL), pdfObject.getString(PDF_ISSUBSCRIBEONLY),pdfObject.getString(PDF_CATEGORY),
                        pdfObject.getString(PDF_ISSUE_DATE),pdfObject.getString(PDF_WEB_FEED_URL),pdfObject.getString(PDF_CONTENT_TYPE),
                        pdfObject.getString(PDF_VIDEO_FEED_URL),pdfObject.getString(PDF_FEED_VIDEO_IMAGE_URL), masterImageFileNameFromServer, pdfObject.getString(IS_SPECIAL));

                if (i%3 == 2 || i == pdfProductArray.length()-1) {
                    pdfInfoCache.add(pdfInfoAr);
                    // A new array is needed because the added row is stored by reference;
                    // refilling the same array would overwrite rows already in the list.
                    pdfInfoAr = new PdfInfo[3];
                    pdfInfoAr[0] = null;
                    pdfInfoAr[1] = null;
                    pdfInfoAr[2] = null;
                }

            } //End of for loop

            // As on the phone path, rows are compared only when there is a previous result and
            // both results have the same number of rows; then all three slots of each row are
            // checked.
            if (timeStampPdfCacheTab != null && timeStampPdfCacheTab.size() > 0  && pdfInfoCache.size() > 0) {
                for (int k = 0; k < timeStampPdfCacheTab.size(); k++ ) {
                    if(pdfInfoCache.size() == timeStampPdfCacheTab.size()) {
                        for(int i=0;i<3;i++){
                            PdfInfo[] oldPdfInfoArr = timeStampPdfCacheTab.get(k);
                            PdfInfo[] newPdfInfoArr = pdfInfoCache.get(k);
                            // An empty slot in either row, as in a partly filled last row, is
                            // skipped.
                            if (oldPdfInfoArr[i] != null && newPdfInfoArr[i] != null) {
                                if (newPdfInfoArr[i].getProductId().equals(oldPdfInfoArr[i].getProductId())) {
                                    // For the same product, the zip flag is copied from the previous
                                    // entry, and the downloaded state is then recomputed for the new entry.
                                    if (oldPdfInfoArr[i].getIsZip()) {
                                        newPdfInfoArr[i].setIsZip(true);
                                        newPdfInfoArr[i].setIsDownloaded();
                                    } else {
                                        newPdfInfoArr[i].setIsZip(false);
                                        newPdfInfoArr[i].setIsDownloaded();
                                    }

                                    // A changed preview timestamp for the same product deletes its
                                    // cached preview folder under external storage.
                                    if (!newPdfInfoArr[i].getPreviewTimestamp().equals(oldPdfInfoArr[i].getPreviewTimestamp())) {
                                        CustomPDFViewerActivity.LOG.debug("In Responser parser,Preview TimeStamp are different");
                                        File previewPath = new File(sdcard + "/pdfreader/0c05ae5ca03c1b0741e4f59d5f566d43/pdf/Preview" +'/'+ newPdfInfoArr[i].getProductId());
                                        if (previewPath.exists()) {
                                            CustomPDFViewerActivity.LOG.debug("Deleting Zip when Preview Timestamp Does not match");
                                            deleteDirectory(previewPath);
                                        }
                                    }


                                }
                                // A changed PDF timestamp copies the new value into the old entry.
                                // The path removed here comes from the new entry's
                                // getAbsolutePath, not from the old entry's zip path as on the
                                // phone path.
                                if (!oldPdfInfoArr[i].getPdfTimestamp().equals(newPdfInfoArr[i].getPdfTimestamp()) && oldPdfInfoArr[i].getProductId().equals(newPdfInfoArr[i].getProductId())) {
                                    oldPdfInfoArr[i].setPdfTimestamp(newPdfInfoArr[i].getPdfTimestamp());
                                    String pdfAbsolutePath = newPdfInfoArr[i].getAbsolutePath();
                                    if (pdfAbsolutePath != null) {
                                        File file = new File(pdfAbsolutePath);
                                        Log.d("File path to save ::: ", pdfAbsolutePath + " ::::: File exists ::: " + file.exists());
                                        CustomPDFViewerActivity.LOG.debug("ResponseParser....File path to save ::: ", pdfAbsolutePath + " ::::: File exists ::: " + file.exists());
                                        if (file.exists()) {
                                            if (file.isDirectory()){
                                                CustomPDFViewerActivity.LOG.debug("Deleting Zip when Timestamp Does not match for col one for tab");
                                                deleteDirectory(file);
                                                newPdfInfoArr[i].setIsDownloaded(false);
                                            } else {
                                                if (file.delete()){

                                                    CustomPDFViewerActivity.LOG.debug("Deleting pdf when Timestamp Does not match for col one for tab");
                                                    newPdfInfoArr[i].setIsDownloaded(false);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }// end of for loop

                    }
                }

                // The new rows become the reference for the next call, as the same object that is
                // returned.
                timeStampPdfCacheTab =  pdfInfoCache;
            } // End of If condition for timestamp compare

            if(pdfInfoCache != null && pdfInfoCache.size() > 0){
                offlineDataManager.saveDataAsOfflineForTab(pdfInfoCache);
            }

            // On the first parse the tablet cache is seeded directly from the parsed rows; unlike
            // the phone path, offline data is not used for this.
            if (timeStampPdfCacheTab.size() == 0) {
                timeStampPdfCacheTab =   pdfInfoCache;
            }

            SharedPreferences.Editor editor = appPrefs.getAppPrefs().edit();
            // The guid is stored last; if the key is missing, the rows built so far are still
            // returned.
            editor.putString("guid", pdfJsonObject.getString("guid")).commit();
        } catch (JSONException e) {
            Log.e(TAG, "getProductsList :: Error while parsing product list in response : ", e);
            CustomPDFViewerActivity.LOG.error("getProductsList :: Error while parsing product list in response : ", e);
        }

        // If no rows were built, the offline tablet rows are returned. The cache is cleared, so
        // the next parse skips the comparison and seeds it again.
        if(pdfInfoCache.size() == 0)
        {
            pdfInfoCache = offlineDataManager.getOfflineDataForTab();
            timeStampPdfCacheTab.clear();
        }

        Log.d("Done Parsing ProductList Response","");
        CustomPDFViewerActivity.LOG.debug("Done Parsing ProductList Response");
        return pdfInfoCache;

    }//End of parseProductsListResponseForTab


    /**
     * Copies the "image" string from the response into the given PdfInfo; on a parse error or a
     * missing key, pdfInfo is left unchanged.
     */
    public static void parseAndSetImageResponse(String imageResponse, PdfInfo pdfInfo) {

        try {
            JSONObject pdfJsonObject = new JSONObject(imageResponse);
            pdfInfo.setImageString(pdfJsonObject.getString("image"));

        } catch (JSONException e) {
            Log.e(TAG, "getProductsList :: Error while parsing prodict list in response : ", e);
        }

    }

    /**
     * Stores userId and sets isLoggedIn to true, then returns true. Any exception, including a
     * missing userId, returns false before the preferences are edited.
     */
    public static boolean parseAuthenticateUserResponse(String authenticateUserResponse) {
        try {
            Log.d(TAG, "In parseAuthenticateUserResponse(....)");
            CustomPDFViewerActivity.LOG.debug(TAG, "In parseAuthenticateUserResponse(....)");
            JSONObject jObj = new JSONObject(authenticateUserResponse);
            String userId = jObj.getString("userId");

            SharedPreferences.Editor editor = appPrefs.getAppPrefs().edit();
            editor.putString("userId", userId);
            editor.putBoolean("isLoggedIn", true);
            editor.commit();

            Log.d(TAG, "Out parseAuthenticateUserResponse(....)");
            CustomPDFViewerActivity.LOG.debug(TAG, "Out parseAuthenticateUserResponse(....)");
            return true;

        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes a folder tree depth first: each subfolder is emptied by recursion and then deleted,
     * files are deleted, and the folder itself goes last. A path that is not a directory is left
     * alone.
     */
    public static void deleteDirectory(File directory){
        CustomPDFViewerActivity.LOG.debug("In Delete directoy to delete Zip directory...");
        if (directory.isDirectory()) {
            String[] children = directory.list();
            for (int i=0; i<children.length; i++) {
                File file = new File(directory, children[i]);
                if (file.isDirectory()) {
                    deleteDirectory(file);
                    file.delete();
                } else {
                    file.delete();
                }
            }
            directory.delete();
        }

    }

    ArrayList<Category> categoryArrayList = null;

    /**
     * Turns the "categories" array of plain strings into Category objects in the same order.
     * Returns null if the response does not parse or has no such array; an error partway through
     * returns the categories added so far.
     */
    public static ArrayList<Category> parseCategories(String categoryResponse, CustomPDFViewerActivity NewspaperActivity) {


        ArrayList<Category> categoryArrayList = null;
        JSONArray categoriesArray;
        try {
            JSONObject jsonObject = new JSONObject(categoryResponse);
            categoriesArray = jsonObject.getJSONArray("categories");
            categoryArrayList = new ArrayList<Category>();
            for (int i = 0; i < categoriesArray.length(); i++) {
                Category category = new Category();
                category.categoryName =  categoriesArray.getString(i);
                Log.i("..........",""+category.categoryName);
                // Inserting at index i is the same as appending, because the list grows one entry
                // for each i.
                categoryArrayList.add(i, category);
            }
        } catch (JSONException e) {
            Log.e(TAG, "getProductsList :: Error while parsing product list in response : ", e);
            CustomPDFViewerActivity.LOG.error("getProductsList :: Error while parsing product list in response : ", e);
        }
        return categoryArrayList;
    }


    /**
     * Parses the single "inAppMessage" object, so the result holds zero or one message. It shows a
     * non-cancelable dialog when that message's timestamp differs from the last one seen. The
     * context must be able to host a dialog, such as an Activity, and the call must be on the UI
     * thread.
     */
    public static ArrayList<Messages> parseinAppMessageResponse(String messageResponse, Context context) {

        ArrayList<Messages> messageCache = new ArrayList<Messages>();
        try {
            CustomPDFViewerActivity.LOG.debug("Response Parser....Start parsing InAppMessage");
            JSONObject messageJSONObject = new JSONObject(messageResponse);
            if (messageJSONObject != null) {
                JSONObject inAppMessageObject = messageJSONObject.getJSONObject(IN_APP_MESSAGE);
                Messages messages = new Messages(inAppMessageObject.getString(MSG),inAppMessageObject.getString(MSG_TYPE),inAppMessageObject.getString(MSG_TIMESTAMP));
                messageCache.add(messages);
            }
        }catch (JSONException e)
        {
            Log.e(TAG, "getProductsList :: Error while parsing product list in response : ", e);
            CustomPDFViewerActivity.LOG.debug("getProductsList :: Error while parsing product list in response : ", e);
        }
        // On the first call the new list is simply kept, so the first message seen never triggers
        // a dialog.
        if (oldMessageCache.size() == 0 && messageCache != null){
            oldMessageCache = messageCache;
        }
        if (messageCache != null){

            for (int k = 0; k < messageCache.size(); k++ ) {
                // Index k is valid in both lists because each holds at most one message, and the
                // old list is never empty once the loop runs. E.g. stored timestamp "100" and new
                // "101" show the dialog; "100" again shows nothing.
                if (!oldMessageCache.get(k).getMessageTimestamp().equals(messageCache.get(k).getMessageTimestamp())) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(
                            context);

                    alert.setTitle("Track Day Directory Message");
                    alert.setMessage(messageCache.get(k).getMessage());
                    alert.setCancelable(false);
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

                    alert.show();
                    // The shown message becomes the one to compare with, so the same message is
                    // not shown twice.
                    oldMessageCache = messageCache;
                }
            }
        }
        CustomPDFViewerActivity.LOG.debug("Response Parser....Done Parsing inAppMessages");
        return messageCache;
    } //end of parse messageResponse



    /**
     * Builds one SearchPdf per product under the "products" object, each holding its page match
     * records and the matching strings for each page. Products come in the key order of the JSON
     * object.
     */
    public static ArrayList<SearchPdf> parseSearchResponse(String searchResponse) {
        ArrayList<SearchPdf> searchPdfArrayList = new ArrayList<SearchPdf>();
        ArrayList<JsonObject> keys = new ArrayList<JsonObject>();
        try
        {
            JSONObject jsonObject = new JSONObject(searchResponse);
            if (jsonObject != null)
            {
                JSONObject products = jsonObject.getJSONObject("products");
                if(products != null)
                {
                    Iterator<String> iter = products.keys();
                    while (iter.hasNext()) {
                        try {
                            // getString returns each product value as JSON text, which Gson parses
                            // again into a JsonObject; a value that fails with JSONException is
                            // skipped and the other products are still read.
                            JsonObject key = new JsonParser().parse(products.getString(iter.next())).getAsJsonObject();
                            keys.add(key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                if (keys.size() != 0)
                {
                    for (int position = 0; position < keys.size(); position++){
                        SearchPdf searchPdfObj = new SearchPdf();

                        // Gson's get returns null for a missing key, so a missing field throws
                        // NullPointerException, which the JSONException handler of this method
                        // does not catch.
                        searchPdfObj.productId = keys.get(position).get("productId").getAsString();
                        searchPdfObj.name = keys.get(position).get("name").getAsString();
                        searchPdfObj.issueDate = keys.get(position).get("issueDate").getAsString();
                        searchPdfObj.thumbImageName = keys.get(position).get("thumbImageName").getAsString();
                        searchPdfObj.thumbImageFlag = keys.get(position).get("thumbImageFlag").getAsString();
                        JsonArray jsonArray = keys.get(position).get("pageMatchRecords").getAsJsonArray();
                        ArrayList<SearchPdf.PageMatchRecords> pageMatchRecordsArrayList = new ArrayList<SearchPdf.PageMatchRecords>();
                        // pageMatchRecords stays unset on the SearchPdf when the array is empty;
                        // likewise matchingStrings stays unset on a record whose array is empty.
                        if(jsonArray != null && jsonArray.size() > 0)
                        {

                            for (int i = 0; i < jsonArray.size(); i++)
                            {
                                JsonObject obj = jsonArray.get(i).getAsJsonObject();
                                SearchPdf.PageMatchRecords pageMatchRecords = new SearchPdf.PageMatchRecords();
                                if(obj != null) {

                                    pageMatchRecords.pageNo = obj.get("pageNo").getAsString();
                                    JsonArray matchStrings = obj.get("matchingStrings").getAsJsonArray();
                                    ArrayList<SearchPdf.PageMatchRecords.MatchingStrings> matchingStringsArrayList = new ArrayList<SearchPdf.PageMatchRecords.MatchingStrings>();
                                    if (matchStrings != null && matchStrings.size() > 0)
                                    {
                                        for (int j = 0; j < matchStrings.size(); j++){
                                            String matchVal = "";
                                            // A JSON null becomes an empty string, so each page
                                            // keeps one entry for every element of its
                                            // matchingStrings array.
                                            if(!matchStrings.get(j).isJsonNull()){
                                                matchVal = matchStrings.get(j).getAsString();
                                                SearchPdf.PageMatchRecords.MatchingStrings matchingStrings = new SearchPdf.PageMatchRecords.MatchingStrings();
                                                matchingStrings.matchingValue = matchVal;
                                                matchingStringsArrayList.add(matchingStrings);

                                            }else {
                                                matchVal = "";
                                                SearchPdf.PageMatchRecords.MatchingStrings matchingStrings = new SearchPdf.PageMatchRecords.MatchingStrings();
                                                matchingStrings.matchingValue = matchVal;
                                                matchingStringsArrayList.add(matchingStrings);
                                            }


                                        }
                                        pageMatchRecords.matchingStrings = matchingStringsArrayList;
                                        Log.d("matchStrings",matchStrings.toString());
                                    }
                                    pageMatchRecordsArrayList.add(pageMatchRecords);
                                    Log.d("pageMatch",pageMatchRecords.toString());
                                }
                            }
                            searchPdfObj.pageMatchRecords = pageMatchRecordsArrayList;
                            Log.d("SearchPdf",searchPdfObj.toString());

                        }
                        searchPdfArrayList.add(searchPdfObj);
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return searchPdfArrayList;
    }

    /**
     * Flattens the same response into one AllSearchPdf per non-null matching string, copying the
     * product fields and page number into each. E.g. a product with two matched pages holding 3
     * and 1 non-null strings yields 4 entries.
     */
    public static ArrayList<SearchPdf.AllSearchPdf> parseAllSearchResponse(String searchResponse) {
        ArrayList<SearchPdf.AllSearchPdf> searchPdfArrayList = new ArrayList<SearchPdf.AllSearchPdf>();
        ArrayList<JsonObject> keys = new ArrayList<JsonObject>();
        try
        {
            JSONObject jsonObject = new JSONObject(searchResponse);
            if (jsonObject != null)
            {
                JSONObject products = jsonObject.getJSONObject("products");
                if(products != null)
                {
                    Iterator<String> iter = products.keys();
                    while (iter.hasNext()) {
                        try {
                            JsonObject key = new JsonParser().parse(products.getString(iter.next())).getAsJsonObject();
                            keys.add(key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                if (keys.size() != 0)
                {
                    for (int position = 0; position < keys.size(); position++){
                        JsonArray jsonArray = keys.get(position).get("pageMatchRecords").getAsJsonArray();
                        if(jsonArray != null && jsonArray.size() > 0)
                        {

                            for (int i = 0; i < jsonArray.size(); i++)
                            {
                                JsonObject obj = jsonArray.get(i).getAsJsonObject();

                                if(obj != null) {


                                    JsonArray matchStrings = obj.get("matchingStrings").getAsJsonArray();

                                    if (matchStrings != null && matchStrings.size() > 0)
                                    {
                                        for (int j = 0; j < matchStrings.size(); j++){
                                            String matchVal = "";
                                            // Unlike parseSearchResponse, JSON nulls are skipped
                                            // here rather than stored as empty strings.
                                            if(!matchStrings.get(j).isJsonNull()){


                                                // A new object is made for each match, so every
                                                // entry carries its own copy of the product fields
                                                // and page number.
                                                SearchPdf.AllSearchPdf searchPdfObj = new SearchPdf.AllSearchPdf();
                                                searchPdfObj.productId = keys.get(position).get("productId").getAsString();
                                                searchPdfObj.name = keys.get(position).get("name").getAsString();
                                                searchPdfObj.issueDate = keys.get(position).get("issueDate").getAsString();
                                                searchPdfObj.thumbImageName = keys.get(position).get("thumbImageName").getAsString();
                                                searchPdfObj.thumbImageFlag = keys.get(position).get("thumbImageFlag").getAsString();

                                                searchPdfObj.pageNo = obj.get("pageNo").getAsString();
                                                matchVal = matchStrings.get(j).getAsString();

                                                searchPdfObj.matchingValue = matchVal;

                                                searchPdfArrayList.add(searchPdfObj);


                                            }


                                        }

                                    }

                                }
                            }

                        }
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return searchPdfArrayList;
    }

} //End of ResponseParser class
