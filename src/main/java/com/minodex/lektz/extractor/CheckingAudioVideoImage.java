package com.minodex.lektz.extractor;

import android.content.Context;

import com.minodex.lektz.audiovideo.GetEpubAudioPathDetails;
import com.minodex.lektz.audiovideo.GetEpubImagePathDetails;
import com.minodex.lektz.audiovideo.GetEpubVideoOPSPathDetails;
import com.minodex.lektz.audiovideo.GetEpubVideoPathDetails;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.util.ReadFile;
import com.minodex.lektz.util.WriteFile;

import java.io.File;
import java.io.FileInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites extracted chapter pages in place. Each img, video or audio tag becomes a clickable
 * element followed by its own script, which sends the element's attributes to AndroidFunction.
 */
public class CheckingAudioVideoImage {

	Context mContext;
	boolean pathFindingFlag = false;
	boolean videoFlag = false;
	boolean audioFlag = false;
	boolean imgFlag = false;
	String tempImg = "";
	public static String dummyVideoOPSPath;
	int videoNum = 0;
	int audioNum;
	int imageNum = 0;
	String videoScript;
	String audioScript;
	String imageScript;
	String posterImage = "";
	String posterImagValue = "";
	String bookName;
	String bookId;
	GetEpubVideoPathDetails videoPathDetails;
	GetEpubVideoOPSPathDetails videoOPSPathDetails;
	GetEpubAudioPathDetails audioPathDetails;
	GetEpubImagePathDetails imagePathDetails;

	public CheckingAudioVideoImage(Context context, String bookname,
			String bookid) {
		mContext = context;
		bookName = bookname;
		bookId = bookid;
	}

	// escapes a value for a single-quoted HTML attribute and for use in a regex replacement
	private static String escapeAttribute(String value) {
		// Null stays null, so the concatenation writes the text "null".
		if (value == null) {
			return null;
		}
		String escaped = value.replace("&", "&amp;").replace("'", "&#39;")
				.replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
		// appendReplacement treats $ and \ as group syntax. Quoting stops a path containing $ from
		// throwing or inserting the wrong text.
		return Matcher.quoteReplacement(escaped);
	}
	
