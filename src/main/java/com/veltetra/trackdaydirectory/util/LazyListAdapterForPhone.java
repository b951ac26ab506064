/*
 * Feeds a ListView with rows of up to two magazines, building each row afresh as two delete
 * buttons. A button is visible only while deleting is turned on through setReadyToDelete and its
 * column holds a downloaded magazine. Only visible buttons get a click listener, which receives
 * the adapter, the row and the row's holder. Turning deleting on or off shows only when the list
 * next asks for its views.
 */
package com.veltetra.trackdaydirectory.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltetra.trackdaydirectory.activity.CustomPDFViewerActivity;
import com.veltetra.trackdaydirectory.model.PdfInfo;

import java.util.ArrayList;

/**
 * The phone's magazine list in rows of two, as far as deleting goes: each row shows a delete
 * button per downloaded magazine while deleting is turned on.
 */
public class LazyListAdapterForPhone extends BaseAdapter {

    /** Magazines marked deleted while offline, still to be removed. */
    public static ArrayList<PdfInfo> isDeleteTab = new ArrayList<PdfInfo>();

    final Context context;
    final CustomPDFViewerActivity pdfViewerActivity;
    final OneComAppPrefs appPrefs;
    /**
     * Read once at construction; it is "" when the preferences hold no guid.
     */
    final String guid;
    String productId;
    private final ArrayList<PdfInfo[]> rows;
    /**
     * Off by default, so no delete buttons show until setReadyToDelete(true) is called.
     */
    private boolean readyToDelete = false;

    static class ViewHolder {
        ImageView colOneDeleteImg;
        ImageView colTwoDeleteImg;
    }

    public LazyListAdapterForPhone(CustomPDFViewerActivity pdfViewerActivity, ArrayList<PdfInfo[]> rows) {
        this.context = pdfViewerActivity;
        this.pdfViewerActivity = pdfViewerActivity;
        this.rows = rows;
        appPrefs = OneComAppPrefs.getSingleInstance();
        guid = appPrefs.getAppPrefs().getString("guid", "");
    }

    public void setReadyToDelete(boolean isReady) {
        this.readyToDelete = isReady;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position serves as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PdfInfo[] row = rows.get(position);
        // A new row is built on every call and convertView is ignored, so rows are never reused.
        LinearLayout rowView = new LinearLayout(context);
        ViewHolder holder = new ViewHolder();
        holder.colOneDeleteImg = deleteButton(row, 0);
        holder.colTwoDeleteImg = deleteButton(row, 1);
        rowView.addView(holder.colOneDeleteImg);
        rowView.addView(holder.colTwoDeleteImg);
        rowView.setTag(holder);
        // Listeners are attached only to visible buttons, so a hidden column cannot be clicked.
        if (holder.colOneDeleteImg.getVisibility() == View.VISIBLE) {
            holder.colOneDeleteImg.setOnClickListener(
                    new LazyListAdapterForPhoneColOneDeleteListener(this, row, holder));
        }
        if (holder.colTwoDeleteImg.getVisibility() == View.VISIBLE) {
            holder.colTwoDeleteImg.setOnClickListener(
                    new LazyListAdapterForPhoneColTwoDeleteListener(this, row, holder));
        }
        return rowView;
    }

    private ImageView deleteButton(PdfInfo[] row, int column) {
        ImageView button = new ImageView(context);
        button.setImageResource(android.R.drawable.ic_menu_delete);
        // For a row of length 1, column 1 fails the length check and is hidden. A row [a, null]
        // hides column 1 as well. Column 0 shows only if a is downloaded and deleting is on.
        boolean shown = readyToDelete && row.length > column && row[column] != null
                && row[column].isDownloaded();
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        return button;
    }
}
