package com.lanvovik.core.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Turns a command string of TAG=(value) tokens into a map from each tag to a list of values. Only
 * STEP and SCHDDATE ever hold more than one value.
 */
public class ObservationUtilities {

	// Used to pull out the various parm values and put them in a list, then
	// add them to the hashmap
	public static HashMap<String, ArrayList<String>> mapCommandParms(
					String commandString) throws IOException {

		// create the array that is used to extract parms from the command
		// string
		// example - DDFFILTERS(((lrec_trap_dsn <> TAPEDDB2)AND(lrec_trap_dsn <>
		// MEGFV)))
		String extractParm[][] = new String[][] {
						{ "DDFFILTERS", "(", "))" }, { "DESCR", "\"", "\"" },
						{ "TMSEL", "(", ")" }, { "DIRS", "(", ")" },
						{ "LIBS", "(", ")" }, { "WASFILTERS", "(", ")" },
						{ "WLPFILTERS", "(", ")" }, { "NOTES1", "\"", "\"" },
						{ "NOTES2", "\"", "\"" }, { "NOTES3", "\"", "\"" } };

		ArrayList<String> listSchd = new ArrayList<String>();
		ArrayList<String> listStep = new ArrayList<String>();
		HashMap<String, ArrayList<String>> apaCommandParms = new HashMap<String, ArrayList<String>>();

		String mapTag = null;
		String mapVal = null;
		boolean schdFlag = false;
		boolean stepFlag = false;
		String newStr = null;

		// get rid of leading and trailing blanks
		newStr = commandString.trim();

		// get rid of extra blanks inside a string
		newStr = newStr.replaceAll("\\s", " ");
		// Removes one blank on either side of parentheses and equals signs, so each TAG=(value)
		// stays a single token for the blank split below.
		newStr = newStr.replaceAll("\\s\\(", "\\(");
		newStr = newStr.replaceAll("\\(\\s", "\\(");
		newStr = newStr.replaceAll("\\s\\)", "\\)");
		newStr = newStr.replaceAll("\\s\\=", "\\=").replaceAll("\\=\\s", "\\=");

		// there may be a trailing ;
		if (newStr.endsWith(";"))
			newStr = newStr.substring(0, newStr.length() - 1);

		// check for some parms that require special extraction to get them
		// acting as a single string
		// extract them out and add them to the hashmap
		for (int i = 0; i < extractParm.length; i++) {
			// Tags whose values can contain blanks are cut out whole before the split. A tag found
			// at position 0 does not match here.
			if (newStr.indexOf(extractParm[i][0] + "=") > 0) {

				String tag = extractParm[i][0].toString();
				String startDelimiter = extractParm[i][1].toString();
				String endDelimiter = extractParm[i][2].toString();
				String getTagValReturn[] = getTagVal(newStr, tag,
										startDelimiter, endDelimiter);
				newStr = getTagValReturn[1];
				String tagVal = getTagValReturn[0];
				ArrayList<String> listMapVal = new ArrayList<String>(
								Arrays.asList(tagVal));
				apaCommandParms.put(tag, listMapVal);
			}
		}

		// now that the special ones are taken care of, can break the rest down
		// by
		// starting with blanks
		String stringArray[] = newStr.split("\\s+");
		// skip a leading NEW or TNEW keyword
		int startIndex = 0;
		if (stringArray[0].toUpperCase().equals("NEW")
						|| stringArray[0].toUpperCase().equals("TNEW")) {
			startIndex = 1;
		}
		for (int i = startIndex; i < stringArray.length; i++) {

			// get the equal sign position, then the tag name, followed by the
			// value
			int equalPosition = stringArray[i].indexOf("=");
			// Every remaining token must look like TAG=(value). A token without "=" or ")" throws
			// StringIndexOutOfBoundsException. For example, "TYPE=(X)" gives tag TYPE and value X.
			mapTag = stringArray[i].substring(0, equalPosition);
			mapVal = stringArray[i].substring(equalPosition + 1,
							stringArray[i].length());
			mapVal = mapVal.substring(mapVal.indexOf("(") + 1,
							mapVal.lastIndexOf(")"));

			switch (mapTag) {
				case "STEP":
					listStep.add(mapVal);
					stepFlag = true;
					break;
				case "SCHDDATE":
					listSchd.add(mapVal);
					schdFlag = true;
					break;
				default:
					ArrayList<String> listMapVal = new ArrayList<String>(
									Arrays.asList(mapVal));
					// If a tag is repeated, only its last value is kept.
					apaCommandParms.put(mapTag, listMapVal);
					break;
			}
		}

		if (schdFlag == true)
			apaCommandParms.put("SCHDDATE", listSchd);
		if (stepFlag == true)
			apaCommandParms.put("STEP", listStep);

		return apaCommandParms;
	}

	// get the value part of the parms
	static String[] getTagVal(String newStr, String tag,
					String startDelimiter, String endDelimiter) {

		// Returns {value, command with the tag removed}. If the tag is absent or at position 0,
		// the value is null and the command is unchanged.
		String tagVal = null;
		int start;
		int end = 0;

		int startPosition = newStr.indexOf(tag + "=");
		if (startPosition > 0) {

			// value starts after the start delimiter following the tag
			start = newStr.indexOf(startDelimiter, startPosition) + 1;

			if ((tag == "WASFILTERS") || (tag == "WLPFILTERS")) {

				// With ORIGIN=( present inside this value, the value runs to the second ")" after
				// it, so the nested ORIGIN list stays inside the value.
				int originIndex = newStr.indexOf("ORIGIN=(", start);
				if (originIndex < 0 || originIndex > newStr.indexOf(")", start + 1)) {
					end = newStr.indexOf(")", start + 1);
				} else {
					int closeIndex = newStr.indexOf(")", originIndex + 1);
					end = newStr.indexOf(")", closeIndex + 1);
				}

			} else {
				//cover the text with end delimiters
				end = newStr.indexOf(endDelimiter, start);
			}

			// Keeps one character of a two-character end delimiter. For example,
			// "DDFFILTERS=((a<>b)AND(c<>d))" yields "(a<>b)AND(c<>d)".
			tagVal = newStr.substring(start, end + endDelimiter.length()
							- 1);

			String newStr1 = newStr.substring(0, startPosition);
			String newStr2 = newStr.substring(
							end + endDelimiter.length(), newStr.length());
			newStr = newStr1 + newStr2;
		}
		return new String[] { tagVal, newStr };
	}
}
