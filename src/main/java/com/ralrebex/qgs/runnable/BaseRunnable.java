/*
 * Implementations choose in run which steps to call. The loaders in this package leave loadLocal
 * and save empty and do their work in loadServer.
 */
package com.ralrebex.qgs.runnable;

/**
 * A loader run on its own thread: it reads the local copy, asks the server, and saves what came.
 */
public interface BaseRunnable extends Runnable {
	public void run();

	/** Read the data kept on the device. */
	public void loadLocal();

	/** Ask the server for the data. */
	public void loadServer();

	/** Keep the data on the device. */
	public void save();
}
