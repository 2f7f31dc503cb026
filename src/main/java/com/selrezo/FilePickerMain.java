/*
 * Shows external-storage folders as a sorted list and returns a tapped file's whole contents to
 * the caller. onCreate attaches an empty view and opens the storage root. Each folder tap calls
 * open again, which replaces the adapter, so the user moves down one level per tap. A file tap
 * reads the bytes, sets the result and finishes.
 */
package com.selrezo;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Browses folders from external storage. The text of the file tapped is handed back as the result
 * Intent's action.
 */
public class FilePickerMain extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The empty view is inflated and added over the content, so a folder with no entries shows
		// it instead of a blank list.
		View emptyView = getLayoutInflater().inflate(
				R.layout.file_picker_empty_view, null);
		getListView().setEmptyView(emptyView);
		addContentView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		open(Environment.getExternalStorageDirectory());
	}

	private void open(File dir) {
		File[] files = dir.listFiles();
		// File.compareTo orders by path name, so rows keep the same order on every visit.
		Arrays.sort(files);
		setListAdapter(new ArrayAdapter<File>(this,
				R.layout.file_picker_list_item, R.id.file_picker_text, files) {
			// The default row text would be File.toString, the full path. This override shows only
			// the name and picks the folder or file icon.
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				File file = getItem(position);
				((TextView) row.findViewById(R.id.file_picker_text)).setText(file
						.getName());
				((ImageView) row.findViewById(R.id.file_picker_image))
						.setImageResource(file.isDirectory() ? R.drawable.folder
								: R.drawable.file);
				return row;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = (File) l.getItemAtPosition(position);
		// A folder tap reloads the list in place. The activity stays open, and no result is set.
		if (file.isDirectory()) {
			open(file);
			return;
		}
		try {
			// The buffer is sized from file.length(), and readFully fills exactly that many bytes.
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(data);
			in.close();
			// The bytes are decoded with the platform default charset, and the text becomes the
			// Intent's action.
			setResult(RESULT_OK, new Intent(new String(data)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// finish is reached even after an IOException, and in that case no result was set.
		finish();
	}
}
