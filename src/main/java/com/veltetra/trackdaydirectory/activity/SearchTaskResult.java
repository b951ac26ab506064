/*
 * Holds one search hit (query, page, two rectangle arrays) plus a static slot through which
 * classes hand a single result to each other.
 */
package com.veltetra.trackdaydirectory.activity;

import android.graphics.RectF;

class SearchTaskResult {
    public final String searchText;
    public final int pageNumber;
    public final RectF searchBoxes[];
    public final RectF searchBoxes1[];

    SearchTaskResult(String _searchText, int _pageNumber, RectF _searchBoxes[], RectF _searchBoxes1[]) {
        searchText = _searchText;
        pageNumber = _pageNumber;
        searchBoxes = _searchBoxes;
        searchBoxes1 = _searchBoxes1;
    }

    /**
     * Null until set runs; each set replaces the previous result.
     */
    private static SearchTaskResult singleton;

    public static SearchTaskResult get() {
        return singleton;
    }

    public static void set(SearchTaskResult r) {
        singleton = r;
    }
}
