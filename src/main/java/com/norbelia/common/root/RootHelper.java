/*
 * Each public call starts a new su process, writes its commands, and then decides success by
 * searching the output for a marker such as "Success" or "uid=0", or by checking the file system.
 * A null output, meaning su could not start, always counts as failure. Commands that write under
 * /system first remount it read-write.
 */
package com.norbelia.common.root;

import android.content.ComponentName;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;

/**
 * Runs command lines in a root shell: the program "su" is started, the lines are written to its
 * input, and its output (stderr merged) is read.
 */
public final class RootHelper {

	/**
	 * Put before commands that write to /system, which is normally mounted read-only.
	 */
	private static final String REMOUNT = "mount -o remount,rw /system";

	/**
	 * One shared instance; getInstance keeps only the first one and does not use its context.
	 */
	private static RootHelper sInstance;

	public static synchronized RootHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new RootHelper();
		}
		return sInstance;
	}

	/** The output of the lines run in one su shell, or null when su can't be run. */
	private String run(String... lines) {
		try {
			// Merging stderr into stdout lets the error text reach the output that the callers
			// search.
			Process p = new ProcessBuilder("su").redirectErrorStream(true).start();
			Writer w = new OutputStreamWriter(p.getOutputStream());
			for (String line : lines) {
				w.write(line + "\n");
			}
			// Makes the shell end, so the read loop below reaches end of stream; without it
			// readLine would block for ever.
			w.write("exit\n");
			// Closing flushes the commands and closes su's input.
			w.close();
			BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String s;
			while ((s = r.readLine()) != null) {
				sb.append(s).append('\n');
			}
			// Waits only after all output has been read, so a full output pipe cannot stall the
			// process while this thread waits.
			p.waitFor();
			return sb.toString();
		} catch (IOException | InterruptedException e) {
			// su missing or interrupted gives null, which has() treats as no match.
			return null;
		}
	}

	private static boolean has(String out, String text) {
		return out != null && out.contains(text);
	}

	public boolean isCanSu() {
		// id prints uid=0 only when the shell really runs as root; a refused su prints no such
		// text.
		return has(run("id"), "uid=0");
	}

	public boolean pmUninstall(String pkgName, boolean keepData) {
		// keepData adds -k, e.g. "pm uninstall -k a.b", which keeps the app's data and cache dirs.
		return has(run("pm uninstall" + (keepData ? " -k " : " ") + pkgName), "Success");
	}

	public boolean pmInstall(File apk) {
		// -r reinstalls over an existing install; the path is quoted so spaces survive.
		return has(run("pm install -r \"" + apk.getPath() + "\""), "Success");
	}

	public boolean deleteSystemFile(String path) {
		run(REMOUNT, "rm -f \"" + path + "\"");
		// Success is judged by whether the file is gone as this process sees it, not from the
		// shell output.
		return !new File(path).exists();
	}

	public boolean copyFileSystem(File src, File dest) {
		// Writes dest by redirecting cat, then sets mode 644 (owner read/write, others read).
		String out = run(REMOUNT, "cat \"" + src.getPath() + "\" > \"" + dest.getPath() + "\"",
				"chmod 644 \"" + dest.getPath() + "\"");
		// success = su ran and printed nothing: a refusal or a failed remount, cat or chmod prints an error
		return "".equals(out);
	}

	/** isFrozen: the package is disabled now and gets enabled; otherwise it gets disabled. */
	public ForceStateResult forceChangeState(boolean isFrozen, ComponentName component) {
		// The state pm prints after the change: freezing prints "new state: disabled", unfreezing
		// "new state: enabled".
		String state = isFrozen ? "enabled" : "disabled";
		String out = run("pm " + (isFrozen ? "enable " : "disable ") + component.getPackageName());
		CommandResult result = new CommandResult(has(out, "new state: " + state));
		// forceChangeSuccess needs an empty class name, i.e. a request for the whole package, as
		// well as a successful command.
		return new ForceStateResult(result, component.getClassName().length() == 0 && result.success());
	}
}
