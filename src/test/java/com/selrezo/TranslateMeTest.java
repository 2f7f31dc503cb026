/*
 * Drives TranslateMe and the screens it opens through real clicks, menu items and activity results
 * under Robolectric. Translation requests go to a local HTTP server. Its page tags each piece of
 * text with the source and target codes it received, so the tests can read back which languages
 * the app sent. The static helpers launch, choose, translate, openForResult and returnResult are
 * reused by other test classes. Default shared preferences carry language and size choices from
 * one launch to the next. The main looper must be idled so that posted work runs.
 */
package com.selrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.TranslateStandIn;

/** The main screen's jobs, started as the app starts: through the manifest's launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class TranslateMeTest {
	/**
	 * Started once before the first test of the class and stopped after the last.
	 */
	private static HttpServer standIn;

	@BeforeClass
	public static void startStandIn() throws Exception {
		// start also sets the http.proxyHost and http.proxyPort system properties, so the app's
		// HTTP requests reach this server.
		standIn = TranslateStandIn.start();
	}

	@AfterClass
	public static void stopStandIn() {
		standIn.stop(0);
	}

	static TranslateMe launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent main = context.getPackageManager().getLaunchIntentForPackage("com.selrezo");
		// This fails early if the manifest's launcher entry stops resolving to TranslateMe.
		assertEquals(TranslateMe.class.getName(), main.getComponent().getClassName());
		// setup() runs create, start and resume. The idle that follows delivers work posted during
		// them, such as spinner selection callbacks.
		TranslateMe activity = Robolectric.buildActivity(TranslateMe.class, main).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// There are at most 200 rounds of 50 ms, so about ten seconds. Each round sleeps to let
		// background threads progress, then runs the main looper so their posted results arrive.
		// The final assert fails the test on timeout.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Chooses rows of both spinners, as the user does. */
	static void choose(Activity activity, int fromRow, int toRow) {
		((Spinner) activity.findViewById(R.id.spinner1)).setSelection(fromRow);
		((Spinner) activity.findViewById(R.id.spinner2)).setSelection(toRow);
		// Selection listeners run from the looper, so preferences are written only after this
		// idle.
		idle();
	}

	static String pref(String key) {
		// Returns null for a key that was never written.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString(key, null);
	}

	/** Types the text, presses Translate and waits until the progress dialog is dismissed. */
	static Intent translate(TranslateMe activity, String text) throws InterruptedException {
		((EditText) activity.findViewById(R.id.InputText)).setText(text);
		activity.findViewById(R.id.TranslateButton).performClick();
		// The dialog is taken right after the click, so the click must show a progress dialog. It
		// does so even for empty input.
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(() -> !progress.isShowing());
		// Returns null when the click started no screen, as with empty input or no network.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startShowsLanguagesInBothSpinners() {
		TranslateMe activity = launch();
		Spinner from = (Spinner) activity.findViewById(R.id.spinner1);
		Spinner to = (Spinner) activity.findViewById(R.id.spinner2);
		String[] names = activity.getResources().getStringArray(R.array.from_language);
		assertEquals(names.length, from.getCount());
		assertEquals(names[0], from.getItemAtPosition(0));
		// The target spinner has one row fewer than the source and starts at names[1], so target
		// row r shows names[r + 1].
		assertEquals(names.length - 1, to.getCount());
		assertEquals(names[1], to.getItemAtPosition(0));
	}

	@Test
	public void languageChoicesAreStoredAndRestored() {
		choose(launch(), 2, 5);
		// Both stored values index the full language list. Source row 2 stores "2", and target row
		// 5 stores "6" because of the one-row offset.
		assertEquals("2", pref("from_lan"));
		assertEquals("6", pref("to_lan"));
		TranslateMe again = launch();
		assertEquals(2, ((Spinner) again.findViewById(R.id.spinner1)).getSelectedItemPosition());
		assertEquals(5, ((Spinner) again.findViewById(R.id.spinner2)).getSelectedItemPosition());
		// After the relaunch, the static pos2 holds the restored index 6.
		assertEquals("ka", TranslateMe.lang_value[TranslateMe.pos2]);
	}

	@Test
	public void magnifierStoresTheSizeOnOkOnly() {
		TranslateMe activity = launch();
		activity.findViewById(R.id.magnifier).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		SeekBar bar = (SeekBar) dialog.findViewById(R.id.size_seekBar);
		TextView size = (TextView) dialog.findViewById(R.id.size_text);
		// The size text is the progress plus 10: progress 8 shows 18, and progress 20 shows 30.
		assertEquals("18", size.getText().toString());
		assertEquals(8, bar.getProgress());
		bar.setProgress(20);
		assertEquals("30", size.getText().toString());
		dialog.findViewById(R.id.m_ok_btn).performClick();
		assertEquals("30", pref("magnification"));

		activity.findViewById(R.id.magnifier).performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("30", ((TextView) dialog.findViewById(R.id.size_text)).getText().toString());
		((SeekBar) dialog.findViewById(R.id.size_seekBar)).setProgress(2);
		// Cancel closes the dialog without writing, so the stored size stays "30".
		dialog.findViewById(R.id.m_cancel_btn).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("30", pref("magnification"));
	}

	@Test
	public void shortTextIsTranslatedAndShown() throws Exception {
		TranslateMe activity = launch();
		// Source row 1 and target row 1 make the app send en and fr, as the "[en>fr]" prefix in
		// the page shows.
		choose(activity, 1, 1);
		Intent result = translate(activity, "Hello world");
		assertEquals(translatedActivity.class.getName(), result.getComponent().getClassName());
		// The server returns the capitalised text as the phonetic. "42" has no letters, so its
		// page has no phonetic element.
		assertEquals("HELLO WORLD", result.getStringExtra("phonetic"));
		translatedActivity screen = Robolectric.buildActivity(translatedActivity.class, result)
				.setup().get();
		assertEquals("[en>fr] Hello world",
				((TextView) screen.findViewById(R.id.OutputText)).getText().toString());
		// A page without a phonetic element still gives its translation.
		assertEquals("[en>fr] 42", translate(activity, "42").getStringExtra("OutputString"));
	}

	@Test
	public void longTextIsTranslatedOneSentenceAtATime() throws Exception {
		TranslateMe activity = launch();
		// Source row 0 sends sl=auto, and target row 2 sends tl=de.
		choose(activity, 0, 2);
		char[] filler = new char[200];
		Arrays.fill(filler, 'a');
		String sentence = new String(filler);
		// With 200-character sentences, the output holds three separately tagged pieces. The text
		// was split at ". " and each piece was requested on its own.
		Intent result = translate(activity, sentence + ". " + sentence + ". end");
		assertEquals("[auto>de] " + sentence + ". [auto>de] " + sentence + ". [auto>de] end",
				result.getStringExtra("OutputString"));
	}

	@Test
	public void emptyInputAsksForText() throws Exception {
		TranslateMe activity = launch();
		// Empty text still shows and dismisses the progress dialog, but it starts no screen and
		// only shows a toast.
		assertNull(translate(activity, ""));
		assertEquals("Enter text to translate!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noNetworkIsReported() throws Exception {
		TranslateMe activity = launch();
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the app treats the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(translate(activity, "Hello"));
		assertEquals("You are not connected to internet!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void voiceInputAppendsWhatWasHeard() {
		// The mic stays disabled until some activity resolves the speech-recognition intent. The
		// resolver added below enables it on the next launch.
		assertFalse(launch().findViewById(R.id.mic).isEnabled());

		Intent recognize = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new android.content.pm.ActivityInfo();
		recognizer.activityInfo.packageName = "recognizer";
		recognizer.activityInfo.name = "Recognizer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(recognize, recognizer);
		TranslateMe activity = launch();
		View mic = activity.findViewById(R.id.mic);
		assertTrue(mic.isEnabled());
		EditText input = (EditText) activity.findViewById(R.id.InputText);

		mic.performClick();
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		// A single match is put straight into the input.
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, heard("hello"));
		assertEquals("hello", input.getText().toString());

		mic.performClick();
		asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Two matches open a choice list. Item 1, " world", is appended with its own leading
		// space, which gives "hello world".
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, heard(" word", " world"));
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Did you mean...", shadowOf(choices).getTitle().toString());
		shadowOf(choices).clickOnItem(1);
		assertEquals("hello world", input.getText().toString());
	}

	private static Intent heard(String... matches) {
		return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList(matches)));
	}

	@Test
	public void contactUsOffersAnEmailChooser() {
		TranslateMe activity = launch();
		// Menu handling is called directly with a RoboMenuItem, so no menu needs to be inflated or
		// opened.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.contactUs));
		Intent contact = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactUs.class.getName(), contact.getComponent().getClassName());
		ContactUs contactUs = Robolectric.buildActivity(ContactUs.class, contact).setup().get();
		// ContactUs wraps its email intent in a chooser and finishes itself right away.
		Intent email = chosen(shadowOf(contactUs).getNextStartedActivity());
		assertEquals("message/rfc822", email.getType());
		assertEquals("help@mailbox.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(contactUs.isFinishing());
	}

	/** The intent that a chooser offers. */
	public static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// A chooser carries the intent it offers under EXTRA_INTENT.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void shareAndMoreAppsStartTheirIntents() {
		TranslateMe activity = launch();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
		Intent share = chosen(shadowOf(activity).getNextStartedActivity());
		assertEquals("text/plain", share.getType());
		assertEquals("http://market.android.com/details?id=com.selrezo&feature=search_result",
				share.getStringExtra(Intent.EXTRA_TEXT));

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.moreApps));
		Intent more = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("market", more.getData().getScheme());
		assertEquals("search", more.getData().getHost());
	}

	@Test
	public void exitFinishes() {
		TranslateMe activity = launch();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.exit));
		assertTrue(activity.isFinishing());
	}

	/** Opens the screen that a menu item starts for a result. */
	static <T extends Activity> T openForResult(TranslateMe activity, int item, Class<T> screen) {
		activity.onOptionsItemSelected(new RoboMenuItem(item));
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Hands a finished screen's result back to the main screen. */
	static void returnResult(TranslateMe activity, Activity screen) {
		// The screen must have finished. Passing its own start intent lets Robolectric find the
		// request code recorded for it, along with the result code and result intent the screen
		// set.
		assertTrue(screen.isFinishing());
		shadowOf(activity).receiveResult(screen.getIntent(),
				shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static void setInbox(Object[][] rows) {
		RoboCursor inbox = new RoboCursor();
		// The shadow resolver returns this cursor for queries. ReadSMS looks up the column by the
		// name "body".
		inbox.setColumnNames(Arrays.asList("_id", "body"));
		inbox.setResults(rows);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(inbox);
	}

	@Test
	public void smsIsPickedIntoTheInput() {
		setInbox(new Object[][] { { 1, "See you at noon" }, { 2, "Call me back" } });
		TranslateMe activity = launch();
		ReadSMS sms = openForResult(activity, R.id.smstrans, ReadSMS.class);
		ListView list = (ListView) sms.findViewById(R.id.smslist);
		assertEquals(2, list.getCount());
		// Tapping row 1 returns "Call me back" as the action, and TranslateMe copies it into the
		// input.
		shadowOf(list).performItemClick(1);
		returnResult(activity, sms);
		assertEquals("Call me back",
				((EditText) activity.findViewById(R.id.InputText)).getText().toString());
	}

	@Test
	public void emptyInboxReturnsNothing() {
		setInbox(new Object[0][]);
		TranslateMe activity = launch();
		ReadSMS sms = openForResult(activity, R.id.smstrans, ReadSMS.class);
		assertEquals(0, ((ListView) sms.findViewById(R.id.smslist)).getCount());
		// Back with no tap leaves the default RESULT_CANCELED, and the input stays empty.
		sms.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(sms).getResultCode());
		returnResult(activity, sms);
		assertEquals("", ((EditText) activity.findViewById(R.id.InputText)).getText().toString());
	}

	@Test
	public void textFileIsPickedIntoTheInput() throws Exception {
		// The notes folder is expected to be row 0 of the storage root, and note.txt its only
		// entry.
		File folder = new File(Environment.getExternalStorageDirectory(), "notes");
		folder.mkdirs();
		FileWriter writer = new FileWriter(new File(folder, "note.txt"));
		writer.write("First line.\nSecond line.");
		writer.close();
		TranslateMe activity = launch();
		FilePickerMain picker = openForResult(activity, R.id.file, FilePickerMain.class);
		ListView list = picker.getListView();
		View folderRow = row(list, 0);
		assertEquals("notes", ((TextView) folderRow.findViewById(R.id.file_picker_text))
				.getText().toString());
		assertEquals(R.drawable.folder, shadowOf(((ImageView) folderRow
				.findViewById(R.id.file_picker_image)).getDrawable()).getCreatedFromResId());
		// The first tap opens notes, so the list now holds one entry. The second tap reads
		// note.txt and finishes the picker.
		shadowOf(list).performItemClick(0);
		assertEquals(1, list.getCount());
		shadowOf(list).performItemClick(0);
		returnResult(activity, picker);
		assertEquals("First line.\nSecond line.",
				((EditText) activity.findViewById(R.id.InputText)).getText().toString());
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row straight from the adapter, which exercises getView's name and icon
		// binding.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void emptyFolderShowsTheEmptyView() {
		new File(Environment.getExternalStorageDirectory(), "empty").mkdirs();
		FilePickerMain picker = openForResult(launch(), R.id.file, FilePickerMain.class);
		ListView list = picker.getListView();
		// Opening an empty folder leaves the adapter with no items. The list's empty view shows,
		// and the picker stays open.
		shadowOf(list).performItemClick(0);
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		assertFalse(picker.isFinishing());
	}
}
