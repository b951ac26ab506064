/*
 * Searches the back issues when the button is pressed. onClick trims the entered text, rejects an
 * empty query with a toast and checks the network. It then stores the query in the static
 * searchStr and starts SearchTask. SearchTask shows a progress dialog, sends the query and parses
 * the hits off the UI thread, then replaces the list's adapter with the results.
 */
package com.veltetra.trackdaydirectory.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.veltetra.trackdaydirectory.AppDelegate;
import com.veltetra.trackdaydirectory.R;
import com.veltetra.trackdaydirectory.adapters.SearchBaseAdapter;
import com.veltetra.trackdaydirectory.model.SearchPdf;
import com.veltetra.trackdaydirectory.util.PdfServerRequest;
import com.veltetra.trackdaydirectory.util.ResponseParser;
import com.veltetra.trackdaydirectory.util.Utility;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Searches the text of the back issues on the server and lists the matching pages.
 */
public class SearchableActivity extends Activity implements View.OnClickListener {

	/** The text last searched for; SearchBaseAdapter highlights it in the results. */
	public static String searchStr = "";
	EditText edtSearch;
	ListView searchListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchable);
		edtSearch = (EditText) findViewById(R.id.edtSearch);
		searchListView = (ListView) findViewById(R.id.searchList);
		findViewById(R.id.btnSearch).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Trimming means a query of only spaces counts as empty.
		String query = edtSearch.getText().toString().trim();
		if (query.length() == 0) {
			Toast.makeText(this, "Please enter text to search", Toast.LENGTH_SHORT).show();
		} else if (((AppDelegate) getApplication()).isNetworkAvailable(this)) {
			// Set before the task starts, so the results adapter reads the query that produced
			// them.
			searchStr = query;
			new SearchTask().execute(query);
		} else {
			Utility.alert("Network connection not available.", this);
		}
	}

	private class SearchTask extends AsyncTask<String, Void, ArrayList<SearchPdf.AllSearchPdf>> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(SearchableActivity.this);
			progressDialog.setMessage("Searching...");
			progressDialog.show();
		}

		@Override
		protected ArrayList<SearchPdf.AllSearchPdf> doInBackground(String... params) {
			try {
				// params[0] is the query passed to execute.
				return ResponseParser.parseAllSearchResponse(PdfServerRequest.search(params[0]));
			} catch (IOException e) {
				CustomPDFViewerActivity.LOG.error("Exception while searching the back issues", e);
				// A failed request yields an empty list, so the previous results are replaced by
				// an empty list rather than kept.
				return new ArrayList<SearchPdf.AllSearchPdf>();
			}
		}

		@Override
		protected void onPostExecute(ArrayList<SearchPdf.AllSearchPdf> result) {
			// The dialog is dismissed before the new adapter is set.
			progressDialog.dismiss();
			searchListView.setAdapter(new SearchBaseAdapter(SearchableActivity.this, result));
		}
	}
}
