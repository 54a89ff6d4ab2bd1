/*
 * Merges several result files into one zipped output and can filter candidates along the way. The
 * first argument is the output file. When the second argument contains a dash, -S keeps results
 * scoring at least the third argument, and -P keeps those at or above the score that each file's
 * own decoy analysis gives for that percentage. The remaining arguments are the input files. For
 * each kept result, its spectrum is copied and its entry collected, while decoy data from every
 * file is pooled. Results, the combined Decoy and settings are written only after all files are
 * read, while the ZIP stream is open.
 */
package Main;

import Central.Core;
import Central.Decoy;
import Central.Result;
import Central.Spectrum;

import FileHandler.FileHandler;
import FileHandler.ResultHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class Merger {
	
	private static String version = "1.0";
	/**
	 * Stays 0 unless -S or -P is given, and 0 means every result is kept.
	 */
	private static int type = 0;
	private static final int TYPE_SCORECUTOFF = 1;
	private static final int TYPE_FDRCUTOFF = 2;
	/**
	 * The cutoff read from args[2]: a score for -S, a percentage for -P.
	 */
	private static double value = 0d;
	
	
	public static void main(String[] args) {
		
				
		System.out.println(Core.getDate() + "Starting MeroX-Merger version " + version);
		
		String merged = args[0];
		
		
		// A directory named after the output path without its extension is created if it does not
		// exist.
		String destDir = FileHandler.getFileNoExtension(merged);
		
		File f = new File(destDir);
		if(!f.exists()) f.mkdir();
		
		// Index in args of the first input file.
		int files = 1;
	
		// Any second argument that begins with a dash is taken as an option, so inputs then start
		// at args[3]; an unknown option still uses up args[2] but leaves type at 0, so nothing is
		// filtered.
		if(args[1].startsWith("-")){
			if(args[1].equalsIgnoreCase("-S")) type = TYPE_SCORECUTOFF;
			if(args[1].equalsIgnoreCase("-P")) type = TYPE_FDRCUTOFF;
			value = Double.parseDouble(args[2]);
			files = 3;
		}
		
		
		Vector<String> resultVector = new Vector<String>();
		
		// Decoy analysis values from all inputs are pooled here and saved as one Decoy at the end.
		Vector<Double> data =  new Vector<Double>();
		Vector<Double> decoy =  new Vector<Double>();
		
		long start = System.currentTimeMillis();
		
		// count is the number of kept results and allCandidates the number of results read; both
		// feed the final percentage.
		int count = 0;
		int dots = 0;
		int allCandidates = 0;
		
		try{

			// The output stream must be open before any spectrum is saved, and it stays open until
			// all files are done.
			ResultHandler.startZipStream(merged);
			for(int i = files; i < args.length; i++){
				
				String resultFile = args[i];
				
				System.out.println(Core.getDate() + "opening " + resultFile);
			
				// Each input's settings are loaded before its results and decoy are read.
				ResultHandler.loadSettings(resultFile);
			
				Vector<Result> tempVector = ResultHandler.loadResult(resultFile);
				allCandidates += tempVector.size();
				Decoy decoyAnalysis = ResultHandler.loadDecoy(resultFile);
				data.addAll(decoyAnalysis.getDataVector());
				decoy.addAll(decoyAnalysis.getDecoyVector());
				// The value 100 is used only by the -P branch, which always replaces it first.
				// Example: -P 1 passes 1 / 100 = 0.01 to getScore.
				int fdrCutOff = 100;
				if(type == TYPE_FDRCUTOFF) fdrCutOff = decoyAnalysis.getScore(value / 100d);
			
			
				for(int j = 0; j < tempVector.size(); j++){
			
					Result result = tempVector.get(j);
			
					long now = System.currentTimeMillis();
			
					// Prints a progress dot at most once every 50 ms; after 21 dots on a line, the
					// next tick ends the line with the date and a dot.
					if(now - start > 50){
						start = now;
						if(dots > 20){
							System.out.println(Core.getDate() + ".");
							dots = 0;
						}
						else{
							System.out.print(".");
						}
						dots++;
					}
			
			
					if(type == TYPE_SCORECUTOFF){
						if(result.getScore() >= value){
			
			        Spectrum spec = ResultHandler.getSpectrum(result.getSpecID(), resultFile);
			
        	    // A result whose spectrum fails to save is reported and left out.
        	    try{
        	      if(!ResultHandler.saveSpectrum(spec)){
        	        continue;
        	      }
        	    }catch(Exception e){
        	      System.out.println(Core.getDate() + "Error saving spectrum " + result.getSpecID() + ": " + e);
        	      continue;
        	    }
        	    
          	  resultVector.add(result.toEntry());
          	  count++;
          	}
        	}
        	else if(type == TYPE_FDRCUTOFF){
        		if(result.getScore() >= fdrCutOff){
        			
        			Spectrum spec = ResultHandler.getSpectrum(result.getSpecID(), resultFile);
        			
        	    try{
        	      if(!ResultHandler.saveSpectrum(spec)){
        	        continue;
        	      }
        	    }catch(Exception e){
        	      System.out.println(Core.getDate() + "Error saving spectrum " + result.getSpecID() + ": " + e);
        	      continue;
        	    }
        			
        		  resultVector.add(result.toEntry());
        	    count++;
        		}
        	}
        	else{
        		// Without an option, every result is kept.
        		Spectrum spec = ResultHandler.getSpectrum(result.getSpecID(), resultFile);
        	
        	    try{
        	      if(!ResultHandler.saveSpectrum(spec)){
        	        continue;
        	      }
        	    }catch(Exception e){
        	      System.out.println(Core.getDate() + "Error saving spectrum " + result.getSpecID() + ": " + e);
        	      continue;
        	    }
        		
        		resultVector.add(result.toEntry());
        	    count++;
        		}
				
			}
			System.out.println(Core.getDate() + " ");
				
			}
			// Written once, after all inputs, so the output holds the merged list.
			ResultHandler.saveResults(resultVector);
			ResultHandler.saveDecoy(new Decoy(data, decoy));
			ResultHandler.saveSettings();
			
			ResultHandler.closeZipStream();
		
		}catch(Exception e){
			// Any failure while loading or saving ends the merge, but the summary lines below
			// still print; the output is closed so that it stays a readable archive.
			e.printStackTrace();
			ResultHandler.closeZipStream();
		}
		System.out.println(Core.getDate() + "Saving file " + merged);
		// With no candidates loaded, the ratio is 0 / 0, which is NaN before rounding.
		System.out.println(Core.getDate() + "Done! " + count + " candidates filtered from " + allCandidates + " candidates (" + Core.doubleCutDigits( ((double) count / allCandidates) * 100, 1) + "%).");
		
	}

	
	
	
	/**
	 * A single 4 MiB buffer shared by every call to copy.
	 */
	private static final byte[] BUFFER = new byte[4194304];
	
	/**
	 * Copies until read returns -1, writing only the bytes read each time; neither stream is
	 * closed, so the caller owns both.
	 */
	public static void copy (InputStream input, OutputStream output) throws IOException
	{
		int bytesRead;
			while ((bytesRead = input.read(BUFFER))!= -1)
			{
				output.write(BUFFER, 0, bytesRead);
			}
	}
	
	
	
	/**
	 * Copies the file in 1 KiB chunks and closes both streams in finally, even when copying
	 * throws; the input is closed before the output.
	 */
	public static void copyFile(File sourceFile, File destFile) throws IOException {
		    InputStream is = null;
		    OutputStream os = null;
		    try {
		        is = new FileInputStream(sourceFile);
		        os = new FileOutputStream(destFile);
		        byte[] buffer = new byte[1024];
		        int length;
		        while ((length = is.read(buffer)) > 0) {
		            os.write(buffer, 0, length);
		        }
		    } finally {
		        if (is != null) is.close();
		        if (os != null) os.close();
		    }
		}
	
	
	
}
