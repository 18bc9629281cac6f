/*
 * Robolectric tests of NextpeerUIImageView against a local HTTP server that each test starts on a
 * free port. A test points a view at a server path, then uses waitFor to idle the main looper
 * until the view or the listener list changes. The server counts /wide requests and holds each
 * /slow request until the release latch opens, which lets a test make an old load finish after a
 * newer one.
 */
package com.pelverix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView.ScaleType;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

// Images served from 127.0.0.1: /wide is 4x2, /slow is 2x2 and waits for release, anything else is missing.
@RunWith(RobolectricTestRunner.class)
public class NextpeerUIImageViewTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final AtomicInteger wideLoads = new AtomicInteger();
	/**
	 * Counted down when a /slow request reaches the server, so a test knows that load is under way
	 * before it acts.
	 */
	private final CountDownLatch slowArrived = new CountDownLatch(1);
	/**
	 * A test or stop opens this; until then each /slow handler waits, and stop opens it first so a
	 * held handler can finish.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	/**
	 * Each bitmap a listener was given, in order; a null entry means the listener was told of a
	 * failed load.
	 */
	private final List<Bitmap> told = new ArrayList<Bitmap>();
	private HttpServer server;

	@Before
	public void serve() throws IOException {
		// Port 0 lets the system pick a free port, which url reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A pool of threads lets /wide be served while a /slow handler is still blocked.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::answer);
		server.start();
	}

	@After
	public void stop() {
		release.countDown();
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// /slow overrides the width with 2 after its wait, so the width a view shows tells which
		// load won.
		int width = 4;
		if (path.equals("/slow")) {
			slowArrived.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			width = 2;
		} else if (path.equals("/wide")) {
			wideLoads.incrementAndGet();
		} else {
			// A length of -1 sends a 404 with no body, so the image cannot be read.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		exchange.sendResponseHeaders(200, png.size());
		exchange.getResponseBody().write(png.toByteArray());
		exchange.close();
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	// idles the main looper until the condition holds, or for two seconds
	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of 10 ms give the two seconds, and idling after each sleep runs the results
		// the loads posted to the main looper; on timeout it simply returns, so the asserts after
		// it decide.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// the width of the bitmap the view shows, 0 where it shows none
	private static int shownWidth(NextpeerUIImageView view) {
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return shown == null ? 0 : shown.getWidth();
	}

	@Test
	public void showsTheImageOfAUrlOnceAndTellsTheListener() throws Exception {
		NextpeerUIImageView view = new NextpeerUIImageView(activity);
		view.setImageUrl(url("/wide"), told::add);
		view.setImageUrl(url("/wide"), told::add);
		waitFor(() -> !told.isEmpty());
		assertEquals(4, told.get(0).getWidth());
		assertEquals(4, shownWidth(view));
		assertEquals(ScaleType.CENTER_CROP, view.getScaleType());
		// This waits for a second call that should never come, so it runs the full two seconds;
		// the asserts then show the repeated url gave neither a second callback nor a second
		// request.
		waitFor(() -> told.size() > 1);
		assertEquals(1, told.size());
		assertEquals(1, wideLoads.get());
	}

	@Test
	public void showsThePlaceholderWhenTheUrlCannotBeRead() throws Exception {
		NextpeerUIImageView view = new NextpeerUIImageView(activity);
		// /missing gets a 404, so the listener is told null and the view shows ic_delete.
		view.setImageUrl(url("/missing"), android.R.drawable.ic_delete, null, told::add);
		waitFor(() -> !told.isEmpty());
		assertNull(told.get(0));
		assertEquals(android.R.drawable.ic_delete, shadowOf(view.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aNewUrlCancelsTheOldLoad() throws Exception {
		NextpeerUIImageView view = new NextpeerUIImageView(activity);
		view.setImageUrl(url("/slow"));
		// Waiting until the server holds /slow makes sure the old load is under way before the new
		// url is set.
		slowArrived.await();
		view.setImageUrl(url("/wide"));
		waitFor(() -> shownWidth(view) == 4);
		release.countDown();
		// This waits out the two seconds for the 2-wide image; the assert shows that the stale
		// load never replaced the 4-wide one.
		waitFor(() -> shownWidth(view) == 2);
		assertEquals(4, shownWidth(view));
	}

	@Test
	public void cancelAllTasksKeepsLoadsUnderWayFromTheirViews() throws Exception {
		NextpeerUIImageView view = new NextpeerUIImageView(activity);
		view.setImageUrl(url("/slow"));
		slowArrived.await();
		// /slow is held while cancelAllTasks runs; the checks below show its image never reaches
		// view, yet a view made afterwards still loads.
		NextpeerUIImageView.cancelAllTasks();
		release.countDown();
		NextpeerUIImageView after = new NextpeerUIImageView(activity);
		after.setImageUrl(url("/wide"), told::add);
		waitFor(() -> !told.isEmpty());
		assertEquals(4, shownWidth(after));
		waitFor(() -> shownWidth(view) != 0);
		assertEquals(0, shownWidth(view));
	}
}
