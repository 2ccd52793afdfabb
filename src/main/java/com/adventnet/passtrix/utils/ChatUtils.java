/*
 * Records and reads the chat tied to an audited session, using two tables keyed by AUDITID: join
 * and leave rows in Ptrx_JoinSessionInfo and chat lines in Ptrx_SshMessage. Most reads and writes
 * also carry the organization ID taken from the thread-local context. joinSessionUpdate and
 * setOffline write join state, which isSessionJoined, isUserAllowedToMessage and
 * sshSessionJoinedName read back. enterMessages stores chat lines that sshMsgDisplay returns as
 * JSON, and deleteChat clears them and sets the chat status on the recorded-session row. Most
 * methods log and swallow exceptions, returning null or false instead of throwing.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatUtils {
	
	private static Logger log= Logger.getLogger(PersistenceHandler.class.getName());
	
	/**
	 * Inserts a new join row stamped with currentTime instead of updating an older one, so a user
	 * who joins twice gets two rows. The org ID must already be in the thread-local, because a
	 * null or non-numeric value makes Long.valueOf throw before any try block is reached.
	 */
	public static void joinSessionUpdate(Long adtid,String loginUserName ,String createrName,Boolean  online, Long currentTime)
	{
		
		//Adding new value to Ptrx_JoinSessionInfo table to know where A joins B
		String orgId = MSPUtil.getOrgIdFromThreadLocal();
		Long organId=null;
		organId=Long.valueOf(orgId);
    	DataObject dataObj = new  WritableDataObject();
		Row row = new Row("Ptrx_JoinSessionInfo");
		row.set("AUDITID",adtid);
		row.set("JOINEDBY",loginUserName);
		row.set("JOINEDTO",createrName);
		row.set("ORGANIZATIONID",organId);
		row.set("ONLINE",true);
		row.set("TIME",new Timestamp(currentTime));
		try
		{
			dataObj.addRow(row);
		}
		catch(DataAccessException e)
		{
			log.log(Level.INFO, e.getMessage(), e);
		}
		
		// Each of the two steps is caught on its own, so a persistence failure is only logged and
		// never reaches the caller.
		try
		{
			PersistenceHandler.update(dataObj);
		}
		catch(Exception e)
		{
			log.log(Level.INFO, e.getMessage(), e);
		}
	}
	
	/**
	 * Builds {"sshjsonname":[...]} from rows the caller has already loaded, one entry per join
	 * row. Each entry holds a localized joined or left message, the ONLINE flag and the time
	 * formatted "h:mm a", so 14:05 becomes "2:05 PM". Without the table it returns an empty object
	 * with no key, and on any error it returns null.
	 */
	public static JSONObject sshSessionJoinedName(DataObject dataObject,Long auditId)
	{
		try{
			JSONObject joinednameJSON = new JSONObject();
			JSONArray joinednamearr = new JSONArray();
		
			if(dataObject.containsTable("Ptrx_JoinSessionInfo"))
			{
				Iterator itr = dataObject.getRows("Ptrx_JoinSessionInfo");
				while(itr.hasNext())
				{
				        Row row=(Row)itr.next();
				        JSONObject obj=new JSONObject();
				        String joinName=(String)row.get("JOINEDBY");
				        Timestamp time=(Timestamp)row.get("TIME");
				       
				       	DateFormat df = new SimpleDateFormat("h:mm a");
						// A row whose ONLINE is null fails to unbox here, and the whole method
						// then returns null.
						if((Boolean)row.get("ONLINE"))
							obj.put("MSG",joinName+" "+I18NUserUtil.getMsg("jsp.Chat.Joined_the_session"));
						else
							obj.put("MSG",joinName+" "+I18NUserUtil.getMsg("jsp.Chat.Left_the_session"));
						obj.put("ONLINE",(Boolean)row.get("ONLINE"));
						obj.put("TIME",df.format(time.getTime()));
						joinednamearr.put(obj);
				}
				joinednameJSON.put("sshjsonname",joinednamearr);
			}
			return joinednameJSON;
		}
		catch(Exception e)
		{
			log.log(Level.INFO, e.getMessage(), e);
			return null;
		}
	}
	

	/**
	 * Returns true when at least one join row for this audit ID is still marked online, with no
	 * organization filter; a query error gives false.
	 */
	public static boolean isSessionJoined(Long auditId)
	{
		boolean userAvailable = false;
		try
		{
			Criteria cri = new Criteria(new Column("Ptrx_JoinSessionInfo", "AUDITID"),auditId,QueryConstants.EQUAL)
			.and(new Criteria(new Column("Ptrx_JoinSessionInfo", "ONLINE"),true,QueryConstants.EQUAL));
			DataObject dobj = PersistenceHandler.getObjects("Ptrx_JoinSessionInfo",cri);
			if(dobj.containsTable("Ptrx_JoinSessionInfo"))
				userAvailable = true;
			return userAvailable;	
		}
		catch(Exception e)
		{
			log.log(Level.INFO, e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Lists every message of the session for the current organization as {"sshjsonmsg":[{TIME,
	 * MSGFROM, MSG, MSGID}]}. When isRenderInUI is set, sender and text are HTML-encoded for
	 * display; otherwise they are returned raw. No sort column is set, so the order is whatever
	 * the query returns. No rows gives an empty object and an error gives null.
	 */
	public static JSONObject sshMsgDisplay(Long auditId,boolean isRenderInUI)
	{
		try
		{
			String orgId = MSPUtil.getOrgIdFromThreadLocal();
			Long organId=null;
			organId=Long.valueOf(orgId);
			JSONObject sshmsgdisplayJSON = new JSONObject();
			JSONArray sshmsgdisplayarr = new JSONArray();
			Criteria criteria = new Criteria(new Column("Ptrx_SshMessage","AUDITID"),auditId,0).
			and(new Criteria(new Column("Ptrx_SshMessage","ORGANIZATIONID"),organId,0));
			DataObject dObj = PersistenceHandler.getObjects("Ptrx_SshMessage",criteria);
			if(dObj.containsTable("Ptrx_SshMessage"))
			{
				Iterator itr=dObj.getRows("Ptrx_SshMessage");
				while(itr.hasNext())
				{
					Row row =(Row)itr.next();
					JSONObject obj = new JSONObject();
					Long msgId= (Long) row.get("MSGID");
					String from=(String) row.get("MSGFRM");
					String msg=(String) row.get("MESSAGE");
					Timestamp time=(Timestamp) row.get("TIME");
					DateFormat df = new SimpleDateFormat("h:mm a");
					obj.put("TIME",df.format(time.getTime()));
					obj.put("MSGFROM",isRenderInUI ? PasstrixliteUtil.encodeHTML(from) : from);
					obj.put("MSG",isRenderInUI ? PasstrixliteUtil.encodeHTML(msg) : msg);
				
					obj.put("MSGID",msgId);
					sshmsgdisplayarr.put(obj);
					
				}
			sshmsgdisplayJSON.put("sshjsonmsg",sshmsgdisplayarr);
			}
			return sshmsgdisplayJSON;
		}
		catch(Exception e)
		{
			log.log(Level.INFO, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Stores a chat line but merges it into the session's newest message when the sender matches,
	 * ignoring case, and the gap is under 60 seconds. For example, if "alice" last wrote at
	 * 1,000,000 ms and "Alice" writes at 1,045,000, the gap of 45,000 is below 60,000, so the text
	 * is appended after CRLF and TIME moves to 1,045,000. At 1,060,000 the gap equals 60,000, so a
	 * new row is inserted. Because each merge moves TIME forward, messages sent less than 60 s
	 * apart keep growing one row.
	 */
	public static void enterMessages(Long adtid, String message, String userName, Long currentTime)
	{
		try
		{
			Boolean prev = false;
			String orgId = MSPUtil.getOrgIdFromThreadLocal();
					Long organId=null;
					organId=Long.valueOf(orgId);	
					Table baseTable = new Table("Ptrx_SshMessage");
					Column selectCol = new Column("Ptrx_SshMessage", "*");
					// The descending sort makes the first row read below the one with the highest
					// MSGID for this session and organization.
					SortColumn sortcol = new SortColumn(new Column("Ptrx_SshMessage", "MSGID"), false); //Descending order
					SelectQuery query = new SelectQueryImpl(baseTable);
					query.addSelectColumn(selectCol);
					query.addSortColumn(sortcol);
					Criteria criteria=new Criteria(new Column("Ptrx_SshMessage","AUDITID"),adtid,QueryConstants.EQUAL);
					criteria=criteria.and(new Criteria(new Column("Ptrx_SshMessage","ORGANIZATIONID"),organId,QueryConstants.EQUAL));
					query.setCriteria(criteria);
					DataObject dob=PersistenceHandler.persistence.get(query);
					Row rr=null;
					if(!dob.isEmpty())
					{
						
						rr=dob.getFirstRow("Ptrx_SshMessage");
						String prevName=(String)rr.get("MSGFRM");
						Timestamp time=(Timestamp)rr.get("TIME");
						String prevMsg=(String)rr.get("MESSAGE");
						Long lTime=time.getTime();
					
						if(prevName.equalsIgnoreCase(userName) && ((currentTime-lTime)<60000))//Check 60000 as 60sec
						{
							prevMsg=prevMsg+"\r\n"+message;
							rr.set("MESSAGE",prevMsg);
							rr.set("TIME", new Timestamp(currentTime));
							dob.updateRow(rr);
							PersistenceHandler.update(dob);
							
							prev = true;
							
						}
						else
						{
							prev = false;
						}
					}
					else
						prev = false;
			
				// Runs when the session has no earlier message, or when the sender or the time
				// window differs. MSGID is not set on the new row.
				if(!prev)
				{
					DataObject dataObj = new  WritableDataObject();
					Row row = new Row("Ptrx_SshMessage");
					row.set("AUDITID",adtid);
					row.set("MESSAGE",message);
					row.set("MSGFRM",userName);
					row.set("ORGANIZATIONID",organId);
					row.set("TIME",new Timestamp(currentTime));
					dataObj.addRow(row);
					PersistenceHandler.update(dataObj);
				}
		}
		catch(Exception e)
		{
			log.log(Level.INFO, e.getMessage(), e);
		}
	}
	
	/**
	 * Here auditId is a String. With isDelete, it deletes every message for the audit ID, without
	 * an organization filter, sets CHATSTATUS to "Deleted" and returns true. Otherwise it resets
	 * CHATSTATUS to an empty string and returns false. It also returns false when no
	 * recorded-session row exists or on any exception, which is not logged, so false alone does
	 * not say which case happened.
	 */
	public static boolean deleteChat(String auditId,boolean isDelete)
	{
		try{
		
			Criteria criteria = new Criteria(new Column("Ptrx_SshMessage","AUDITID"),auditId,0);
					if(isDelete)
						PersistenceHandler.delete(criteria);
					
					// The recorded-session table name is read from MSPUtil, and only the first
					// matching row is updated.
					String recSessionTableName = MSPUtil.getRecordedSessionTableName();
					Criteria recSessionCriteria = new Criteria(new Column(recSessionTableName,"AUDITID"),auditId,0);
					DataObject doj = PersistenceHandler.getObjects(recSessionTableName,recSessionCriteria);
					if(!doj.containsTable(recSessionTableName))
						return false;
					Row sessionRow = doj.getFirstRow(recSessionTableName);
					if(isDelete){
						sessionRow.set("CHATSTATUS","Deleted");
						doj.updateRow(sessionRow);
						PersistenceHandler.update(doj);
					    return true;
					}
					else{
						sessionRow.set("CHATSTATUS","");
						doj.updateRow(sessionRow);
						PersistenceHandler.update(doj);
					   return false;			
					}
		}
		catch(Exception ex){
			return false;
			
		}
	}
	
	/**
	 * Marks this user's online join rows for the session and organization as offline at the
	 * current time, which sshSessionJoinedName then shows as leaving the session.
	 */
	public static void setOffline(Long adtid,String loginName)
	{
		try
		{
			String orgId = MSPUtil.getOrgIdFromThreadLocal();
			Long organId=null;
			organId=Long.valueOf(orgId);
			// Offline
			Long currentTime=System.currentTimeMillis();
			Criteria criteria = new Criteria(new Column("Ptrx_JoinSessionInfo", "AUDITID"), adtid, QueryConstants.EQUAL)
			.and(new Criteria(new Column("Ptrx_JoinSessionInfo", "JOINEDBY"), loginName, QueryConstants.EQUAL))
			.and(new Criteria(new Column("Ptrx_JoinSessionInfo", "ORGANIZATIONID"), organId, QueryConstants.EQUAL));
			DataObject dataObj = null;
			dataObj = PersistenceHandler.getObjects("Ptrx_JoinSessionInfo",criteria);
			if(dataObj.containsTable("Ptrx_JoinSessionInfo"))
			{
				Iterator it = dataObj.getRows("Ptrx_JoinSessionInfo");
				Row rw=null;
				// Every row for this user that is still online is marked offline; rows already
				// offline keep their state.
				while(it.hasNext())
				{	
					rw=(Row)it.next();
					if(Boolean.TRUE.equals(rw.get("ONLINE")))
					{
						rw.set("ONLINE",false);
						rw.set("TIME",new Timestamp(currentTime));	
						dataObj.updateRow(rw);
					}
				}
				
				// The update is issued even when no row was online and nothing changed.
				PersistenceHandler.update(dataObj);				
			}		
		}
		catch(Exception e)
		{
			log.log(Level.INFO, e.getMessage(), e);
		}
	}
	
	/**
	 * Checks for join rows that name the user either as joiner (JOINEDBY) or as the one joined to
	 * (JOINEDTO), combined with the AUDITID test. ONLINE is not checked, so a user who has left
	 * still qualifies. A null result, a missing table or an error gives false.
	 */
	public static boolean isUserAllowedToMessage(Long auditId, String username){
		
		try {
			Criteria criteria = new Criteria(new Column("Ptrx_JoinSessionInfo","JOINEDBY"), username, QueryConstants.EQUAL).or(new Criteria(new Column("Ptrx_JoinSessionInfo","JOINEDTO"), username, QueryConstants.EQUAL))
			.and(new Criteria(new Column("Ptrx_JoinSessionInfo","AUDITID"), auditId, QueryConstants.EQUAL));
			DataObject dataObject = PersistenceHandler.getObjects("Ptrx_JoinSessionInfo",criteria);
			if(dataObject == null || !dataObject.containsTable("Ptrx_JoinSessionInfo"))	{return false;}
			return true;
		}
		catch (Exception e) 
		{
			log.log(Level.INFO, e.getMessage(), e);
			return false;
		}
	}
}
