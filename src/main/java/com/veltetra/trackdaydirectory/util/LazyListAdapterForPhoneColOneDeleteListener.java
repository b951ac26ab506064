/*
 * Handles a tap on the delete icon for the first item of a phone list row. With a network, it
 * drops the item's preference entry and deletes its downloaded zip directory or file. If the
 * deletion happens, it updates the row and adapter and starts a background task that asks the
 * server to delete the product. Without a network it only flags the item and adds it to the
 * adapter's shared static queue for later deletion.
 */
package com.veltetra.trackdaydirectory.util;

import android.util.Log;
import android.view.View;

import com.veltetra.trackdaydirectory.AppDelegate;
import com.veltetra.trackdaydirectory.activity.CustomPDFViewerActivity;
import com.veltetra.trackdaydirectory.model.PdfInfo;

import java.io.File;

class LazyListAdapterForPhoneColOneDeleteListener implements View.OnClickListener {

    final LazyListAdapterForPhone.ViewHolder holder;
    final PdfInfo[] pdfInfos;
    final LazyListAdapterForPhone adapter;
    /**
     * The row's first item, fixed at construction; the background tasks read it back through this
     * listener.
     */
    PdfInfo pdfDetails;

    LazyListAdapterForPhoneColOneDeleteListener(LazyListAdapterForPhone adapter, PdfInfo[] pdfInfosForRow, LazyListAdapterForPhone.ViewHolder holder) {
        this.adapter = adapter;
        this.pdfInfos = pdfInfosForRow;
        this.holder = holder;
        // pdfInfosForRow must have at least one element, or this index throws
        // ArrayIndexOutOfBoundsException.
        pdfDetails = pdfInfos[0];
    }

    @Override
    public void onClick(View v) {
        if (((AppDelegate) adapter.context.getApplicationContext())
                .isNetworkAvailable(adapter.context)) {
            // The preference key is removed before the storage check, so it goes even when the
            // file is missing or cannot be deleted.
            adapter.appPrefs.getAppPrefs().edit().remove(pdfDetails.getProductId()).commit();
            String fileAbsolutePath = pdfDetails.getZipPath();
            // The zip path must be non-null, since new File throws NullPointerException on null.
            File f = new File(fileAbsolutePath);
            Log.d("File path to save ::: ", fileAbsolutePath
                    + " ::::: File exists ::: " + f.exists());
            CustomPDFViewerActivity.LOG.debug(
                    "LazyListAdapterforTab......File path to save ::: ",
                    fileAbsolutePath + " ::::: File exists ::: "
                            + f.exists());
            // When nothing exists at the path, the click ends here with no row, adapter or server
            // change.
            if (f.exists()) {
                if (f.isDirectory()) {
                    CustomPDFViewerActivity.LOG.debug(
                            "\nLazyListAdapterForTab for ColOne...."
                                    + pdfDetails
                                    .getName()
                                    + "Zip is deleted in Delete Call.");
                    ResponseParser.deleteDirectory(f);
                    try {
                        // An exception in any of these steps is printed and the steps after it are
                        // skipped.
                        holder.colOneDeleteImg.setVisibility(View.GONE);
                        pdfDetails.setIsDownloaded(false);
                        adapter.setReadyToDelete(false);
                        // The server call runs on its own thread because Android disallows network
                        // access on the main thread; the UI updates below do not wait for it.
                        new Thread(
                                new LazyListAdapterForPhoneColOneDirectoryDeleteTask(
                                        this)).start();
                        adapter.notifyDataSetChanged();
                        adapter.pdfViewerActivity.changeDeleteButtonBackGround();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // delete returns false on failure, which leaves the row and server untouched.
                    if (f.delete()) {
                        try {
                            CustomPDFViewerActivity.LOG.debug(
                                    "\nLazyListAdapterForTab for ColOne...."
                                            + pdfDetails
                                            .getName()
                                            + "PDF is deleted in Delete Call.");
                            holder.colOneDeleteImg.setVisibility(View.GONE);
                            pdfDetails.setIsDownloaded(false);
                            adapter.setReadyToDelete(false);
                            new Thread(
                                    new LazyListAdapterForPhoneColOneFileDeleteTask(
                                            this)).start();
                            adapter.notifyDataSetChanged();
                            adapter.pdfViewerActivity.changeDeleteButtonBackGround();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            // No network: mark the item and queue it for deletion
            PdfInfo colOnePdfDetail = pdfInfos[0];
            // The isDelete flag keeps repeated offline taps from queueing the same item twice.
            if (!colOnePdfDetail.getIsDelete()) {
                colOnePdfDetail.setIsDelete(true);
                LazyListAdapterForPhone.isDeleteTab.add(colOnePdfDetail);
            }
        }
    }
}
