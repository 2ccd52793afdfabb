package com.adventnet.passtrix;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds HTML fragments listing audit operation types for display and search.
 */
public class AuditUtils {

    // Builds the HTML list of operation types for the given audit type, grouped by category,
    // wrapping every case-insensitive occurrence of searchValue in a highlight span.
    public static String getSearchBasedAudits(String searchValue,String type,String userName) throws Exception
    { 
    	// result collects each category's header and list in turn. localResult and count hold only
    	// the category currently being built.
    	String result="";
    	int startIndex = 0;
    	int index=0;
    	String replacedOperationType="";
    	String subString="";
    	String localResult="";
    	int count=0;
    	// type is compared exactly and case-sensitively. Any value other than the three named
    	// audit types falls through to the flat list at the end.
    	if(("ResourceAudit").equals(type)){
    		HashMap <String,String> accountOperationMap = new HashMap<String,String>();
    		HashMap <String,String> resourceOperationMap = new HashMap<String,String>();
    		HashMap <String,String> resGrpOperationMap = new HashMap<String,String>();
			HashMap <String,String> connectionOperationMap = new HashMap<String,String>();
    		HashMap <String,String> connGrpOperationMap = new HashMap<String,String>();
    		ArrayList <String> accountOperation = new ArrayList<String>();
    		ArrayList <String> resourceOperation = new ArrayList<String>();
    		ArrayList <String> resGrpOperation = new ArrayList<String>();
			ArrayList <String> connectionOperation = new ArrayList<String>();
    		ArrayList <String> connGrpOperation = new ArrayList<String>();
    		// Only one family of categories is filled: account, resource and group in one edition,
    		// connection and connection group in the other. The lists start empty, so the loops
    		// for the other family add nothing. isRAMOnly() is checked again below, and both
    		// checks must agree for the categories that were filled to be the ones rendered.
    		if(!FeatureEditionMapper.isRAMOnly()){
    			accountOperationMap=getAuditOperationType("ResourceAudit","Account",userName);
    			resourceOperationMap=getAuditOperationType("ResourceAudit","Resource",userName);
    			resGrpOperationMap=getAuditOperationType("ResourceAudit","ResourceGroup",userName);
				// HashMap iteration order is unspecified, so the order of entries within a
				// category is not fixed or sorted.
				accountOperation = new ArrayList(accountOperationMap.values());
    			resourceOperation = new ArrayList(resourceOperationMap.values());
    			resGrpOperation = new ArrayList(resGrpOperationMap.values());
    		}
    		else{
    			connectionOperationMap=getAuditOperationType("ResourceAudit","Connection",userName);
    			connGrpOperationMap=getAuditOperationType("ResourceAudit","ConnectionGroup",userName);
				connectionOperation = new ArrayList(connectionOperationMap.values());
    			connGrpOperation = new ArrayList(connGrpOperationMap.values());
    		}
    		// These three categories are fetched for both editions.
    		HashMap <String,String> passwordOperationMap=getAuditOperationType("ResourceAudit","Password",userName);
    		HashMap <String,String> generalOperationMap=getAuditOperationType("ResourceAudit","General",userName);
    		HashMap <String,String> sessionOperationMap=getAuditOperationType("ResourceAudit","Session",userName);
			ArrayList <String> passwordOperation = new ArrayList(passwordOperationMap.values());
			ArrayList <String> generalOperation = new ArrayList(generalOperationMap.values());
			// Session entries come from the map's keys, while every other category here uses the
			// map's values.
			ArrayList <String> sessionOperation = new ArrayList(sessionOperationMap.keySet());
			if(!FeatureEditionMapper.isRAMOnly()){
				for(int i=0;i<accountOperation.size();i++){
					// An entry qualifies if it contains searchValue ignoring case, or if
					// searchValue is empty, which lists every entry. searchValue must be non-null,
					// since toLowerCase() is called on it before the empty check.
					if(accountOperation.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0 || "".equals(searchValue)){
						replacedOperationType=accountOperation.get(i).toString();
						startIndex = 0;
						// The empty-string guard is required. indexOf("", startIndex) always finds
						// a match at startIndex, so without the guard this loop would never end.
						// With an empty search the entry is listed unchanged.
						while(!"".equals(searchValue) && replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
						{
							index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
							// The matched text is cut from the working string rather than its
							// lowercased copy, so the highlight keeps the entry's original letter
							// case.
							subString=replacedOperationType.substring(index,index +searchValue.length());
							subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
							// The entry is rebuilt as the text before the match, the wrapped
							// match, and the text after it.
							replacedOperationType = replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
							// Resuming the search after the inserted markup keeps later matches
							// from hitting text inside the span tag, and it guarantees the loop
							// advances. Example: in "Add Account" with search "acc", index is 4.
							// The wrapped piece is 30 chars of opening tag, plus "Acc", plus 7
							// chars of closing tag, 40 in all, so the next search starts at 44.
							startIndex=index+subString.length();
						}
						localResult+="<li><span class=\"icon-arrowlist list-bullet\"></span>"+replacedOperationType+"</li>";
						count++;
					}
				}
				// The header and its list are emitted even when no entry matched, so a category
				// with no hits still shows its header, with a count of 0 during a search.
				result+="<span class=\"operTypeHeader\">"+I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAuditConf.Account_Operations");
				// The match count appears only for a non-empty search. It counts matching entries,
				// not occurrences. Two entries containing "pass", one of them twice, give a count
				// of 2.
				if(!"".equals(searchValue)){
					result+= "<span class=\"countOpType\">"+count+ " "+I18NUserUtil.getMsg("mc.component.matches_found");
				}
				result+="</span></span><ul class=\"operationType_ul\">";
				result+=localResult;
				result+="</ul>"; 
				// localResult and count are reset after each category. Skipping the reset would
				// carry this category's items and count into the next header.
				localResult="";
				count=0;
				for(int i=0;i<resourceOperation.size();i++){
					if(resourceOperation.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0 || "".equals(searchValue)){
						replacedOperationType=resourceOperation.get(i).toString();
						startIndex = 0;
						while(!"".equals(searchValue) &&replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
						{
							index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
							subString=replacedOperationType.substring(index,index +searchValue.length());
							subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
							replacedOperationType=replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
							startIndex=index+subString.length();
						}
						localResult+="<li><span class=\"icon-arrowlist list-bullet\"></span>"+replacedOperationType+"</li>";
						count++;
					}
				}
				// Same header, optional count and list layout as the account category.
				result+="<span class=\"operTypeHeader\">"+I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAuditConf.Resource_Operations");
				if(!"".equals(searchValue)){
					result+= "<span class=\"countOpType\">"+count+ " "+I18NUserUtil.getMsg("mc.component.matches_found");
				}
				result+="</span></span><ul class=\"operationType_ul\">";
				result+=localResult;
				result+="</ul>"; 
				localResult="";
				count=0;
				for(int i=0;i<resGrpOperation.size();i++){
					if(resGrpOperation.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0 || "".equals(searchValue)){
						replacedOperationType=resGrpOperation.get(i).toString();
						startIndex = 0;
						while(!"".equals(searchValue) &&replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
						{
							index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
							subString=replacedOperationType.substring(index,index +searchValue.length());
							subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
							replacedOperationType = replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
							startIndex=index+subString.length();
						}
						localResult+="<li><span class=\"icon-arrowlist list-bullet\"></span>"+replacedOperationType+"</li>";
						count++;
					}
				}
				result+="<span class=\"operTypeHeader\">"+I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAuditConf.Resource_Group_Operations");
				if(!"".equals(searchValue)){
					result+= "<span class=\"countOpType\">"+count+ " "+I18NUserUtil.getMsg("mc.component.matches_found");
				} 				result+="</span></span><ul class=\"operationType_ul\">";
				result+=localResult;
				result+="</ul>"; 
				localResult="";
				count=0;
			}
			else{
			    // Connection categories use the same match-and-highlight steps as the resource
			    // categories.
			    for(int i=0;i<connectionOperation.size();i++){
					if(connectionOperation.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0 || "".equals(searchValue)){
						replacedOperationType=connectionOperation.get(i).toString();
						startIndex = 0;
						while(!"".equals(searchValue) &&replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
						{
							index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
							subString=replacedOperationType.substring(index,index +searchValue.length());
							subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
							replacedOperationType = replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
							startIndex=index+subString.length();
						}
						localResult+="<li><span class=\"icon-arrowlist list-bullet\"></span>"+replacedOperationType+"</li>";
						count++;
					}
				}
				result+="<span class=\"operTypeHeader\">"+I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAuditConf.Connection_Operations");
				if(!"".equals(searchValue)){
					result+= "<span class=\"countOpType\">"+count+ " "+I18NUserUtil.getMsg("mc.component.matches_found");
				}
				result+="</span></span><ul class=\"operationType_ul\">";
				result+=localResult;
				result+="</ul>"; 
				localResult="";
				count=0;
				for(int i=0;i<connGrpOperation.size();i++){
					if(connGrpOperation.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0 || "".equals(searchValue)){
						replacedOperationType=connGrpOperation.get(i).toString();
						startIndex = 0;
						while(!"".equals(searchValue) &&replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
						{
							index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
							subString=replacedOperationType.substring(index,index +searchValue.length());
							subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
							replacedOperationType = replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
							startIndex=index+subString.length();
						}
						localResult+="<li><span class=\"icon-arrowlist list-bullet\"></span>"+replacedOperationType+"</li>";
						count++;
					}
				}
				result+="<span class=\"operTypeHeader\">"+I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAuditConf.ConnGroup_Operations");
				if(!"".equals(searchValue)){
					result+= "<span class=\"countOpType\">"+count+ " "+I18NUserUtil.getMsg("mc.component.matches_found");
				}
				result+="</span></span><ul class=\"operationType_ul\">";
				result+=localResult;
				result+="</ul>"; 
				localResult="";
				count=0;
		    }
			// Password, then Session, then General are rendered for both editions, after the
			// edition-specific categories. Output order follows these blocks, not the order the
			// maps were fetched.
			for(int i=0;i<passwordOperation.size();i++){
				if(passwordOperation.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0|| "".equals(searchValue)){
					replacedOperationType=passwordOperation.get(i).toString();
					startIndex = 0;
					while(!"".equals(searchValue) && replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
					{
						index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
						subString=replacedOperationType.substring(index,index +searchValue.length());
						subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
						replacedOperationType = replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
						startIndex=index+subString.length();
					}
					localResult+="<li><span class=\"icon-arrowlist list-bullet\"></span>"+replacedOperationType+"</li>";
					count++;
				}
			}
			result+="<span class=\"operTypeHeader\">"+I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAuditConf.Password_Operations");
			if(!"".equals(searchValue)){
				result+= "<span class=\"countOpType\">"+count+ " "+I18NUserUtil.getMsg("mc.component.matches_found");
			} 			result+="</span></span><ul class=\"operationType_ul\">";
			result+=localResult;
			result+="</ul>"; 
			localResult="";
			count=0;
			// Session entries are matched and highlighted the same way as the other categories.
			for(int i=0;i<sessionOperation.size();i++){
				if(sessionOperation.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0|| "".equals(searchValue)){
					replacedOperationType=sessionOperation.get(i).toString();
					startIndex = 0;
					while(!"".equals(searchValue) &&replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
					{
						index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
						subString=replacedOperationType.substring(index,index +searchValue.length());
						subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
						replacedOperationType = replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
						startIndex=index+subString.length();
					}
					localResult+="<li><span class=\"icon-arrowlist list-bullet\"></span>"+replacedOperationType+"</li>";
					count++;
				}
			}
			result+="<span class=\"operTypeHeader\">"+I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAuditConf.Session_Operations");
			if(!"".equals(searchValue)){
				result+= "<span class=\"countOpType\">"+count+ " "+I18NUserUtil.getMsg("mc.component.matches_found");
			}
			result+="</span></span><ul class=\"operationType_ul\">";
			result+=localResult;
			result+="</ul>"; 
			localResult="";
			count=0;
 			for(int i=0;i<generalOperation.size();i++){
				if(generalOperation.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0|| "".equals(searchValue)){
					replacedOperationType=generalOperation.get(i).toString();
					startIndex = 0;
					while(!"".equals(searchValue) && replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
					{
						index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
						subString=replacedOperationType.substring(index,index +searchValue.length());
						subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
						replacedOperationType = replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
						startIndex=index+subString.length();
					}
					localResult+="<li><span class=\"icon-arrowlist list-bullet\"></span>"+replacedOperationType+"</li>";
					count++;
				}
			}
			result+="<span class=\"operTypeHeader\">"+I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAuditConf.General_Operations");
			if(!"".equals(searchValue)){
				result+= "<span class=\"countOpType\">"+count+ " "+I18NUserUtil.getMsg("mc.component.matches_found");
			}
			result+="</span></span><ul class=\"operationType_ul\">";
			result+=localResult;
			result+="</ul>"; 
			localResult="";
			count=0;
    	}
    	else if(("UserAudit").equals(type)){
    		// User audit categories render in the order user group, user, general, organization.
    		HashMap <String,String> userGrpOperationMap=getAuditOperationType("UserAudit","UserGroup",userName);
    		HashMap <String,String> userOperationMap=getAuditOperationType("UserAudit","User",userName);
    		HashMap <String,String> generalOperationMap=getAuditOperationType("UserAudit","General",userName);
    		HashMap <String,String> orgOperationMap=getAuditOperationType("UserAudit","Organization",userName);
	    	ArrayList <String> userGrpOperation = new ArrayList(userGrpOperationMap.values());
			ArrayList <String> userOperation = new ArrayList(userOperationMap.values());
			ArrayList <String> generalOperation = new ArrayList(generalOperationMap.values());
			ArrayList <String> orgOperation = new ArrayList(orgOperationMap.values());
			// Each user audit category repeats the filter, highlight, header and reset sequence
			// used for resource audits.
			for(int i=0;i<userGrpOperation.size();i++){
				if(userGrpOperation.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0 || "".equals(searchValue)){
					replacedOperationType=userGrpOperation.get(i).toString();
					startIndex = 0;
					while(!"".equals(searchValue) &&replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
					{
						index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
						subString=replacedOperationType.substring(index,index +searchValue.length());
						subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
						replacedOperationType = replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
						startIndex=index+subString.length();
					}
					localResult+="<li><span class=\"icon-arrowlist list-bullet\"></span>"+replacedOperationType+"</li>";
					count++;
				}
			}
			result+="<span class=\"operTypeHeader\">"+I18NUserUtil.getMsg("jsp.audit.useraudit.UserAuditConf.User_Group_Operations");
			if(!"".equals(searchValue)){
				result+= "<span class=\"countOpType\">"+count+ " "+I18NUserUtil.getMsg("mc.component.matches_found");
			}
			result+="</span></span><ul class=\"operationType_ul\">";
			result+=localResult;
			result+="</ul>"; 
			localResult="";
			count=0;
			for(int i=0;i<userOperation.size();i++){
				if(userOperation.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0 || "".equals(searchValue)){
					replacedOperationType=userOperation.get(i).toString();
					startIndex = 0;
					while(!"".equals(searchValue) &&replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
					{
						index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
						subString=replacedOperationType.substring(index,index +searchValue.length());
						subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
						replacedOperationType = replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
						startIndex=index+subString.length();
					}
					localResult+="<li><span class=\"icon-arrowlist list-bullet\"></span>"+replacedOperationType+"</li>";
					count++;
				}
			}
			result+="<span class=\"operTypeHeader\">"+I18NUserUtil.getMsg("jsp.audit.useraudit.UserAuditConf.User_Operations");
			if(!"".equals(searchValue)){
				result+= "<span class=\"countOpType\">"+count+ " "+I18NUserUtil.getMsg("mc.component.matches_found");
			}
			result+="</span></span><ul class=\"operationType_ul\">";
			result+=localResult;
			result+="</ul>"; 
			localResult="";
			count=0;
			for(int i=0;i<generalOperation.size();i++){
				if(generalOperation.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0 || "".equals(searchValue)){
					replacedOperationType=generalOperation.get(i).toString();
					startIndex = 0;
					while(!"".equals(searchValue) &&replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
					{
						index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
						subString=replacedOperationType.substring(index,index +searchValue.length());
						subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
						replacedOperationType = replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
						startIndex=index+subString.length();
					}
					localResult+="<li><span class=\"icon-arrowlist list-bullet\"></span>"+replacedOperationType+"</li>";
					count++;
				}
			}
			result+="<span class=\"operTypeHeader\">"+I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAuditConf.General_Operations");
			if(!"".equals(searchValue)){
				result+= "<span class=\"countOpType\">"+count+ " "+I18NUserUtil.getMsg("mc.component.matches_found");
			}
			result+="</span></span><ul class=\"operationType_ul\">";
			result+=localResult;
			result+="</ul>"; 
			localResult="";
			count=0;
			for(int i=0;i<orgOperation.size();i++){
				if(orgOperation.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0 || "".equals(searchValue)){
					replacedOperationType=orgOperation.get(i).toString();
					startIndex = 0;
					while(!"".equals(searchValue) &&replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
					{
						index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
						subString=replacedOperationType.substring(index,index +searchValue.length());
						subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
						replacedOperationType = replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
						startIndex=index+subString.length();
					}
					localResult+="<li><span class=\"icon-arrowlist list-bullet\"></span>"+replacedOperationType+"</li>";
					count++;
				}
			}
			result+="<span class=\"operTypeHeader\">"+I18NUserUtil.getMsg("jsp.audit.useraudit.UserAuditConf.Organization_Operations");
			if(!"".equals(searchValue)){
				result+= "<span class=\"countOpType\">"+count+ " "+I18NUserUtil.getMsg("mc.component.matches_found");
			}
			result+="</span></span><ul class=\"operationType_ul\">";
			result+=localResult;
			result+="</ul>"; 
			localResult="";
			count=0;
    	}

    	else if(("CiemAudit").equals(type)){
			// CIEM audit has two categories, account and remediation, rendered in that order.
			HashMap <String,String> accountOperationMap=getAuditOperationType("CiemAudit","Account",userName);
			HashMap <String,String> remediationOperationMap=getAuditOperationType("CiemAudit","remediation",userName);
			ArrayList <String> accountOperation = new ArrayList(accountOperationMap.values());
			ArrayList <String> remediationOperation = new ArrayList(remediationOperationMap.values());

			for(int i=0;i<accountOperation.size();i++){
				if(accountOperation.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0 || "".equals(searchValue)){
					replacedOperationType=accountOperation.get(i).toString();
					startIndex = 0;
					while(!"".equals(searchValue) &&replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
					{
						index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
						subString=replacedOperationType.substring(index,index +searchValue.length());
						subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
						replacedOperationType = replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
						startIndex=index+subString.length();
					}
					localResult+="<li><span class=\"icon-arrowlist list-bullet\"></span>"+replacedOperationType+"</li>";
					count++;
				}
			}
			result+="<span class=\"operTypeHeader\">"+I18NUserUtil.getMsg("ciem.audit.account_category");
			if(!"".equals(searchValue)){
				result+= "<span class=\"countOpType\">"+count+ " "+I18NUserUtil.getMsg("mc.component.matches_found");
			}
			result+="</span></span><ul class=\"operationType_ul\">";
			result+=localResult;
			result+="</ul>";
			localResult="";
			count=0;

			// Remediation entries use the same filter and highlight steps as the account category
			// above.
			for(int i=0;i<remediationOperation.size();i++){
				if(remediationOperation.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0 || "".equals(searchValue)){
					replacedOperationType=remediationOperation.get(i).toString();
					startIndex = 0;
					while(!"".equals(searchValue) &&replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
					{
						index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
						subString=replacedOperationType.substring(index,index +searchValue.length());
						subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
						replacedOperationType = replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
						startIndex=index+subString.length();
					}
					localResult+="<li><span class=\"icon-arrowlist list-bullet\"></span>"+replacedOperationType+"</li>";
					count++;
				}
			}	
			result+="<span class=\"operTypeHeader\">"+I18NUserUtil.getMsg("ciem.audit.remediation_category");
			if(!"".equals(searchValue)){
				result+= "<span class=\"countOpType\">"+count+ " "+I18NUserUtil.getMsg("mc.component.matches_found");
			}
			result+="</span></span><ul class=\"operationType_ul\">";
			result+=localResult;
			result+="</ul>";
			localResult="";
			count=0;
		}
    	else{
    		// Other audit types get a single flat list from getLocalizedOperationType, with no
    		// category headers and no match counts.
    		ArrayList <String> operationType= getLocalizedOperationType(type,userName);
    		result+="<ul class=\"operationType_ul\">";
			for(int i=0;i<operationType.size();i++){
				if(operationType.get(i).toString().toLowerCase().indexOf(searchValue.toLowerCase())>= 0 || "".equals(searchValue)){
					replacedOperationType=operationType.get(i).toString();
					startIndex = 0;
					while(!"".equals(searchValue) &&replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex)>=0 )
					{
						index = replacedOperationType.toLowerCase().indexOf(searchValue.toLowerCase(),startIndex);
						subString=replacedOperationType.substring(index,index +searchValue.length());
						subString= "<span class=\"opTypehighlight\">"+subString+"</span>";
						replacedOperationType = replacedOperationType.substring(0,index)+subString+replacedOperationType.substring((index+searchValue.length()),replacedOperationType.length());
						startIndex=index+subString.length();
					}
					result+="<span class=\"icon-arrowlist list-bullet\"></span><li>"+replacedOperationType+"</li>";
				}
			}
			result+="</ul>";
    	}
    	// For every type the result holds at least list markup, even when nothing matched.
    	return result;
    }
}
