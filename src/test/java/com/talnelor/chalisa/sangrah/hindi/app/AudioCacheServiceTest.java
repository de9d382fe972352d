/*
 * Exercises AudioCacheService against a local HTTP server. /track.mp3 serves a short body, and
 * /slow.mp3 stalls after its first chunk. Download requests go straight to onStartCommand, and
 * runNextStarted hands each intent the service starts to FileDownloader, AudioCacheLoader or
 * AudioCacheSaver. A receiver records the last segment of each cache broadcast action, and await
 * polls while idling the main looper so those broadcasts arrive.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * AudioCacheService driven the way the screens drive it: intents to the service and calls on the
 * bound service, with FileDownloader, AudioCacheLoader and AudioCacheSaver run on the intents
 * that the service starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * The body served for a track; the downloaded file's text is compared with it.
	 */
	private static final byte[] TRACK = "ID3 a short track".getBytes();

	private Application app;
	/**
	 * Holds /slow.mp3 after its first chunk until counted down. tearDown counts it down too, so a
	 * stalled handler ends at once instead of after its ten-second wait.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	/**
	 * Holds the last segment of each broadcast action, such as DOWNLOADED, in order of arrival.
	 */
	private final List<String> broadcasts = new ArrayList<>();
	private HttpServer server;
	private String base;
	private AudioCacheService service;
	/**
	 * One created FileDownloader takes every download intent in a test, so the cancel for the slow
	 * download reaches the same instance that runs the download.
	 */
	private ServiceController<FileDownloader> downloader;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port; base is built from the one chosen.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/track.mp3", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			exchange.sendResponseHeaders(200, TRACK.length);
			exchange.getResponseBody().write(TRACK);
			exchange.close();
		});
		// Sends part of the track, then waits until the test lets it go on.
		server.createContext("/slow.mp3", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			// A length of 0 makes the response chunked, so the first write can reach the client
			// while the response is still open.
			exchange.sendResponseHeaders(200, 0);
			OutputStream body = exchange.getResponseBody();
			body.write(TRACK);
			body.flush();
			try {
				// Waits at most ten seconds; the cancel test releases it only after cancelling.
				release.await(10, TimeUnit.SECONDS);
				body.write(TRACK);
			} catch (Exception e) {
				// the client has gone
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();

		// Listens on the application for the three cache broadcasts built by filter, as a
		// non-exported receiver.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Only the text after the last dot is kept: ...broadcast.DOWNLOADED is stored as
				// DOWNLOADED.
				broadcasts.add(action.substring(action.lastIndexOf('.') + 1));
			}
		}, filter("DOWNLOADED", "DELETED", "ERROR"), Context.RECEIVER_NOT_EXPORTED);

		// create() runs onCreate; the tests then call the service's methods directly, without
		// binding.
		service = Robolectric.buildService(AudioCacheService.class).create().get();
		downloader = Robolectric.buildService(FileDownloader.class).create();
	}

	@After
	public void tearDown() {
		release.countDown();
		server.stop(0);
	}

	private static IntentFilter filter(String... names) {
		IntentFilter f = new IntentFilter();
		for (String name : names)
			f.addAction("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.broadcast." + name);
		// Broadcasts that carry CATEGORY_DEFAULT match only if the filter lists it; broadcasts
		// with no category match either way.
		f.addCategory(Intent.CATEGORY_DEFAULT);
		return f;
	}

	private void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 1000 rounds of 10 ms, about ten seconds, idling the main looper each round
		// so broadcasts and posted work run; the final assert fails on timeout.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The screens' download menu item, with the cache service not bound. */
	private void requestDownload(String uri) {
		Intent dlIntent = new Intent("com.talnelor.chalisa.sangrah.hindi.app.AudioCache.action.DOWNLOAD", null, app, AudioCacheService.class);
		dlIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.FROM_URI", uri);
		dlIntent.putExtra("com.talnelor.chalisa.sangrah.hindi.app.extra.AUTOPLAY", false);
		// onStartCommand runs on the test thread, and the FileDownloader intent it starts is taken
		// and run next.
		service.onStartCommand(dlIntent, 0, 1);
		runNextStarted(FileDownloader.class);
	}

	/** Hands the next intent that was sent to startService to the service it names. */
	private void runNextStarted(Class<? extends IntentService> cls) {
		// Robolectric records startService intents instead of running them; each one is taken in
		// order, and its target class is checked against the one expected.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// FileDownloader intents go to the shared controller; any other class gets a new service,
		// built with the intent and started once.
		if (cls == FileDownloader.class)
			downloader.withIntent(intent).startCommand(0, 1);
		else
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
	}

	private void switchCache(String filename) throws InterruptedException {
		service.switchCache(filename);
		// saving is read right after switchCache; a saver intent is expected before the loader's
		// only when it is set.
		if (service.saving) {
			runNextStarted(AudioCacheSaver.class);
			await(() -> !service.saving);
		}
		// A loader intent is always expected, and the cache is treated as ready once loading turns
		// false.
		runNextStarted(AudioCacheLoader.class);
		await(() -> !service.loading);
	}

	@Test
	public void downloadsATrackAndCancelsOneUnderWay() throws Exception {
		String uri = base + "/track.mp3";
		requestDownload(uri);
		// DOWNLOADED arrives once the downloader finishes; the file at getFilePath must then hold
		// exactly TRACK.
		await(() -> broadcasts.contains("DOWNLOADED"));
		assertEquals(CacheState.DOWNLOADED, service.getStatus(uri));
		assertTrue(service.isCached(uri));
		assertEquals(new String(TRACK), new String(Files.readAllBytes(new File(service.getFilePath(uri)).toPath())));

		String slow = base + "/slow.mp3";
		requestDownload(slow);
		// DOWNLOADING is reached while the server is stalled after its first chunk.
		await(() -> service.getStatus(slow) == CacheState.DOWNLOADING);
		service.cancelDownload(slow);
		// cancelDownload starts a further FileDownloader intent, which runs on the same controller
		// as the download.
		runNextStarted(FileDownloader.class);
		// The server is released only after the cancel is in, so the download cannot complete
		// first.
		release.countDown();
		await(() -> service.getStatus(slow) == CacheState.CANCELLED);
		assertFalse(service.isCached(slow));
		assertFalse(new File(service.getFilePath(slow)).exists());
	}

	@Test
	public void deletesATrackAndLoadsTheSavedCacheBack() throws Exception {
		// Starting on a named cache file gives the later switches a cache to save and load back.
		switchCache("Audio58679_cache.dat");
		String uri = base + "/track.mp3";
		requestDownload(uri);
		await(() -> broadcasts.contains("DOWNLOADED"));
		String path = service.getFilePath(uri);

		// The file goes, but the entry itself survives the reload below with status READY.
		assertTrue(service.deleteCache(uri));
		await(() -> broadcasts.contains("DELETED"));
		assertFalse(new File(path).exists());
		assertFalse(service.isCached(uri));
		// Progress 42 is set after the delete, so the reload must carry state that changed after
		// the download.
		service.setProgress(uri, 42);

		// Another playlist's cache saves this one and starts empty; coming back loads it again.
		switchCache("Audio58683_cache.dat");
		// The other cache file starts without this uri.
		assertFalse(service.contains(uri));
		switchCache("Audio58679_cache.dat");
		assertTrue(service.contains(uri));
		assertEquals(CacheState.READY, service.getStatus(uri));
		assertEquals(path, service.getFilePath(uri));
		// Progress comes back as 42 and the path is unchanged, yet the track is not cached because
		// its file was deleted.
		assertEquals(42, service.getItem(uri).progress);
		assertFalse(service.isCached(uri));
	}

	@Test
	public void aFailedDownloadEndsInError() throws Exception {
		// No context serves /missing.mp3, so the server answers 404.
		String uri = base + "/missing.mp3";
		requestDownload(uri);
		await(() -> broadcasts.contains("ERROR"));
		assertEquals(CacheState.ERROR, service.getStatus(uri));
		assertFalse(service.isCached(uri));
		assertFalse(new File(service.getFilePath(uri)).exists());
	}
}
