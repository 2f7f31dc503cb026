/*
 * Exercises the utility classes under Robolectric. SyncedDownloader fetches from a local
 * HttpServer whose handler answers by file name: "missing.txt" gets a 404, "slow.bin" stalls
 * partway, and any other name gets its own path as the body. A Caller activity records the state
 * passed to downloadResponse, and the tests poll it through waitFor. Two latches line up a cancel
 * with the middle of the stalled transfer. Other tests check ArabicSupportRTL text loading and
 * asset reading, SE round trips, and ShareApp intents.
 */
package com.zalbeNor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.selrezo.TranslateMeTest;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	/** The caller that SyncedDownloader reports to, as an app's Activity does. */
	public static class Caller extends Activity implements DownloadCallback {
		/**
		 * Stays null until downloadResponse is called, which is what waitFor polls for.
		 */
		Integer state;

		public void downloadResponse(int state) {
			this.state = state;
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;
	/**
	 * Released once the first 4096 bytes of slow.bin are flushed. rest holds back the remainder
	 * until a test or tearDown releases it, or ten seconds pass.
	 */
	private final CountDownLatch firstPartSent = new CountDownLatch(1);
	private final CountDownLatch rest = new CountDownLatch(1);
	private Caller caller;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, and url reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// The body names the requested path, so a saved file's contents show which URL filled
			// it.
			byte[] body = ("file " + path).getBytes();
			if (path.endsWith("missing.txt")) {
				// A 404 still carries a body. The downloader must report ERROR and keep no file.
				exchange.sendResponseHeaders(404, body.length);
			} else if (path.endsWith("slow.bin")) {
				// The response declares 100000 bytes but sends only 4096 before blocking, so the
				// download is still in progress when the test cancels.
				body = new byte[100000];
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body, 0, 4096);
				out.flush();
				firstPartSent.countDown();
				try {
					rest.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				out.write(body, 4096, body.length - 4096);
				out.close();
				return;
			} else {
				exchange.sendResponseHeaders(200, body.length);
			}
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		caller = Robolectric.buildActivity(Caller.class).setup().get();
	}

	@After
	public void tearDown() {
		// Releases a handler still blocked on slow.bin, so its thread can end before the server
		// stops.
		rest.countDown();
		server.stop(0);
	}

	private String url(String name) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
	}

	private SyncedDownloader download(String... names) {
		SyncedDownloader downloader = new SyncedDownloader(caller,
				folder.getRoot().getPath() + "/", "Downloading");
		String[] urls = new String[names.length];
		for (int i = 0; i < names.length; i++)
			urls[i] = url(names[i]);
		downloader.downloadfiles(urls);
		// The progress dialog is already showing when downloadfiles returns.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		return downloader;
	}

	@Test
	public void downloadSavesEachFileAndReportsComplete() throws Exception {
		download("a.txt", "b+c.txt");
		TranslateMeTest.waitFor(() -> caller.state != null);
		assertEquals(SyncedDownloader.COMPLETE, (int) caller.state);
		assertEquals("file /files/a.txt",
				new String(Files.readAllBytes(new File(folder.getRoot(), "a.txt").toPath())));
		// "b+c.txt" is saved as "b c.txt", so the name was URL-decoded, with + becoming a space.
		assertTrue(new File(folder.getRoot(), "b c.txt").exists());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void missingFileReportsErrorAndLeavesNoFile() throws Exception {
		download("missing.txt");
		TranslateMeTest.waitFor(() -> caller.state != null);
		assertEquals(SyncedDownloader.ERROR, (int) caller.state);
		assertFalse(new File(folder.getRoot(), "missing.txt").exists());
	}

	private void cancelWhileDownloading(SyncedDownloader downloader) throws Exception {
		assertTrue(firstPartSent.await(10, TimeUnit.SECONDS));
		// Waiting for DOWNLOADING makes the cancel land mid-transfer rather than before the
		// download starts.
		TranslateMeTest.waitFor(() -> downloader.getStatus() == SyncedDownloader.DOWNLOADING);
		downloader.CancelDownload();
		// The rest is released only after the cancel, so the transfer is still open when
		// CancelDownload runs.
		rest.countDown();
		TranslateMeTest.waitFor(() -> caller.state != null);
		assertEquals(SyncedDownloader.CANCELLED, (int) caller.state);
	}

	@Test
	public void cancelDuringADownloadReportsCancelled() throws Exception {
		cancelWhileDownloading(download("slow.bin"));
		assertFalse(new File(folder.getRoot(), "slow.bin").exists());
	}

	@Test
	public void cancelInAGivenFolderLeavesNoPartialFile() throws Exception {
		File dir = folder.newFolder("given");
		SyncedDownloader downloader = new SyncedDownloader(caller,
				folder.getRoot().getPath() + "/", "Downloading");
		// The second array gives a destination folder for each URL, in place of the constructor's
		// folder.
		downloader.downloadfiles(new String[] { url("slow.bin") },
				new String[] { dir.getPath() + "/" });
		cancelWhileDownloading(downloader);
		assertFalse(new File(dir, "slow.bin").exists());
	}

	@Test
	public void loadDataSetsTheTextAsGivenOrRearranged() {
		TextView view = new TextView(caller);
		assertTrue(new ArabicSupportRTL(caller).LoadData(view, "ab cd ef"));
		assertEquals("ab cd ef", view.getText().toString());
		// With the true flag, LoadData rearranges the text: "ab cd ef" becomes "fe dc ba " with a
		// trailing space.
		assertTrue(new ArabicSupportRTL(caller, true).LoadData(view, "ab cd ef"));
		assertEquals("fe dc ba ", view.getText().toString());
	}

	private static InputStream utf16(String text) throws Exception {
		return new ByteArrayInputStream(text.getBytes("UTF-16"));
	}

	@Test
	public void ayahsAreReadFromUtf16StreamsWithoutBlankLines() throws Exception {
		ArabicSupportRTL rtl = new ArabicSupportRTL(caller);
		ArrayList<InputStream> streams = new ArrayList<InputStream>(
				Arrays.asList(utf16("one \n\ntwo"), utf16("three")));
		assertEquals(Arrays.asList("one", "two", "three"), rtl.getAyahsArrayList(streams));
	}

	@Test
	public void assetsThatExistAreOpened() {
		// Names that cannot be opened are skipped, so only one stream comes back.
		assertEquals(1, new ArabicSupportRTL(caller).getInputStreamsFromAssest(
				new String[] { "DejaVuSans.ttf", "no-such-asset.txt" }).size());
	}

	@Test
	public void encryptedLinesReadBack() throws Exception {
		String first = SE.getData("first value");
		String second = SE.getData("second value");
		assertFalse(first.contains("first"));
		assertNotEquals(first, second);
		// The stream form reads one line per value and ends each with "\n".
		assertEquals("first value\nsecond value\n",
				SE.getData(new ByteArrayInputStream((first + "\n" + second).getBytes())));
	}

	@Test
	public void shareAndMarketLinkStartWhatTheyWereGiven() {
		ShareApp share = new ShareApp(caller);
		// Share reports true and starts a chooser holding the given addresses, subject and text.
		assertTrue(share.Share(new String[] { "a@mail.example" }, "Subject", "http://link.example"));
		Intent sent = TranslateMeTest.chosen(shadowOf(caller).getNextStartedActivity());
		assertEquals("a@mail.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Subject", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://link.example", sent.getStringExtra(Intent.EXTRA_TEXT));

		assertTrue(share.openMarketLink("market://details?id=com.selrezo"));
		Intent market = shadowOf(caller).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.selrezo", market.getDataString());
	}
}
