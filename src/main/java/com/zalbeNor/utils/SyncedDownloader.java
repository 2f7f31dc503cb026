/*
 * Downloads a list of URLs one after another on an AsyncTask, saving each file into a directory
 * and showing progress in a horizontal ProgressDialog whose Cancel button asks for confirmation.
 * downloadfiles shows the dialog and starts DownloadFilesTask; doInBackground runs Download and
 * downloadFile for each URL, streaming the body into a file while state stays DOWNLOADING and
 * publishing percentages. The background thread writes the download fields, and UI-side methods
 * such as getProgress, showDialog and CancelDownload read them. The dialog, its message and the
 * task are static and shared across instances. When the task finishes, onPostExecute hands the
 * final state to the context, which must implement DownloadCallback.
 */
package com.zalbeNor.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class SyncedDownloader
{
	// These are the status codes.
	public static final int DOWNLOADING = 0;
	public static final int PAUSED = 1;
	public static final int COMPLETE = 2;
	public static final int CANCELLED = 3;
	public static final int ERROR = 4;

	private int downloadIndex=0;
	/**
	 * Joined directly to the file name, so it must end with a path separator.
	 */
	private String parentDir="/sdcard/";
	private static ProgressDialog progressDialog;
	private Context context;
	private URL Url; // download URL
	/**
	 * Stays -1 until the first response gives a content length.
	 */
	private int size; // size of download in bytes
	private int downloaded; // number of bytes downloaded
	private int state;
	/**
	 * One-based number of the file in progress, shown as "(current of total)"; onPostExecute
	 * resets it to 1.
	 */
	private int current=1;
	private int total=1;
	private static String mDownload_Msg="";
	/**
	 * Per-URL directories, read at the same index as the URL; when null, every file goes to
	 * parentDir.
	 */
	private String []m_dirs=null;
	String str_file="";
	/**
	 * Static, so CancelDownload acts on the most recently started task.
	 */
	private static DownloadFilesTask dfs;
	
	/**
	 * Create a new SyncedDownloader that saves files under dir and
	 * shows Download_Msg in a cancelable progress dialog.
	 * 
	 * @param p_context
	 * @param dir
	 * @param Download_Msg
	 */
	public SyncedDownloader( Context p_context , String dir, String Download_Msg)
	{

		// mDownload_Msg is static, so a new instance changes the message in every instance's
		// progress updates.
		mDownload_Msg=Download_Msg;
		parentDir=dir;
		context=p_context;

		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(mDownload_Msg);
		progressDialog.setMax(100);
		// The back key cannot dismiss it; only the Cancel button reacts.
		progressDialog.setCancelable(false);	
		// Pressing any dialog button dismisses the progress dialog, so the confirmation's No
		// handler shows it again, and Yes cancels the task.
		progressDialog.setButton("Cancel", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1) 
			{
		        final AlertDialog dialog = new AlertDialog.Builder(context).create();
		         dialog.setTitle("Download Cancel");
		         try
		         {
		          dialog.setMessage("Are you sure to cancel download. Press no to continue download.");
		         }
		         catch(Exception e){e.printStackTrace();}
		         dialog.setButton("Yes",
		           new DialogInterface.OnClickListener() 
		           {
		                public void onClick(DialogInterface dialog, int which) 
		                {
		                	CancelDownload();
		                }
		            });
		         
		         dialog.setButton2("No",
		                new DialogInterface.OnClickListener() 
		                {
		                    public void onClick(DialogInterface dialog, int which) 
		                    {
		                    	progressDialog.show();
		                    }
		                });
		         
		          dialog.show();
		          			
			}
		});
	}
	
	public void downloadfiles( String [] urls)
	{
		try
        {
			progressDialog.show();
			dfs = new DownloadFilesTask();
         	dfs.execute(urls);
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public void downloadfiles( String [] urls, String []dirs )
	{
		try
        {
			// m_dirs needs at least as many entries as urls.
			m_dirs=dirs;
			progressDialog.show();
			dfs = new DownloadFilesTask();
         	dfs.execute(urls);
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public int setNewContext(Context newContext)
	{
		// Replaces the context used for new dialogs and for the completion callback, and returns
		// the current state.
		context=newContext;
		return getStatus();
	}
	
	public boolean showDialog( )
	{
		// Rebuilds the dialog on the current context only while DOWNLOADING, restoring the counter
		// and percentage. Returns false in other states or if building fails.
		if(getStatus()==DOWNLOADING)
		{
			try 
			{
				progressDialog = new ProgressDialog(context);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMessage(mDownload_Msg+" \n("+current+" of "+total+")");
				progressDialog.setProgress((int)getProgress());
				progressDialog.setMax(100);
				progressDialog.setCancelable(false);	
				progressDialog.setButton("Cancel", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1) 
					{
				        final AlertDialog dialog = new AlertDialog.Builder(context).create();
				         dialog.setTitle("Download Cancel");
				         try
				         {
				          dialog.setMessage("Are you sure to cancel download. Press no to continue download.");
				         }
				         catch(Exception e){e.printStackTrace();}
				         dialog.setButton("Yes",
				           new DialogInterface.OnClickListener() 
				           {
				                public void onClick(DialogInterface dialog, int which) 
				                {
				                	CancelDownload();
				                }
				            });
				         
				         dialog.setButton2("No",
				                new DialogInterface.OnClickListener() 
				                {
				                    public void onClick(DialogInterface dialog, int which) 
				                    {
				                    	progressDialog.show();
				                    }
				                });
				         
				          dialog.show();
				          			
					}
				});
				progressDialog.show();
				return true;
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return false;
	}
	// Get this download's URL.
	public String getUrl()
	{
		return Url.toString();
	}

	// Get this download's size.
	public int getSize()
	{
		return size;
	}

	// Get this download's progress.
	public float getProgress() 
	{
		// Example: 512 of 2048 bytes gives 25.0.
		return ((float) downloaded / size) * 100;
	}

	// Get this download's status.
	public int getStatus() 
	{
		return state;
	}
	
	public boolean CancelDownload()
	{
		// Needs downloadfiles to have run so that dfs is set; the read loop stops at its next
		// state check.
		dfs.cancel();
		return true;
	}

	private int getState() 
	{
		return this.state;
	}
	

	
	/**
	 * Get file name from URL.
	 * @param url
	 * @return
	 */
	private String getFileName(URL url) 
	{
		String fileName = url.getFile();
		// Takes the last path segment and turns '+' into spaces, e.g. "/files/My+Book.pdf" gives
		// "My Book.pdf"; getFile keeps any query string.
		return fileName.substring(fileName.lastIndexOf('/') + 1).replace("+", " ");
	}
	
	private class DownloadFilesTask extends AsyncTask<String, Integer, Long> 
	{

		private static final int MAX_BUFFER_SIZE = 1024;

		public DownloadFilesTask() 
		{
		}

		// Start downloading.
		public void Download(URL url) 
		{
			// downloaded starts at 0, so the Range header asks for the whole file.
			Url = url;
			size = -1;
			downloaded = 0;
			state = DOWNLOADING;
			download();
		}

		// Cancel this download.
		public void cancel()
		{
			state = CANCELLED;
			stateChanged();
		}

		// Mark this download as having an error.
		private void error() 
		{
			state = ERROR;
			stateChanged();
		}

		// Start downloading.
		private void download()
		{
			downloadFile();
		}

		public void downloadFile()
		{
			RandomAccessFile file = null;
			InputStream stream = null;
			// The folder this file is saved in: its own one when per-file dirs are given.
			String dir = m_dirs==null?parentDir:m_dirs[downloadIndex];
			try {
				// Open connection to URL.
				HttpURLConnection connection = (HttpURLConnection) Url.openConnection();
				// Specify what portion of file to download.
				connection.setRequestProperty("Range",
						"bytes=" + downloaded + "-");
				// Connect to server.
				connection.connect();
				// Make sure response code is in the 200 range.
				if (connection.getResponseCode() / 100 != 2)
				{
					// error() sets the state without returning; the read loop then does not run
					// and the finally block deletes the file.
					error();
				}
				// Check for valid content length.
				int contentLength = connection.getContentLength();
				if (contentLength < 1)
				{
					error();
				}
				/*
				 * Set the size for this download if it hasn't been already set.
				 */
				if (size == -1)
				{
					// Set once per file; stateChanged publishes 0 percent.
					size = contentLength;
					stateChanged();
				}
				
				try
		        {
		         File f = new File(dir);
		         if(!f.exists())
		         {
		          f.mkdirs();
		         }
		        }
		        catch(Exception ex) 
		        {
		         ex.printStackTrace();
		         error();
		        }
				// Open file and seek to the downloaded position.
				file = new RandomAccessFile(dir+getFileName(Url), "rw");
				// downloaded is 0 for each new file, so writing starts at the beginning of a file
				// that "rw" mode opens or creates.
				file.seek(downloaded);
				stream = connection.getInputStream();
				
				// Ends on cancel or error, after size bytes, or when the stream ends.
				while (state == DOWNLOADING && downloaded < size) 
				{
					/*
					 * Size buffer according to how much of the file is left to
					 * download.
					 */
					byte buffer[];
					if (size - downloaded > MAX_BUFFER_SIZE)
					{
						buffer = new byte[MAX_BUFFER_SIZE];
					} 
					else 
					{
						// The last buffer is cut to the remainder so that no more than size bytes
						// are read: with size 2500, the reads use 1024, 1024 and then 452 bytes.
						buffer = new byte[size - downloaded];
					}

					// Read from server into buffer.
					int read = stream.read(buffer);
					if (read == -1)
						break;
					// Write buffer to file.
					file.write(buffer, 0, read);
					// A read can return fewer bytes than the buffer holds, so only that many are
					// written and counted.
					downloaded += read;
					stateChanged();
				}
				/* Change status to complete if this point was reached
				 * because downloading has finished. */
				if (state == DOWNLOADING) 
				{
					state = COMPLETE;
					stateChanged();
				} 
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				error();
			}
			finally
			{
				
				// Only a COMPLETE file is kept; on cancel or error the partial file is closed and
				// deleted.
				if(file!=null&&state==COMPLETE)
				{
					try
					{file.close();}catch(Exception e){}
				}
				else
				{
					try
					{
						if(file!=null)
							file.close();
						File f = new File(dir+getFileName(Url));
						 f.delete();
					}
					catch(Exception e){e.printStackTrace();}
				}
				
				if(stream!=null)
				{
					try
					{stream.close();}catch(Exception e){e.printStackTrace();}
				}
			}
		}		
		
		// Publish the current progress to the dialog.
		private void stateChanged() 
		{
			// Runs on the background thread; publishProgress delivers the percentage to
			// onProgressUpdate on the UI thread.
			publishProgress((int)getProgress());
		}

		@Override
		protected Long doInBackground(String... params) 
		{
			boolean result=false;
			int count = params.length;
			URL url = null;
			total=count;
			if( count >= 1 )
			{
				for( int i=0; i<count; i++ )
				{
					try 
					{
						downloadIndex=i;
						url = new URL( params[i] ); 
						str_file=getFileName(url);	
						Download(url);
						current++;
					} 
					catch (Exception e) 
					{
						error();
						e.printStackTrace();
					}
					
					// Stops at the first file that ends in ERROR or CANCELLED; later URLs are not
					// attempted.
					result=(getState()!=SyncedDownloader.ERROR && getState()!=SyncedDownloader.CANCELLED);
					
					if(!result)
						return 0L;
				}
				result=(getState()!=SyncedDownloader.ERROR && getState()!=SyncedDownloader.CANCELLED);
			}
			else
			{
				// An empty URL array ends with ERROR and a result of 0.
				error();
				return 0l;
			}
			// 100 on full success and 0 otherwise; onPostExecute reports getState rather than this
			// value.
			return result?100l:0l;
		}

		protected void onProgressUpdate(Integer... progress) 
		{
			
			setProgressPercent(progress[0]);
        }		
		private void setProgressPercent(Integer integer) 
		{
			// onPostExecute sets the dialog to null, so later updates are ignored.
			if(progressDialog!=null)
			{
				progressDialog.setMessage(mDownload_Msg+" \n("+current+" of "+total+")");
				progressDialog.setProgress(integer);
			}
		}

		@Override
		protected void onPostExecute(Long result) 
		{
			try 
			{
				progressDialog.dismiss();
				current=1;
				progressDialog = null;
				// Invoke user defined method in interface
				DownloadCallback listener=(DownloadCallback)context;
				listener.downloadResponse(getState());
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() 
		{
		}
	}
}
