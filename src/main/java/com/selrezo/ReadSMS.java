/*
 * Loads the body column of every inbox row into a list and shows it. A tap returns that body as
 * the result Intent's action and finishes.
 */
package com.selrezo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the messages of the SMS inbox. The one tapped is handed back as the result Intent's
 * action.
 */
public class ReadSMS extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.translucent_background);

		// The adapter and the click listener share this one list, so a tapped position indexes it
		// directly.
		final ArrayList<String> bodies = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(
				Uri.parse("content://sms/inbox"), null, null, null, null);
		// An empty inbox leaves the list empty. The screen then ends only through Back, with
		// RESULT_CANCELED.
		while (cursor.moveToNext()) {
			bodies.add(cursor.getString(cursor.getColumnIndex("body")));
		}
		cursor.close();

		ListView smsList = (ListView) findViewById(R.id.smslist);
		smsList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, bodies));
		smsList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setResult(RESULT_OK, new Intent(bodies.get(position)));
				finish();
			}
		});
	}
}
