/*
 * Runs the main translation screen. Text is typed, dictated through a speech recognizer, or
 * returned as a result from the SMS reader or the file picker. Two spinners pick the source and
 * target language codes, which are kept in static fields and in shared preferences. The translate
 * button shows a progress dialog and starts a background thread that fetches the translation web
 * page, which Jsoup parses. The thread then signals a Handler on the UI thread, which either shows
 * an error toast or opens translatedActivity with the result and its transliteration. A magnifier
 * dialog stores the preferred text size as the "magnification" preference.
 */
package com.selrezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbeNor.utils.ShareApp;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TranslateMe extends Activity implements OnClickListener, OnInitListener {

	private EditText MyInputText;
	private ImageButton MyTranslateButton;
	private ImageButton mic, magnifier;
	private TextToSpeech mTts;
	private static final int SMS_ACTIVITY_CODE = 0;
	private SharedPreferences appSharedPrefs;
	private Editor prefsEditor;
	/**
	 * Spinner positions, assigned only by MyOnItemSelectedListener and read by the fetch thread to
	 * index lang_value; pos2 already holds the target spinner position plus one.
	 */
	public static int pos1, pos2;
	/**
	 * Language codes from R.array.from_language_values, loaded in onCreate; both the source and
	 * the target code are looked up in this one array.
	 */
	public static String[] lang_value;
	/**
	 * Transliteration of the last translation, written on the fetch thread and read by the
	 * handler; each fetch resets it to empty first.
	 */
	private String phonetic;
	/**
	 * Shown when a translation starts and dismissed by the handler in every branch.
	 */
	private ProgressDialog translating;

	private OnClickListener MyTranslateButtonOnClickListener = new OnClickListener() {
		// Shared by the fetch thread and the handler; the thread resets it to empty first, so a
		// failed fetch leaves it empty and the handler reports that as a failure.
		String OutputString;

		public void onClick(View v) {

			translating.show();

			// Created inside onClick on the UI thread, so handleMessage runs there, where toasts,
			// startActivity and the dialog dismiss must happen. Checks come after the fetch:
			// offline first, then empty input, then an empty result.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (isOnline()) {
						if (!(MyInputText.getText().toString().equals(""))) {
							if (OutputString.equals("")) {
								Toast.makeText(TranslateMe.this,
										"Could not translate, try again!",
										Toast.LENGTH_LONG).show();
							} else {
								Intent intent = new Intent(TranslateMe.this,
										translatedActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("OutputString", OutputString);
								bundle.putString("phonetic", phonetic);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						} else {
							Toast.makeText(TranslateMe.this,
									"Enter text to translate!",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(TranslateMe.this,
								"You are not connected to internet!",
								Toast.LENGTH_LONG).show();
					}
					translating.dismiss();

				}
			};
			// Network access runs off the UI thread; results come back only through the shared
			// fields and the empty message sent at the end.
			Thread fetchTranslation = new Thread() {
				public void run() {

					OutputString = "";
					phonetic = "";
					String InputString = MyInputText.getText().toString();
					// Input of 351 characters or more is fetched in pieces; shorter input goes in
					// one request that also reads the transliteration.
					if (InputString.length() > 350) {
						// Long input is translated one sentence at a time
						String[] SplitedInputString = InputString.split("\\.");
						for (int i = 0; i < SplitedInputString.length; i++) {
							SplitedInputString[i] = URLEncoder
									.encode(SplitedInputString[i]);
							try {
								Elements spans = Jsoup
										.parse(new URL(
												"http://translate.google.com/translate_t?hl=&ie=UTF-8&text="
														+ SplitedInputString[i]
														+ "&sl="
														+ lang_value[pos1]
														+ "&tl="
														+ lang_value[pos2]),
												5000)
										.getElementById("result_box")
										.getElementsByTag("span");
								Iterator<Element> iterator = spans.iterator();

								if (iterator.hasNext()) {
									OutputString += iterator.next().text();

								}
								// Pieces are joined with ". " except after the last one, so a
								// translation of "Hi. Bye" comes back as "tHi. tBye".
								if (i < (SplitedInputString.length - 1))
									OutputString += ". ";
							} catch (Exception e) {
								// If a piece fails, the whole translation fails rather than
								// showing the text with that piece left out.
								e.printStackTrace();
								OutputString = "";
								break;
							}
						}
					} else {
						InputString = URLEncoder.encode(InputString);
						try {
							// Jsoup fetches and parses with a 5000 ms timeout. If the page has no
							// result_box, getElementById returns null and the chained call throws;
							// the catch below leaves OutputString empty.
							Document doc = Jsoup
									.parse(new URL(
											"http://translate.google.com/translate_t?hl=&ie=UTF-8&text="
													+ InputString + "&sl="
													+ lang_value[pos1] + "&tl="
													+ lang_value[pos2]), 5000);
							Elements spans = doc.getElementById("result_box")
									.getElementsByTag("span");
							// phonetic is only set on this short-input path, and only when the
							// page has a transliteration. Otherwise it stays empty.
							Element phoneticSpan = doc
									.getElementById("res-translit");
							if (phoneticSpan != null)
								phonetic = phoneticSpan.text();
							Iterator<Element> iterator = spans.iterator();
	
							// Only the first span inside result_box is used as the translation.
							if (iterator.hasNext()) {
								OutputString = iterator.next().text();

							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					// Sent whether or not the fetch worked; the handler tells the cases apart from
					// OutputString.
					handler.sendEmptyMessage(0);
				}

			};
			fetchTranslation.start();
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// One editor, shared by the spinner listener and the magnifier dialog, each of which
		// commits right after it writes.
		prefsEditor = appSharedPrefs.edit();
		// The activity is its own OnInitListener, so onInit runs later, once the engine is ready.
		mTts = new TextToSpeech(this, this);

		translating = new ProgressDialog(TranslateMe.this);
		translating.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		translating.setMessage("Translating...");

		lang_value = getResources()
				.getStringArray(R.array.from_language_values);
		Spinner mySpinner1 = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
				this, R.array.from_language, R.layout.spinner_item);
		adapter1.setDropDownViewResource(R.layout.spinner_list_item);
		mySpinner1.setAdapter(adapter1);

		// The target spinner draws its labels from a different array (to_language), which is why
		// its position is shifted when stored.
		Spinner myspinner2 = (Spinner) findViewById(R.id.spinner2);
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
				this, R.array.to_language, R.layout.spinner_item);

		adapter2.setDropDownViewResource(R.layout.spinner_list_item);
		myspinner2.setAdapter(adapter2);

		magnifier = (ImageButton) findViewById(R.id.magnifier);
		magnifier.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				final Dialog dialog = new Dialog(TranslateMe.this);
				dialog.setTitle("Translation Text Size");
				dialog.setCancelable(true);
				dialog.setContentView(R.layout.magnifier_dialog);
				Button btn_ok = (Button) dialog.findViewById(R.id.m_ok_btn);
				Button btn_Cancel = (Button) dialog
						.findViewById(R.id.m_cancel_btn);

				SeekBar magnifyingBar = (SeekBar) dialog
						.findViewById(R.id.size_seekBar);
				final TextView magText = (TextView) dialog
						.findViewById(R.id.size_text);
				magText.setText(appSharedPrefs.getString("magnification", "18"));

				magnifyingBar.setMax(40); // progress + 10 gives sizes 10 to 50
				// Stored size minus 10 gives the progress; the default "18" gives progress 8. The
				// listener is attached after this call, so it does not rewrite magText here.
				magnifyingBar.setProgress(Integer.parseInt(appSharedPrefs
						.getString("magnification", "18")) - 10);
				magnifyingBar
						.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

							public void onStopTrackingTouch(SeekBar seekBar) {

							}

							public void onStartTrackingTouch(SeekBar seekBar) {

							}

							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								// The shown number is the value saved on OK, so the stored size
								// stays within 10 to 50 once the bar has been used.
								magText.setText(progress + 10 + "");

							}
						});

				btn_ok.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						prefsEditor.putString("magnification", magText
								.getText().toString());
						prefsEditor.commit();
						dialog.dismiss();
					}
				});

				btn_Cancel.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();

			}
		});

		MyInputText = (EditText) findViewById(R.id.InputText);

		MyTranslateButton = (ImageButton) findViewById(R.id.TranslateButton);

		mic = (ImageButton) findViewById(R.id.mic);

		// Check to see if a recognition activity is present
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		// The mic only gets a click listener when some activity can handle speech recognition;
		// otherwise it is disabled and onClick is never reached from it.
		if (activities.size() != 0) {
			mic.setOnClickListener(this);
		} else {
			mic.setEnabled(false);
		}

		MyTranslateButton.setOnClickListener(MyTranslateButtonOnClickListener);

		// from_lan holds the source position directly, while to_lan holds the shifted value, so 1
		// is subtracted; the default "1" selects target position 0.
		mySpinner1.setSelection(Integer.parseInt(appSharedPrefs.getString(
				"from_lan", "" + 0)));
		myspinner2.setSelection(Integer.parseInt(appSharedPrefs.getString(
				"to_lan", "" + 1)) - 1);

		// The listeners are attached after the restore, and pos1 and pos2 change only when a
		// listener reports a selection.
		mySpinner1.setOnItemSelectedListener(new MyOnItemSelectedListener());
		myspinner2.setOnItemSelectedListener(new MyOnItemSelectedListener());

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		ShareApp shareApp = new ShareApp(this);
		
		switch (item.getItemId()) {
		case R.id.smstrans:
			Intent smsIntent = new Intent(TranslateMe.this, ReadSMS.class);
			// The SMS reader and the file picker share SMS_ACTIVITY_CODE, so onActivityResult
			// handles both results in the same branch.
			startActivityForResult(smsIntent, SMS_ACTIVITY_CODE);
			break;
		case R.id.file:

			Intent fileIntent = new Intent(TranslateMe.this,
					FilePickerMain.class);
			startActivityForResult(fileIntent, SMS_ACTIVITY_CODE);
			break;

		case R.id.contactUs:
			Intent contactIntent = new Intent(TranslateMe.this, ContactUs.class);
			startActivity(contactIntent);
			break;
		case R.id.share:
			
			shareApp.Share(getPackageName()
					);
			
			break;
		case R.id.moreApps:

			shareApp.searchMarketLink("market://search?q=<Sample Studio, www.studio.example>");

			break;
		case R.id.exit:
			finish();
			break;
		default:
			// Unknown items go to the framework, whose result is returned as handled.
			handled = super.onOptionsItemSelected(item);
			break;

		}

		return handled;
	}

	public void onDestroy() {
		// Stopping and shutting down releases the engine that onCreate bound; mTts is null only if
		// onCreate did not reach its creation.
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}

		super.onDestroy();

	}

	// Implements TextToSpeech.OnInitListener.
	public void onInit(int status) {
		// status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
		if (status == TextToSpeech.SUCCESS) {
			// Set preferred language to English.
			int result = mTts.setLanguage(Locale.ENGLISH);
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				// Language data is missing or the language is not supported.
				Log.e("TAG", "Language is not available.");
			}
		} else {
			// Initialization failed.
			Log.e("TAG", "Could not initialize TextToSpeech.");
		}
	}

	/**
	 * Differs from SMS_ACTIVITY_CODE (0), so recognition results can be told apart from SMS and
	 * file results.
	 */
	private static final int REQUEST_CODE = 1234;

	/**
	 * Fire an intent to start the voice recognition activity.
	 */
	private void startVoiceRecognitionActivity() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// The free-form model asks for general speech rather than web search phrasing.
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Voice recognition...");
		startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Handle the results from the voice recognition activity.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE) {
			if (resultCode == RESULT_OK) {

				// The strings the recognizer thought it heard
				ArrayList<String> matches = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				final String[] related = matches
						.toArray(new String[matches.size()]);

				// With several guesses, the user picks one from a list; with one, it is used
				// directly.
				if (related.length > 1) {
					// create the dialog
					android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
							this);
					builder.setTitle("Did you mean...").setItems(related,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// append keeps any text already typed, so dictation adds to
									// the input instead of replacing it.
									MyInputText.append(related[which]);
								}

							});

					AlertDialog alert = builder.create();
					alert.show();
				} else {
					MyInputText.append(related[0]);
				}

			}
		} // Handle SMS and file picker activities
		else if (requestCode == SMS_ACTIVITY_CODE) {
			if (resultCode == RESULT_OK) {
				// Result Code = RESULT_OK if no error occours.
				// Set text field string with data sent back to this method
				MyInputText.setText(data.getAction());
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// Internet connectivity checking
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public class MyOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			if (parent.getId() == R.id.spinner1) {
				pos1 = pos;
				prefsEditor.putString("from_lan", "" + pos1);
				prefsEditor.commit();
			}
			if (parent.getId() == R.id.spinner2) {
				// Stored and used one higher than the spinner position: target item 0 gives pos2
				// 1, so lang_value[1] is used.
				pos2 = pos + 1;
				prefsEditor.putString("to_lan", "" + pos2);
				prefsEditor.commit();
			}

		}

		public void onNothingSelected(AdapterView parent) {
			// Do nothing.
		}
	}

	/**
	 * Reached only from the mic button, since that is the only view given the activity as its
	 * listener.
	 */
	public void onClick(View view) {
		startVoiceRecognitionActivity();

	}
}
