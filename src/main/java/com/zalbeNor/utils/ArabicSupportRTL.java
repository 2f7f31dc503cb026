/*
 * Shows a string in a TextView either as given or wrapped to the screen width with each wrapped
 * line's characters reversed, and reads UTF-16 asset files into lines. LoadData picks the mode
 * from a device check that runs once and is cached in static fields for all instances; the
 * reArrange flag inverts that choice. getWord measures words with the TextView that LoadData
 * stored. Asset text flows from getInputStreamsFromAssest through getAyahs into getAllData and
 * ReadFile.
 */
package com.zalbeNor.utils;

import android.app.Activity;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ArabicSupportRTL 
{
	private TextView txt;
	private static boolean isArabicSupport=true;
	private static boolean checked=false;
	private Activity m_ctx;
	private boolean reArrangeArabic=false;
	public ArabicSupportRTL(Activity ctx) 
	{
		this.m_ctx=ctx;
	}
	public ArabicSupportRTL(Activity ctx, boolean reArrange) 
	{
		this.reArrangeArabic=reArrange;
		this.m_ctx=ctx;
	}
	/**
	 * Load Text in TextView.
	 * @param view
	 * @param Ayah
	 * @return
	 */
	public boolean LoadData(TextView view, String Ayah) 
	{
		boolean success=true;
		txt=view;
		try
		{
			String text=Ayah;
			if(!checked)
			{
				DeviceInfo di= new DeviceInfo();
				isArabicSupport=di.isArabicSupportEnabled();
				checked=true;
			}
			boolean Reverse=isArabicSupport;
			// Example: if support is reported true and reArrange is true, Reverse becomes false
			// and the text is set unchanged.
			if(reArrangeArabic)
			{
				if(Reverse)
				{
					Reverse=false;
				}
				else
				{
					Reverse=true;
				}
			}
			
			if(Reverse)
			{
				text=getWord(Ayah);
			}
			txt.setText(text);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			success=false;
		}

		return success;
	}

	public ArrayList<InputStream> getInputStreamsFromAssest(String[] FileNames)
	{
		ArrayList<InputStream> AL_is = new ArrayList<InputStream>();
		for(int i=0; i<FileNames.length; i++)
		{
			try {
				// A name that fails to open is skipped, so the list can be shorter than FileNames
				// and positions need not match.
				AL_is.add(m_ctx.getAssets().open(FileNames[i]));
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}

		return AL_is;
	}

	/**
	 * Read File From The InputStream and convert all data in Lines
	 * @param dataFiles
	 * @return
	 */
	public String[] getAyahs(ArrayList<InputStream> dataFiles)
	{

		String[] Ayahs=null;
		if(dataFiles!=null && dataFiles.size()>0)
		{
		    // One pass of replace turns "a\n\n\nb" into "a\n\nb", which splits into "a", "" and
		    // "b"; split drops trailing empty strings.
		    Ayahs = getAllData( dataFiles ).replace("\n\n", "\n").split("\n");
	 		
		}

		return Ayahs;
	}

	public ArrayList<String> getAyahsArrayList( ArrayList<InputStream> dataFiles ) 
	{
		ArrayList<String> al_Data = new ArrayList<String>();

		// dataFiles must be non-null and non-empty, since getAyahs returns null otherwise.
		String[] Ayahs=getAyahs(dataFiles);
		for(int i=0; i<Ayahs.length; i++)
		{
			al_Data.add(Ayahs[i]);
		}

		return al_Data;
	}

	public String getAllData(ArrayList<InputStream> dataFiles) 
	{
		String text = "";
		if(dataFiles!=null && dataFiles.size()>0)
		{
			for(int i=0; i<dataFiles.size(); i++)
			{
				if( i<dataFiles.size() )
				{
					// ReadFile already ends every line with a newline, so this extra one leaves a
					// blank line between files, which getAyahs collapses.
					text+=ReadFile(dataFiles.get(i))+"\n";
				}
				else
				{
					text+=ReadFile(dataFiles.get(i));
				}
			}

			return text;
		}

		return text;

	}


	/**
	 * Read File From The Input Streams
	 * @param stream
	 * @return
	 */
	String ReadFile( InputStream stream )
	{
		String fileText="";
		try 
		{
				// Streams must be UTF-16; each line is trimmed and ends with a newline again.
				InputStreamReader inputStream = new InputStreamReader(stream,"UTF-16");
				BufferedReader reader = new BufferedReader(inputStream);
				String line;
				
				while (true)
				{
					line = reader.readLine();
					if (line != null)
					{
						line=line.trim();
						fileText += line+"\n";
					}
					else
					{
						break;
					}
				}
				reader.close();
		}
		catch(Exception e )
		{
			e.printStackTrace();
		}

		return fileText;
	}

	
	// Wraps the text to the screen width and reverses each line's characters.
	private String getWord(String str) 
	{
		  // Widths are in pixels, with a 30 px margin, and word widths are summed without spaces:
		  // with a usable width of 300 and words of 120, 100 and 90, the third word pushes the sum
		  // to 310, so the first two become one reversed line and the third starts a new line with
		  // a sum of 90.
		  int screen_width=m_ctx.getWindowManager().getDefaultDisplay().getWidth();
		  screen_width=screen_width-30;
		  int strwidth=0;
		  StringBuilder bstr=new StringBuilder("");
		  StringBuilder temp=new StringBuilder("");
		  String []words=str.split(" ");
		  
		  for (int i=0;i<words.length;i++)
		  {
		   String word=words[i];
		   
		   float textWidth = txt.getPaint().measureText(word);
		   int wordwidth=(int)textWidth;
		   strwidth+=wordwidth;
		   if(strwidth>screen_width)
		   {
		    strwidth=wordwidth;
		    bstr.append(temp.reverse().toString()+"\n");
		    temp = new StringBuilder(word);
		   }
		   else
		   {
		    temp.append(temp.length()>0?" ":"").append(word);
		   }
		  }
		  bstr.append(temp.reverse().toString()+" ");
		  return bstr.toString();
	 }		
	
}
