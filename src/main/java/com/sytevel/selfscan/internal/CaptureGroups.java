/*
 * Declares access to captured groups in order, by name, and by each name's start and end offsets.
 */
package com.sytevel.selfscan.internal;

import java.util.List;
import java.util.Map;

public interface CaptureGroups {
	List<String> orderedGroups();
	Map<String, String> namedGroups();
	String group(String name);
	int start(String name);
	int end(String name);
}
