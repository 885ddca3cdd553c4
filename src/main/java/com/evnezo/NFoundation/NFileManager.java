/*
 * Deletes files and directory trees through one shared default manager. removeRecursively empties
 * each directory depth first, so that the directory's own delete can then succeed. The result
 * reports only whether the top path itself was deleted; the results for its children are not
 * checked.
 */
package com.evnezo.NFoundation;

import java.io.File;
import java.nio.file.Files;

public class NFileManager extends NObject {
	private static final NFileManager sDefault = new NFileManager(null);

	public NFileManager(NObjectNonExistent nonExistent) {
		super(nonExistent);
	}

	public static NFileManager defaultManager() {
		return sDefault;
	}

	public boolean removeItemAtPath(NString path) {
		return removeRecursively(new File(path.jString()));
	}

	private static boolean removeRecursively(File f) {
		// a link goes alone: what it points to stays
		File[] children = Files.isSymbolicLink(f.toPath()) ? null : f.listFiles();
		if (children != null)
			for (File c : children)
				removeRecursively(c);
		return f.delete();
	}
}
