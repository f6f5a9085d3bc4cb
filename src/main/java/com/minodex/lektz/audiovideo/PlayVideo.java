/*
 * The constructor builds the dialog, wires the three buttons to onClick and starts playback at
 * once. The file is the folder from opsPath joined to whatever EpubReaderActivity.getVideoPath()
 * returns at that moment, so that path must already be set.
 */
package com.minodex.lektz.audiovideo;

import minodex.lektz.R;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.VideoView;

import com.minodex.lektz.activity.EpubReaderActivity;
import com.minodex.lektz.db.DBHelper;

import java.io.File;

/**
 * Plays the video chosen in the reader (EpubReaderActivity.getVideoPath(), joined to the folder
 * recorded for the book in videopathopsdetails), with play, pause and stop (which closes the dialog).
 */
public class PlayVideo extends Dialog implements View.OnClickListener {
	private VideoView videoView;

	public PlayVideo(Context context, String bookId) {
		super(context);
		setContentView(R.layout.dialog_video);
		videoView = (VideoView) findViewById(R.id.surfaceview);
		findViewById(R.id.playvideoplayer).setOnClickListener(this);
		findViewById(R.id.pausevideoplayer).setOnClickListener(this);
		findViewById(R.id.cancelBtn).setOnClickListener(this);
		videoView.setVideoPath(new File(opsPath(context, bookId), EpubReaderActivity.getVideoPath()).getPath());
		videoView.start();
	}

	// the last folder recorded for the book, "" when none
	private String opsPath(Context context, String bookId) {
		DBHelper dbHelper = new DBHelper(context, "AELLektz", null, 1);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String path = "";
		Cursor c = db.rawQuery("select opspath from videopathopsdetails where book_id=?", new String[] { bookId });
		// Every matching row is read and the last one kept, so when several folders are recorded,
		// the one returned last wins.
		while (c.moveToNext()) {
			path = c.getString(0);
		}
		c.close();
		db.close();
		return path;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playvideoplayer:
			videoView.start();
			break;
		case R.id.pausevideoplayer:
			videoView.pause();
			break;
		// Any button other than play and pause, the cancel button included, closes the dialog.
		default:
			dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping playback when the dialog stops releases the player, so a dismissed dialog does
		// not keep playing.
		videoView.stopPlayback();
	}
}
