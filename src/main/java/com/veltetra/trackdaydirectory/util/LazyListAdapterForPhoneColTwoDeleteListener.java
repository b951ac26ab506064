/*
 * Handles a tap on the delete icon for the second item of a phone list row. With a network, it
 * drops the item's preference entry and deletes its downloaded zip directory or file. It then
 * refreshes the adapter and starts a background server delete. Without a network it flags the item
 * and adds it once to the adapter's static deletion queue.
 */
package com.veltetra.trackdaydirectory.util;

import android.util.Log;
import android.view.View;

import com.veltetra.trackdaydirectory.AppDelegate;
import com.veltetra.trackdaydirectory.activity.CustomPDFViewerActivity;
import com.veltetra.trackdaydirectory.model.PdfInfo;

import java.io.File;

class LazyListAdapterForPhoneColTwoDeleteListener implements View.OnClickListener {

    final PdfInfo[] pdfInfos;
    final LazyListAdapterForPhone.ViewHolder holder;
    final LazyListAdapterForPhone adapter;
    /**
     * The row's second item, read by the background tasks through this listener.
     */
    PdfInfo pdfDetails;

    LazyListAdapterForPhoneColTwoDeleteListener(LazyListAdapterForPhone adapter, PdfInfo[] pdfInfosForRow, LazyListAdapterForPhone.ViewHolder holder) {
        this.adapter = adapter;
        this.pdfInfos = pdfInfosForRow;
        this.holder = holder;
        // pdfInfosForRow needs at least two elements, or index 1 throws
        // ArrayIndexOutOfBoundsException.
        pdfDetails = pdfInfos[1];
    }

    @Override
    public void onClick(View v) {
        if (((AppDelegate) adapter.context.getApplicationContext())
                .isNetworkAvailable(adapter.context)) {
            // The preference key is removed even when no file exists or the delete fails.
            adapter.appPrefs.getAppPrefs().edit().remove(pdfDetails.getProductId()).commit();
            String fileAbsolutePath = pdfDetails.getZipPath();
            File f = new File(fileAbsolutePath);
            Log.d("File path to save ::: ", fileAbsolutePath
                    + " ::::: File exists ::: " + f.exists());
            CustomPDFViewerActivity.LOG.debug(
                    "File path to save ::: ",
                    fileAbsolutePath + " ::::: File exists ::: "
                            + f.exists());
            // A missing path ends the click with no row or server change.
            if (f.exists()) {
                if (f.isDirectory()) {
                    CustomPDFViewerActivity.LOG.debug(
                            "\nLazyListAdapterForTab for ColTwo...."
                                    + pdfDetails
                                    .getName()
                                    + "Zip is deleted in Delete Call.");
                    ResponseParser.deleteDirectory(f);
                    // No try block wraps these steps, so an exception here propagates out of
                    // onClick.
                    holder.colTwoDeleteImg.setVisibility(View.GONE);
                    pdfDetails.setIsDownloaded(false);
                    adapter.setReadyToDelete(false);
                    // The adapter is refreshed before the server thread starts, and does not wait
                    // for it.
                    adapter.notifyDataSetChanged();
                    new Thread(
                            new LazyListAdapterForPhoneColTwoDirectoryDeleteTask(
                                    this)).start();
                    adapter.pdfViewerActivity
                            .changeDeleteButtonBackGround();
                } else {
                    // Only a successful delete updates the row and contacts the server.
                    if (f.delete()) {
                        CustomPDFViewerActivity.LOG.debug(
                                "\nLazyListAdapterForTab for ColTwo...."
                                        + pdfDetails
                                        .getName()
                                        + "Zip is deleted in Delete Call.");
                        holder.colTwoDeleteImg.setVisibility(View.GONE);
                        pdfDetails.setIsDownloaded(false);
                        adapter.setReadyToDelete(false);
                        adapter.notifyDataSetChanged();
                        new Thread(
                                new LazyListAdapterForPhoneColTwoFileDeleteTask(
                                        this)).start();
                        adapter.pdfViewerActivity
                                .changeDeleteButtonBackGround();
                    }
                }
            }
        } else {
            // No network: mark the item and queue it for deletion
            PdfInfo colTwoPdfDetail = pdfInfos[1];
            // The isDelete flag stops repeated offline taps from adding this item to the queue
            // again.
            if (!colTwoPdfDetail.getIsDelete()) {
                colTwoPdfDetail.setIsDelete(true);
                LazyListAdapterForPhone.isDeleteTab.add(colTwoPdfDetail);
            }
        }
    }
}
