/*
 * Builds the catalogue of resource-category query reports and hands it to the report framework.
 * constructReports first replaces the static map. It then registers each report by calling
 * mapReportDetails with a running Long id and a CustomReportDetails that
 * QueryReportUtils.qrCreateCustomReportDetails builds from SQL text, the "Resources" category, a
 * localized name and description, and column headers. mapReportDetails stores a report only when
 * its id lies in the 200-wide window that starts at RESOURCE_REPORT_START_ID. populateReports and
 * getReportsHashMap both rebuild the map first; one passes it to
 * QueryReportsPopulator.populateReportsFromModuleHandler and the other returns it. Standard
 * reports take ids 1 to 61, and when FeatureEditionMapper.isPAM() is true nine more take ids 100
 * to 108.
 */
package com.adventnet.passtrix.reports.queryreports;

import com.adventnet.passtrix.QueryReportConstants;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;

import java.util.HashMap;

/**
 * All three handler entry points work on the one static map, so every instance of this class sees
 * the same catalogue and an instance carries no state of its own. Callers get a freshly built map
 * from populateReports or getReportsHashMap and do not need to call constructReports themselves
 * beforehand.
 */
public class ResourceQueryReports implements QueryReportHandler
{
  /**
   * Maps report id to report details for this category. It stays null until constructReports first
   * runs. Each run assigns a new HashMap instead of clearing the old one, so a reference obtained
   * earlier keeps its old contents while the field moves on. Being static and protected, it is
   * shared by every instance and reachable from subclasses and from the package.
   */
  protected static HashMap<Long, CustomReportDetails> resourceQueryReports = null;
  /**
   * Lower bound of the accepted id window: mapReportDetails keeps ids from this value up to, but
   * not including, this value plus 200, which with 1 gives 1 to 200. The field is public and not
   * final, so changing it moves the window. The hard-coded ids below could then fall outside it,
   * and those reports would be dropped with no error raised.
   */
  public static Long RESOURCE_REPORT_START_ID = 1l;
  
