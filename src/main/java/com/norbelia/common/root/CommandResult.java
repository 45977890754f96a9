/*
 * Holds whether a root command succeeded, as judged from the shell output.
 */
package com.norbelia.common.root;

/**
 * Outcome of a command run through su, as the shell reported it.
 */
public final class CommandResult {

	private final boolean mSuccess;

	/**
	 * Package-private, so only the root helpers create results.
	 */
	CommandResult(boolean success) {
		mSuccess = success;
	}

	public boolean success() {
		return mSuccess;
	}
}
