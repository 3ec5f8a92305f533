/*
 * Helpers that read a whole asset into bytes or a whole stream into a String.
 */
package com.galrodex.dodlib;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DodLibUtil
{
	/**
	 * Returns null when the asset cannot be opened. A read error after opening is printed and the
	 * bytes read so far are returned, which may be only part of the file.
	 */
	public static byte[] LoadStreamAssetFile(Context context, String path)
	{
		InputStream inputStream = null;
		try
		{
			inputStream = context.getResources().getAssets().open(path);
		}
		catch (IOException e)
		{
			Log.v("unity", e.getMessage());
			return null;
		}
		BufferedInputStream br = new BufferedInputStream(inputStream);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);

		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];
		try
		{
			int readBytes = 0;
			while ((readBytes = br.read(buffer)) != -1)
				bos.write(buffer, 0, readBytes);
			br.close();
			inputStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return bos.toByteArray();
	}

	/** Reads the stream to its end and closes it; a read error reaches the caller. */
	public static String ReadText(InputStream inputStream) throws IOException
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int i = -1;
			// Reads one byte per call. The no-argument toString decodes with the platform default
			// charset.
			while ((i = inputStream.read()) != -1)
			{
				bos.write(i);
			}
			return bos.toString();
		}
		finally
		{
			inputStream.close();
		}
	}
}
