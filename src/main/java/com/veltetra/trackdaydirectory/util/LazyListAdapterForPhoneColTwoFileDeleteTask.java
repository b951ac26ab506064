/*
 * Runnable started by the second-column delete listener after a single downloaded file is deleted.
 * It stores the product id on the adapter and sends the server delete request.
 */
package com.veltetra.trackdaydirectory.util;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

class LazyListAdapterForPhoneColTwoFileDeleteTask implements Runnable {

    final LazyListAdapterForPhoneColTwoDeleteListener listener;

    LazyListAdapterForPhoneColTwoFileDeleteTask(LazyListAdapterForPhoneColTwoDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            listener.adapter.productId = listener.pdfDetails.getProductId();
            // Errors are only printed; the local deletion already done stays in place.
            PdfServerRequest.deleteProduct(listener.adapter.guid,
                    listener.pdfDetails.getProductId());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
