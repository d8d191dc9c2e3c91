/*
 * Runs in the background to zip a list of media objects through Compress, read the resulting file
 * into memory, and store the bytes in the caller's JSON under "zip_files"; with no media, an empty
 * byte array is stored instead. The task's result is that JSON serialised to a string, and
 * attachmentNames is filled with the media names joined by commas. Failures are logged through
 * Print.logMint and swallowed, so the returned JSON may lack the zip entry.
 */
package com.my.city.app.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.my.city.app.Print;
import com.my.city.app.beans.MediaObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.json.JSONObject;

public class ZIPCreatorTask extends AsyncTask<String, Void, String> {
	protected static final String ZIP_parameter = "zip_files";
	List<MediaObject> mMediaObjects;
	JSONObject api_input;
	String mZipFile;
	Context mContext;
	private boolean withThumb = false;

	public ZIPCreatorTask(Context context, JSONObject inputs, List<MediaObject> mediaObjects, String zipFile, boolean _withThumb){
		mContext = context;
		api_input = inputs;
		mMediaObjects = mediaObjects;
		mZipFile = zipFile;
		withThumb = _withThumb;
	}

	/**
	 * Runs on the UI thread before doInBackground, creating a "mycity" folder under external
	 * storage if it is absent.
	 */
	@Override
    protected void onPreExecute(){
		super.onPreExecute();
		File sdCardDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "mycity");
        if(!sdCardDirectory.exists()){
        	sdCardDirectory.mkdirs();
        }
    }

	/**
	 * Reads the zip in 1024-byte chunks into a buffer, and JSONObject.wrap turns the byte array
	 * into a JSON array of numbers. attachmentNames is assigned only after the file is read, so
	 * any earlier exception leaves it unchanged.
	 */
	@Override
	protected String doInBackground(String... params) {
		if(mMediaObjects != null && mMediaObjects.size() > 0 ){
			new Compress(mMediaObjects, mZipFile, withThumb).zip();
				try {
					FileInputStream fis = null;
					fis = new FileInputStream(mZipFile);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
			        byte[] b = new byte[1024];
			        int readNum;
			        while ((readNum = fis.read(b)) != -1) {
			            bos.write(b, 0, readNum);
			        }
			        bytes = bos.toByteArray();
			        api_input.put(ZIP_parameter, JSONObject.wrap(bytes));
			        fis.close();
			        attachmentNames = new StringBuilder("");
					for (MediaObject media : mMediaObjects) {
						attachmentNames.append(media.getMediaName()+",");
					}
					// The trailing comma is removed: "a,b," becomes "a,b" and "a," becomes "a".
					if (mMediaObjects!=null&&mMediaObjects.size()>0) {
						attachmentNames = attachmentNames.replace(attachmentNames.length()-1, attachmentNames.length(), "");
					}

		        }catch(Exception e){
		        	Print.logMint("zip", "zip", e);
		        	e.printStackTrace();
		        }
		}else{
			try {
				api_input.put(ZIP_parameter, JSONObject.wrap(new byte[0]));
			} catch (Exception e) {
	        	Print.logMint("zip", "zip", e);
			}

		}
		// Stays null if serialising the JSON throws.
		String api_input_str = null;

		try {
			api_input_str = api_input.toString();
		} catch (Exception e) {}

		return api_input_str;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}

	private byte[] bytes;
	public StringBuilder attachmentNames;
}
