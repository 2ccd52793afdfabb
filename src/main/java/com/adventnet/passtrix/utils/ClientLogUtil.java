package com.adventnet.passtrix.utils;

import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.HashMap;

public class ClientLogUtil {

	/**
	 * These static HashMaps are shared across threads; the methods below access them under the class lock.
	 */
	public static HashMap messageHash = null;
	public static HashMap msgToDisplayHash = null;
	public static HashMap prevMessageHash = null;
	public static HashMap weakMessageHash = null;

	static{
		messageHash = new HashMap();
		weakMessageHash = new HashMap();
		msgToDisplayHash = new HashMap();
		prevMessageHash = new HashMap();
	}

	public static void addImportADMessage(String userName, String message){
		if(messageHash != null){
			String importADKey = "ADIMPORT_USER_"+PasstrixliteUtil.encodeHTML(userName) ;

			addMessage(importADKey , message);
		}
	}

	/**
	 * messageHash builds the full log with the newest message first, each followed by "<br>".
	 * msgToDisplayHash keeps only the latest message. The first message of a run drops the
	 * completion marker of the run before.
	 */
	private static synchronized void addMessage(String key, String message){
		if(messageHash.containsKey(key)){
			StringBuffer sb = (StringBuffer) messageHash.get(key);
			StringBuffer newMessage = new StringBuffer(message+ "<br>");
			newMessage.append(sb);
			messageHash.put(key , newMessage);

			StringBuffer msgToDisplay = new StringBuffer(message+ "<br>");
			msgToDisplayHash.put(key , msgToDisplay);
		}else{
			messageHash.put(key , new StringBuffer(message+ "<br>"));
			msgToDisplayHash.put(key , new StringBuffer(message+ "<br>"));
			weakMessageHash.remove(key);
		}
	}

	public static final String ADIMPORT_COMPLETED	= "ADIMPORT_COMPLETED";
	public static StringBuffer getADImportCompletedMessage(String userName){
		String key = "ADIMPORT_USER_"+PasstrixliteUtil.encodeHTML(userName);
		return getWeakMessage(key);
	}
	

	public static StringBuffer getADImportMessage(String  userName){
		String key = "ADIMPORT_USER_"+PasstrixliteUtil.encodeHTML(userName);
		return getMessage(key);
	}

	/**
	 * Returns an empty buffer when the latest message equals the one last returned, so repeated
	 * polls show it once. The same text added twice in a row is also suppressed.
	 */
	private static synchronized StringBuffer getMessage(String key){
		if(msgToDisplayHash != null && msgToDisplayHash.containsKey(key)){
			StringBuffer msgBuff =  (StringBuffer)msgToDisplayHash.get(key);
			if(prevMessageHash != null && prevMessageHash.containsKey(key)){
				StringBuffer prevMsg = (StringBuffer)prevMessageHash.get(key);
				if(msgBuff.toString().equals(prevMsg.toString())){
					msgBuff = new StringBuffer("");
				}
			}
			StringBuffer prevMsgBuff = new StringBuffer();
			prevMsgBuff.append(msgBuff);
			prevMessageHash.put(key, prevMsgBuff);
			return msgBuff;
		}
		else{
			return null;
		}
	}

	private static synchronized StringBuffer getWeakMessage(String key)
	{
		if(weakMessageHash != null && weakMessageHash.containsKey(key)){
			return  (StringBuffer)weakMessageHash.get(key);
		}
		else{
			return null;
		}
	}

	public static synchronized void removeADImportMessage(String userName){
		String key = "ADIMPORT_USER_"+PasstrixliteUtil.encodeHTML(userName);
		removeMessage(key);
		// The completion marker stays until the next run for the same key adds its first message.
		weakMessageHash.put(key, new StringBuffer(ADIMPORT_COMPLETED));
	}

	private static void removeMessage(String key){
		if(messageHash != null && messageHash.containsKey(key)){
			messageHash.remove(key);
		}
		if(msgToDisplayHash != null && msgToDisplayHash.containsKey(key)){
			msgToDisplayHash.remove(key);
		}	
	}
}
