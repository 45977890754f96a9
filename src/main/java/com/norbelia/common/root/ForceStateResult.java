/*
 * Pairs the command outcome with whether the whole package's state change succeeded.
 */
package com.norbelia.common.root;

/**
 * Result of RootHelper.forceChangeState. forceChangeSuccess: the whole package (empty class
 * name) was changed and pm reported the new state.
 */
public final class ForceStateResult {

	public final CommandResult mResult;
	/**
	 * False whenever a class name was given, even if the pm command succeeded.
	 */
	public final boolean forceChangeSuccess;

	ForceStateResult(CommandResult result, boolean forceChangeSuccess) {
		this.mResult = result;
		this.forceChangeSuccess = forceChangeSuccess;
	}
}
