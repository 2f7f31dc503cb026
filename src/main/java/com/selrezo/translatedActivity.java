/*
 * Shows a translated string passed in the launching intent, in a font picked by the target
 * language's code and at a text size kept in default shared preferences. A magnifier dialog lets
 * the user change that size, saving it before applying it to the view. Tapping the text copies it
 * to the clipboard. The options menu shares the app or the text, opens a contact screen, or exits;
 * exit sets a flag that makes onDestroy end the whole process.
 */
package com.selrezo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbeNor.utils.ShareApp;

public class translatedActivity extends Activity {
	TextView MyOutputText;
	String OutputString;
	ImageButton btnBack;
	/**
	 * Set only by the exit menu item, just before finish(); onDestroy reads it to decide whether
	 * to call System.exit.
	 */
	private boolean flagExitApp = false;
	private SharedPreferences appSharedPrefs;
	private SharedPreferences.Editor prefsEditor;
	private ImageButton magnifier;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.translated);

		appSharedPrefs  = PreferenceManager.getDefaultSharedPreferences(this);
		// Kept as a field so the magnifier dialog's OK handler can write the chosen size through
		// it.
		prefsEditor = appSharedPrefs.edit();

		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras(); 

		extras.getString("phonetic");
		// The launching intent must carry extras: getExtras returns null when it has none, and the
		// calls above would then throw.
		OutputString = extras.getString("OutputString");
		
		
		
		magnifier = (ImageButton) findViewById(R.id.magnifier_translated);
		
		// This listener refers to MyOutputText, which is only assigned further down; that works
		// because OK can only be pressed after onCreate has finished.
		magnifier.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				final Dialog dialog = new Dialog(translatedActivity.this);
				dialog.setTitle("Translation Text Size");
				dialog.setCancelable(true);
				dialog.setContentView(R.layout.magnifier_dialog);
				final Button btn_ok = (Button)dialog.findViewById(R.id.m_ok_btn);
				final Button btn_Cancel = (Button)dialog.findViewById(R.id.m_cancel_btn);
				final SeekBar magnifyingBar=(SeekBar)dialog.findViewById(R.id.size_seekBar);
				
				final TextView magText=(TextView) dialog.findViewById(R.id.size_text);
				
				// seek bar progress 0..40 maps to text size 10..50
				magText.setText(appSharedPrefs.getString("magnification", "18"));
				magnifyingBar.setMax(40);
				// The stored size is shifted down by 10 to get the slider position, so the default
				// "18" puts the slider at 8. The stored value must be an integer string for
				// parseInt.
				magnifyingBar.setProgress(Integer.parseInt(appSharedPrefs.getString("magnification", "18"))-10);
				magnifyingBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
						// Reverses the shift from the slider setup: progress 0 shows "10" and
						// progress 40 shows "50".
						magText.setText(progress+10+"");
					}
				});

				btn_ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Saves the label text, not the slider value, so the preference always
						// holds the same integer string the user saw.
						prefsEditor.putString("magnification", magText.getText().toString()); 
						prefsEditor.commit();

						// Reads back the value committed just above, so the view and the
						// preference cannot differ after OK.
						MyOutputText.setTextSize(Float.parseFloat(appSharedPrefs.getString("magnification", "18")));


						dialog.dismiss();

					}
				});

				btn_Cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel closes the dialog without writing, so dragging the slider alone
						// never changes the stored size.
						dialog.dismiss();
					}
				});
				dialog.show();


			}
		});
		
		
		
		
	    // The font depends on the code at TranslateMe.pos2 in TranslateMe.lang_value. For example,
	    // "hy" selects DejaVuSans, "hi" selects DroidSansFallback, and any code in neither list,
	    // such as "fr", falls through to DroidSerif.
	    MyOutputText = (TextView)findViewById(R.id.OutputText);
        
        // pick a font that covers the target language's script
        if(TranslateMe.lang_value[TranslateMe.pos2].equals("ka")||TranslateMe.lang_value[TranslateMe.pos2].equals("hy")||TranslateMe.lang_value[TranslateMe.pos2].equals("vi")||TranslateMe.lang_value[TranslateMe.pos2].equals("iw")||TranslateMe.lang_value[TranslateMe.pos2].equals("yi")){
        	
        	MyOutputText.setTypeface(Typeface.createFromAsset(getAssets(),"DejaVuSans.ttf"));
        
        }else{
        	if(TranslateMe.lang_value[TranslateMe.pos2].equals("bn")||TranslateMe.lang_value[TranslateMe.pos2].equals("gu")||TranslateMe.lang_value[TranslateMe.pos2].equals("hi")||TranslateMe.lang_value[TranslateMe.pos2].equals("ta")||TranslateMe.lang_value[TranslateMe.pos2].equals("kn")||TranslateMe.lang_value[TranslateMe.pos2].equals("te")){
        		MyOutputText.setTypeface(Typeface.createFromAsset(getAssets(),"DroidSansFallback.ttf"));
        	}else{
        		MyOutputText.setTypeface(Typeface.createFromAsset(getAssets(),"DroidSerif-Regular.ttf"));
        	}
        }
		

        
        // setTextSize(float) treats the number as scaled pixels; with nothing saved yet, the size
        // is 18.
        MyOutputText.setTextSize(Float.parseFloat(appSharedPrefs.getString("magnification", "18")));
		MyOutputText.setText(OutputString);
		
		MyOutputText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// Copies the whole displayed text, not a selection.
				clipboard.setText(MyOutputText.getText());
				Toast.makeText(translatedActivity.this, "All the text has been copied", Toast.LENGTH_LONG).show();
 
			}
		});
		
		
		
		
		
		
		
		btnBack=(ImageButton)findViewById(R.id.backBtn);
		btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
			finish();	
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.translated_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean handled=true;
		// Built for every menu selection, even when the item falls to the default branch.
		ShareApp shareObj = new ShareApp(this);
		
		switch (item.getItemId()) {
		case R.id.moreAppsT: {
			shareObj.searchMarketLink("market://search?q=<Example Studio, www.publisher.example>");
			break;
		}
		case R.id.shareT: {
			shareObj.Share(getPackageName());
			break;
		}
		case R.id.contactUsT: {
			Intent intent = new Intent(this, ContactUs.class);
			startActivity(intent);
			break;
		}
	

		case R.id.exit: {
			flagExitApp = true;
			// finish() leads to onDestroy, where the flag set above triggers System.exit.
			finish();
			break;
		}
		case R.id.send:
		
			 Intent sharingIntent = new Intent(Intent.ACTION_SEND);

		        sharingIntent.setType("text/plain");

		        // Add data to the intent, the receiving app will decide

		        // what to do with it.

		        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");

		        // Shares the text as currently displayed, which is the translation passed in.
		        sharingIntent.putExtra(Intent.EXTRA_TEXT,MyOutputText.getText());

		        startActivity(Intent.createChooser(sharingIntent, "Choose Action to complete"));
			break;

		default: {
			// Any unhandled item id is left to the superclass, whose result is returned.
			handled=super.onOptionsItemSelected(item);
		}
		}
		return handled;
	}

	// when app is finished
	@Override
	public void onDestroy() {

		if (flagExitApp) {
			// Ends the whole process, not just this activity, and does so only after the exit menu
			// item was chosen.
			System.exit(0);
		}

		super.onDestroy();
	}
}
