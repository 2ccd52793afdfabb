/*
 * Builds one custom report definition from an HTTP form submission and keeps it in public fields
 * with a few accessors. The request constructor reads the chosen display column ids. It then
 * groups the row-numbered form fields into criteria entries, an AND/OR chain over C1..Cn and a
 * comma list of non-zero criteria group ids. It derives yyyy-MM-dd start and end dates from the
 * duration type. For the Password Expiry submodule it also works out expiry dates, a day count
 * and, for a numeric option, a date column read from Ptrx_CRColumns. The group ids and display
 * columns are also written into a static map shared by all instances and keyed by the generated
 * view names.
 */
package com.adventnet.passtrix.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

public class CustomReportDetails {

    public String query;
    public String groupname;
    public String newgrpname;

    public Long moduleID;
    public String roleName;

    /**
     * Set from the request's query parameter by the request constructor, which sets neither
     * moduleID nor mssqlQuery.
     */
    public String pgSqlQuery;
    public String mssqlQuery;

    public int orderID;
    public Long subModuleID;
    public Long userID;
    public String reportName;
    public String queryOption;
    public String days;
    public String customDateField;
    public String customDateTable;
    public String newcrStartDate;
    public String newcrEndDate;
    public String crStartDate;
    public String crEndDate;
    public String tablesdate;
    public String tableedate;
    public String tablecustomfiled;
    public String reportDisplayName;
    public String reportDesc;
    public String subModuleName;
    public String menuActionLink;
    public String menuActionType;
    public String acParamName;
    public String acParamValue;
    public String acParamScope;
    public String acJSOptionName;
    public String acJSOptionValue;
    public String jsMethodName;
    public String reportSaveType;
    public String description;
    public String customViewName;
    public String crDurationType;
    public String customViewMenuName;
    public String customXlsViewName;
    public String crCriteria;
    public String privacy;
    public boolean crMigration;

    //Display/Criteria columns
    public ArrayList displayColumnList = new ArrayList();
    /**
     * Distinct filter column ids, in the order the criteria rows are read.
     */
    public ArrayList critColumnList = new ArrayList();
    /**
     * Keys are a prefix plus the criterion's position in the loop, such as SELECTCOLUMN_0 or
     * GROUPID_2, so entries are numbered 0..n-1 whatever row ids the form used.
     */
    public Hashtable criteriaList = new Hashtable();

    private String userName;

    /**
     * Static, so every instance writes into the same table: each view name keeps its own group id
     * string, but the DISPLAYCOLUMNS entry is replaced by the list of whichever instance was built
     * last.
     */
    public static Hashtable viewCriteriaGroupList = new Hashtable();

    private String ipAddress;

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setUserName(String userName) {
        this.userName=userName;
    }

    public String getIpAddress() { return ipAddress ;}

    public String getUserName(){
        return this.userName;
    }
    public String getReportName(){
        return this.reportName;
    }

    public String getCRDescription(){
        return this.description;
    }

    public String getSubModuleName(){
        return this.subModuleName;
    }

    public String getCRStartDate(){
        return this.crStartDate;
    }

    public String getCREndDate(){
        return this.crEndDate;
    }

    public String getCustomViewName(){
        return this.customViewName;
    }

    public String getcustomViewMenuName(){
        return this.customViewMenuName;
    }

    public String getcustomXlsViewName(){
        return this.customXlsViewName;
    }

    public String getCRDurationType(){
        return this.crDurationType;
    }

    public String getCRCriteria(){
        return this.crCriteria;
    }

    public ArrayList getDisplayColumnList(){
        return this.displayColumnList;
    }

    public ArrayList getCritColumnList(){
        return this.critColumnList;
    }

    public Hashtable getCriteriaList(){
        return this.criteriaList;
    }

    public void setReportName(String reportName){
        this.reportName=reportName;
    }
    /**
     * Leaves every field at its default, with the three collections empty.
     */
    public CustomReportDetails(){

    }

