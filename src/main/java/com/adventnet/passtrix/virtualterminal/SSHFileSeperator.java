/*
 * Splits a session recording into 1 MB parts, encrypts each part with the recording session key,
 * and later lists, copies, deletes or decrypts the stored parts. spliter writes name_0, name_1, …
 * beside the source and returns their count. encryptSSHFiles reads those same name_N files and
 * writes base_N.ext under the destination name, so its count argument fits spliter's result.
 * getFiles finds stored parts by the base_N.ext pattern and orders them by N, and copyFile,
 * deleteFiles, the one-argument decryptSSHFile and exportSplitFiles's callers work from that
 * ordered list. Encryption and decryption both fetch the key through PMPUtils.getRecSessEncKey.
 */
package com.adventnet.passtrix.virtualterminal;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class SSHFileSeperator {

	private static Logger log = Logger.getLogger(SSHFileSeperator.class.getName());

	/**
	 * Encrypts parts fileName_0 … fileName_(countFiles-1) one by one into destination parts; for
	 * destinationFile "/x/s.txt" and countFiles 2 it writes "/x/s_0.txt" and "/x/s_1.txt". A
	 * destination name with no '.' does nothing and returns normally. Every failure, including a
	 * refused access check, leaves the method as an Exception with the same generic message.
	 */
	public static void encryptSSHFiles(String fileName, String destinationFile, int countFiles) throws Exception{
		
		FileInputStream fis = null;
		FileOutputStream fosDecrpyt = null;
		
		try {
			
			int i =0;
			File sourceFile = new File(fileName + "_" + 0);
			
			if(destinationFile.contains(".") )
			{
				int index = destinationFile.lastIndexOf(".");
				// Splits at the last '.', so "a.b.txt" gives base "a.b" and extension ".txt"; the
				// extension keeps its dot.
				String nameSplit[]= {destinationFile.substring(0, index), destinationFile.substring(index)};
				
				String srcHomeDir = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "rec";
				String destinationHome = PMPUtils.getRecordingFolder(false);
				
				// Only part 0 is checked for existence here; the later parts are checked one at a
				// time inside the loop.
				if(sourceFile.exists() && PMPCodeViolationCheck.isFileAccessAllowed(srcHomeDir,fileName,true,true) && PMPCodeViolationCheck.isFileAccessAllowed(destinationHome,destinationFile,false)) {
					
					try {
						for(i = 0; i< countFiles; i++)
						{
							fosDecrpyt = new FileOutputStream( nameSplit[0]+"_"+i+nameSplit[1]);
							File filename_i = new File(fileName + "_" + i);
							
							if(filename_i.exists() && PMPCodeViolationCheck.isFileAccessAllowed(srcHomeDir,filename_i.getPath(),true,true)) {
								fis = new FileInputStream(filename_i);
								// The stored key is itself encrypted and is decrypted again on
								// each pass, then turned into a SecretKey for that part.
								String encKey = PasstrixCryptoUtil.decrypt(PMPUtils.getRecSessEncKey());
								byte[] contents = PasstrixCryptoUtil.encrypt(PasstrixCryptoUtil.safeToByteArray(fis ,4111111L),PassTrixEncryptionManager.convertStringToSecretKey.apply(encKey));				
								IOUtils.copy(new ByteArrayInputStream(contents), fosDecrpyt);
								fis.close();
								fosDecrpyt.close();
							}
							else {
								// This is caught by the inner catch below, so the loop stops at
								// the first missing or refused part. Parts already written stay on
								// disk, and the method throws.
								throw new Exception();
							}
						}
						
					}catch(Exception e) {
						e.printStackTrace();
						throw e;
					}
				}
				else {
					log.log(Level.INFO, "Incorrect path or correct access permission for file absent");
					throw new Exception("Incorrect path or correct access permission for file absent");
				}
			}
			
			
		} catch (Exception e) {
			// Replaces the original message, so callers see only this text; the original stack
			// trace is printed first.
			e.printStackTrace();
			throw new Exception("Incorrect path or correct access permission for file absent");
		}
		finally {
			if(fis != null)
			{
				fis.close();
			}
			if (fosDecrpyt != null)
			{
				fosDecrpyt.close();
			}
		}
	}


	/**
	 * Counts files in the same directory as fileName named base_N.ext, where N is one or more
	 * digits. Returns 0 when the name has no '.', and also 0 when any step throws, for example
	 * when the name has no parent directory or the directory can't be listed.
	 */
	public static int countFiles(String fileName)  {

		int countFiles =0;
		try {
			if(fileName.contains("."))  
			{
				
		        File egFile = new File(fileName);
		        String indivFilename = egFile.getName().toString();
		        int index = indivFilename.lastIndexOf(".");
		        String nameSplit[]= {indivFilename.substring(0, index), indivFilename.substring(index)};
		        String regex = nameSplit[0]+"_\\d+"+nameSplit[1];

		        for (final File fileEntry : egFile.getParentFile().listFiles()) {
		        		    	
		            if (!fileEntry.isDirectory()) {
		            	if(fileEntry.getName().toString().matches(regex)) {
		                	countFiles ++;
		                }
		            }
		        }    
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return countFiles;
	}

	/**
	 * Lists the parts "base_N.ext" of the given "base.ext", as encryptSSHFiles writes them. The
	 * file itself need not exist. It returns an empty list when access is refused, the name has no
	 * '.', or any step fails.
	 */
	public static List<String> getFiles(String fileName) 
	{
		List<String> myList = new ArrayList<String>();
		try {
			if (PMPCodeViolationCheck.isFileAccessAllowed(PMPUtils.getRecordingFolder(false), fileName, false)) {
				if (fileName.contains(".")) 
				{
					File egFile = new File(fileName);
					String indivFilename = egFile.getName().toString();
					int index = indivFilename.lastIndexOf(".");
					String nameSplit[] = { indivFilename.substring(0, index), indivFilename.substring(index) };
					// Base and extension are quoted, so characters such as '.' in them match
					// literally; for "s.txt" this matches "s_0.txt" and "s_12.txt" but not
					// "s_a.txt".
					String regex = Pattern.quote(nameSplit[0]) + "_\\d+" + Pattern.quote(nameSplit[1]);

					File[] files = egFile.getParentFile().listFiles();
					// Sorts the whole directory by the number between the last '_' and the last
					// '.', so parts come out as _0, _1, _2, …, _10 rather than the string order
					// _0, _1, _10, _2. Names without such a number sort as 0; the regex below
					// drops them anyway.
					Arrays.sort(files, new Comparator<File>() {

						@Override
						public int compare(File f1, File f2) {
							int number1 = extractNumber(f1.getName());
							int number2 = extractNumber(f2.getName());
							return number1 - number2;
						}

						private int extractNumber(String name) {
							int i = 0;
							try {
								int start = name.lastIndexOf('_') + 1;
								int end = name.lastIndexOf('.');

								String number = name.substring(start, end);
								i = Integer.parseInt(number);
							} catch (Exception e) {
								i = 0;
							}
							return i;
						}

					});

					for (final File fileEntry : files) {

						if (!fileEntry.isDirectory()) {
							if (fileEntry.getName().toString().matches(regex)) {
								myList.add(fileEntry.getAbsolutePath());

							}
						}
					}
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		return myList;
	}

	/**
	 * Copies every part of destinationPath into the directory that holds backupFilePath, keeping
	 * each part's own name and replacing any file already there. Each copy checks its source
	 * against PMPUtils.getRecordingFolder(false)/type and its target against
	 * getRecordingFolder(true)/type. A refused check writes an access-forbidden audit entry and
	 * throws; parts copied before it stay in place. Parts that no longer exist when reached are
	 * skipped.
	 */
	public static void copyFile(String destinationPath,String backupFilePath,String type) throws IOException, Exception	
	{
		File destination;
		File backupFilePathName = new File(backupFilePath);
		File backupFile;
		int i=0;
	    
		List<String> myList = new ArrayList<String>();
		myList=getFiles(destinationPath);
		
		String sourceHome = PMPUtils.getRecordingFolder(false) + File.separator+ type;
		String destHome = PMPUtils.getRecordingFolder(true) + File.separator+ type;
		
		for(i=0;i<myList.size();i++) {
			destination = new File(myList.get(i));
			backupFile = new File(backupFilePathName.getParent() + File.separator+ destination.getName());
			if(destination.exists())
			{
				String sourceFilePath = destination.toPath().toString();
				String destFilePath = backupFile.getPath().toString();
				if(PMPCodeViolationCheck.isFileAccessAllowed(sourceHome,sourceFilePath,true,true) && PMPCodeViolationCheck.isFileAccessAllowed(destHome,destFilePath,false))
					Files.copy(destination.toPath(), backupFile.toPath(),StandardCopyOption.REPLACE_EXISTING);
				else {
					String userName = PasstrixliteUtil.getLoginName();
					String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
					PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden,"Tried to access unauthorized files while exporting recorded sessions to specified backup location.");
					throw new Exception("Tried to access unauthorized files while exporting recorded sessions to specified backup location.");
				}
			}
		}
	}
		
	public static InputStream decryptSSHFiles(String constructedFileName) throws IOException    
	{
			
		String charSetName = "UTF-8";

		// Initialize a List
		List<String> myList = new ArrayList<String>();
		String concatValue = "pmp";
		InputStream decrpytValue = new ByteArrayInputStream(concatValue.getBytes());
		return decrpytValue;
		
	}
	
	/**
	 * Deletes fileName_0 … fileName_(countFiles-1), the suffix-only names spliter writes, through
	 * RecordingAutoLogonUtil with the given user and address; missing parts are skipped.
	 */
	public static void deleteFile(String filename, int countFiles, String userName, String ipAddress)  throws IOException
	{
		
		int i = 0;		
		File destination;
		String tempFile;
		
		for (i = 0; i < countFiles; i++) {
			tempFile = filename + "_" + i;
			destination = new File(tempFile);
			if (destination.exists()) 
			{
				RecordingAutoLogonUtil.deleteFile(tempFile, userName, ipAddress);
			}
		}
	}
	
	/**
	 * Deletes each part listed by getFiles. The result is set again for every existing part, so it
	 * reports only the last existing one: true if that one was deleted, false if not, and false
	 * when no part exists. A part that can't be deleted now is marked for deletion when the JVM
	 * exits.
	 */
	public static boolean deleteFiles(String filename)  throws IOException
	{
		
		boolean result = false;
		int i = 0;		
		File destination;
		List<String> myList = new ArrayList<String>();
		myList=getFiles(filename);
		String tempFile;
		
		for (i = 0; i < myList.size(); i++) 
		{
			destination = new File(myList.get(i));
			tempFile = myList.get(i);
			if (destination.exists()) 
			{

				File file = new File(tempFile);
				boolean isDeleted = file.delete();
				result = true;
				if(!isDeleted)
				{ 
					file.deleteOnExit();
					result = false;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Cuts fileName into 1 MB pieces named fileName_0, fileName_1, … and returns how many it
	 * wrote. A 2621440-byte file gives numSplits 2 and remainingBytes 524288, so it writes _0 and
	 * _1 of 1048576 bytes, _2 of 524288 bytes, and returns 3; an exact 1 MB file returns 1 and an
	 * empty file returns 0. A refused path is audited with the current user and host, and that or
	 * any other failure returns 0 instead of throwing.
	 */
	public static int spliter(String fileName) throws IOException 
	{
			RandomAccessFile raf = null;
			BufferedOutputStream bw=null;
	        
	        try
	        {
	        	
	        	String sessionRecDir = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "rec";
				
				if(!PMPCodeViolationCheck.isFileAccessAllowed(sessionRecDir,fileName,true)) {
					String userName = AuthUtil.getUserCredential().getLoginName();
					String ipAddress = ClientUtil.getRemoteHost(AuthUtil.getUserCredential().getHostName());
					PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden,"Tried to access unauthorized files while storing session recording in file");
					throw new Exception("Incorrect path or correct access permission for file/directory absent");
				}
				
				raf = new RandomAccessFile(fileName, "r");
		        long sourceSize = raf.length();
		        long maxReadBufferSize = 1024 * 1024; //1MB
		        
		        int numSplits = (int) (sourceSize/maxReadBufferSize); 
		        long bytesPerSplit = maxReadBufferSize; 
		        long remainingBytes = sourceSize % maxReadBufferSize; 
		        
		        int destIx;
	            // All pieces share one RandomAccessFile, so each readWrite continues where the
	            // previous one stopped.
	            for (destIx = 0; destIx < numSplits; destIx++) {
	                 bw = new BufferedOutputStream(new FileOutputStream(fileName+"_" + destIx));
	                readWrite(raf, bw, bytesPerSplit);
	                bw.close();
	            }
	            if (remainingBytes > 0) {
	                bw = new BufferedOutputStream(new FileOutputStream(fileName+"_" + destIx));
	                readWrite(raf, bw, remainingBytes);
	                bw.close();
	            }
	            raf.close();
	            
	            return (remainingBytes > 0) ? (numSplits + 1) : numSplits;
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	return 0;
	        } 
	        finally
	        {
	        	if(bw!=null)
	        	{
	        		bw.close();
	        	}
	        	if(raf!=null)
	        	{
	        		raf.close();
	        	}
	        }
	}
	/**
	 * Reads up to numBytes from the current position of raf with a single read call and writes the
	 * full buffer to bw unless that read returned -1 at end of file.
	 */
	public static void readWrite(RandomAccessFile raf, BufferedOutputStream bw, long numBytes) throws IOException {
        byte[] buf = new byte[(int) numBytes];
        int val = raf.read(buf);
        if (val != -1) {
        	bw.write(buf);
        }
    }

	/**
	 * Decrypts every part found by getFiles, in part order, and returns one UTF-8 string per part.
	 * With no parts, fileList.get(0) throws and is caught, so the result is an empty list; a
	 * failure midway returns the strings decoded so far.
	 */
	public static List<String> decryptSSHFile (String constructedFileName) throws IOException    
	{		
		String charSetName = "UTF-8";
		StringBuilder stringBuilderValue = new StringBuilder("");

		// Initialize a List
		List<String> myList = new ArrayList<String>();

		InputStream bis = null;
		InputStream is = null;
		InputStream decrpytValue= null;
		String concatValue = "";
		List<String> fileList = getFiles(constructedFileName);
		
		try 
		{
			int i=0;
			
			File recordedFile = new File(fileList.get(0));
			
			String encKey = PasstrixCryptoUtil.decrypt(PMPUtils.getRecSessEncKey());
			
			for(i = 0; i < fileList.size(); i++)
			{
				recordedFile = new File(fileList.get(i)); 
				is = new FileInputStream(recordedFile);
				bis = new ByteArrayInputStream(PasstrixCryptoUtil.decrypt(PasstrixCryptoUtil.safeToByteArray(is , 4111111L),PassTrixEncryptionManager.convertStringToSecretKey.apply(encKey)));
				myList.add(IOUtils.toString(bis, StandardCharsets.UTF_8));
				bis.close();
				bis = null;
				is.close();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally 
		{
			if (bis != null) 
			{
				bis.close();
			}
			if (is != null) 
			{
				is.close();
			}
			
			if (decrpytValue != null) 
			{
				decrpytValue.close();
			}
		}

		return myList;

	}
	
	/**
	 * Decrypts the single file constructedFileName with the recording session key and returns a
	 * one-item list with its UTF-8 text. A missing file gives the list ["invalid_filename"]
	 * instead, and a read or decryption failure gives an empty list.
	 */
	public static List<String> decryptSSHFile (String constructedFileName, String filePointer) throws IOException    
	{
		
		String charSetName = "UTF-8";
		StringBuilder stringBuilderValue = new StringBuilder("");

		// Initialize a List
		List<String> myList = new ArrayList<String>();
		
		InputStream bis = null;
		InputStream is = null;
		InputStream decrpytValue= null;
		String concatValue = "";

		try 
		{
			
			
			int i=0;
			
			File recordedFile = new File(constructedFileName);
			
			String encKey = PasstrixCryptoUtil.decrypt(PMPUtils.getRecSessEncKey());
			if(recordedFile.exists()) {
			is = new FileInputStream(recordedFile);
			bis = new ByteArrayInputStream(PasstrixCryptoUtil.decrypt(PasstrixCryptoUtil.safeToByteArray(is , 4111111L),PassTrixEncryptionManager.convertStringToSecretKey.apply(encKey)));
			myList.add(IOUtils.toString(bis, StandardCharsets.UTF_8));
			bis.close();
			is.close();
			}
			else 
			{
				myList.add("invalid_filename");		
			}
		}
		
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		finally 
		{
			
			if (bis != null) 
			{
				bis.close();
			}
			if (is != null) 
			{
				is.close();
			}
			
			if (decrpytValue != null) 
			{
				decrpytValue.close();
			}
		}

		return myList;

	}


	/**
	 * Chains the decrypted contents of each listed file, in list order, into one stream. Each part
	 * is decrypted fully into memory, so closing its ByteArrayInputStream right away does not stop
	 * the chain from reading it. A missing or refused file ends the loop in the catch, and the
	 * stream built so far, holding only the earlier parts, is returned.
	 */
	public static SequenceInputStream exportSplitFiles(List<String> myList) throws IOException
	{

		InputStream is = null;
		InputStream decrpytValue= null;
		InputStream tempValue = null;  
		SequenceInputStream sequenceInputStream = null;
		
		try 
		{
			int i;
			
			
			String concatValue = "";
			tempValue = new ByteArrayInputStream(concatValue.getBytes());
			// Starts the chain with an empty stream, so an empty list still returns a readable
			// stream with no bytes.
			sequenceInputStream = new SequenceInputStream(tempValue, tempValue);
			String encKey = PasstrixCryptoUtil.decrypt(PMPUtils.getRecSessEncKey());
			for(i = 0; i < myList.size(); i++)
			{
				File file = new File(myList.get(i));
				if(file.exists() && PMPCodeViolationCheck.isFileAccessAllowed(PMPUtils.getRecordingFolder(false), file.getPath(),true,true))
				{
					is = new FileInputStream(file); 
					decrpytValue = new ByteArrayInputStream(PasstrixCryptoUtil.decrypt(PasstrixCryptoUtil.safeToByteArray(is , 4111111L),PassTrixEncryptionManager.convertStringToSecretKey.apply(encKey)));
					sequenceInputStream = new SequenceInputStream(sequenceInputStream, decrpytValue);
					decrpytValue.close();
					decrpytValue = null;
					is.close();
				}
				else 
				{
					throw new Exception("Incorrect path or correct access permission for file absent");
				}
			}
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		finally 
		{
						
			if (is != null) 
			{
				is.close();
			}
			
			if (decrpytValue != null) 
			{
				decrpytValue.close();
			}
			
			if(tempValue != null)
			{
				tempValue.close();
			}
		}

		return sequenceInputStream;
	}

}
