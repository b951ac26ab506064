/*
 * Starts the splash screen, lets six seconds of main-looper time pass, and checks that it starts
 * the home activity. It then builds the home from that same intent and waits until the home's grid
 * holds six editions, with the cached first edition named Summer 2025.
 */
package com.veltetra.trackdaydirectory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.veltetra.trackdaydirectory.AppTestCase;
import com.veltetra.trackdaydirectory.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class HomeTest extends AppTestCase {

	@Test
	public void splashOpensTheHomeWhichShowsTheServersEditions() throws Exception {
		// The cache is static, so it is cleared first; the name check at the end then reads
		// editions fetched in this run, not ones left by an earlier test.
		CustomPDFViewerActivity.pdfInfoCache = null;
		SplashActivity splash = start(SplashActivity.class);
		// Main-looper work posted with a delay of up to six seconds runs here, so the splash has
		// started its next activity before the check.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(CustomPDFViewerActivity.class.getName(), next.getComponent().getClassName());

		final CustomPDFViewerActivity home = Robolectric.buildActivity(CustomPDFViewerActivity.class, next).setup().get();
		final RecyclerView grid = (RecyclerView) home.findViewById(R.id.recycler_view);
		assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 6));
		assertEquals("Summer 2025", CustomPDFViewerActivity.pdfInfoCache.get(0).getName());
	}
}