    /**
     * Parsing depends on the form: each row id gathered below must come with numeric
     * filterColumn_, critGroupId_ and critDisplayId_ values, since Long.parseLong throws
     * NumberFormatException on a missing or non-numeric one and ends construction.
     */
    public CustomReportDetails(HttpServletRequest request){
        this.pgSqlQuery = request.getParameter("query");
        this.reportName = request.getParameter("reportname");
        this.groupname = request.getParameter("groupname");
        this.newgrpname = request.getParameter("newgrpname");
        this.userName = PasstrixliteUtil.getUserName(request);
        // The three view names share one millisecond suffix, so CustomReport_<millis> gives
        // MenuCustomReport_<millis> and XlsCustomReport_<millis>.
        this.customViewName = "CustomReport_"+System.currentTimeMillis();
        this.customViewMenuName = "Menu"+this.customViewName;
        this.customXlsViewName = "Xls"+this.customViewName;
        this.description = request.getParameter("reportdesc");
        // Privacy is read only when REPORTTYPE is sent; otherwise it stays null.
        if (request.getParameter("REPORTTYPE") != null)this.privacy = request.getParameter("PRIVACY");

        /*
         * Now we will parse the request and will fetch the Display Column/Criteria Column and also other parameters.
         */
       try{
            // If the remote host cannot be resolved, the address falls back to the literal
            // "localhost" so auditing still has a value.
            this.ipAddress = ClientUtil.getRemoteHost(request);
            }
       catch(Exception ex){
           ex.printStackTrace();
           this.ipAddress = "localhost";
       }
        String param =null;
        ArrayList rowIdList = new ArrayList();
        String tmpValue = null;

            // Everything from here to the Password Expiry handling runs only when
            // SelectedColumnList is sent; the fields read after this block are set in every case.
            if(AuthorizationUtil.getParameterValues(request, "SelectedColumnList")!=null){
            String[] selectedColumnList= AuthorizationUtil.getParameterValues(request, "SelectedColumnList");
            int selectedColumnListSize = selectedColumnList.length;
            for(int j=0;j<selectedColumnListSize;j++){
                Long selectColumnId = Long.parseLong(selectedColumnList[j]);
                // Duplicate ids in the submitted list are kept only once, in first-seen order.
                if(!this.displayColumnList.contains(selectColumnId)){
                    this.displayColumnList.add(selectColumnId);
                }
             }

            Enumeration e = request.getParameterNames();
            while (e.hasMoreElements()) {
                param = (String) e.nextElement();
                // Any parameter name with an underscore counts as a row field, and the token after
                // the first underscore is its row id, so selectCriteria_3 and valuefield_3 both
                // yield row "3".
                if(param.indexOf("_")!=-1){
                    String[] tmpparams = param.split("_");
                    if(!rowIdList.contains(tmpparams[1])){
                        rowIdList.add(tmpparams[1]);
                    }
                }
            }
                int rowIdListSize = rowIdList.size();

                int m = 0;
                StringBuilder viewCritGrpIds = new StringBuilder();

                String tem = "";
                String temAdvCrit = "";
             // Rows follow the request's parameter-name enumeration order, and that order sets
             // both the 0..n-1 keys and the C1..Cn numbering.
             for(int i=0; i<rowIdListSize; i++){
                String rowId = (String)rowIdList.get(i);
                String selectCriteria = request.getParameter("selectCriteria_"+rowId);
                // The operator is passed through the reports operator check before it is stored.
                selectCriteria = PMPUtils.isValidReportsOperatorValue(selectCriteria);

                this.criteriaList.put("SELECTCOLUMN_"+i, selectCriteria);
                // Anything other than exactly "or" counts as "and".
                String matchType = "and";
                String temp = request.getParameter("matchType_"+rowId);
                if(temp != null && temp.equals("or"))
                {
                    matchType = "or";
                }
                tem = matchType;
                int  k = i+1;
                // Builds the default chain from each row's own match type, skipping the first
                // row's, so three rows with second "or" and third "and" give "C1 or C2 and C3".
                if(i==0) {temAdvCrit = temAdvCrit + "C"+k;
                } else{
                    temAdvCrit = temAdvCrit + " " + tem + " C"+k;
                }
                this.criteriaList.put("MATCHTYPE_"+i, matchType);
                // The filter value is escaped for SQL before it is stored.
                this.criteriaList.put("SELECTCOLUMNCOND_"+i, ClientUtil.checkAndEscapeSQLValueString(request.getParameter("valuefield_"+rowId)));
                this.criteriaList.put("FILTERCOLUMN_"+i, Long.parseLong(request.getParameter("filterColumn_"+rowId)));
                this.criteriaList.put("GROUPID_"+i, Long.parseLong(request.getParameter("critGroupId_"+rowId).trim()));
                this.criteriaList.put("CRITDISPLAYID_"+i, Long.parseLong(request.getParameter("critDisplayId_"+rowId).trim()));
                Long filterColId = Long.parseLong(request.getParameter("filterColumn_"+rowId));

                 if(!this.critColumnList.contains(filterColId)){
                    this.critColumnList.add(filterColId);
                 }
                 // m counts the ids already appended, so commas go only between non-zero group
                 // ids: ids 0, 4, 7 give "4,7". Repeated ids are appended again.
                 if(i==0){
                 Long gId= Long.parseLong(request.getParameter("critGroupId_"+rowId).trim());
                 if((gId).longValue()!=0 )
                 {
                      viewCritGrpIds.append(gId.toString());
                      m++;
                 }
                 }else
                  {
                       Long gId= Long.parseLong(request.getParameter("critGroupId_"+rowId).trim());
                       if(gId.longValue() !=0)
                    {
                      if(m!=0)
                      {
                        viewCritGrpIds.append(",").append(gId.toString());
                      }
                      else
                        viewCritGrpIds.append(gId.toString());
                      m++;
                     }
                 }
             }

         this.reportName = request.getParameter("reportname");
         this.reportName.replaceAll(" ", "_"); //No I18N

         //Handling Duration Type here: NOT_SUPPORTED,TODAY,LAST_7_DAYS,LAST_15_DAYS,LAST_30_DAYS,PREVIOUS_MONTH,CUSTOM_DATE
         this.crDurationType = request.getParameter("selectDurationType");

         this.crCriteria = request.getParameter("advancecriteria");
         viewCriteriaGroupList.put(this.customViewMenuName, viewCritGrpIds.toString());
         viewCriteriaGroupList.put(this.customViewName, viewCritGrpIds.toString());
         viewCriteriaGroupList.put("DISPLAYCOLUMNS", displayColumnList);
         // The check and the removal are both made on an upper-cased copy, so when the phrase is
         // found the whole criteria string ends up upper case.
         if(crCriteria.toUpperCase().indexOf("DELETE FROM") !=-1)
         {
                 crCriteria = crCriteria.toUpperCase().replaceAll("DELETE FROM","");
         }

         crCriteria = ClientUtil.checkAndEscapeSQLValueString(crCriteria);
         // Strips the letter C, lowercase and/or, spaces, parentheses and digits; anything left
         // means the expression is not a plain combination of row references. "(C1 and C2) or C3"
         // leaves "" and is kept, while "C1 xor C2" leaves "x" and is replaced by the generated
         // chain.
         String temp = ((this.crCriteria.replaceAll("C", "")).replaceAll("and","")).replaceAll("or","")
                 .replaceAll(" ","").replaceAll("\\(","").replaceAll("\\)","").replaceAll("[0-9]","");
         if(!temp.equals(""))
         {
             this.crCriteria =temAdvCrit;
         }
         Calendar now = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); //No I18N
        Calendar working = (Calendar)now.clone();
         // With no duration type, crStartDate and crEndDate stay null, since no branch below
         // matches NOT_SUPPORTED.
         if(crDurationType==null){
             crDurationType = "NOT_SUPPORTED";
          }
         // Not part of the else-if chain below, but LAST_7_DAYS matches none of those branches, so
         // it is set only here: seven days back through today.
         if(crDurationType.equals("LAST_7_DAYS") ){
             working.add(Calendar.DAY_OF_YEAR, -7);
             this.crStartDate = formatter.format(working.getTime());
             this.crEndDate =  formatter.format(now.getTime());
             }
          // now stays unchanged; only the working clone is shifted, so the end date is always
          // today.
          if(crDurationType.equals("TODAY") ){
            this.crStartDate = formatter.format(now.getTime());
            this.crEndDate =  this.crStartDate;
         }else if(crDurationType.equals("LAST_15_DAYS") ){
              working.add(Calendar.DAY_OF_YEAR, -15);
              this.crStartDate = formatter.format(working.getTime());
              this.crEndDate =  formatter.format(now.getTime());
          }else if(crDurationType.equals("LAST_30_DAYS") ){
               working.add(Calendar.DAY_OF_YEAR, -30);
               this.crStartDate = formatter.format(working.getTime());
               this.crEndDate =  formatter.format(now.getTime());
          }else if("PREVIOUS_MONTH".equals(crDurationType)){
            working.add(Calendar.MONTH, -1);
            working.set(Calendar.DAY_OF_MONTH, working.getActualMinimum(Calendar.DAY_OF_MONTH));
            Calendar endOfMonth = (Calendar)working.clone();
            endOfMonth.set(Calendar.DAY_OF_MONTH, endOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
            this.crStartDate = formatter.format(working.getTime());
            this.crEndDate =  formatter.format(endOfMonth.getTime());
          }else if(crDurationType.equals("CUSTOM_DATE") ){
               // Custom dates are taken as sent, without parsing or reformatting.
               this.crStartDate = request.getParameter("crstartDate");
               this.crEndDate = request.getParameter("crendDate");
          }

         this.subModuleName = request.getParameter("submodulename");

         // The equals call needs submodulename to be present in the request.
         if(this.subModuleName.equals("Password Expiry")) {

                this.queryOption = request.getParameter("ExpiryDatetype");
                // Falls back to queryOption only when ExpiryDatetype holds the text "null", not
                // when the parameter is absent.
                if(this.queryOption.equals("null")) this.queryOption=request.getParameter("queryOption");
                this.crDurationType= "NOT_SUPPORTED";
                // Every "0" written here means the value was not supplied; the non-select branch
                // overwrites them when the form has them.
                this.tablecustomfiled="0";
                this.days="0";
                this.tablesdate="0";
                this.tableedate="0";

               if(!this.queryOption.equals("select")){

                   this.days          = request.getParameter("DAYS");
                   this.newcrStartDate = request.getParameter("newcrstartDate");
                   this.newcrEndDate   = request.getParameter("newcrendDate");
                   this.tablesdate = this.newcrStartDate;
                   this.tableedate = this.newcrEndDate;


                   // Both dates given means an explicit range; if either is blank, a branch below
                   // replaces the duration type with a day count.
                   if(!this.newcrStartDate.equals("") && !this.newcrEndDate.equals("")){
                     this.crDurationType  = "CUSTOM_DATE";
                   }
                   // A blank start becomes today, and the duration type becomes "5".
                   if(this.newcrStartDate.equals("")){
                       this.tablesdate = "0";
                       this.crDurationType = "5";
                       DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); //No I18N
                       Date date = new Date();
                       this.newcrStartDate  = dateFormat.format(date);
                     }
                   if(this.newcrEndDate.equals("")) {
                       this.tableedate = "0";
                       this.crDurationType = "5";
                       // With no days given, the end defaults to five days ahead; otherwise days
                       // must be an integer and becomes both the duration type and the offset, so
                       // "10" ends ten days from today.
                       if(this.days.equals("")){
                            this.days ="5";
                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); //No I18N
                            Calendar cal = Calendar.getInstance();
                            cal.add(Calendar.DATE, 5);
                            Date todate1 =cal.getTime();
                            this.newcrEndDate  = dateFormat.format(todate1);
                       }
                        else{
                            this.crDurationType = this.days;
                            int idays = Integer.parseInt(this.days);
                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); //No I18N
                            Calendar cal = Calendar.getInstance();
                            cal.add(Calendar.DATE, idays);
                            Date todate1 =cal.getTime();
                            this.newcrEndDate  = dateFormat.format(todate1);
                           }
                       }
                     // The day count defaults to "5" even when an end date was supplied.
                     if(this.days.equals("")){
                         this.days ="5";
                        }
                    // Any other option is taken as a numeric Ptrx_CRColumns column id; new
                    // BigInteger throws NumberFormatException if it is not numeric.
                    if(!this.queryOption.equals("select") && !this.queryOption.equals("PasswordPolicy")){
                        this.customDateField  = this.queryOption;
                        BigInteger colid  = new BigInteger(this.customDateField);

                        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_CRColumns"));
                        Column column = new Column("Ptrx_CRColumns", "*");
                        queryImpl.addSelectColumn(column);
                        Criteria criteria = new Criteria(new Column("Ptrx_CRColumns", "COLUMN_ID"),colid,0);
                        queryImpl.setCriteria(criteria);
                        try{
                            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
                            Iterator it = obj.getRows("Ptrx_CRColumns");
                            // If several rows match, the last one read wins.
                            while (it.hasNext()) {
                                Row rw = (Row) it.next();

                                // After a successful lookup, customDateField holds the column name
                                // instead of the id, customDateTable its table, and
                                // tablecustomfiled its display name; if the lookup throws, the id,
                                // a null table and "0" remain.
                                this.customDateField = (String)rw.get("COLUMN_NAME");
                                this.customDateTable = (String)rw.get("TABLE_NAME");
                                this.tablecustomfiled = (String)rw.get("DISPLAY_NAME");
                            }
                        }
                        catch(Exception del){}
                    }
           }
         }
        }

         // Read whether or not SelectedColumnList was sent, so even a submission without columns
         // gets its save type, description, user and host.
         this.reportSaveType = request.getParameter("reportsavetype");
         this.description = request.getParameter("reportdesc");
         this.userName = PasstrixliteUtil.getUserName(request);
          try{
                this.ipAddress = ClientUtil.getRemoteHost(request);
            }
          catch(Exception ex){
                ex.printStackTrace();
                this.ipAddress = "localhost";
          }

   }


    /**
     * crCriteria is printed both first and last in the attribute list, and fields the request
     * constructor never sets, such as moduleID or menuActionLink, print as null.
     */
    public String toString() {
        String toReturn = "{"; //No I18N
        StringBuilder sb = new StringBuilder(); //No I18N
        sb.append("DisplayColumnList = {");
        sb.append(displayColumnList.toString());
        sb.append("}, CriteriaColumnList = {");
        sb.append(critColumnList.toString());
        sb.append("}, CriteriaList = {");
        sb.append(criteriaList.toString());
        sb.append("}, OtherAttributes = {");
        sb.append(crCriteria).append(",").append(moduleID).append(",").append(subModuleID).append(",").append(userID).append(",").append(reportName).append(",")
                .append(crStartDate).append(",").append(crEndDate).append(",").append(reportDisplayName).append(",").append(reportDesc).append(",").append(subModuleName)
                .append(",").append(menuActionLink).append(",").append(menuActionType).append(",").append(acParamName).append(",").append(acParamValue)
                .append(",").append(acParamScope).append(",").append(acJSOptionName).append(",").append(acJSOptionValue).append(",").append(jsMethodName)
                .append(",").append(reportSaveType).append(",").append(description).append(",").append(customViewName).append(",").append(crDurationType).append(",")
                .append(customViewMenuName).append(",").append(customXlsViewName).append(",").append(crCriteria).append("}");
        toReturn = sb.toString();
        return toReturn;
    }
   
}
