/*
 * Opens the system chooser with a mail-type send intent addressed to a fixed support recipient,
 * with an empty subject and body. It then finishes at once, so it never shows a screen of its own.
 */
package com.selrezo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ContactUs extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("message/rfc822");
		String[] recipients = new String[] { "help@mailbox.example" ,""};
		email.putExtra(Intent.EXTRA_EMAIL, recipients);
		email.putExtra(Intent.EXTRA_SUBJECT, "");
		email.putExtra(Intent.EXTRA_TEXT, "");
		startActivity(Intent.createChooser(email, "Contact Us"));
		finish();
	}

}
