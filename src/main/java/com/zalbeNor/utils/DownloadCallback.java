package com.zalbeNor.utils;

/**
 * Implemented by the Context that starts a SyncedDownloader; told the final state when the
 * downloads end.
 */
public interface DownloadCallback
{
	/**
	 * The tests expect SyncedDownloader's COMPLETE, ERROR or CANCELLED here.
	 */
	public void downloadResponse(int state);
}
