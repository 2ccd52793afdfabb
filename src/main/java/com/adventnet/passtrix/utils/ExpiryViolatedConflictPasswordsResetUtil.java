/*
 * Builds and runs a database query listing the accounts a user may act on whose passwords are
 * expired, non-compliant or out of sync, picked by a view name.
 * getQueryForExpiryViolationConflictingPasswords builds an inner query over resources, accounts
 * and resource systems, filters it by account ids and view, and wraps it as the derived table
 * Ptrx_PassSyncResource. The two other methods run that same query and read only the PTRX_AID
 * column. getCountForExpiryViolationConflictingPasswords returns the row count and the ids as
 * JSON, and getAccountIDForResetAll returns just the ids.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.NestedGroupUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceTabHandler;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ExpiryViolatedConflictPasswordsResetUtil {
    
    /**
     * Both runner methods log caught exceptions here at FINEST only, so failures stay invisible
     * unless that level is enabled.
     */
    private static Logger log=Logger.getLogger(ExpiryViolatedConflictPasswordsResetUtil.class.getName()); 
    
    /**
     * Column aliases set in the inner query (PTRX_RNAME, PTRX_AID and so on) are the names the
     * outer query selects by, so renaming one means changing both places.
     */
    public static SelectQuery getQueryForExpiryViolationConflictingPasswords(String viewName) throws Exception {
        
        Long userId = PasstrixliteUtil.getUserId();
        // The account ids that NestedGroupUtils returns for this user at the "readwrite" level;
        // the inner query is limited to these ids.
        List<Long> accountIdList = NestedGroupUtils.getAllAcountListForUserUptoAccessPermissionLevel(userId, "readwrite");
        
        Table baseTable = new Table("Ptrx_Resource", "Ptrx_Resource");
        SelectQuery subQuery = new SelectQueryImpl(baseTable);
        
        // join types: 2 = inner, 1 = left outer
        subQuery.addJoin(new Join(baseTable, new Table("Ptrx_Account","Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
        // Every join is attached to baseTable, but this criteria uses Ptrx_Account columns, so the
        // Ptrx_Account join must stay ahead of it; the Ptrx_ResourceSystem join likewise depends
        // on Ptrx_ResourceSystemMembers.
        subQuery.addJoin(new Join(baseTable, new Table("Ptrx_PassBasedAuthen","Ptrx_PassBasedAuthen"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"),Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"), 0), 1));
        subQuery.addJoin(new Join(baseTable, new Table("Ptrx_Password","Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"),Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
        subQuery.addJoin(new Join(baseTable, new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"),0),1));
        subQuery.addJoin(new Join(baseTable, new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"),Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));
        
        subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME","PTRX_RNAME")) ;
        subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME","PTRX_LNAME")) ;
        subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID","PTRX_AID")) ;
        subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID","PTRX_RID")) ;
        subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM","PTRX_OSTYPE")) ;
        subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "EXPIRYSTATUS","EXPIRYSTATUS")) ;
        // Yields "Password not in sync" when the PASSWRDSYNCSTATUS criteria for "InValid" holds
        // and the connection-problem text for any other value, under the alias PASSWRDSYNCSTATUS.
        CaseExpression passwordSyncStatusColumn = new CaseExpression("PASSWRDSYNCSTATUS");
        passwordSyncStatusColumn.addWhen(new Criteria(Column.getColumn("Ptrx_Account","PASSWRDSYNCSTATUS"),"InValid",0), "Password not in sync");
        passwordSyncStatusColumn.elseVal("Problem in connecting with the machine");
        subQuery.addSelectColumn(passwordSyncStatusColumn) ;
        subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COMPLIANTSTATUS","COMPLIANTSTATUS")) ;
        subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COMPLIANTREASON","REASON")) ;
        subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEDESC","PTRX_DESC")) ;
        subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION" ,"PTRX_LOTN")) ;
        subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT" ,"PTRX_DEPT")) ;
                        
        // A criteria is always set here; the switch below calls getCriteria().and(...), which
        // would throw a NullPointerException if no criteria existed.
        if(!accountIdList.isEmpty()){
            subQuery.setCriteria(ResourceTabHandler.getCompactCriteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList,true));
        } else {
            // With no permitted accounts, the filter tests ACCOUNTID against the single value -1
            // instead of being left off, so the query does not go unfiltered.
            subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID" ),new long[]{-1},8));                            
        }
        
        // A null viewName makes this String switch throw a NullPointerException; any name other
        // than the three cases adds no extra filter and keeps only the account-id criteria.
        switch(viewName){
            case "ExpiredPasswords":
                subQuery.setCriteria(subQuery.getCriteria().and(new Criteria(Column.getColumn("Ptrx_Account","EXPIRYSTATUS"), "Expired", 2)));
                break;
            case "ViolatedPasswords":
                // This view also needs ISCERTIFICATE on the left-joined Ptrx_ResourceSystem row to
                // match false, on top of the Non-Compliant status.
                subQuery.setCriteria(subQuery.getCriteria().and(new Criteria(Column.getColumn("Ptrx_Account", "COMPLIANTSTATUS"),"Non-Compliant",2)).and(new Criteria(Column.getColumn("Ptrx_ResourceSystem","ISCERTIFICATE"),false,0)));
                break;
            case "ConflictingPasswords":
                subQuery.setCriteria(subQuery.getCriteria().and(new Criteria(Column.getColumn("Ptrx_Account","PASSWRDSYNCSTATUS"),"InValid",2)));
                break;
        }
        // On PostgreSQL the inner query is grouped by all twelve selected columns, including the
        // case expression. With no aggregates, this turns rows repeated by the left joins into one
        // row each.
        if(PersistenceHandler.isPGSQL) {
            List<GroupByColumn> subQueryGroupByList = new ArrayList<GroupByColumn>();
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME","PTRX_RNAME"),false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "LOGINNAME","PTRX_LNAME"),false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID","PTRX_AID"),false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID","PTRX_RID"),false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM","PTRX_OSTYPE"),false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "EXPIRYSTATUS","EXPIRYSTATUS"),false)) ;
            subQueryGroupByList.add(new GroupByColumn(passwordSyncStatusColumn,false)) ;
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "COMPLIANTSTATUS","COMPLIANTSTATUS"),false)) ;
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "COMPLIANTREASON","REASON"),false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","RESOURCEDESC","PTRX_DESC"),false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "LOCATION" ,"PTRX_LOTN"),false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT" ,"PTRX_DEPT"),false));
            subQuery.setGroupByClause(new GroupByClause(subQueryGroupByList));
        }
        
        String derivedTableName = "Ptrx_PassSyncResource";
        // The inner query becomes the derived table Ptrx_PassSyncResource, and every column below
        // refers to it by its inner alias.
        SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName,subQuery));
        
        finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RNAME", "PTRX_RNAME")) ;
        finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LNAME", "PTRX_LNAME")) ;
        finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_AID", "PTRX_AID")) ;
        finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RID", "PTRX_RID")) ;
                
        // placeholder column so the result carries an empty password field
        Column ptrxPwdDummyColumn = Column.createFunction("DUMMY_COL", new Object[]{""});
        ptrxPwdDummyColumn.setType(1);
        ptrxPwdDummyColumn.setColumnAlias("PTRX_PWD");
        // PTRX_PWD is placed fifth, between PTRX_RID and PTRX_OSTYPE, so the output column order
        // differs from the inner query's.
        finalQuery.addSelectColumn(ptrxPwdDummyColumn);
        finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE", "PTRX_OSTYPE")) ;
        finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"EXPIRYSTATUS","EXPIRYSTATUS")) ;
        finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"PASSWRDSYNCSTATUS","PASSWRDSYNCSTATUS")) ;
        finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "COMPLIANTSTATUS","COMPLIANTSTATUS")) ;
        finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "REASON","REASON")) ;
        finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DESC" ,"PTRX_DESC")) ;
        finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DEPT" ,"PTRX_DEPT")) ;
        finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LOTN" ,"PTRX_LOTN")) ;
        return finalQuery;
    }
    
    /**
     * Counts rows by fetching the whole result and iterating it. For example, rows with account
     * ids 5, 7 and 9 give {"count":"3","accountIDS":["5","7","9"]}, with count stored as a string.
     */
    public static JSONObject getCountForExpiryViolationConflictingPasswords(String viewName) {
        Integer count = 0;
        JSONObject resultJson = new JSONObject();
        try{
            SelectQuery countQuery = getQueryForExpiryViolationConflictingPasswords(viewName);
            ArrayList<String> accountIDs = new ArrayList<String>();
            // try-with-resources closes the DataSet and SelectQueryUtil even if reading a row
            // throws, before the outer catch runs.
            try(
                    SelectQueryUtil selectQueryUtil=new SelectQueryUtil();
                    DataSet dataSet = selectQueryUtil.execute(countQuery,true);){  
                while (dataSet.next()) {
                    // Ids are kept as strings from getString; nothing removes duplicates here, so
                    // each row adds its id and raises count.
                    accountIDs.add(dataSet.getString("PTRX_AID"));
                    count++;
                }
            }
            Object[] arrIds = accountIDs.toArray();
            // Arrays.copyOf with String[].class turns the Object[] from toArray into a typed
            // String[] of the same length.
            String[] str = Arrays.copyOf(arrIds, arrIds.length, String[].class);
            resultJson.put("count",count.toString());
            resultJson.put("accountIDS",str);
        }
        catch (Exception exception) {
            log.log(Level.FINEST,exception.getMessage(),exception);
            // On failure, count still holds the rows read before the exception, and accountIDS is
            // set to the literal string "[]" rather than an array.
            resultJson.put("count",count.toString());
            resultJson.put("accountIDS","[]");
        }
        return resultJson;
    }
    
    /**
     * Runs the same query as the count method but returns only the PTRX_AID values, in result
     * order.
     */
    public static String[] getAccountIDForResetAll(String viewName){
        // Stays null if building or running the query throws; a query with no rows gives an empty
        // array instead.
        String[] accIdArr = null;
        try{
            SelectQuery countQuery = getQueryForExpiryViolationConflictingPasswords(viewName);
            ArrayList<String> accountIDs = new ArrayList<String>();
            try(
                    SelectQueryUtil selectQueryUtil=new SelectQueryUtil();
                    DataSet dataSet = selectQueryUtil.execute(countQuery,true);){  
                while (dataSet.next()) {
                    accountIDs.add(dataSet.getString("PTRX_AID"));                    
                }
            }
            Object[] arrIds = accountIDs.toArray();
            // The same Object[]-to-String[] copy as the count method, so a null id read from a row
            // stays null in the array.
            accIdArr = Arrays.copyOf(arrIds, arrIds.length, String[].class);
        } catch (Exception ex) {
            log.log(Level.FINEST,ex.getMessage(),ex);
        }
       
        return accIdArr;
    }
}
