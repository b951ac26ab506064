/*
 * Holds the views of one RecyclerView card for a PdfInfo list: date, thumbnail, free/paid label
 * and image, a "new" marker and a delete button, each looked up once when the holder is built. It
 * also keeps the list and context passed in.
 */
package com.veltetra.trackdaydirectory.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetra.trackdaydirectory.R;
import com.veltetra.trackdaydirectory.model.PdfInfo;

import java.util.ArrayList;

public class SolventViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {

	public TextView pdfDate ;
	public ImageView image,newImage, costImage, deleteBtn ;
	public TextView cost ;
	ArrayList<PdfInfo>lstDetails;
	Context context;
	
	public SolventViewHolders(View itemView, ArrayList<PdfInfo> brochuresDetails, Context c) {
		super(itemView);
		// The whole card is the click target and the holder is its listener, but onClick is empty,
		// so a tap on the card itself triggers nothing here.
		itemView.setOnClickListener(this);

		this.pdfDate = (TextView) itemView.findViewById(R.id.date);
		this.image = (ImageView) itemView.findViewById(R.id.list_image);
		this.cost = (TextView) itemView.findViewById(R.id.freePaid);
		this.newImage = (ImageView) itemView.findViewById(R.id.list_new);
		this.costImage = (ImageView) itemView.findViewById(R.id.freePaidImage);
        this.deleteBtn = (ImageView) itemView.findViewById(R.id.list_delete);
        this.lstDetails = brochuresDetails;
        this.context = c;
	}

	@Override
	public void onClick(View view) {

	}

}
