package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPOfflineUtils {

    private static Logger log = Logger.getLogger(PMPOfflineUtils.class.getName());

    /**
     * Returns null when no settings row exists or any read fails; only the first row is read.
     */
    public static Hashtable getOfflineSettings() throws Exception {
        Hashtable hash = new Hashtable();
        try {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineSettings", null);
            if (!dataObj.containsTable("Ptrx_OfflineSettings")) {
            	return null;
            }
            Row row = dataObj.getFirstRow("Ptrx_OfflineSettings");
            hash.put("IS_XLS", row.get("IS_XLS"));
            hash.put("IS_PASSWORD", row.get("IS_PASSWORD"));
            hash.put("IS_HTML", row.get("IS_HTML"));
            hash.put("IS_DROPBOX", row.get("IS_DROPBOX"));
            hash.put("IS_BOX", row.get("IS_BOX"));
            // Several keys differ from their column names; callers look values up by the keys used
            // here.
            hash.put("IS_AMAZON", row.get("IS_AMAZONS3"));
            hash.put("PASSWDRULEID", row.get("PASSWDRULEID"));
            hash.put("AUTO_LOGOUT", row.get("AUTO_LOGOUT"));
            hash.put("IS_HOME", row.get("ISVISIBLE_HOMETAB"));
            hash.put("IS_RES", row.get("ISVISIBLE_RESOURCETAB"));
            hash.put("IS_RG", row.get("ISVISIBLE_RGTAB"));
            hash.put("IS_CERT", row.get("IS_CERT"));
            return hash;
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage(), e);
            return null;
        }
    }


    /**
     * Values used before any settings row has been saved.
     */
    public static Hashtable getDefaultOfflineSettings() throws Exception {
        Hashtable hash = new Hashtable();
        hash.put("IS_XLS", true);
        hash.put("IS_PASSWORD", true);
        hash.put("IS_HTML", true);
        hash.put("IS_DROPBOX", false);
        hash.put("IS_AMAZONS3", false);
        hash.put("IS_BOX", false);
        // Policy lookup can hit the database and propagate its exception.
        hash.put("PASSWDRULEID", getDefaultOfflinePolicy());
        hash.put("AUTO_LOGOUT", 20L);
        hash.put("IS_HOME", true);
        hash.put("IS_RES", true);
        hash.put("IS_RG", true);
        return hash;
    }

    /**
     * Falls back to the default password rule when no policy with this name exists.
     */
    public static Long getDefaultOfflinePolicy() throws Exception {
        Long ruleId = PMPUtils.getPolicyId("Offline Password File");
        if (ruleId == null) {
        	ruleId = PersistenceHandler.getDefaultPasswordRuleId();
        }
        return ruleId;
    }

    public static Hashtable getResetTimeInterval(long userId) throws Exception {
        Hashtable hash = new Hashtable();
        try {
            Criteria cr = new Criteria(new Column("Ptrx_OfflineUserSettings", "USERID"), userId, 0);
            cr = cr.and(new Criteria(new Column("Ptrx_OfflineUserSettings", "IS_RESET_HTML"), true, 0));
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUserSettings", cr);
            // A user-level row with reset enabled takes precedence over every group row, and only
            // its first row is read.
            if (dataObj.containsTable("Ptrx_OfflineUserSettings")) {
                Row row = dataObj.getFirstRow("Ptrx_OfflineUserSettings");
                hash.put("RESET_DAYS", row.get("RESET_DAYS"));
                hash.put("RESET_HOURS", row.get("RESET_HOURS"));
                return hash;
            } else {
            	ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
            	// Without a group list there is nothing to fall back to, so null is returned
            	// rather than an empty table.
            	if(userGroupIds == null) {
            		return null;
            	}
            	Long[] ugIds = userGroupIds.toArray(new Long[0]);
            	cr = new Criteria(new Column("Ptrx_OfflineUGSettings", "USERGROUPID"), (Object)ugIds, 8);
            	cr = cr.and(new Criteria(new Column("Ptrx_OfflineUGSettings", "IS_RESET_HTML"), true, 0));
            	DataObject dObj = PersistenceHandler.getObjects("Ptrx_OfflineUGSettings", cr);
            	Iterator it = dObj.getRows("Ptrx_OfflineUGSettings");
            	// A group interval counts only if its days are below this starting value, so a
            	// group with 100000 or more reset days is never picked and the result then stays
            	// empty.
            	long prevResetDays = 100000;
            	long prevResetHours = 100000;
            	// keep the shortest interval among the user's groups
            	while(it.hasNext()) {
            		Row row = (Row)it.next();
            		// A null column value fails this unboxing, and the catch below then turns it
            		// into a null result.
            		long resetDays = (long)row.get("RESET_DAYS");
            		long resetHours = (long)row.get("RESET_HOURS");
            		// Days are compared first and hours only break ties, so (1d, 20h) beats (2d,
            		// 3h); groups (2d,5h), (2d,3h), (1d,20h) yield 1 day 20 hours.
            		if(resetDays < prevResetDays || ((resetDays == prevResetDays) && (resetHours < prevResetHours))) { 
            			hash.put("RESET_DAYS", resetDays);
            			hash.put("RESET_HOURS", resetHours);
            			prevResetDays = resetDays;
            			prevResetHours = resetHours;
            		}
            	}
            	return hash;
            }
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage(), e);
            return null;
        }
    }

    public static Hashtable getDeleteTimeInterval(long userId) throws Exception {
        Hashtable hash = new Hashtable();
        try {
            Criteria cr = new Criteria(new Column("Ptrx_OfflineUserSettings", "USERID"), userId, 0);
            cr = cr.and(new Criteria(new Column("Ptrx_OfflineUserSettings", "IS_DELETE"), true, 0));
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineUserSettings", cr);
            // A user-level row with delete enabled takes precedence over every group row.
            if (dataObj.containsTable("Ptrx_OfflineUserSettings")) {
               Row row = dataObj.getFirstRow("Ptrx_OfflineUserSettings");
               hash.put("DELETE_DAYS", row.get("DELETE_DAYS"));
               hash.put("DELETE_HOURS", row.get("DELETE_HOURS"));
               return hash;
            } else {
            	ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
            	// Without a group list there is nothing to fall back to, so null is returned
            	// rather than an empty table.
            	if(userGroupIds == null) {
            		return null;
            	}
            	Long[] ugIds = userGroupIds.toArray(new Long[0]);
            	cr = new Criteria(new Column("Ptrx_OfflineUGSettings", "USERGROUPID"), (Object)ugIds, 8);
            	cr = cr.and(new Criteria(new Column("Ptrx_OfflineUGSettings", "IS_DELETE"), true, 0));
            	DataObject dObj = PersistenceHandler.getObjects("Ptrx_OfflineUGSettings", cr);
            	Iterator it = dObj.getRows("Ptrx_OfflineUGSettings");
            	// A group interval counts only if its days are below this starting value; with no
            	// qualifying group rows the returned table is empty rather than null.
            	long prevDeleteDays = 100000;
            	long prevDeleteHours = 100000;
            	// keep the shortest interval among the user's groups
            	while(it.hasNext()) {
            		Row row = (Row)it.next();
            		long deleteDays = (long)row.get("DELETE_DAYS");
            		long deleteHours = (long)row.get("DELETE_HOURS");
            		// Days decide first and hours only break ties, so (1d, 20h) wins over (2d,
            		// 3h).
            		if(deleteDays < prevDeleteDays || ((deleteDays == prevDeleteDays) && (deleteHours < prevDeleteHours))) { 
            			hash.put("DELETE_DAYS", deleteDays);
            			hash.put("DELETE_HOURS", deleteHours);
            			prevDeleteDays = deleteDays;
            			prevDeleteHours = deleteHours;
            		}
            	}
            	return hash;
            }
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Defaults to visible when no settings row exists or the read fails.
     */
    public static boolean isHomeTabEnabled() throws Exception {
        try {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineSettings", null);
            if (!dataObj.containsTable("Ptrx_OfflineSettings")) {
            	return true;
            }
            Row row = dataObj.getFirstRow("Ptrx_OfflineSettings");
            boolean isHomeTabEnabled = (Boolean) row.get("ISVISIBLE_HOMETAB");
            return isHomeTabEnabled;
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage(), e);
            return true;
        }
    }

    /**
     * Defaults to visible when no settings row exists or the read fails.
     */
    public static boolean isResourceTabEnabled() throws Exception {
        try {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineSettings", null);
            if (!dataObj.containsTable("Ptrx_OfflineSettings")) {
            	return true;
            }
            Row row = dataObj.getFirstRow("Ptrx_OfflineSettings");
            boolean isResourceTabEnabled = (Boolean) row.get("ISVISIBLE_RESOURCETAB");
            return isResourceTabEnabled;
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage(), e);
            return true;
        }
    }

    /**
     * Defaults to visible when no settings row exists or the read fails.
     */
    public static boolean isRGTabEnabled() throws Exception {
        try {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineSettings", null);
            if (!dataObj.containsTable("Ptrx_OfflineSettings")) {
            	return true;
            }
            Row row = dataObj.getFirstRow("Ptrx_OfflineSettings");
            boolean isRGTabEnabled = (Boolean) row.get("ISVISIBLE_RGTAB");
            return isRGTabEnabled;
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage(), e);
            return true;
        }
    }

    public static long getAutoLogoutTime() throws Exception {
        // 1200000 ms is 20 minutes, the same as the AUTO_LOGOUT default; it is kept when no row
        // exists or parsing fails.
        long logoutTime = new Long(1200000L).longValue();
        try {
            Criteria criteria = new Criteria(Column.getColumn("Ptrx_Configuration", "CONFKEY"), "SESSION_TIME_OUT",
                    0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", criteria);
            if (dataObj.containsTable("Ptrx_Configuration")) {
                Row row = dataObj.getFirstRow("Ptrx_Configuration");
                logoutTime = Long.parseLong(row.getString("CONFVALUE"));
                // configured value is in minutes
                logoutTime = ((logoutTime * 60) * 1000L);
            }
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage(), e);
        }
        return logoutTime;
    }

    public static boolean isXLSReasonEnabled(long userId) throws Exception {
        Criteria cr = new Criteria(new Column("Ptrx_OfflineUserSettings", "USERID"), userId, 0);
        // Opt-in: true only if the user row or any group row has the flag set; no rows means
        // false.
        cr = cr.and(new Criteria(new Column("Ptrx_OfflineUserSettings", "IS_REASON"), true, 0));
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_OfflineUserSettings", cr);
        if (dObj.containsTable("Ptrx_OfflineUserSettings")) {
            return true;
        } else {
        	ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
        	if(userGroupIds != null) {
				Long[] ugIds = userGroupIds.toArray(new Long[0]);
				cr = new Criteria(new Column("Ptrx_OfflineUGSettings", "USERGROUPID"), (Object)ugIds, 8);
				cr = cr.and(new Criteria(new Column("Ptrx_OfflineUGSettings", "IS_REASON"), true, 0));
				dObj = PersistenceHandler.getObjects("Ptrx_OfflineUGSettings", cr);
            	if(dObj.containsTable("Ptrx_OfflineUGSettings")) {
            		return true;
            	} else {
            		return false;
            	}
        	} else {
        		return false;
        	}
        }
    }
    
    public static boolean isCertExportEnabled(long userId) throws Exception {
    		// Unlike the other export checks, certificate export is off when no global settings
    		// row exists.
    		boolean isCertGlobal = false;
    		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineSettings", null);
            if (dataObj.containsTable("Ptrx_OfflineSettings")) {
            	Row row = dataObj.getFirstRow("Ptrx_OfflineSettings"); 
            	isCertGlobal = (Boolean)row.get("IS_CERT");
            }
            if(!isCertGlobal) {
            	return false;
            }
    	
        Criteria cr = new Criteria(new Column("Ptrx_OfflineUserSettings", "USERID"), userId, 0);
        // Export is denied if the user has an explicit row with the flag false; a missing row does
        // not deny.
        cr = cr.and(new Criteria(new Column("Ptrx_OfflineUserSettings", "IS_CERT"), false, 0));
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_OfflineUserSettings", cr);
        if (dObj.containsTable("Ptrx_OfflineUserSettings")) {
            return false;
        } else {
        	ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
        	if(userGroupIds != null) {
				Long[] ugIds = userGroupIds.toArray(new Long[0]);
				cr = new Criteria(new Column("Ptrx_OfflineUGSettings", "USERGROUPID"), (Object)ugIds, 8);
				cr = cr.and(new Criteria(new Column("Ptrx_OfflineUGSettings", "IS_CERT"), false, 0));
				dObj = PersistenceHandler.getObjects("Ptrx_OfflineUGSettings", cr);
            	// Any one of the user's groups with the flag false denies export, even if other
            	// groups allow it.
            	if(dObj.containsTable("Ptrx_OfflineUGSettings")) {
            		return false;
            	} else {
            		return true;
            	}
			} else {
				// With no group list, only the global flag and the user row decide.
				return true;
			} 
        }
    }

    public static boolean isXLSPasswordsEnabled(long userId) throws Exception {
    
    		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineSettings", null);
            // Without a global settings row the global gate is skipped and only user and group
            // rows can deny.
            if (dataObj.containsTable("Ptrx_OfflineSettings")) {
            	Row row = dataObj.getFirstRow("Ptrx_OfflineSettings"); 
            	boolean isPassword = (Boolean)row.get("IS_PASSWORD");
            	if(!isPassword) {
            		return false;
            	}
            }
    	
        Criteria cr = new Criteria(new Column("Ptrx_OfflineUserSettings", "USERID"), userId, 0);
        // Default is allow: only an explicit false row for the user or any of its groups denies.
        cr = cr.and(new Criteria(new Column("Ptrx_OfflineUserSettings", "IS_PASSWORD"), false, 0));
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_OfflineUserSettings", cr);
        if (dObj.containsTable("Ptrx_OfflineUserSettings")) {
            return false;
        } else {
        	ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
        	if(userGroupIds != null) {
				Long[] ugIds = userGroupIds.toArray(new Long[0]);
				cr = new Criteria(new Column("Ptrx_OfflineUGSettings", "USERGROUPID"), (Object)ugIds, 8);
				cr = cr.and(new Criteria(new Column("Ptrx_OfflineUGSettings", "IS_PASSWORD"), false, 0));
				dObj = PersistenceHandler.getObjects("Ptrx_OfflineUGSettings", cr);
            	if(dObj.containsTable("Ptrx_OfflineUGSettings")) {
            		return false;
            	} else {
            		return true;
            	}
			} else {
				return true;
			} 
        }
    }

    public static boolean isExportToXLSEnabled(long userId) throws Exception {
    	
    		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineSettings", null);
            if (dataObj.containsTable("Ptrx_OfflineSettings")) {
            	Row row = dataObj.getFirstRow("Ptrx_OfflineSettings");
            	boolean isXls = (Boolean)row.get("IS_XLS");
            	if(!isXls) {
            		return false;
            	}
            }
        Criteria cr = new Criteria(new Column("Ptrx_OfflineUserSettings", "USERID"), userId, 0);
        // Default is allow: only an explicit false row for the user or any of its groups denies.
        cr = cr.and(new Criteria(new Column("Ptrx_OfflineUserSettings", "IS_XLS"), false, 0));
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_OfflineUserSettings", cr);
        if (dObj.containsTable("Ptrx_OfflineUserSettings")) {
            return false;
        } else {
        	ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
        	if(userGroupIds != null) {
				Long[] ugIds = userGroupIds.toArray(new Long[0]);
				cr = new Criteria(new Column("Ptrx_OfflineUGSettings", "USERGROUPID"), (Object)ugIds, 8);
				cr = cr.and(new Criteria(new Column("Ptrx_OfflineUGSettings", "IS_XLS"), false, 0));
				dObj = PersistenceHandler.getObjects("Ptrx_OfflineUGSettings", cr);
            	if(dObj.containsTable("Ptrx_OfflineUGSettings")) {
            		return false;
            	} else {
            		return true;
            	}
        	} else {
        		return true;
        	}
        }
    }

    public static boolean isExportToHTMLEnabled(long userId) throws Exception {
    	
    		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineSettings", null);
            if (dataObj.containsTable("Ptrx_OfflineSettings")) {
            	Row row = dataObj.getFirstRow("Ptrx_OfflineSettings");
            	boolean isHTML = (Boolean)row.get("IS_HTML");
            	if(!isHTML) {
            		return false;
            	}
            }
        Criteria cr = new Criteria(new Column("Ptrx_OfflineUserSettings", "USERID"), userId, 0);
        // Default is allow: only an explicit false row for the user or any of its groups denies.
        cr = cr.and(new Criteria(new Column("Ptrx_OfflineUserSettings", "IS_HTML"), false, 0));
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_OfflineUserSettings", cr);
        if (dObj.containsTable("Ptrx_OfflineUserSettings")) {
            return false;
        } else {
        	ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
        	if(userGroupIds != null) {
				Long[] ugIds = userGroupIds.toArray(new Long[0]);
				cr = new Criteria(new Column("Ptrx_OfflineUGSettings", "USERGROUPID"), (Object)ugIds, 8);
				cr = cr.and(new Criteria(new Column("Ptrx_OfflineUGSettings", "IS_HTML"), false, 0));
				dObj = PersistenceHandler.getObjects("Ptrx_OfflineUGSettings", cr);
            	if(dObj.containsTable("Ptrx_OfflineUGSettings")) {
            		return false;
            	} else {
            		return true;
            	}
			} else {
				return true;
			}
        }
    }

    public static boolean isUploadToOfflineDeviceEnabled(long userId, String appType) throws Exception {
    	
    		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_OfflineSettings", null);
            if (dataObj.containsTable("Ptrx_OfflineSettings")) {
            	Row row = dataObj.getFirstRow("Ptrx_OfflineSettings");
            	// appType is read as a column name of the global settings row and must name a
            	// Boolean column.
            	boolean isUploadAllowed = (Boolean)row.get(appType);
            	if(!isUploadAllowed) {
            		return false;
            	} else {
	
                Criteria cr = new Criteria(new Column("Ptrx_OfflineUserSettings", "USERID"), userId, 0);
                // The user and group overrides consult the IS_DROPBOX columns whatever appType is.
                cr = cr.and(new Criteria(new Column("Ptrx_OfflineUserSettings", "IS_DROPBOX"), false, 0));
                DataObject dObj = PersistenceHandler.getObjects("Ptrx_OfflineUserSettings", cr);
                if (dObj.containsTable("Ptrx_OfflineUserSettings")) {
                    return false;
                } else {
                	ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
                	if(userGroupIds != null) {
        				Long[] ugIds = userGroupIds.toArray(new Long[0]);
        				cr = new Criteria(new Column("Ptrx_OfflineUGSettings", "USERGROUPID"), (Object)ugIds, 8);
        				cr = cr.and(new Criteria(new Column("Ptrx_OfflineUGSettings", "IS_DROPBOX"), false, 0));
        				dObj = PersistenceHandler.getObjects("Ptrx_OfflineUGSettings", cr);
                    	if(dObj.containsTable("Ptrx_OfflineUGSettings")) {
                    		return false;
                    	} else {
                    		return true;
                    	}
        			} else {
        				return true;
        			} 
                }
            	}
            }
            // Reached only when no global settings row exists, so upload is then refused.
            return false;
    }

	
	public static boolean isResetEnabledAfterFileDelete(long userId) throws Exception {
		Criteria cr = new Criteria(new Column("Ptrx_OfflineUserSettings", "USERID"), userId, 0);
		// All three flags must be true on the same row for a match.
		cr = cr.and(new Criteria(new Column("Ptrx_OfflineUserSettings", "IS_DROPBOX"), true, 0));
		cr = cr.and(new Criteria(new Column("Ptrx_OfflineUserSettings", "IS_DELETE"), true, 0));
		cr = cr.and(new Criteria(new Column("Ptrx_OfflineUserSettings", "IS_RESET_DROPBOX"), true, 0));
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_OfflineUserSettings", cr);
		if (dObj.containsTable("Ptrx_OfflineUserSettings")) {
			return true;
		} else {
			ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
			if(userGroupIds != null) {
				Long[] ugIds = userGroupIds.toArray(new Long[0]);
				cr = new Criteria(new Column("Ptrx_OfflineUGSettings", "USERGROUPID"), (Object)ugIds, 8);
				cr = cr.and(new Criteria(new Column("Ptrx_OfflineUGSettings", "IS_DROPBOX"), true, 0));
				cr = cr.and(new Criteria(new Column("Ptrx_OfflineUGSettings", "IS_DELETE"), true, 0));
				cr = cr.and(new Criteria(new Column("Ptrx_OfflineUGSettings", "IS_RESET_DROPBOX"), true, 0));
				dObj = PersistenceHandler.getObjects("Ptrx_OfflineUGSettings", cr);
				if (dObj.containsTable("Ptrx_OfflineUGSettings")) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
			
		}
	}
}
