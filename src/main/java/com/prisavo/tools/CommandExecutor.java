package com.prisavo.tools;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class CommandExecutor {
	private static final String TAG = "CommandExecutor";

	/**
	 * chmod the file or folder and everything under it with one "chmod -R" call.
	 * Blocks until chmod ends; failures are only logged.
	 */
	public static void changeFilesModeQuicklyForAndroid(File file, String mode) {
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "chmod", "-R", mode, file.getAbsolutePath() });
			String err = IOUtils.toString(process.getErrorStream(), "UTF-8");
			int exit = process.waitFor();
			if (exit != 0) {
				Log.w(TAG, "chmod -R " + mode + " " + file + " exit " + exit + ": " + err);
			}
			process.getInputStream().close();
			process.getErrorStream().close();
		} catch (IOException e) {
			Log.w(TAG, "chmod " + file + " failed: " + e.getMessage());
		} catch (InterruptedException e) {
			Log.w(TAG, "chmod " + file + " interrupted");
		}
	}

	/**
	 * Runs the command, waits for it to end and returns what it wrote to stdout.
	 */
	public static InputStream getCommandConsoleWithBlock(String command) throws IOException, InterruptedException {
		Process process = Runtime.getRuntime().exec(command);
		byte[] out;
		try {
			out = IOUtils.toByteArray(process.getInputStream());
			process.waitFor();
		} finally {
			process.getInputStream().close();
			process.getErrorStream().close();
		}
		return new ByteArrayInputStream(out);
	}
}
