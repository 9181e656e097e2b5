package com.sytevel.selfscan.internal;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * A matcher of a RegexPattern with access to its named groups.
 */
public class RegexMatcher implements CaptureGroups {
	private Matcher matcher;
	private List<String> groupNames;

	RegexMatcher(Matcher matcher, List<String> groupNames) {
		this.matcher = matcher;
		this.groupNames = groupNames;
	}

	public boolean find() {
		return matcher.find();
	}

	/**
	 * Replaces every match; the replacement uses java.util.regex syntax ($n, ${name}).
	 */
	public String replaceAll(String replacement) {
		return matcher.replaceAll(replacement);
	}

	@Override
	public List<String> orderedGroups() {
		// The list belongs to the pattern and is shared by all its matchers.
		return groupNames;
	}

	/**
	 * The named groups of the last match in group order; a group that took no part gives "".
	 */
	@Override
	public Map<String, String> namedGroups() {
		Map<String, String> groups = new LinkedHashMap<String, String>();
		for (String name : groupNames) {
			// Like every group call, this throws IllegalStateException unless the last find
			// succeeded.
			String value = matcher.group(name);
			groups.put(name, (value != null) ? value : "");
		}
		return groups;
	}

	@Override
	public String group(String name) {
		// Null when the group took no part in the match, unlike namedGroups, which gives "". start
		// and end give -1 in that case.
		return matcher.group(name);
	}

	@Override
	public int start(String name) {
		return matcher.start(name);
	}

	@Override
	public int end(String name) {
		return matcher.end(name);
	}
}
