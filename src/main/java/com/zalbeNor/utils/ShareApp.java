/*
 * Launches Android intents through the stored context: the two Share overloads send plain text
 * with ACTION_SEND through a chooser, and openMarketLink and searchMarketLink open a link with
 * ACTION_VIEW. Each returns true when startActivity returns without a caught exception.
 */
package com.zalbeNor.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ShareApp 
{
	Context m_ctx;
	
	public ShareApp( Context ctx )
	{
		m_ctx=ctx;
	}
	
	/**
	 * Share the application with one to many through e-mail or any other application.
	 * @param Package
	 * @return Success
	 */
	public boolean Share( String Package )
	{
		boolean shared=false;
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The recipient list is empty, so the user chooses who to send to.
		intent.putExtra( android.content.Intent.EXTRA_EMAIL, new String[]{} );
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "I like this Application!");
		// The package name becomes the id parameter of the store URL.
		intent.putExtra(android.content.Intent.EXTRA_TEXT, "http://market.android.com/details?id="+Package+"&feature=search_result");
		try 
		{
		    m_ctx.startActivity(Intent.createChooser(intent, "Share Via........"));
		    shared=true;
		}
		catch (ActivityNotFoundException ex) 
		{
		    ex.printStackTrace();
		}
		
		return shared;			
	}
	
	
	public boolean Share( String []arr_eMail, String Subject, String Link) 
	{
		// Starts true and is cleared only if no activity can handle the chooser.
		boolean shared=true;
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra( android.content.Intent.EXTRA_EMAIL, arr_eMail );
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT,Subject);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, Link);
		try 
		{
		    m_ctx.startActivity(Intent.createChooser(intent, "Share Via........"));
		}
		catch (ActivityNotFoundException ex) 
		{
		    ex.printStackTrace();
		    shared=false;
		}			
		
		return shared;
	}
	
	public boolean openMarketLink( String Link ) 
	{
		boolean opened=true;
		try 
		{
		    // Any exception, including a link that no app can open, makes the method return false.
		    Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(Link));
		    m_ctx.startActivity(goToMarket);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		    opened=false;
		}    			
		
		return opened;
	}
	
	/**
	 * Same steps as openMarketLink.
	 */
	public boolean searchMarketLink( String Link )
	{
		boolean opened=true;
		try 
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
    		intent.setData(Uri.parse(Link));
    		m_ctx.startActivity(intent);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		    opened=false;
		}    			
		
		return opened;	
	}
}
