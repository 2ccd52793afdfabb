/*
 * Turns rows of a schedule list into readable text for the table cell. The default rendering runs
 * first. Then, only for users holding the schedule-management feature role, the column alias picks
 * how the rendered VALUE is rebuilt from the row's associated properties. Status and schedule-type
 * codes become localized messages through renderer property keys. The schedule-type column
 * describes how often the schedule runs, either from a repeat frequency plus skip count or from a
 * start/end date pair plus a time period. Any exception is printed and the attributes keep
 * whatever was already set.
 */
package com.adventnet.passtrix.client.transformer;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.table.web.TableTransformerContext;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.PasswordRotationUtil;
import com.adventnet.passtrix.utils.StandAloneUtils;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class ScheduleListTransformer extends DefaultTransformer
{
  @Override
  public void renderCell(TransformerContext context)
  {
    try{
    
      ViewContext vc = context.getViewContext();
      HttpServletRequest request = vc.getRequest();
      // Picks lowercase or uppercase property names for the translated-language and schedule-type
      // lookups below.
      boolean prod = StandAloneUtils.IS_CLOUD;
      // Runs before the role check so that users without the role, and cells where a later step
      // throws, still show the default rendering.
      super.renderCell(context);
      if(request.isUserInRole(Roles.FeatureRole.get("ScheduleManagement").roleName)){
      TableTransformerContext tableContext = (TableTransformerContext)context;            
      HashMap<String, Object> columnProperties = tableContext.getRenderedAttributes();
      String colValue="", nxtSchTime = "";

       // The unboxing throws a NullPointerException if ADMIN_STATUS is missing; the catch below
       // then leaves the default rendering in place.
       int admStatus = (Integer) context.getAssociatedPropertyValue("ADMIN_STATUS");
       Date nextSchTime = (Date) context.getAssociatedPropertyValue("SCHEDULE_TIME");
       String colAlias = (String) context.getColumnConfigRow().get("COLUMNALIAS");      
       Long instanceID = (Long)context.getAssociatedPropertyValue("INSTANCE_ID");
       // The formatted time is computed for every column but only read by the SCHEDULE_TIME
       // branch; when there is no schedule time it stays empty.
       if(nextSchTime != null){
          nxtSchTime = ViewScheduleDetails.getScheduleExecutionTime((Timestamp)nextSchTime);
       }
       if("Status".equals(colAlias))
       {
          // Turns the numeric status into a string, maps it to a message key through the renderer
          // properties, and localizes that key.
          colValue = I18NUserUtil.getMsg(getRequiredRendererProps( admStatus+"", tableContext, false));
       }
       else if("TRANSLATEDLANGUAGE".equals(colAlias))
       {
          
          String transLang = (prod ? (String) context.getAssociatedPropertyValue("translatedlanguage") :  (String) context.getAssociatedPropertyValue("TRANSLATEDLANGUAGE"));
          int scheduleTypeId = (prod ? (Integer) context.getAssociatedPropertyValue("scheduletypeid") : (Integer) context.getAssociatedPropertyValue("SCHEDULETYPEID"));
          // For schedule types 103 to 106 the message receives the resource group name as its
          // argument. If no group ID is found, colValue stays empty and ACTUAL_VALUE is set to an
          // empty string.
          if(scheduleTypeId == 103 || scheduleTypeId == 104 || scheduleTypeId == 105 || scheduleTypeId == 106 ){
              Long grpID = PasswordRotationUtil.getResourceGroupID(instanceID);
              if(grpID != null){
                 String resourceGrpName = PMPUtils.getGroupName(grpID);
                 colValue = I18NUserUtil.getMsg(getRequiredRendererProps( scheduleTypeId+"", tableContext, false), resourceGrpName);              
              }
          }else{
              colValue = I18NUserUtil.getMsg(getRequiredRendererProps( scheduleTypeId+"", tableContext, false) );              
          }
          // The localized schedule-type text is kept under ACTUAL_VALUE, while VALUE receives the
          // translated-language property at the end.
          columnProperties.put("ACTUAL_VALUE", colValue);
          colValue = transLang;
       }
       
       else if("DISCOVERY_SCHEDULE_NAME".equals(colAlias))
        {
           String discoveryScheduleName=(String) context.getAssociatedPropertyValue("DISCOVERY_SCHEDULE_NAME");
           colValue= discoveryScheduleName;
        }
       else if("SCHEDULE_TIME".equals(colAlias))
       {
           // colValue is still empty here, so the cell shows just the formatted time or nothing.
           colValue = colValue+ nxtSchTime;
       }
       else if( "Schedule_Type".equals(colAlias))
       {
         Date stDate = (Date) context.getAssociatedPropertyValue("START_DATE");
         Date endDate = (Date) context.getAssociatedPropertyValue("END_DATE"); 
         // A null start date marks a frequency-based schedule; a non-null one is handled by the
         // date-range block further down.
         if(stDate == null)
         {
             String repeatFreq=(String)context.getAssociatedPropertyValue("REPEAT_FREQUENCY");
             repeatFreq=repeatFreq.trim();
             Integer  skipFreq =(Integer)context.getAssociatedPropertyValue("SKIP_FREQUENCY");
             if (repeatFreq != null)
             {
             // Daily and Days are treated the same. skipFreq counts the skipped days, so the
             // interval is skipFreq + 1: 0 gives daily, 1 alternate days, and 4 gives once in 5
             // days.
             if("Daily".equalsIgnoreCase(repeatFreq) || "Days".equalsIgnoreCase(repeatFreq)  )
             {
                if (skipFreq == 0)
                {
                  colValue = I18NUserUtil.getMsg("java.ScheduleListTransformer.runs_daily");
                }
                else if(skipFreq==1)
                {
                  colValue = I18NUserUtil.getMsg("java.ScheduleListTransformer.runs_on_alternate_Days");
                }
                else
                {
                  colValue = I18NUserUtil.getMsg("java.ScheduleListTransformer.runs_once_in_days",""+(skipFreq+1));
                }
              }
              else if("MONTHLY".equalsIgnoreCase(repeatFreq))
             {
                // As with days, a skip count of 2 gives once in 3 months.
                if (skipFreq == 0)
                {
                  colValue = I18NUserUtil.getMsg("java.ScheduleListTransformer.runs_every_month");
                }
                else
                {
                  colValue = I18NUserUtil.getMsg("java.ScheduleListTransformer.runs_once_in_month",(skipFreq+1)+"" );  
               
                }
               if ("MONTHLY".equals(repeatFreq.trim()))
                {
                  colValue = I18NUserUtil.getMsg("java.ScheduleListTransformer.runs_every_month");
                }
             }
             else if("YEARLY".equalsIgnoreCase(repeatFreq) )
             {
                if (skipFreq == 0)
                {
                  // colValue is empty at this point, so appending is the same as assigning.
                  colValue += I18NUserUtil.getMsg("java.ScheduleListTransformer.run_every_year");
                }
                else
                {
                  colValue = I18NUserUtil.getMsg("java.ScheduleListTransformer.run_once_in_years",(skipFreq+1)+"");  
                }
             }
             else if("WEEKLY".equalsIgnoreCase(repeatFreq))
             {
                if (skipFreq == 0)
                {
                   colValue += I18NUserUtil.getMsg("java.ScheduleListTransformer.runs_every_week");
                }
                else
                {
                  colValue = I18NUserUtil.getMsg("java.ScheduleListTransformer.runs_once_in_weeks",(skipFreq+1)+"");
                }
             }
             else
              {
                // Any frequency text not matched above is shown as a one-time run.
                colValue = I18NUserUtil.getMsg("java.ScheduleListTransformer.runs_only_once");
              }
           columnProperties.put("VALUE", colValue);
        }
      }
        // For date-range schedules, a start date equal to the end date means a single run;
        // otherwise the text comes from TIME_PERIOD and UNIT_OF_TIME.
        if (stDate != null)
        {
             if(endDate != null && stDate.compareTo(endDate) == 0)
              colValue = I18NUserUtil.getMsg("java.ScheduleListTransformer.runs_only_once");
             else
             {
               Long timePeriod = (Long) context.getAssociatedPropertyValue("TIME_PERIOD");
               String unitOfTime = (String) context.getAssociatedPropertyValue("UNIT_OF_TIME");
               if ("Seconds".equals(unitOfTime))
               {
                  // Periods of 60 seconds or more are split into minutes and seconds: 150 gives 2
                  // minutes 30 seconds, and 120 gives every 2 minutes.
                  if(timePeriod>=60)
                  {
                     Long mins = timePeriod / 60;
                     Long sec = timePeriod % 60;
                     colValue += (sec != 0 ? I18NUserUtil.getMsg("java.ScheduleListTransformer.runs_every_mins_and_secs",mins+"",sec+"") : I18NUserUtil.getMsg("java.ScheduleListTransformer.runs_every_minutes",mins+""));            
                  }
                  else
                  {
                    colValue += I18NUserUtil.getMsg("runs every {0} seconds",timePeriod+"");
                  }
               }
              // The unit is matched case-sensitively, so only "minutes" in lowercase reaches this
              // branch. For example, 90 gives 1 hour 30 minutes and 120 gives every 2 hours.
              if ("minutes".equals(unitOfTime))
              {
                 if(timePeriod>=60)
                 {
                    Long hrs = timePeriod / 60;
                    Long mins = timePeriod % 60;
                    colValue += (mins != 0 ? I18NUserUtil.getMsg("java.scheduleListTransformer.runs_every_hrs_and_minutes",hrs+"",mins+"" ) : I18NUserUtil.getMsg("java.ScheduleListTransformer.runs_every_hrs",hrs+"" ));    
                 }
                 else
                 {
                    colValue = I18NUserUtil.getMsg("java.ScheduleListTransformer.runs_every_minutes",timePeriod+"");
                 }
              }
               if ("Hours".equals(unitOfTime))
               {
                 // Periods of 24 hours or more are split into days and hours: 30 gives 1 day 6
                 // hours, 24 gives daily, and 48 gives once in 2 days.
                 if(timePeriod>=24)
                 {
                     Long day = timePeriod / 24;
                     int hrs = (int) (timePeriod % 24);
                     colValue += (hrs != 0 ? I18NUserUtil.getMsg("java.ScheduleListTransformer.runs_every_days_and_hrs",day+"",hrs+"") : (day == 1L ? I18NUserUtil.getMsg("java.ScheduleListTransformer.runs_daily") :  I18NUserUtil.getMsg("java.ScheduleListTransformer.runs_once_in_days",day+"")));
                 }
                 else
                 {
                     colValue += I18NUserUtil.getMsg("java.ScheduleListTransformer.runs_every_hrs",timePeriod+"");
                  }
                }
            }
         }
        }
         // Writes the final text for every alias that reaches here; an alias not matched above
         // ends up with an empty VALUE.
         columnProperties.put("VALUE", colValue);
      }  
    }
    catch(Exception e)
    {
      // Failures are only printed; attributes already put, such as ACTUAL_VALUE, stay as they
      // were.
      e.printStackTrace();
    }
  }
}
