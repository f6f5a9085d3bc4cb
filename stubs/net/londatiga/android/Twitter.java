// Stand-in for the Twitter sharing helper (net.londatiga.android), outside code: shows the
// message it would post and posts it to an in-memory feed; nothing goes over the network.
package net.londatiga.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Twitter
{
	/* The messages posted, oldest first */
	public static final List<String> posts = Collections.synchronizedList(new ArrayList<String>());

	/** Shows the reading progress (percent) of the book title as a message to post. */
	public Twitter(final Context context, float percentage, String title)
	{
		final EditText message = new EditText(context);
		message.setText("I just finished reading " + percentage + "%" + (title.equals("") ? "" : " of " + title));
		new AlertDialog.Builder(context).setTitle("Twitter").setView(message)
				.setPositiveButton("Tweet", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						posts.add(message.getText().toString());
						Toast.makeText(context, "Posted to Twitter", Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton("Cancel", null).show();
	}
}
