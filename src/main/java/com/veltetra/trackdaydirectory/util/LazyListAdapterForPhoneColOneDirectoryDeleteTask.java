/*
 * Runnable started by the first-column delete listener after a downloaded directory is removed. It
 * records the product id on the adapter and asks the server to delete that product.
 */
package com.veltetra.trackdaydirectory.util;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

class LazyListAdapterForPhoneColOneDirectoryDeleteTask implements Runnable {

    final LazyListAdapterForPhoneColOneDeleteListener listener;

    LazyListAdapterForPhoneColOneDirectoryDeleteTask(LazyListAdapterForPhoneColOneDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            listener.adapter.productId = listener.pdfDetails.getProductId();
            // Network and protocol failures are printed and dropped, with no retry or UI feedback.
            PdfServerRequest.deleteProduct(listener.adapter.guid,
                    listener.pdfDetails.getProductId());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
