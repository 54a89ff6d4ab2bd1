/*
 * Checks a remote version file for a newer release and compares dotted version strings. check
 * downloads the file, stores its second line as the download site for getDownloadSite, and
 * compares its first line with StartFrame's version; isNewer applies the same comparison to two
 * given strings.
 */
package Main;

import GUI.StartFrame;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class Update
{
	private static String downloadSite;
	
	public static int check() throws IOException
	{
		StringBuilder result = new StringBuilder();
	    URL url = new URL(System.getProperty("update.url", "https://downloads.example/app.version"));
		
		URLConnection con = url.openConnection();
		
		InputStream is = con.getInputStream();
		String version;
		try (BufferedReader br = new BufferedReader(new InputStreamReader(is)))
		{
			String line = null;
			// First line is the version and second the download site; any remaining lines are
			// joined with ';' into result.
			version = br.readLine();
			downloadSite = br.readLine();
			while ((line = br.readLine()) != null)
			{
				result.append(line+";");
			}
		}
		
		String[] serverVersion = version.split("\\.");
		String[] thisVersion = StartFrame.getVersion().split("\\.");
		
		try
		{
			// Packs major.minor.patch into one int, e.g. 2.1.15 gives 2001015; minor and patch
			// must stay below 1000 for the order to hold.
			int thisNumber = Integer.parseInt(thisVersion[0])*1000000 + Integer.parseInt(thisVersion[1])*1000 + Integer.parseInt(thisVersion[2]);
			int serverNumber = Integer.parseInt(serverVersion[0])*1000000 + Integer.parseInt(serverVersion[1])*1000 + Integer.parseInt(serverVersion[2]);
			
			// 1 means the server has a newer version; equal or older, or a non-numeric part, gives
			// 0.
			if(thisNumber >= serverNumber) return 0;
			else return 1;
		}
		catch(NumberFormatException e)
		{
			return 0;
		}
	}
	
	public static boolean isNewer(String version1, String version2)
	{
		String[] serverVersion = version2.split("\\.");
		String[] thisVersion = version1.split("\\.");
		
		try
		{
			int thisNumber = Integer.parseInt(thisVersion[0])*1000000 + Integer.parseInt(thisVersion[1])*1000 + Integer.parseInt(thisVersion[2]);
			int serverNumber = Integer.parseInt(serverVersion[0])*1000000 + Integer.parseInt(serverVersion[1])*1000 + Integer.parseInt(serverVersion[2]);
			
			// True only when version1 is strictly greater; any failure to parse, including fewer
			// than three parts, also gives true.
			if(thisNumber > serverNumber) return true;
			else return false;
		}
		catch(Exception e)
		{
			return true;
		}
	}
	
	public static String getDownloadSite() 
	{
		return downloadSite;
	}
}
