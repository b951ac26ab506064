/*
 * Runnable started by the first-column delete listener after a single downloaded file is deleted.
 * It stores the product id on the adapter, then sends the server delete request for it.
 */
package com.veltetra.trackdaydirectory.util;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

class LazyListAdapterForPhoneColOneFileDeleteTask implements Runnable {

    final LazyListAdapterForPhoneColOneDeleteListener listener;

    LazyListAdapterForPhoneColOneFileDeleteTask(LazyListAdapterForPhoneColOneDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            listener.adapter.productId = listener.pdfDetails.getProductId();
            // Errors from the request are only printed; the local deletion already done stays in
            // place.
            PdfServerRequest.deleteProduct(listener.adapter.guid,
                    listener.pdfDetails.getProductId());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
