package com.sytevel.selfscan.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A java.util.regex pattern that also knows the names of its (?<name>...) groups, in the order
 * they appear.
 */
public class RegexPattern {
	private Pattern pattern;
	private List<String> groupNames;

	private RegexPattern(String regex) {
		// Compiling first rejects an invalid pattern before the scan, so the scan only sees valid
		// syntax. Every named group it finds therefore has its closing '>'.
		this.pattern = Pattern.compile(regex);
		this.groupNames = groupNames(regex);
	}

	public static RegexPattern compile(String regex) {
		return new RegexPattern(regex);
	}

	public RegexMatcher matcher(CharSequence input) {
		return new RegexMatcher(pattern.matcher(input), groupNames);
	}

	/**
	 * Names of the named groups in order of their opening parenthesis; escaped characters, \Q..\E
	 * quotes and character classes are skipped.
	 */
	private static List<String> groupNames(String regex) {
		List<String> names = new ArrayList<String>();
		int classDepth = 0;
		for (int i = 0; i < regex.length(); i++) {
			char c = regex.charAt(i);
			if (c == '\\') {
				if (regex.startsWith("\\Q", i)) {
					int end = regex.indexOf("\\E", i + 2);
					// An unterminated \Q quotes to the end of the pattern. Otherwise i lands on
					// the 'E', and the loop steps past it.
					i = (end < 0) ? regex.length() : end + 1;
				} else {
					// Skips the escaped character, so "\(?<" is not a group.
					i++;
				}
			} else if (c == '[') {
				// Depth is counted because classes nest, as in [a[b]]; a "(?<" inside a class is
				// literal.
				classDepth++;
			} else if (c == ']' && classDepth > 0) {
				classDepth--;
			} else if (classDepth == 0 && regex.startsWith("(?<", i) && i + 3 < regex.length()
					&& regex.charAt(i + 3) != '=' && regex.charAt(i + 3) != '!') {
				int end = regex.indexOf('>', i + 3);
				names.add(regex.substring(i + 3, end));
				// i lands on '>', and the loop steps past it.
				i = end;
			}
		}
		return names;
	}
}