	public void checkingImageInDirectory(final File extractedFile){
		try {
			// Only directories recurse; plain files and missing paths end the walk here.
			if (!extractedFile.isFile() && extractedFile.isDirectory()) {
				final File[] listOfFiles = extractedFile.listFiles();
				if (listOfFiles != null) {
					// listFiles() is called again at every use and indexed by i, which relies on
					// the same order as listOfFiles. Rewriting a page keeps its name, so the
					// listing stays the same.
					for (int i = 0; i < listOfFiles.length; i++) {
						// Subdirectories are processed before this entry's own page check.
						checkingImageInDirectory(listOfFiles[i]);
						// The suffix test is case sensitive, so ".XHTML" pages are skipped.
						if (extractedFile.listFiles()[i].getAbsolutePath()
								.endsWith(".xhtml")
								|| extractedFile.listFiles()[i]
										.getAbsolutePath().endsWith(".html")
								|| extractedFile.listFiles()[i]
										.getAbsolutePath().endsWith(".htm")) {
							
							// imageNum still holds the tag count of the previous page here; it is reset
							// below.
							imagePathDetails = new GetEpubImagePathDetails(
									mContext, extractedFile.listFiles()[i]
											.toString(), extractedFile.getAbsolutePath()
											.toString(), bookId, bookName,
											imageNum, extractedFile.listFiles()[i]
													.getAbsolutePath().toString());

							final ReadFile readContent = new ReadFile();
							String inBuf = readContent
									.getFileContent(new FileInputStream(
											extractedFile.listFiles()[i]
													.toString()));

							// Without DOTALL, "." never crosses a line break, which is why line
							// breaks are swapped for a placeholder before matching. The first
							// alternative takes a self-closing tag, which cannot run past its own
							// ">", the second a tag with a closing tag.
							final Pattern pImage = Pattern
									.compile("<img[^>]*/>|<img.*?</img>");
							final Pattern pHtml = Pattern.compile("</html>");

							// here i replaced the line break with some text like
							// "lineespacee",
							// for writting in to file we will replace line breaks with
							// original line separator of the respected opertaing
							// sytem.
							inBuf = inBuf.replaceAll(System
									.getProperty("line.separator"), "lineespacee");
							final Matcher mImage = pImage.matcher(inBuf);
							final Matcher mHtml = pHtml.matcher(inBuf);

							// The flag and counter are reset per page, so numbering restarts at 1
							// on each page.
							StringBuffer sb = new StringBuffer(4096);
							imgFlag = false;
							imageNum = 0;
							
							// The nth match gets id aelimage<n> and function initImage<n>. For
							// example, the third image becomes aelimage3 / initImage3, so ids are
							// unique only within one page.
							while (mImage.find()) {
								imageNum++;
								imgFlag = true;

								final ReaderDB readerDB = new ReaderDB();
								// The new src is the stored path for this book, ordinal and
								// chapter, not the src of the original tag.
								final String imagePath = readerDB.selectImgPath(
										mContext, bookId, imageNum, extractedFile
												.listFiles()[i]
													.getAbsolutePath().toString());
								mImage
								.appendReplacement(
												sb,
												"<a href='javascript:return initImage"
														+ imageNum
														+ "();'> <img bookname='"
														+ escapeAttribute(bookName)
														+ "' id='aelimage"
														+ imageNum
														+ "' "
														+ "src='"
														+ escapeAttribute(imagePath)
														+ "' "
														+ "chapname='"
														+ escapeAttribute(extractedFile
																.listFiles()[i]
																.getAbsolutePath()
																.toString())
														+ "'  imagenum='"
														+ imageNum
														+ "' onclick='javascript:return initImage"
														+ imageNum
														+ "();'/></a>");
								// Each replaced tag is followed at once by the script that defines
								// its init function.
								getHtmlForImage(imageNum);
								sb.append(imageScript);
							}

							// rewrite the file only if it is a complete page and at least one tag was replaced
							if (mHtml.find()) {
								if (imgFlag) {
									// appendTail copies the text after the last match; without it,
									// the end of the page would be lost.
									mImage.appendTail(sb);

									// sb has the new text containing the tags
									inBuf = sb.toString();
									// write the final to file
									final WriteFile outBuf = new WriteFile();
									// The placeholder is turned back into line separators before
									// writing. trim drops leading and trailing whitespace.
									inBuf = inBuf.replaceAll("lineespacee", System.getProperty("line.separator"));
									outBuf.WriteFileContent(extractedFile
											.listFiles()[i].toString(),
											inBuf.trim());
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// One failing page ends the rest of this directory's loop. Nested directories catch
			// their own errors.
			System.out.println(e);
		}
	}
	
	public void checkingVideoInDirectory(final File extractedFile) {
		try {
			if (!extractedFile.isFile() && extractedFile.isDirectory()) {
				final File[] listOfFiles = extractedFile.listFiles();
				if (listOfFiles != null) {
					for (int i = 0; i < listOfFiles.length; i++) {
						checkingVideoInDirectory(listOfFiles[i]);

						// Set once per instance: only the first page reached records the shared
						// static dummyVideoOPSPath. Because of the recursion, that is a page from
						// the deepest folder visited first.
						if (!pathFindingFlag) {
							if (extractedFile.listFiles()[i].getAbsolutePath()
									.endsWith(".xhtml")
									|| extractedFile.listFiles()[i]
											.getAbsolutePath().endsWith(".html")
									|| extractedFile.listFiles()[i]
											.getAbsolutePath().endsWith(".htm")) {
								pathFindingFlag = true;
								// Keeps everything through the last "/", for example
								// "/x/OEBPS/ch1.xhtml" becomes "/x/OEBPS/".
								dummyVideoOPSPath = extractedFile.listFiles()[i]
										.getAbsolutePath()
										.toString()
										.substring(
												0,
												extractedFile.listFiles()[i]
														.getAbsolutePath()
														.toString()
														.lastIndexOf("/") + 1);

								videoOPSPathDetails = new GetEpubVideoOPSPathDetails(
										mContext, bookId, bookName,
										dummyVideoOPSPath);
							}
						}

						videoFlag = false;
						if (extractedFile.listFiles()[i].getAbsolutePath()
								.endsWith(".xhtml")
								|| extractedFile.listFiles()[i]
										.getAbsolutePath().endsWith(".html")
								|| extractedFile.listFiles()[i]
										.getAbsolutePath().endsWith(".htm")) {

							final ReadFile readContent = new ReadFile();
							String inBuf = readContent
									.getFileContent(new FileInputStream(
											extractedFile.listFiles()[i]
													.toString()));

							final Pattern p = Pattern.compile("<video[^>]*/>|<video.*?</video>");
							final Pattern pHtml = Pattern.compile("</html>");

							// here i replaced the line break with some text
							// like "lineespacee",
							// for writting in to file we will replace line
							// breaks with original line separator of the
							// respected opertaing sytem.
							inBuf = inBuf
									.replaceAll(System
											.getProperty("line.separator"),
											"lineespacee");
							final Matcher m = p.matcher(inBuf);
							final Matcher mHtml = pHtml.matcher(inBuf);

							final StringBuffer sb = new StringBuffer();

							// Built before the counter is reset, so videoNum + 1 uses the count from the
							// previous page.
							videoPathDetails = new GetEpubVideoPathDetails(
									mContext, extractedFile.listFiles()[i]
											.toString(), extractedFile.getAbsolutePath()
											.toString(), bookId, bookName,
											videoNum + 1, extractedFile.listFiles()[i]
													.getAbsolutePath().toString());
							final ReaderDB readerDB = new ReaderDB();
							// This local shadows the posterImage field.
							final String posterImage = readerDB
									.selectVideo(mContext, bookName,
											extractedFile.listFiles()[i]
													.getAbsolutePath().toString());

							if (posterImage.length() != 0) {
								posterImagValue = posterImage;
							} else {
								// no poster image stored, use the default video icon
								posterImagValue = "file:///android_asset/videoicon.png";
							}

							videoNum = 0;
							// Each video tag becomes a poster image wired to init<n> and element
							// aelvideo<n>, plus a hint line.
							while (m.find()) {
								videoNum++;
								videoFlag = true;

								// replace the video tag with a clickable poster image
								m.appendReplacement(
										sb,

										"<div style='text-align:center'>"
												+ "\n<a href='javascript:return init"
												+ videoNum
												+ "();'>"
												+ "\n<img id='aelvideo"
												+ videoNum
												+ "' src='"
												+ escapeAttribute(posterImagValue)
												+ "' "
												+ "bookname='"
												+ escapeAttribute(bookName)
												+ "' "
												+ "chapname='"
												+ escapeAttribute(extractedFile
														.listFiles()[i]
														.getAbsolutePath()
														.toString())
												+ "' "
												+ "videonum='"
												+ videoNum
												+ "' "
												+ "onclick='javascript:return init"
												+ videoNum
												+ "();'/>"
												+ "</a>\n</div>\n<div>"
												+ " <p style='color:green; align=center;' >Click on the image to play the video</p>"
												+ "</div>");

								// getHtml fills videoScript, so it must run before the append.
								getHtml(videoNum);
								sb.append(videoScript);

							}

							// rewrite the file only if it is a complete page and at least one tag was replaced
							if (mHtml.find()) {
								if (videoFlag) {
									m.appendTail(sb);

									// sb has the new text containing the
									// tags
									inBuf = sb.toString();

									// write the final to file
									final WriteFile outBuf = new WriteFile();
									inBuf = inBuf
											.replaceAll("lineespacee",
													System.getProperty("line.separator"));

									outBuf.WriteFileContent(
											extractedFile.listFiles()[i]
													.toString(), inBuf
													.trim());
								}
							}

						}

					}
				}
			}
		} catch (Exception e) {
			System.out.println(e);
		}

	}
	
	/**
	 * Same flow as the image pass. Audio elements reuse the attribute name "videonum" because the
	 * audio script reads that name.
	 */
	public void checkingAudioInDirectory(final File extractedFile) {
		try {
			if (!extractedFile.isFile() && extractedFile.isDirectory()) {
				final File[] listOfFiles = extractedFile.listFiles();
				if (listOfFiles != null) {
					for (int i = 0; i < listOfFiles.length; i++) {
						checkingAudioInDirectory(listOfFiles[i]);
						if (extractedFile.listFiles()[i].getAbsolutePath()
								.endsWith(".xhtml")
								|| extractedFile.listFiles()[i]
										.getAbsolutePath().endsWith(".html")
								|| extractedFile.listFiles()[i]
										.getAbsolutePath().endsWith(".htm")) {

							audioPathDetails = new GetEpubAudioPathDetails(
									mContext, extractedFile.listFiles()[i]
											.toString(), extractedFile.getAbsolutePath()
											.toString(), bookId, bookName,
											audioNum, extractedFile.listFiles()[i]
													.getAbsolutePath().toString());

							final ReadFile readContent = new ReadFile();
							String inBuf = readContent
									.getFileContent(new FileInputStream(
											extractedFile.listFiles()[i]
													.toString()));

							final Pattern pAudio = Pattern
									.compile("<audio[^>]*/>|<audio.*?</audio>");
							final Pattern pHtml = Pattern.compile("</html>");

							// here i replaced the line break with some text like
							// "lineespacee",
							// for writting in to file we will replace line breaks
							// with original line separator of the respected
							// opertaing sytem.
							inBuf = inBuf.replaceAll(System
									.getProperty("line.separator"), "lineespacee");
							final Matcher mAudio = pAudio.matcher(inBuf);
							final Matcher mHtml = pHtml.matcher(inBuf);

							StringBuffer sb = new StringBuffer(4096);
							audioFlag = false;
							audioNum = 0;
							while (mAudio.find()) {
								audioNum++;
								audioFlag = true;
								// replace the audio tag with a clickable music player icon
								mAudio
										.appendReplacement(
												sb,
												"<div> <a href='javascript:return initAudio"
														+ audioNum
														+ "();'> <img bookname='"
														+ escapeAttribute(bookName)
														+ "' id='aelaudio"
														+ audioNum
														+ "' "
														+ "src='file:///android_asset/music_player.png' "
														+ "chapname='"
														+ escapeAttribute(extractedFile
																.listFiles()[i]
																.getAbsolutePath()
																.toString())
														+ "'  videonum='"
														+ audioNum
														+ "' onclick='javascript:return initAudio"
														+ audioNum
														+ "();'/></a></div>");
								
								getHtmlForAudio(audioNum);
								sb.append(audioScript);
							}

							// rewrite the file only if it is a complete page and at least one tag was replaced
							if (mHtml.find()) {
								if (audioFlag) {
									mAudio.appendTail(sb);

									// sb has the new text containing the tags
									inBuf = sb.toString();

									// write the final to file
									final WriteFile outBuf = new WriteFile();
									inBuf = inBuf.replaceAll("lineespacee", System.getProperty("line.separator"));
									
									outBuf.WriteFileContent(
											extractedFile.listFiles()[i]
													.toString(), inBuf.trim());
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}
	
	/**
	 * Defines init<n>. It reads chapname, bookname, videonum and src from aelvideo<n> and passes
	 * them to showToast joined by "/////". For example, n=2 reads aelvideo2.
	 */
	public void getHtml(final int n) {
		videoScript = "\n<script type="
				+ "'text/javascript'>\n function init"
				+ n
				+ "(){\n var imgPath=document.getElementById('aelvideo"
				+ n
				+ "');\n var chapName=imgPath.getAttribute('chapname');\n var bookName=imgPath.getAttribute('bookname');\n var videoNum=imgPath.getAttribute('videonum');\n var imgVal=imgPath.getAttribute('src');\n AndroidFunction.showToast(chapName+'/////'+bookName+'/////'+videoNum+'/////'+imgVal);\n}\n</script>";
	}
	
	/**
	 * Same as getHtml, using initAudio<n>, aelaudio<n> and showToastAudio.
	 */
	public void getHtmlForAudio(final int n) {
		audioScript = "\n<script type="
				+ "'text/javascript'> \n function initAudio"
				+ n
				+ "(){ \n var imgPath=document.getElementById('aelaudio"
				+ n
				+ "'); "
				+ "var chapName=imgPath.getAttribute('chapname'); "
			    + "var bookName=imgPath.getAttribute('bookname'); "
				+ "var videoNum=imgPath.getAttribute('videonum'); "
				+ "var imgVal=imgPath.getAttribute('src'); AndroidFunction."
				+ "showToastAudio(chapName+'/////'+bookName+'/////'+videoNum+'/////'+imgVal); \n } \n</script> \n";
	}
	
	/**
	 * Same pattern, using initImage<n>, aelimage<n>, the imagenum attribute and showToastImage.
	 */
	public void getHtmlForImage(final int n) {
		imageScript = "\n<script type="
				+ "'text/javascript'> \n function initImage"
				+ n
				+ "(){ \n var imgPath=document.getElementById('aelimage"
				+ n
				+ "'); var chapName=imgPath.getAttribute('chapname'); "
			    + "var bookName=imgPath.getAttribute('bookname'); "
				+ "var ImageNum=imgPath.getAttribute('imagenum'); "
				+ "var imgVal=imgPath.getAttribute('src'); AndroidFunction."
				+ "showToastImage(chapName+'/////'+bookName+'/////'+ImageNum+'/////'+imgVal); \n } \n</script> \n";
	}
}
