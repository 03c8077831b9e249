/*
 * Reads a text file into an array of lines for the agent's metric code.
 */
package com.ralvetor.mobile_performance.client;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds static helpers only.
 */
public class Util {

	/**
	 * The file's lines, or no lines when it can't be read; never null.
	 */
	public static String[] readLinesFromFile(String path) {
		List<String> lines = new ArrayList<String>();
		try {
			BufferedReader in = new BufferedReader(new FileReader(path));
			try {
				// readLine strips line terminators, so the stored lines have none.
				for (String line; (line = in.readLine()) != null; ) {
					lines.add(line);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.d("IQAgent", "Can't read " + path + ": " + e);
			// Lines read before an error, including a failure on close, are discarded; the caller
			// gets an empty array, never a partial one.
			return new String[0];
		}
		return lines.toArray(new String[0]);
	}
}
