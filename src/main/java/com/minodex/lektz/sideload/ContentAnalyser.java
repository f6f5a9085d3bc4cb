/*
 * Each constructor does all of its work as it runs. It builds a TitleFileFinder from the folder
 * path and that folder's container.xml, then passes the OPF path to CheckEncryption. The result
 * decides the DRM keys: either they are copied from CheckEncryption's getters, or they are set to
 * false and empty strings. The two constructors differ only in the preferences file and key they
 * use for the folder. Any exception ends a constructor silently, so keys not yet written keep
 * their earlier values.
 */
package com.minodex.lektz.sideload;

import android.content.Context;
import android.content.SharedPreferences;

import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.external.CheckEncryption;
import com.minodex.lektz.extractor.TitleFileFinder;
import com.minodex.lektz.util.AELUtil;

import java.io.File;

/**
 * Reads the book folder stored as "filepath" ("commonepubpath" in the second constructor), finds
 * its OPF through META-INF/container.xml and records the book's DRM fields in shared preferences.
 */
public class ContentAnalyser {

	private DBHelper dbh;
	
	private String opfPath;
	private SharedPreferences spCommon;
	private SharedPreferences.Editor editor;

	public ContentAnalyser(Context con) {
		try {
			spCommon = AELUtil.getSharedPrefrenceInstance(con);
			dbh = new DBHelper(con, "AELLektz", null, 1);
			File target = new File(spCommon.getString("filepath", ""));
			String zipFilePath = target.toString();
			TitleFileFinder tff = new TitleFileFinder(zipFilePath, target
					+ "/META-INF/container.xml");
			opfPath = tff.getOPF();
			// Backslashes become forward slashes before the path goes to CheckEncryption, so a
			// Windows-style OPF path still forms a usable path.
			opfPath = opfPath.replace("\\", "/");
			String s = tff.getNCX();
			s = s.replace("\\", "/");
			CheckEncryption cek = new CheckEncryption(opfPath);
			// The else branch writes every key, so a book without DRM clears the values left by
			// the previous book. Each put is committed on its own.
			if (cek.getStatus() == true) {		
				editor = spCommon.edit();
				editor.putBoolean("drm", true).commit();
				editor.putString("version", cek.getVersion()).commit();
				editor.putString("aelid", cek.getAelid()).commit();
				editor.putString("filetype", cek.getFileType()).commit();
				editor.putString("aelpass", cek.getAelPass()).commit();				
			} else {
				editor = spCommon.edit();
				editor.putBoolean("drm", false).commit();
				editor.putString("aelid", "").commit();
				editor.putString("version", "").commit();
				editor.putString("filetype", "").commit();
				editor.putString("aelpass", "").commit();	
			}
		} catch (Exception e) {
		}
	}

	public ContentAnalyser(Context con, int fileid) {
		try {

			dbh = new DBHelper(con, "AELLektz", null, 1);
			// Unlike the first constructor, this one reads the "commonVariables" preferences and
			// the "commonepubpath" key, and writes the DRM keys back to that same file.
			spCommon = con.getSharedPreferences("commonVariables", Context.MODE_PRIVATE);
			File target = new File(spCommon.getString("commonepubpath", ""));
			String zipFilePath = target.toString();
			TitleFileFinder tff = new TitleFileFinder(zipFilePath, target.toString()
					+ "/META-INF/container.xml");
			opfPath = tff.getOPF();
			opfPath = opfPath.replace("\\", "/");
			String s = tff.getNCX();
			s = s.replace("\\", "/");
			CheckEncryption cek = new CheckEncryption(opfPath);
			if (cek.getStatus() == true) {
				editor = spCommon.edit();			
				editor.putBoolean("drm", true).commit();
				editor.putString("version", cek.getVersion()).commit();
				editor.putString("aelid", cek.getAelid()).commit();
				editor.putString("filetype", cek.getFileType()).commit();
				editor.putString("aelpass", cek.getAelPass()).commit();
			} else {				
				editor = spCommon.edit();
				editor.putBoolean("drm", false).commit();
				editor.putString("aelid", "").commit();
				editor.putString("version", "").commit();
				editor.putString("filetype", "").commit();
				editor.putString("aelpass", "").commit();	
			}
		} catch (Exception e) {
		}
	}
}