  /**
   * Rebuilds the catalogue from scratch, and the order of the calls below fixes each report's id
   * because keyIndex is bumped after every registration. Inserting or removing a block therefore
   * shifts the id of every later report in the same run of numbers, and anything that refers to a
   * report by its id would then reach a different report. The SQL is only stored as text here;
   * this method runs none of it.
   */
  @Override
  public void constructReports()
  {
    // A fresh map on every call means a report deleted from this list disappears from the
    // catalogue at the next rebuild instead of lingering from a previous run.
    resourceQueryReports = new HashMap<>();
    // A throwaway instance used only as the receiver of mapReportDetails. That method writes the
    // static field, so its entries land in the map just created above, exactly as if this were the
    // receiver.
    QueryReportHandler adminQueryReports = new ResourceQueryReports();
    // Running id for the standard reports. It starts at 1, equal to RESOURCE_REPORT_START_ID, so
    // the first report sits at the bottom of the accepted window.
    Long keyIndex = 1L;
    
    // Id 1. This uses the overload that takes two query strings before the category, and here both
    // slots receive the same constant, resWithoutAccs. Single-query reports further down use the
    // shorter overload that goes straight from the query to the category.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
    QueryReportConstants.resWithoutAccs, //select query
    QueryReportConstants.resWithoutAccs, //select query
    "Resources", //Category
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.Reswithoutaccs", null), //Report Name
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.ReswithoutaccsDesc", null), //Report Description
    new String[] {"Resource Name","Type","Description","Location"} //Report Headers
    ));
    // Each increment follows a registration, so keyIndex holds the next free id. After this line
    // it is 2, and after the increment following the last standard report it is 61.
    ++keyIndex;
    
    // Id 2. It has six header columns, one more than id 3, including a last-accessed-time column
    // that id 3 does not list.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
    QueryReportConstants.pwdsNotChngedAftAutoLogon, //select query
    QueryReportConstants.resWithoutAccs, //select query
    "Resources", //Category
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.pwdsNotChngedAftAutoLogon", null), //Report Name
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.pwdsNotChngedAftAutoLogonDesc", null), //Report Description
    new String[] {"Resource Name","Account Name","Lastaccessedtime","Type","Location","Description"} //Report Headers
    ));
    ++keyIndex;
    
    // Id 3, the last report that pairs its own query constant in the first slot with
    // resWithoutAccs in the second.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
    QueryReportConstants.userOwnedpwdsNtChnged, //select query
    QueryReportConstants.resWithoutAccs, //select query
    "Resources", //Category
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.userOwnedpwdsNtChnged", null), //Report Name
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.userOwnedpwdsNtChngedDesc", null), //Report Description
    new String[] {"Resource Name","Account Name","Type","Location","Description"} //Report Headers
    ));
    ++keyIndex;
    
    //Windows Lists
    
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
    QueryReportConstants.loResBasedOnResType + "'Windows' ORDER BY Ptrx_Resource.RESOURCENAME", //select query
    "Resources", //Category
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResType", "Windows"), //Report Name
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResTypeDesc", "Windows"), //Report Description
    new String[] {"Resource Name","Type","Location","Description"} //Report Headers
    ));
    ++keyIndex;
    
    //Windows Domain lists
    
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
    QueryReportConstants.loResBasedOnResType + "'WindowsDomain' ORDER BY Ptrx_Resource.RESOURCENAME", //select query
    "Resources", //Category
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResType", "WindowsDomain"), //Report Name
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResTypeDesc", "WindowsDomain"), //Report Description
    new String[] {"Resource Name","Type","Location","Description"} //Report Headers
    ));
    ++keyIndex;
    
    // Id 6. Like ids 4 and 5 above and every type report down to id 37, the query is
    // loResBasedOnResType with a single-quoted type literal and an ORDER BY on
    // Ptrx_Resource.RESOURCENAME appended. The constant therefore has to end exactly where a
    // string value is expected. Only the literal narrows rows to one type; the text passed as the
    // third getI18nMsg argument only shapes the name and description.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
    QueryReportConstants.loResBasedOnResType + "'Linux' ORDER BY Ptrx_Resource.RESOURCENAME", //select query
    "Resources", //Category
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResType", "Linux"), //Report Name
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResTypeDesc", "Linux"), //Report Description
    new String[] {"Resource Name","Type","Location","Description"} //Report Headers
    ));
    ++keyIndex;
    
    // Id 7. Every type report shares the four headers Resource Name, Type, Location and
    // Description, so a change to the columns that loResBasedOnResType selects affects all of them
    // together.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
    QueryReportConstants.loResBasedOnResType + "'Mac' ORDER BY Ptrx_Resource.RESOURCENAME", //select query
    "Resources", //Category
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResType", "Mac"), //Report Name
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResTypeDesc", "Mac"), //Report Description
    new String[] {"Resource Name","Type","Location","Description"} //Report Headers
    ));
    ++keyIndex;
    
    // Id 8. Rows come back sorted by resource name because the ORDER BY is part of the appended
    // suffix, not of the shared constant; a type report added without that suffix would have no
    // defined order.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
    QueryReportConstants.loResBasedOnResType + "'Solaris' ORDER BY Ptrx_Resource.RESOURCENAME", //select query
    "Resources", //Category
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResType", "Solaris"), //Report Name
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResTypeDesc", "Solaris"), //Report Description
    new String[] {"Resource Name","Type","Location","Description"} //Report Headers
    ));
    ++keyIndex;
    
    // Id 9. The SQL literal is upper-case while the label argument is mixed-case. The literal has
    // to match the stored type name as the database compares it, whereas the label only feeds the
    // display text, so the two need not agree.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
    QueryReportConstants.loResBasedOnResType + "'HP UNIX' ORDER BY Ptrx_Resource.RESOURCENAME", //select query
    "Resources", //Category
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResType", "HP Unix"), //Report Name
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResTypeDesc", "HP Unix"), //Report Description
    new String[] {"Resource Name","Type","Location","Description"} //Report Headers
    ));
    ++keyIndex;
    
    // Id 10. A new type report is added by copying one of these blocks, giving it a literal that
    // matches the stored type name and following it with ++keyIndex so that later ids stay
    // distinct.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
    QueryReportConstants.loResBasedOnResType + "'IBM AIX' ORDER BY Ptrx_Resource.RESOURCENAME", //select query
    "Resources", //Category
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResType", "IBM AIX"), //Report Name
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResTypeDesc", "IBM AIX"), //Report Description
    new String[] {"Resource Name","Type","Location","Description"} //Report Headers
    ));
    ++keyIndex;
    
    // Id 11. The type literal is spliced into the SQL text rather than bound as a parameter, so a
    // literal containing a single quote would end the string early; none of the literals used here
    // contain one.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
    QueryReportConstants.loResBasedOnResType + "'File Store' ORDER BY Ptrx_Resource.RESOURCENAME", //select query
    "Resources", //Category
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResType", "File Store"), //Report Name
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResTypeDesc", "File Store"), //Report Description
    new String[] {"Resource Name","Type","Location","Description"} //Report Headers
    ));
    ++keyIndex;
    
    // Id 12, identical in shape to id 11 apart from the type literal and label.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
    QueryReportConstants.loResBasedOnResType + "'Key Store' ORDER BY Ptrx_Resource.RESOURCENAME", //select query
    "Resources", //Category
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResType", "Key Store"), //Report Name
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResTypeDesc", "Key Store"), //Report Description
    new String[] {"Resource Name","Type","Location","Description"} //Report Headers
    ));
    ++keyIndex;
    
    // Id 13; the literal again contains a space, which stays inside the single quotes.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
    QueryReportConstants.loResBasedOnResType + "'License Store' ORDER BY Ptrx_Resource.RESOURCENAME", //select query
    "Resources", //Category
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResType", "License Store"), //Report Name
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResTypeDesc", "License Store"), //Report Description
    new String[] {"Resource Name","Type","Location","Description"} //Report Headers
    ));
    ++keyIndex;
    
    // Id 14. The literal spells the type as separate words while the label argument runs two of
    // them together, which shows again that the label plays no part in filtering.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
    QueryReportConstants.loResBasedOnResType + "'MS SQL Server' ORDER BY Ptrx_Resource.RESOURCENAME", //select query
    "Resources", //Category
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResType", "MSSQL Server"), //Report Name
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResTypeDesc", "MSSQl Server"), //Report Description
    new String[] {"Resource Name","Type","Location","Description"} //Report Headers
    ));
    ++keyIndex;
    
    // Id 15. As with id 14, the label's letter case differs from the literal's, and only the
    // literal reaches the WHERE clause.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
    QueryReportConstants.loResBasedOnResType + "'Cisco IOS' ORDER BY Ptrx_Resource.RESOURCENAME", //select query
    "Resources", //Category
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResType", "Cisco Ios"), //Report Name
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResTypeDesc", "Cisco Ios"), //Report Description
    new String[] {"Resource Name","Type","Location","Description"} //Report Headers
    ));
    ++keyIndex;
    
    // Id 16.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
    QueryReportConstants.loResBasedOnResType + "'Cisco PIX' ORDER BY Ptrx_Resource.RESOURCENAME", //select query
    "Resources", //Category
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResType", "Cisco PIX"), //Report Name
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResTypeDesc", "Cisco PIX"), //Report Description
    new String[] {"Resource Name","Type","Location","Description"} //Report Headers
    ));
    ++keyIndex;
    
    // Id 17; its literal holds three words, all kept inside one pair of quotes.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
    QueryReportConstants.loResBasedOnResType + "'Cisco Cat OS' ORDER BY Ptrx_Resource.RESOURCENAME", //select query
    "Resources", //Category
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResType", "Cisco Cat OS"), //Report Name
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResTypeDesc", "Cisco Cat OS"), //Report Description
    new String[] {"Resource Name","Type","Location","Description"} //Report Headers
    ));
    ++keyIndex;
    
    // Id 18.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
    QueryReportConstants.loResBasedOnResType + "'HP ProCurve' ORDER BY Ptrx_Resource.RESOURCENAME", //select query
    "Resources", //Category
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResType", "HP ProCurve"), //Report Name
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResTypeDesc", "HP ProCurve"), //Report Description
    new String[] {"Resource Name","Type","Location","Description"} //Report Headers
    ));
    ++keyIndex;
    
    // Id 19.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
    QueryReportConstants.loResBasedOnResType + "'MySQL Server' ORDER BY Ptrx_Resource.RESOURCENAME", //select query
    "Resources", //Category
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResType", "MySQL Server"), //Report Name
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResTypeDesc", "MySQL Server"), //Report Description
    new String[] {"Resource Name","Type","Location","Description"} //Report Headers
    ));
    ++keyIndex;
    
    // Id 20.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
    QueryReportConstants.loResBasedOnResType + "'Sybase ASE' ORDER BY Ptrx_Resource.RESOURCENAME", //select query
    "Resources", //Category
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResType", "Sybase ASE"), //Report Name
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResTypeDesc", "Sybase ASE"), //Report Description
    new String[] {"Resource Name","Type","Location","Description"} //Report Headers
    ));
    ++keyIndex;
    
    // Id 21.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
    QueryReportConstants.loResBasedOnResType + "'Oracle DB Server' ORDER BY Ptrx_Resource.RESOURCENAME", //select query
    "Resources", //Category
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResType", "Oracle DB Server"), //Report Name
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResTypeDesc", "Oracle DB Server"), //Report Description
    new String[] {"Resource Name","Type","Location","Description"} //Report Headers
    ));
    ++keyIndex;
    
    // Id 22.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
    QueryReportConstants.loResBasedOnResType + "'Web Site Accounts' ORDER BY Ptrx_Resource.RESOURCENAME", //select query
    "Resources", //Category
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResType", "Web Site Accounts"), //Report Name
    CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResTypeDesc", "Web Site Accounts"), //Report Description
    new String[] {"Resource Name","Type","Location","Description"} //Report Headers
    ));
    ++keyIndex;

    // Id 23; from here on the blocks are indented differently, but the arguments follow the same
    // order as above.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.loResBasedOnResType + "'Juniper NetScreen ScreenOS' ORDER BY Ptrx_Resource.RESOURCENAME", //select query
			"Resources", //Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResType", "Juniper NetScreen ScreenOS"), //Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResTypeDesc", "Juniper NetScreen ScreenOS"), //Report Description
			new String[]
			{"Resource Name", "Type", "Location", "Description"} //Report Headers
	));
    ++keyIndex;

    // Id 24.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.loResBasedOnResType + "'LDAP Server' ORDER BY Ptrx_Resource.RESOURCENAME", //select query
			"Resources", //Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResType", "LDAP Server"), //Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResTypeDesc", "LDAP Server"), //Report Description
			new String[]
			{"Resource Name", "Type", "Location", "Description"} //Report Headers
	));
    ++keyIndex;

    // Id 25.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.loResBasedOnResType + "'HP iLO' ORDER BY Ptrx_Resource.RESOURCENAME", //select query
			"Resources", //Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResType", "HP iLO"), //Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResTypeDesc", "HP iLO"), //Report Description
			new String[]
			{"Resource Name", "Type", "Location", "Description"} //Report Headers
	));
    ++keyIndex;

    // Id 26.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.loResBasedOnResType + "'VMware ESXi' ORDER BY Ptrx_Resource.RESOURCENAME", //select query
			"Resources", //Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResType", "VMware ESXi"), //Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResTypeDesc", "VMware ESXi"), //Report Description
			new String[] {"Resource Name", "Type", "Location", "Description"} //Report Headers
	));
    ++keyIndex;

    // Id 27.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.loResBasedOnResType + "'IBM AS400' ORDER BY Ptrx_Resource.RESOURCENAME", //select query
			"Resources", //Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResType", "IBM AS400"), //Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResTypeDesc", "IBM AS400"), //Report Description
			new String[] {"Resource Name", "Type", "Location", "Description"} //Report Headers
	));
    ++keyIndex;

    // Id 28.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.loResBasedOnResType + "'Oracle XSCF' ORDER BY Ptrx_Resource.RESOURCENAME", //select query
			"Resources", //Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResType", "Oracle XSCF"), //Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResTypeDesc", "Oracle XSCF"), //Report Description
			new String[] {"Resource Name", "Type", "Location", "Description"} //Report Headers
	));
    ++keyIndex;

    // Id 29.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.loResBasedOnResType + "'Oracle ALOM' ORDER BY Ptrx_Resource.RESOURCENAME", //select query
			"Resources", //Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResType", "Oracle ALOM"), //Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResTypeDesc", "Oracle ALOM"), //Report Description
			new String[] {"Resource Name", "Type", "Location", "Description"} //Report Headers
	));
    ++keyIndex;

    // Id 30.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.loResBasedOnResType + "'Oracle ILOM' ORDER BY Ptrx_Resource.RESOURCENAME", //select query
			"Resources", //Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResType", "Oracle ILOM"), //Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResTypeDesc", "Oracle ILOM"), //Report Description
			new String[]
			{"Resource Name", "Type", "Location", "Description"} //Report Headers
	));
    ++keyIndex;

    // Id 31.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
      QueryReportConstants.loResBasedOnResType + "'AWS IAM' ORDER BY Ptrx_Resource.RESOURCENAME", // select query
      "Resources", // Category
      CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResType", "AWS IAM"), // Report Name
      CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResTypeDesc", "AWS IAM"), // Report Description
      new String[] {
        "Resource Name", "Type", "Location", "Description"
      } // Report Headers
    ));
    ++keyIndex;

    // Id 32.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
      QueryReportConstants.loResBasedOnResType + "'Google Workspace' ORDER BY Ptrx_Resource.RESOURCENAME", // select query
      "Resources", // Category
      CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResType", "Google Workspace"), // Report Name
      CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResTypeDesc", "Google Workspace"), // Report Description
      new String[] {
        "Resource Name", "Type", "Location", "Description"
      } // Report Headers
    ));
    ++keyIndex;
    
    // Id 33.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.loResBasedOnResType + "'Microsoft Entra ID' ORDER BY Ptrx_Resource.RESOURCENAME", // select query
      "Resources", // Category
      CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResType", "Microsoft Entra ID"), // Report Name
      CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResTypeDesc", "Microsoft Entra ID"), // Report Description
      new String[] {
        "Resource Name", "Type", "Location", "Description"
      } // Report Headers
    ));
    ++keyIndex;
    
    // Id 34.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.loResBasedOnResType + "'Azure App' ORDER BY Ptrx_Resource.RESOURCENAME", // select query
      "Resources", // Category
      CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResType", "Azure App"), // Report Name
      CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResTypeDesc", "Azure App"), // Report Description
      new String[] {"Resource Name", "Type", "Location", "Description"} // Report Headers
    ));
    ++keyIndex;
    
    // Id 35.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.loResBasedOnResType + "'Rackspace' ORDER BY Ptrx_Resource.RESOURCENAME", // select query
			"Resources", // Category
      CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResType", "Rackspace"), // Report Name
      CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResTypeDesc", "Rackspace"), // Report Description
      new String[] {"Resource Name", "Type", "Location", "Description"} // Report Headers
    ));
    ++keyIndex;
    
    // Id 36.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.loResBasedOnResType + "'PostgreSQL' ORDER BY Ptrx_Resource.RESOURCENAME", // select query
			"Resources", // Category
      CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResType", "PostgreSQL"), // Report Name
      CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResTypeDesc", "PostgreSQL"), // Report Description
      new String[] {"Resource Name", "Type", "Location", "Description"} // Report Headers
    ));
    ++keyIndex;
    
    // Id 37, the last type-filter report before the reports that use dedicated query constants or
    // literal SQL.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.loResBasedOnResType + "'Salesforce' ORDER BY Ptrx_Resource.RESOURCENAME", // select query
			"Resources", // Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResType", "Salesforce"), // Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResBasedOnResTypeDesc", "Salesforce"), // Report Description
			new String[] {"Resource Name", "Type", "Location", "Description"} // Report Headers
    ));
    ++keyIndex;

    // Id 38. From here on, each report takes its SQL from a named constant or literal text with
    // its own header set, and the third getI18nMsg argument is null again.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.loResRemoteSyncNotConfig, //select query
			"Resources", //Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResRemoteSyncNotConfig", null), //Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loResRemoteSyncNotConfigDesc", null), //Report Description
			new String[]
			{"Resource Name", "Type", "Location", "Description"} //Report Headers
	));
    ++keyIndex;

    // Id 39, with three headers, one of which names an application pool.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.loIisAppPoolAccounts, //select query
			"Resources", //Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loIisAppPoolAccounts", null), //Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loIisAppPoolAccountsDesc", null), //Report Description
			new String[]
			{"Resource Name", "Account Name", "AppPoolName"} //Report Headers
	));
    ++keyIndex;

    // Id 40. It has six headers, including a path, a line and a timestamp column, which makes it
    // one of the wider reports in this category.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.loIISWebsiteAccounts, //select query
			"Resources", //Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loIISWebsite", null), //Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loIISWebsiteDesc", null), //Report Description
			new String[]
			{"Resource Name", "Account Name", "IIS Websites", "IIS web.config Path", "IIS web.config Line", "Timestamp"} //Report Headers
	));
    ++keyIndex;

    // Id 41, with five headers ending in a timestamp and a status.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.loScheduledTasks, //select query
			"Resources", //Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loScheduledTasks", null), //Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loScheduledTasksDesc", null), //Report Description
			new String[] {"Resource Name", "Account Name", "Task Name", "TimeStamp", "Status"} //Report Headers
	));
    ++keyIndex;

    // Id 42. The same message key is passed for both the name and the description, so both show
    // the same text.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.pwdsNotWithHistoryFour, // select query
			"Resources", // Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.PciReportUtil.List_of_passwords_whose_password", null), // Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.PciReportUtil.List_of_passwords_whose_password", null), // Report Description
			new String[] {"Resource Name", "Account Name", "Type"} // Report Headers
	));
    ++keyIndex;

    // Id 43. It shares its three-column header set with id 104, which is registered only in the
    // PAM block and uses a different query constant.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.pmpAdsspDomainMapping, // select query
			"Resources", // Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.QueryReport.List_of_accounts_mapped_adssp", null), // Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.QueryReport.List_of_accounts_mapped_adssp_desc", null), // Report Description
			new String[] {"Resource Name", "Account Name", "Domain Name"} // Report Headers
	));
    ++keyIndex;
    
    // Id 44. Two constants, one suffixed Pgsql and one Mssql, go through the two-query overload.
    // One header array serves both, so both strings need to produce their columns in the same
    // order as those three headers.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.loServiceAccountsPgsql,
			QueryReportConstants.loServiceAccountsMssql,
			"Resources", // Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loServiceAccounts", null), // Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loServiceAccountsDesc", null), // Report Description
			new String[] {"Resource Name / Account Name", "Dns Name", "Service Name"} // Report Headers
	));
    ++keyIndex;
    
    // Id 45, another Pgsql and Mssql pair that shares a single five-column header array.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.pwdsNotchngedForSpecificTimePgsql, //select query
			QueryReportConstants.pwdsNotchngedForSpecificTimeMssql, //select query
			"Resources", //Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.pwdsNotchngedForSpecificTime", null), //Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.pwdsNotchngedForSpecificTimeDesc", null), //Report Description
			new String[] {"Resource Name", "Account Name", "Type", "Location", "Description"} //Report Headers
	));
    ++keyIndex;
    
    // Id 46, the same five headers as id 45 with a different pair of constants.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.pwdsNtChngdAftCreatinPgsql,
			QueryReportConstants.pwdsNtChngdAftCreatinMssql,
			"Resources", //Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.pwdsNtChngdAftCreatin", null), //Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.pwdsNtChngdAftCreatinDesc", null), //Report Description
			new String[] {"Resource Name", "Account Name", "Type", "Location", "Description"} //Report Headers
	));
    ++keyIndex;
    
    // Id 47. The name and description share one message key, as with ids 42, 48 and 49.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.nonAlphaNumericPwdsPgsql, // select query
			QueryReportConstants.alphaNumericPwdsMssql,
			"Resources", // Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.PciReportUtil.List_of_passwords_that_do", null), // Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.PciReportUtil.List_of_passwords_that_do", null), // Report Description
			new String[] {"Resource Name", "Account Name", "Type"} // Report Headers
	));
    ++keyIndex;
    
    // Id 48.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.alphaNumericPwdsPgsql,
			QueryReportConstants.alphaNumericPwdsMssql,
			"Resources", // Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.PciReportUtil.List_of_passwords_that_contain", null), // Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.PciReportUtil.List_of_passwords_that_contain", null), // Report Description
			new String[] {"Resource Name", "Account Name", "Type"} // Report Headers
	));
    ++keyIndex;
    
    // Id 49.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.pwdsBelowLength7Pgsql,
			QueryReportConstants.pwdsBelowLength7Mssql,
			"Resources", // Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.PciReportUtil.List_of_passwords_that_are_0", null), // Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.PciReportUtil.List_of_passwords_that_are_0", null), // Report Description
			new String[] {"Resource Name", "Account Name", "Type"} // Report Headers
	));
    ++keyIndex;
    
    // Id 50. It has seven headers covering descriptive resource fields plus the resource type.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.resourcesWithTypes,
			"Resources", // Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.ResourceWithTypes", null), // Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.ResourceWithTypesDesc", null), // Report Description
			new String[] {"Resource Name", "Descrption", "Location", "Department", "IP Address/DNS Name", "URL", "Resource Type"} // Report Headers
	));
    ++keyIndex;
    
    // Id 51, with seven headers that end in an owner column.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.resourceWithAccounts,
			"Resources", // Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.ResourceWithAccounts", null), // Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.ResourceWithAccountsDesc", null), // Report Description
			new String[] {"Resource Name", "Account Name", "Notes", "Type", "Location", "Description", "Owner"} // Report Headers
	));
    ++keyIndex;
    
    // Id 52, with only two headers.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.passwordsWithoutGroups,
			"Resources", // Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.ungroupedPasswords", null), // Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.ungroupedPasswordsDesc", null), // Report Description
			new String[] {"Resource Name", "Account Name"} // Report Headers
	));
    ++keyIndex;
    
    // Id 53, a Pgsql and Mssql pair with seven headers.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.getAllInstalledAgentsPgsql,
			QueryReportConstants.getAllInstalledAgentsMssql,
			"Resources", // Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.allInstalledAgents", null), // Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.allInstalledAgentsDesc", null), // Report Description
			new String[] {"Resource Name", "DNS Name / IP Address", "Installed By", "OS Type", "Info", "Agent Type", "Status"} // Report Headers
	));
    ++keyIndex;
    
    // Id 54, with nine headers, as wide as the three request-audit reports below.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.allListenerDetails,
			QueryReportConstants.allListenerDetailsMssql,
			"Resources", // Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.allListenerDetail", null), // Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.allListenerDetailDesc", null), // Report Description
			new String[] {"Resource Name", "Resource Type", "Listener Name", "Owner", "Status", "Execution Mode", "Execution Order", "Approved By", "Last Modified Time"} // Report Headers
	));
    ++keyIndex;
    
    // Id 55. Unlike most reports here, its name and description use different keys, one with a
    // _title suffix.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.accountsWithTOTPConfigured,
			"Resources", // Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.QueryReport.List_of_accounts_totp_configured_title", null), // Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.QueryReport.List_of_accounts_totp_configured", null), // Report Description
			new String[] {"Resource Name", "Account Name", "Resource URL"} // Report Headers
	));
    ++keyIndex;

    // Id 56. The inner join to PTRX_ACCOUNTPROPERTIES keeps only accounts that have a properties
    // row whose isresetallowed equals the %BOOLEAN_FALSE% token, and every row carries the
    // constant text 'Disabled'. This class stores percent-delimited tokens exactly as written and
    // never replaces them itself.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			"select Ptrx_Resource.resourcename as \"Resource Name\",ptrx_account.loginname as \"Account Name\",'Disabled' as \"Password Reset\" from ptrx_account inner join PTRX_ACCOUNTPROPERTIES on ptrx_account.accountid = PTRX_ACCOUNTPROPERTIES.accountid inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID where PTRX_ACCOUNTPROPERTIES.isresetallowed=%BOOLEAN_FALSE% order by Ptrx_Resource.resourcename",
			"Resources", // Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.Queryreports.list_of_accounts.password_reset_disable", null), // Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.Queryreports.list_of_accounts.password_reset_disable.desc", null), // Report Description
			new String[] {"Resource Name", "Account Name", "Password Reset"} // Report Headers
	));
    ++keyIndex;

    // Id 57, the complement of id 56. The left join keeps accounts with no PTRX_ACCOUNTPROPERTIES
    // row; for them isresetallowed comes out NULL and the IS NULL branch counts them as 'Enabled'.
    // Example: an account with no properties row appears only here, one whose row holds the false
    // token appears only in id 56, and one whose row holds the true token appears only here.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			"select Ptrx_Resource.resourcename as \"Resource Name\",ptrx_account.loginname as \"Account Name\",'Enabled' as \"Password Reset\" from ptrx_account left join PTRX_ACCOUNTPROPERTIES on ptrx_account.accountid = PTRX_ACCOUNTPROPERTIES.accountid inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID where PTRX_ACCOUNTPROPERTIES.isresetallowed=%BOOLEAN_TRUE% or PTRX_ACCOUNTPROPERTIES.isresetallowed is NULL order by Ptrx_Resource.resourcename",
			"Resources", // Category
            CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.Queryreports.list_of_accounts.password_reset_enable", null), // Report Name
            CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.Queryreports.list_of_accounts.password_reset_enable_desc", null), // Report Description
			new String[] {"Resource Name", "Account Name", "Password Reset"} // Report Headers
	));
    ++keyIndex;

    // Id 58. It joins each request audit row to its account, resource, login, user and contact
    // rows, and keeps rows with laststatus at least 2, a non-null admin_reason and a createdtime
    // not before the %CURRENTDATE-30CONCAT% expression. The comparisons are written with the
    // %GREATERTHANEQUAL% token instead of an operator. The trailing semicolon is part of the
    // stored string.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			"select ptrx_resource.resourcename as \"Resource Name\", ptrx_account.loginname as \"Account Name\",AAALOGIN.NAME AS \"Username\", %FULLNAMECONCAT% AS \"Full Name\", ptrx_requestreleaseaudit.reason as \"Reason\",ptrx_requestreleaseaudit.starttime  as \"Start Time\",ptrx_requestreleaseaudit.endtime as \"End Time\",ptrx_requestreleaseaudit.admin_reason as \"Auto-Approval Reason\", ptrx_requestreleaseaudit.createdtime as \"Request Created Time\" from ptrx_account inner join ptrx_requestreleaseaudit on ptrx_requestreleaseaudit.passwdid=ptrx_account.passwdid inner join  ptrx_resource on ptrx_account.resourceid = ptrx_resource.resourceid inner join AAALOGIN on AAALOGIN.user_id =ptrx_requestreleaseaudit.user_id  INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID  WHERE ptrx_requestreleaseaudit.laststatus %GREATERTHANEQUAL% 2 and ptrx_requestreleaseaudit.admin_reason is not null and (ptrx_requestreleaseaudit.createdtime %GREATERTHANEQUAL% (%CURRENTDATE-30CONCAT%) ) ORDER BY ptrx_resource.resourcename;",
			"Resources", //Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.Auto.Approved.password.request.last.30.days",null), //Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.Auto.Approved.password.request.last.30.days.desc",null), //Report Description
			new String[] {"Resource Name","Account Name","Username","Full Name","Reason","Start Time","End Time","Auto-Approval Reason","Request Created Time"} //Report Headers
	));
    ++keyIndex;
    
    // Id 59. It keeps audit rows whose status column equals 7 and whose createdtime passes the
    // same 30-day token comparison as id 58. It shows completedtime under the Canceled Time
    // heading.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			"select ptrx_resource.resourcename as \"Resource Name\", ptrx_account.loginname as \"Account Name\",AAALOGIN.NAME as \"Username\", %FULLNAMECONCAT% as \"Full Name\", ptrx_requestreleaseaudit.reason as \"Reason\",ptrx_requestreleaseaudit.starttime as \"Start Time\", ptrx_requestreleaseaudit.endtime as \"End Time\",ptrx_requestreleaseaudit.completedtime as \"Canceled Time\", ptrx_requestreleaseaudit.createdtime as \"Request Created Time\" from ptrx_account inner join ptrx_requestreleaseaudit on ptrx_requestreleaseaudit.passwdid=ptrx_account.passwdid inner join  ptrx_resource on ptrx_account.resourceid = ptrx_resource.resourceid inner join AAALOGIN on AAALOGIN.user_id =ptrx_requestreleaseaudit.user_id  INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID WHERE ptrx_requestreleaseaudit.status=7 and (ptrx_requestreleaseaudit.createdtime %GREATERTHANEQUAL% (%CURRENTDATE-30CONCAT%) ) ORDER BY ptrx_resource.resourcename;",
			"Resources", //Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.Canceled.password.requests.last.30.days",null), //Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.Canceled.password.requests.last.30.days.desc",null), //Report Description
			new String[] {"Resource Name","Account Name","Username","Full Name","Reason","Start Time","End Time","Canceled Time","Request Created Time"} //Report Headers
	));
    ++keyIndex;
    
    // Id 60. The Force Checked-In By column comes from a scalar subquery that matches
    // admincheckin_userid against AAALOGIN. When no login matches, that column is NULL and the row
    // is kept. Rows are limited to isadmincheckin equal to the true token and laststatus at least
    // 2 within the 30-day window.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			"select ptrx_resource.resourcename as \"Resource Name\", ptrx_account.loginname as \"Account Name\",AAALOGIN.NAME AS \"Requester Username\", %FULLNAMECONCAT% AS \"Requester Full Name\", ptrx_requestreleaseaudit.reason as \"Request Reason\",ptrx_requestreleaseaudit.starttime as \"Start Time\", ptrx_requestreleaseaudit.endtime as \"End Time\",(select Aaalogin.\"name\" from Aaalogin where aaalogin.user_id =ptrx_requestreleaseaudit.admincheckin_userid)as \"Force Checked-In By\", ptrx_requestreleaseaudit.completedtime as \"Performed Time\" from ptrx_account inner join ptrx_requestreleaseaudit on ptrx_requestreleaseaudit.passwdid=ptrx_account.passwdid inner join  ptrx_resource on ptrx_account.resourceid = ptrx_resource.resourceid inner join AAALOGIN on AAALOGIN.user_id =ptrx_requestreleaseaudit.user_id  INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID where ptrx_requestreleaseaudit.laststatus %GREATERTHANEQUAL% 2 and ptrx_requestreleaseaudit.isadmincheckin = %BOOLEAN_TRUE% and (ptrx_requestreleaseaudit.createdtime %GREATERTHANEQUAL% (%CURRENTDATE-30CONCAT%) ) ORDER BY ptrx_resource.resourcename;",
			"Resources", //Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.Forced.Checkin.password.requests.last.30.days",null), //Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.Forced.Checkin.password.requests.last.30.days.desc",null), //Report Description
			new String[] {"Resource Name","Account Name","Requester Username","Requester Full Name","Request Reason","Start Time","End Time","Force Checked-In By","Performed Time"} //Report Headers
	));
    // keyIndex becomes 61, the id of the next report. No increment follows that report, and the
    // PAM block resets keyIndex before using it again.
    ++keyIndex;

    // SAP Lists

    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.loResBasedOnResType + "'SAP' ORDER BY Ptrx_Resource.RESOURCENAME", //select query
			"Resources", //Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResType", "SAP"), //Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.loResBasedOnResTypeDesc", "SAP"), //Report Description
			new String[] {"Resource Name","Type","Location","Description"} //Report Headers
	));
    
    // When isPAM returns false the map ends with 61 entries, ids 1 to 61. When it returns true,
    // nine more are added at 100 to 108, leaving 62 to 99 free. If the standard list grew past 99
    // entries, its later ids would coincide with these, and because the PAM reports are registered
    // afterwards, put would let them replace the standard ones silently. PAM ids also have to stay
    // below 201 to pass the window check.
    if(FeatureEditionMapper.isPAM())
    {
    // PAM-only reports are numbered from 100
    keyIndex = 100L;
    
    // Id 100. It filters on ptrx_resourcesystem.operatingsystem with its own joins instead of
    // using loResBasedOnResType, yet it returns the same four headers the type reports use.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			"select resourcename as \"Resource Name\", operatingsystem as \"Type\", location as \"Location\", resourcedesc as \"Description\" from ptrx_resource inner join ptrx_resourcesystemmembers on ptrx_resource.resourceid = ptrx_resourcesystemmembers.resourceid inner join ptrx_resourcesystem on ptrx_resourcesystemmembers.osid = ptrx_resourcesystem.osid where ptrx_resourcesystem.operatingsystem = 'RabbitMQ' order by resourcename", // select query
			"Resources", // Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.RabbitMQResources", null), // Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.RabbitMQResourcesDesc", null), // Report Description
			new String[] {"Resource Name", "Type", "Location", "Description"} // Report Headers
    ));
    // keyIndex becomes 101.
    ++keyIndex;
    // Id 101, one of two reports here whose headers do not begin with Resource Name; the other is
    // id 103.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
  			QueryReportConstants.listOfRemoteapps,
  			"Resources", // Category
  			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loRemoteApps", null), // Report Name
  			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.loRemoteAppsDesc", null), // Report Description
  			new String[] {"Name", "Application Name", "Parameters"} // Report Headers
  	));
     // keyIndex becomes 102.
     ++keyIndex;
    // Id 102. The derived table KUBEBASE looks up the resource and account named by
    // kube_res_resource_id and kube_res_account_id, together with the secret key name. The outer
    // query then joins ptrx_resource and ptrx_account again on KUBEBASE.resource_id and account_id
    // to name the account the secret is mapped to. Every join is inner, so a mapping whose secret,
    // key, resource or account row is missing yields no row. secret_name is selected inside
    // KUBEBASE but is not shown.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
              "select resourcename as \"Resource Name\",loginname as \"Account Name\",KUBEBASE.KRES as \"Kubernetes Resource Name\", KUBEBASE.KACC as \"Kubernetes Account Name\",KUBEBASE.secret_key_name as \"Mapped Kubernetes Secret Key\" from ( select resourcename as KRES,loginname as KACC,secret_name, secret_key_name, pam_kube_secrets_mapping.resource_id, pam_kube_secrets_mapping.account_id from pam_kube_secrets_mapping inner join pam_kube_secrets on pam_kube_secrets.secret_id=pam_kube_secrets_mapping.secret_id inner join pam_kube_secret_keys on pam_kube_secret_keys.secret_keys_id=pam_kube_secrets_mapping.secret_keys_id inner join ptrx_resource on ptrx_resource.resourceid=pam_kube_secrets_mapping.kube_res_resource_id inner join ptrx_account on ptrx_account.accountid=pam_kube_secrets_mapping.kube_res_account_id) as KUBEBASE inner join ptrx_resource on ptrx_resource.resourceid=KUBEBASE.resource_id inner join ptrx_account on ptrx_account.accountid=KUBEBASE.account_id order by ptrx_resource.resourcename",
              "Resources", // Category
              CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.k8sMappingQueryReport.Title",
                      null), // Report Name
              CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.k8sMappingQueryReport.Desc",
                      null), // Report Description
              new String[]{"Resource Name", "Account Name", "Kubernetes Resource Name", "Kubernetes Account Name", "Mapped Kubernetes Secret Key"} // Report Headers
      ));
     // keyIndex becomes 103.
     ++keyIndex;


    // Id 103, a two-query report whose six headers begin with Target Resource rather than Resource
    // Name.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
        QueryReportConstants.sspeConfiguration, // select query
        QueryReportConstants.sspeConfigurationMssql,
        "Resources", // Category
        CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.SSPEResourcesconfigured",  null), // Report Name
        CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.SSPEResourcesconfiguredDesc",  null), // Report Description
        new String[] {"Target Resource", "Allowed Apps Files", "Resource", "Account", "Account Type", "Last Elevation Time"} // Report Headers
    ));
    // keyIndex becomes 104.
    ++keyIndex;
    
    // Id 104, with the same three headers as id 43 but a different query constant.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			QueryReportConstants.pmpAdmpDomainMapping, // select query
			"Resources", // Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.QueryReport.List_of_accounts_mapped_admp", null), // Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.QueryReport.List_of_accounts_mapped_admp_desc", null), // Report Description
			new String[] {"Resource Name", "Account Name", "Domain Name"} // Report Headers
	));
    // keyIndex becomes 105.
    ++keyIndex;
    
    // Id 105. It reaches the helper name through Ptrx_ResourceSystemMembers, Ptrx_ResourceSystem
    // and Ptrx_ResTypeAutoLogon, so a resource is listed when its type is linked to a helper named
    // 'SFTP'. There is no ORDER BY, so row order is left to the database.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			"select Ptrx_Resource.RESOURCENAME as \"Resource Name\", Ptrx_Resource.RESOURCEDESC as \"Description\", Ptrx_Resource.LOCATION as \"Location\", Ptrx_Resource.DEPARTMENT as \"Department\", Ptrx_Resource.IPADDRESS as \"DNS Name\", Ptrx_Resource.RESOURCEURL as \"URL\", Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\" from Ptrx_Resource INNER JOIN Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID = Ptrx_ResourceSystemMembers.RESOURCEID INNER JOIN Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID inner join Ptrx_ResTypeAutoLogon on Ptrx_ResourceSystem.OSID = Ptrx_ResTypeAutoLogon.OSID INNER JOIN Ptrx_AutoLogonHelper on Ptrx_ResTypeAutoLogon.HELPERID = Ptrx_AutoLogonHelper.HELPERID where Ptrx_AutoLogonHelper.HELPERNAME = 'SFTP';",
			"Resources", //Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.reports.query_report.resources.sftp_enabled_res",null), //Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.reports.query_report.resources.sftp_enabled_res_desc",null), //Report Description
			new String[] {"Resource Name","Description","Location","Department","DNS Name","URL","Resource Type"} //Report Headers
	));
    // keyIndex becomes 106.
    ++keyIndex;
    
    // Id 106. The two strings are identical except that the first compares WEB_SESSION_RECORDING
    // with true and the second with 1, so each query slot gets its boolean test in its own form.
    adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			"select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\" from Ptrx_Resource inner join Ptrx_Account on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID WHERE PTRX_ACCOUNT.WEB_SESSION_RECORDING=true ORDER BY Ptrx_Resource.RESOURCENAME;", // select query
			"select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\" from Ptrx_Resource inner join Ptrx_Account on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID WHERE PTRX_ACCOUNT.WEB_SESSION_RECORDING=1 ORDER BY Ptrx_Resource.RESOURCENAME;", // select query
      "Resources", // Category
      CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.QueryReport.List_of_accounts_websiteSessionRecording_configured_title", null), // Report Name
      CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.QueryReport.List_of_accounts_websiteSessionRecording_configured", null), // Report Description
			new String[] {"Resource Name","Account Name"} // Report Headers
	));
   // keyIndex becomes 107.
   ++keyIndex;
   
   // Id 107, built the same way as id 106 but testing HTTPS_GATEWAY_RECORDING.
   adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
			"select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\" from Ptrx_Resource inner join Ptrx_Account on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID WHERE PTRX_ACCOUNT.HTTPS_GATEWAY_RECORDING=true ORDER BY Ptrx_Resource.RESOURCENAME;", // select query
			"select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\" from Ptrx_Resource inner join Ptrx_Account on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID WHERE PTRX_ACCOUNT.HTTPS_GATEWAY_RECORDING=1 ORDER BY Ptrx_Resource.RESOURCENAME;", // select query
			"Resources", // Category
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.QueryReport.List_of_accounts_httpsGatewaySessionRecording_configured_title", null), // Report Name
			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.QueryReport.List_of_accounts_httpsGatewaySessionRecording_configured", null), // Report Description
			new String[] {"Resource Name","Account Name"} // Report Headers
	));
  // keyIndex becomes 108, the id of the last PAM report.
  ++keyIndex;
  
  // Id 108. Both query slots receive the same text. The + between the two literals is joined at
  // compile time and leaves two spaces before ORDER BY, which SQL treats like one.
  adminQueryReports.mapReportDetails(keyIndex, QueryReportUtils.qrCreateCustomReportDetails(
      "SELECT PTRX_RESOURCE.RESOURCENAME AS \"Resource Name\", APPGATEWAYSERVERDETAILS.SERVERNAME AS \"Server Name\" FROM PTRX_RESOURCE INNER JOIN  PTRX_APPGATEWAYRESMAPPING ON PTRX_RESOURCE.RESOURCEID = PTRX_APPGATEWAYRESMAPPING.resourceid INNER JOIN APPGATEWAYSERVERDETAILS ON APPGATEWAYSERVERDETAILS.SERVERID = PTRX_APPGATEWAYRESMAPPING.GATEWAYID " + " order by PTRX_RESOURCE.RESOURCENAME", // select
          // query
      "SELECT PTRX_RESOURCE.RESOURCENAME AS \"Resource Name\", APPGATEWAYSERVERDETAILS.SERVERNAME AS \"Server Name\" FROM PTRX_RESOURCE INNER JOIN  PTRX_APPGATEWAYRESMAPPING ON PTRX_RESOURCE.RESOURCEID = PTRX_APPGATEWAYRESMAPPING.resourceid INNER JOIN APPGATEWAYSERVERDETAILS ON APPGATEWAYSERVERDETAILS.SERVERID = PTRX_APPGATEWAYRESMAPPING.GATEWAYID " + " order by PTRX_RESOURCE.RESOURCENAME", // select
          // query
      "Resources", // Category
      CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.ApplicationGateway_ResMapping_QueryReport", null), // Report
                                                                                                                                            // Name
      CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.ApplicationGateway_ResMapping_QueryReport_desc", null), // Report
                                                                                                                                                // Description
      new String[]
      {"Resource Name", "Server Name"} // Report Headers
  ));
    
    }
  }
  
  /**
   * Stores a report only if its id lies in the window: with the start at 1, that is 1 through 200.
   * Example: 108 passes because 1 <= 108 and 108 < 201, while 0 or 201 is skipped without an
   * error. Both Long operands are unboxed for the comparisons, so a null reportId throws
   * NullPointerException. An id already present is overwritten by put, and a null crd is stored
   * like any other value.
   */
  @Override
  public void mapReportDetails(Long reportId, CustomReportDetails crd)
  {
    if(RESOURCE_REPORT_START_ID <= reportId && reportId < (RESOURCE_REPORT_START_ID+200L))
    {
      // This is reached only after constructReports has set the field; before that the field is
      // null and put would throw NullPointerException.
      resourceQueryReports.put(reportId, crd);
    }
  }
  
  /**
   * Rebuilds first so that the populator receives the current catalogue, then hands over the
   * static map itself under the tag "QueryReport". Later rebuilds assign a new map to the field
   * and leave the one handed over unchanged.
   */
  @Override
  public void populateReports()
  {
    // Without this call the field would still be null on first use.
    constructReports();
    //send final hashmap to queryreportspopulator
    QueryReportsPopulator.populateReportsFromModuleHandler(resourceQueryReports, "QueryReport");

  }
  
  /**
   * Each call rebuilds the whole catalogue, repeating every getI18nMsg lookup, and returns the
   * live static map. Changes the caller makes to it show through resourceQueryReports until the
   * next rebuild replaces the map.
   */
  @Override
  public HashMap<Long, CustomReportDetails> getReportsHashMap()
  {
    constructReports();
    return resourceQueryReports;
  }
}
