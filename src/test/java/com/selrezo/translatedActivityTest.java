/*
 * Opens translatedActivity with the fixed text "Bonjour" after choosing a target language on
 * TranslateMe, so the screen reads the stored choice. The tests check the typeface per target
 * language, the stored magnification, copying by tap, the magnifier dialog, the back button and
 * each menu item.
 */
package com.selrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The result screen, opened as TranslateMe opens it, with the target language chosen there. */
@RunWith(RobolectricTestRunner.class)
public class translatedActivityTest {

	private static translatedActivity open(String targetLanguage) {
		TranslateMe main = TranslateMeTest.launch();
		// The target spinner lacks the first value, so the row is the value's index minus 1. A
		// code at index 6 maps to row 5.
		int row = Arrays.asList(main.getResources().getStringArray(R.array.from_language_values))
				.indexOf(targetLanguage) - 1;
		TranslateMeTest.choose(main, 0, row);
		// The intent is built here rather than by translating, so the screen always gets "Bonjour"
		// and an empty phonetic.
		Intent intent = new Intent(main, translatedActivity.class)
				.putExtra("OutputString", "Bonjour").putExtra("phonetic", "");
		return Robolectric.buildActivity(translatedActivity.class, intent).setup().get();
	}

	private static TextView output(translatedActivity screen) {
		return (TextView) screen.findViewById(R.id.OutputText);
	}

	private static String font(String targetLanguage) {
		// The shadow typeface reports the asset file it was created from.
		return shadowOf(output(open(targetLanguage)).getTypeface()).getFontDescription()
				.getFamilyName();
	}

	@Test
	public void typefaceFollowsTheTargetLanguageAndStoredSizeApplies() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("magnification", "26").commit();
		assertEquals("DejaVuSans.ttf", font("ka"));
		assertEquals("DroidSansFallback.ttf", font("hi"));
		assertEquals("DroidSerif-Regular.ttf", font("fr"));
		assertEquals(26f, output(open("fr")).getTextSize(), 0.01f);
	}

	@Test
	public void tappingTheTextCopiesIt() {
		translatedActivity screen = open("fr");
		output(screen).performClick();
		ClipboardManager clipboard = (ClipboardManager) screen
				.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Bonjour", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("All the text has been copied", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void magnifierResizesTheText() {
		translatedActivity screen = open("fr");
		screen.findViewById(R.id.magnifier_translated).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.size_seekBar)).setProgress(30);
		dialog.findViewById(R.id.m_ok_btn).performClick();
		assertEquals("40", TranslateMeTest.pref("magnification"));
		assertEquals(40f, output(screen).getTextSize(), 0.01f);
	}

	@Test
	public void backFinishes() {
		translatedActivity screen = open("fr");
		screen.findViewById(R.id.backBtn).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void menuItemsStartTheirScreens() {
		translatedActivity screen = open("fr");
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.send));
		// Send offers the output text as text/plain through a chooser.
		Intent send = TranslateMeTest.chosen(shadowOf(screen).getNextStartedActivity());
		assertEquals("text/plain", send.getType());
		assertEquals("Bonjour", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

		screen.onOptionsItemSelected(new RoboMenuItem(R.id.shareT));
		assertEquals("text/plain",
				TranslateMeTest.chosen(shadowOf(screen).getNextStartedActivity()).getType());
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.moreAppsT));
		assertEquals("market", shadowOf(screen).getNextStartedActivity().getData().getScheme());
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.contactUsT));
		assertEquals(ContactUs.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// Exit only finishes here: the test never destroys the screen, whose onDestroy would
		// end the process.
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.exit));
		assertTrue(screen.isFinishing());
	}
}
