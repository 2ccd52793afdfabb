/*
 * Builds the SQL that lists the resources a user may see on a resource tab, in two forms: a text
 * string assembled from template queries with placeholders filled in, and a SelectQuery assembled
 * from query objects. The request-based overloads resolve the user name, falling back to user id
 * attributes on the request, and read the GROUPID parameter before handing off to the core
 * builders. Each core builder looks up the user id and super admin flag. It then either returns a
 * single super admin query or joins a fixed sequence of per-user queries, adding some branches
 * only when the user has resource groups or sharing criteria. Failures after the user lookup are
 * logged and give a null result.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.oldquery.PMPConstantsQuery;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds only static members; every builder works from its arguments and the lookups it makes, with
 * no instance state.
 */
public class SQLResourceTabViewHandler
{
    /**
     * Key lookup failures are logged here at WARNING and whole-build failures at FINEST.
     */
    private static Logger log = Logger.getLogger(SQLResourceTabViewHandler.class.getName());
    public static String resourceId = null;
    public static String criteriaSearch = null;

    /**
     * Resolves the configured view name for ResourceView through MSPUtil and delegates to the
     * two-argument overload, so the result is whatever that overload returns.
     */
    public static String getSQLString(HttpServletRequest request)throws Exception{
        String viewName = MSPUtil.getViewName("ResourceView");
        return getSQLString(request, viewName);
    }

    /**
     * Takes the user name from PasstrixliteUtil first and, only when that is empty, from a numeric
     * user id on the request, which PMPUtils maps back to a name. The GROUPID parameter, possibly
     * null, selects the group mode.
     */
    public static String getSQLString(HttpServletRequest request, String viewName)throws Exception{
        String sUserName = PasstrixliteUtil.getUserName(request);
        if(sUserName.isEmpty()) {
			// LOGGEDINUSERID is cast to String and parsed, so a missing attribute makes parseLong
			// throw a NumberFormatException, which reaches the caller because no try surrounds
			// this code.
			Long userID = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
			// When OWNERNAMEUSERID is present it replaces the logged-in id and must already be a
			// Long, so the list is then built for that user.
			if(request.getAttribute("OWNERNAMEUSERID") != null) {
			    userID = (Long) request.getAttribute("OWNERNAMEUSERID");
			}
			sUserName = PMPUtils.getUserName(userID);
		}
        String sGroup = request.getParameter("GROUPID");
        return getSQLString(sUserName, sGroup);
    }
    
    /**
     * Resolves user and group exactly like the string overload, but returns the object-model query
     * wrapped under the given derived table name.
     */
    public static SelectQuery getSQLStringQuery(String derivedTableName, HttpServletRequest request)throws Exception{
        String sUserName = PasstrixliteUtil.getUserName(request);
        if(sUserName.isEmpty()) {
			Long userID = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
			if(request.getAttribute("OWNERNAMEUSERID") != null) {
			    userID = (Long) request.getAttribute("OWNERNAMEUSERID");
			}
			sUserName = PMPUtils.getUserName(userID);
		}
        String sGroup = request.getParameter("GROUPID");
        return getSQLStringQuery(derivedTableName, sUserName, sGroup);
    }

    /**
     * Builds the resource list SQL for the user as a UNION ALL of the resource queries,
     * or the super admin query when the user is a super admin viewing all resources.
     */
    public static String getSQLString(String sUserName, String sGroup)throws Exception {
        // The id lookup and super admin check run outside the try, so their failures reach the
        // caller instead of producing null.
        Long lUserId = PersistenceHandler.getUserId(sUserName);
        boolean bIsSuperAdmin = ResourceUtils.isSuperAdmin(lUserId);
        // sql holds the template currently being filled, criteriaSql accumulates the joined
        // result, and criteriaQuery1 holds one branch's copy of a criteria string after its column
        // rewrite.
        String sql = "";
        String criteriaQuery1 = "";
        String criteriaSql = "";
        try {
            // Non-super-admins always take the union path. A super admin takes it only for the
            // group value all owned resources and otherwise gets the single super admin query; for
            // example, a super admin with GROUPID null goes to the else branch.
            if(!bIsSuperAdmin || (sGroup != null && sGroup.equals("all owned resources"))) {
            	sql=PMPConstants.getResourceQuery1();
                // replaceAll reads its pattern as a regex, so the dollar sign, braces and colon of
                // the USER:USER_ID placeholder are escaped. The numeric id, for example 42, has no
                // characters that are special in a replacement string.
                sql=sql.replaceAll("\\$\\{USER\\:USER_ID\\}",lUserId.toString());
                // The KEY placeholder gets the string form of the database data key. If fetching
                // or converting the key throws, the placeholder is blanked and the build goes on,
                // so a key failure never aborts the list. Every template below repeats this
                // pattern.
                try { sql=sql.replaceAll("\\$\\{KEY\\}",PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey())); } 
                catch (Exception  e) {
					sql = sql.replaceAll("\\$\\{KEY\\}","");
					log.log(Level.WARNING,e.getMessage(),e);
				}
                // The first template starts the result and every later branch is appended after a
                // UNION ALL separator, so all templates have to yield the same number of columns
                // in compatible order.
                criteriaSql = sql;

                sql=PMPConstants.getResourceQuery2();
                sql=sql.replaceAll("\\$\\{USER\\:USER_ID\\}",lUserId.toString());
				try {
					sql = sql.replaceAll("\\$\\{KEY\\}",PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey()));
				} 
				catch (Exception e) {
					sql = sql.replaceAll("\\$\\{KEY\\}","");
					log.log(Level.WARNING,e.getMessage(),e);
				}
                criteriaSql = criteriaSql +" UNION ALL " + sql;

                sql = PMPConstants.getResourceQuery3();
                sql = sql.replaceAll("\\$\\{USER\\:USER_ID\\}",lUserId.toString());
                try {
                    sql = sql.replaceAll("\\$\\{KEY\\}",PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey()));
                }
                catch (Exception e) {
                    sql = sql.replaceAll("\\$\\{KEY\\}","");
                    log.log(Level.WARNING,e.getMessage(),e);
                }
                criteriaSql = criteriaSql +" UNION ALL " + sql;

                // For all owned resources the result stops after three templates, giving Q1 UNION
                // ALL Q2 UNION ALL Q3. Any other group value, null included, also adds templates
                // four and five and the group and criteria branches.
                if(sGroup == null || !sGroup.equals("all owned resources")) {
                    sql = PMPConstants.getResourceQuery4();
                    sql = sql.replaceAll("\\$\\{USER\\:USER_ID\\}",lUserId.toString());
                    try {
                            sql = sql.replaceAll("\\$\\{KEY\\}",PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey()));
                    }
                    catch (Exception e) {
                            sql = sql.replaceAll("\\$\\{KEY\\}","");
                            log.log(Level.WARNING,e.getMessage(),e);
                    }
                    criteriaSql = criteriaSql +" UNION ALL " + sql;

                    sql = PMPConstants.getResourceQuery5();
                    sql = sql.replaceAll("\\$\\{USER\\:USER_ID\\}",lUserId.toString());
                    try {
                        sql = sql.replaceAll("\\$\\{KEY\\}",PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey()));
                    }
                    catch (Exception e) {
                        sql = sql.replaceAll("\\$\\{KEY\\}","");
                        log.log(Level.WARNING,e.getMessage(),e);
                    }
                    criteriaSql = criteriaSql +" UNION ALL " + sql;

                    // Four criteria strings are fetched. The (true,true) forms feed CRITERIA1 and
                    // the (false,true) forms feed GROUP_ID, one pair for resource group user
                    // sharing and one for resource group user group sharing.
                    String criteria = PasswordViewHandler.getResGrpUserQuery(lUserId,true,true);
                    String criteriaIn = PasswordViewHandler.getResGrpUserQuery(lUserId,false,true);
                    String criteria6False = PasswordViewHandler.getResGroupUserGroupQuery(lUserId,true,true);
                    String criteria6In = PasswordViewHandler.getResGroupUserGroupQuery(lUserId,false,true);

                    // allGroupsIn fills GROUP:GROUP_ID in the 006 and 0011 templates, while the id
                    // list fetched next drives the resource group branch.
                    String allGroupsIn = PasswordViewHandler.getResourceGroupIds(lUserId);
                    ArrayList sResGroupIds = PasswordViewHandler.getResGroupIdList(lUserId);
                    // Joins the group ids with a comma and a space, so [3, 7, 9] becomes 3, 7, 9.
                    // A null or empty list leaves the string empty, and the resource group branch
                    // is then skipped.
                    String resGrpIds = "";
                    if(sResGroupIds != null) {
                        for(int i = 0; i < sResGroupIds.size(); i++) {
                            if(resGrpIds.equals("")) {
                                resGrpIds = resGrpIds + sResGroupIds.get(i);
                            } else {
                                resGrpIds = resGrpIds + ", "+ sResGroupIds.get(i);
                            }
                        }
                    }

                    // The branch is added only when at least one id was joined, because the joined
                    // ids are spliced straight into GROUP:GROUP_ID.
                    if(!resGrpIds.equals("")) {
                    	sql = PMPConstants.getResourceGroupQuery2();
                        sql = sql.replaceAll("\\$\\{USER\\:USER_ID\\}",lUserId.toString());
                        try {
                            sql = sql.replaceAll("\\$\\{KEY\\}",PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey()));
                        }
                        catch (Exception e) {
                            sql = sql.replaceAll("\\$\\{KEY\\}","");
                            log.log(Level.WARNING,e.getMessage(),e);
                        }
                        sql = sql.replaceAll("\\$\\{GROUP\\:GROUP_ID\\}",resGrpIds);
                        criteriaSql = criteriaSql +" UNION ALL " + sql;
                    }

                    // Templates 6, 006, 7, 8, 9 and 10 are added only when the first criteria
                    // string has non-blank text. A null or blank one skips all six.
                    if(criteria != null && !criteria.trim().equals("")) {
                        sql=PMPConstants.getResourceQuery6();
                        sql=sql.replaceAll("\\$\\{USER\\:USER_ID\\}",lUserId.toString());
                        try {
                            sql=sql.replaceAll("\\$\\{KEY\\}",PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey()));
                        } catch (Exception  e) {
                            sql = sql.replaceAll("\\$\\{KEY\\}","");
                            log.log(Level.WARNING,e.getMessage(),e);
                        }
                        // The criteria text uses PTRXUSERID as a column marker, and each template
                        // rewrites it to the user column of the table that template joins, here
                        // Ptrx_Owner.USERID. criteriaQuery1 is reset from criteria before every
                        // rewrite, so one branch's column does not carry into the next.
                        criteriaQuery1 = criteria;
                        criteriaQuery1 = criteriaQuery1.replaceAll("PTRXUSERID", "Ptrx_Owner.USERID");
                        // The criteria text passes through ClientUtil.escapeString before going
                        // into replaceAll, whose replacement string treats dollar signs and
                        // backslashes as special.
                        sql = sql.replaceAll("\\$\\{CRITERIA1\\}",ClientUtil.escapeString(criteriaQuery1));
                        sql = sql.replaceAll("\\$\\{GROUP_ID\\}",ClientUtil.escapeString(criteriaIn));
                        criteriaSql = criteriaSql +" UNION ALL " + sql;

                        sql=PMPConstants.getResourceQuery006();
                        sql=sql.replaceAll("\\$\\{USER\\:USER_ID\\}",lUserId.toString());
                        try { sql=sql.replaceAll("\\$\\{KEY\\}",PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey())); } 
                        catch (Exception  e) {
                            sql = sql.replaceAll("\\$\\{KEY\\}","");
                            log.log(Level.WARNING,e.getMessage(),e);
                        }
                        // Unlike the other criteria templates, 006 also needs every resource group
                        // id the user can reach, which allGroupsIn supplies.
                        sql = sql.replaceAll("\\$\\{GROUP\\:GROUP_ID\\}",allGroupsIn);
                        criteriaQuery1 = criteria;
                        criteriaQuery1 = criteriaQuery1.replaceAll("PTRXUSERID", "Ptrx_ResourceGroupMembers.USERID");
                        sql = sql.replaceAll("\\$\\{CRITERIA1\\}",ClientUtil.escapeString(criteriaQuery1));
                        sql = sql.replaceAll("\\$\\{GROUP_ID\\}",ClientUtil.escapeString(criteriaIn));
                        criteriaSql = criteriaSql +" UNION ALL " + sql;

                        sql=PMPConstants.getResourceQuery7();
                        sql=sql.replaceAll("\\$\\{USER\\:USER_ID\\}",lUserId.toString());
                        try { sql=sql.replaceAll("\\$\\{KEY\\}",PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey())); } 
                        catch (Exception  e) {
                            sql = sql.replaceAll("\\$\\{KEY\\}","");
                            log.log(Level.WARNING,e.getMessage(),e);
                        }
                        criteriaQuery1 = criteria;
                        // Template 7 maps the marker to Ptrx_ResourceUser.SHAREDUSERID.
                        criteriaQuery1 = criteriaQuery1.replaceAll("PTRXUSERID", "Ptrx_ResourceUser.SHAREDUSERID");
                        sql = sql.replaceAll("\\$\\{CRITERIA1\\}",ClientUtil.escapeString(criteriaQuery1));
                        sql = sql.replaceAll("\\$\\{GROUP_ID\\}",ClientUtil.escapeString(criteriaIn));
                        criteriaSql = criteriaSql +" UNION ALL " + sql;

                        sql=PMPConstants.getResourceQuery8();
                        sql=sql.replaceAll("\\$\\{USER\\:USER_ID\\}",lUserId.toString());
                        try { sql=sql.replaceAll("\\$\\{KEY\\}",PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey())); } 
                        catch (Exception  e) {
                            sql = sql.replaceAll("\\$\\{KEY\\}","");
                            log.log(Level.WARNING,e.getMessage(),e);
                        }
                        criteriaQuery1 = criteria;
                        criteriaQuery1 = criteriaQuery1.replaceAll("PTRXUSERID", "Ptrx_UserGroupMembers.USERID");
                        sql = sql.replaceAll("\\$\\{CRITERIA1\\}",ClientUtil.escapeString(criteriaQuery1));
                        sql = sql.replaceAll("\\$\\{GROUP_ID\\}",ClientUtil.escapeString(criteriaIn));
                        criteriaSql = criteriaSql +" UNION ALL " + sql;

                        sql=PMPConstants.getResourceQuery9();
                        sql=sql.replaceAll("\\$\\{USER\\:USER_ID\\}",lUserId.toString());
                        try { sql=sql.replaceAll("\\$\\{KEY\\}",PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey())); } 
                        catch (Exception  e) {
                            sql = sql.replaceAll("\\$\\{KEY\\}","");
                            log.log(Level.WARNING,e.getMessage(),e);
                        }
                        criteriaQuery1 = criteria;
                        // Template 9 maps the marker to Ptrx_ResGrpUser.SHAREDUSERID.
                        criteriaQuery1 = criteriaQuery1.replaceAll("PTRXUSERID", "Ptrx_ResGrpUser.SHAREDUSERID");
                        sql = sql.replaceAll("\\$\\{CRITERIA1\\}",ClientUtil.escapeString(criteriaQuery1));
                        sql = sql.replaceAll("\\$\\{GROUP_ID\\}",criteriaIn);
                        criteriaSql = criteriaSql +" UNION ALL " + sql;

                        sql=PMPConstants.getResourceQuery10();
                        sql=sql.replaceAll("\\$\\{USER\\:USER_ID\\}",lUserId.toString());
                        try { sql=sql.replaceAll("\\$\\{KEY\\}",PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey())); } 
                        catch (Exception  e) {
                            sql = sql.replaceAll("\\$\\{KEY\\}","");
                            log.log(Level.WARNING,e.getMessage(),e);
                        }
                        criteriaQuery1 = criteria;
                        // Template 10 rewrites to the same Ptrx_UserGroupMembers.USERID column as
                        // template 8; the two differ only in their template text.
                        criteriaQuery1 = criteriaQuery1.replaceAll("PTRXUSERID", "Ptrx_UserGroupMembers.USERID");
                        sql = sql.replaceAll("\\$\\{CRITERIA1\\}",ClientUtil.escapeString(criteriaQuery1));
                        sql = sql.replaceAll("\\$\\{GROUP_ID\\}",ClientUtil.escapeString(criteriaIn));
                        criteriaSql = criteriaSql +" UNION ALL " + sql;
                    }

                    // The second block repeats the same six shapes, as templates 11, 0011 and 12
                    // to 15, driven by criteria6False and criteria6In. It is checked on its own,
                    // so either block can appear without the other.
                    if(criteria6False != null && !criteria6False.trim().equals("")) {
                        sql=PMPConstants.getResourceQuery11();
                        sql=sql.replaceAll("\\$\\{USER\\:USER_ID\\}",lUserId.toString());
                        try { sql=sql.replaceAll("\\$\\{KEY\\}",PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey())); } 
                        catch (Exception  e) {
                            sql = sql.replaceAll("\\$\\{KEY\\}","");
                            log.log(Level.WARNING,e.getMessage(),e);
                        }
                        criteriaQuery1 = criteria6False;
                        criteriaQuery1 = criteriaQuery1.replaceAll("PTRXUSERID", "Ptrx_Owner.USERID");
                        sql = sql.replaceAll("\\$\\{CRITERIA1\\}",ClientUtil.escapeString(criteriaQuery1));
                        sql = sql.replaceAll("\\$\\{GROUP_ID\\}",ClientUtil.escapeString(criteria6In));
                        criteriaSql = criteriaSql +" UNION ALL " + sql;

                        sql = PMPConstants.getResourceQuery0011(); 
                        sql=sql.replaceAll("\\$\\{USER\\:USER_ID\\}",lUserId.toString());
                        try { sql=sql.replaceAll("\\$\\{KEY\\}",PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey())); } 
                        catch (Exception  e) {
                            sql = sql.replaceAll("\\$\\{KEY\\}","");
                            log.log(Level.WARNING,e.getMessage(),e);
                        }
                        // 0011 mirrors 006 and also takes allGroupsIn for its GROUP:GROUP_ID
                        // placeholder.
                        sql = sql.replaceAll("\\$\\{GROUP\\:GROUP_ID\\}",allGroupsIn);
                        criteriaQuery1 = criteria6False;
                        criteriaQuery1 = criteriaQuery1.replaceAll("PTRXUSERID", "Ptrx_ResourceGroupMembers.USERID");
                        sql = sql.replaceAll("\\$\\{CRITERIA1\\}",ClientUtil.escapeString(criteriaQuery1));
                        sql = sql.replaceAll("\\$\\{GROUP_ID\\}",ClientUtil.escapeString(criteria6In));
                        criteriaSql = criteriaSql +" UNION ALL " + sql;

                        sql=PMPConstants.getResourceQuery12();
                        sql=sql.replaceAll("\\$\\{USER\\:USER_ID\\}",lUserId.toString());
                        try { sql=sql.replaceAll("\\$\\{KEY\\}",PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey())); } 
                        catch (Exception  e) {
                            sql = sql.replaceAll("\\$\\{KEY\\}","");
                            log.log(Level.WARNING,e.getMessage(),e);
                        }
                        criteriaQuery1 = criteria6False;
                        criteriaQuery1 = criteriaQuery1.replaceAll("PTRXUSERID", "Ptrx_ResourceUser.SHAREDUSERID");
                        sql = sql.replaceAll("\\$\\{CRITERIA1\\}",ClientUtil.escapeString(criteriaQuery1));
                        sql = sql.replaceAll("\\$\\{GROUP_ID\\}",ClientUtil.escapeString(criteria6In));
                        criteriaSql = criteriaSql +" UNION ALL " + sql;

                        sql=PMPConstants.getResourceQuery13();
                        sql=sql.replaceAll("\\$\\{USER\\:USER_ID\\}",lUserId.toString());
                        try { sql=sql.replaceAll("\\$\\{KEY\\}",PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey())); } 
                        catch (Exception  e) {
                            sql = sql.replaceAll("\\$\\{KEY\\}","");
                            log.log(Level.WARNING,e.getMessage(),e);
                        }
                        criteriaQuery1 = criteria6False;
                        criteriaQuery1 = criteriaQuery1.replaceAll("PTRXUSERID", "Ptrx_UserGroupMembers.USERID");
                        sql = sql.replaceAll("\\$\\{CRITERIA1\\}",ClientUtil.escapeString(criteriaQuery1));
                        sql = sql.replaceAll("\\$\\{GROUP_ID\\}",ClientUtil.escapeString(criteria6In));
                        criteriaSql = criteriaSql +" UNION ALL " + sql;

                        sql=PMPConstants.getResourceQuery14();
                        sql=sql.replaceAll("\\$\\{USER\\:USER_ID\\}",lUserId.toString());
                        try { sql=sql.replaceAll("\\$\\{KEY\\}",PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey())); } 
                        catch (Exception  e) {
                            sql = sql.replaceAll("\\$\\{KEY\\}","");
                            log.log(Level.WARNING,e.getMessage(),e);
                        }
                        criteriaQuery1 = criteria6False;
                        criteriaQuery1 = criteriaQuery1.replaceAll("PTRXUSERID", "Ptrx_ResGrpUser.SHAREDUSERID");
                        sql = sql.replaceAll("\\$\\{CRITERIA1\\}",ClientUtil.escapeString(criteriaQuery1));
                        sql = sql.replaceAll("\\$\\{GROUP_ID\\}",ClientUtil.escapeString(criteria6In));
                        criteriaSql = criteriaSql +" UNION ALL " + sql;

                        sql=PMPConstants.getResourceQuery15();
                        sql=sql.replaceAll("\\$\\{USER\\:USER_ID\\}",lUserId.toString());
                        try { sql=sql.replaceAll("\\$\\{KEY\\}",PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey())); } 
                        catch (Exception  e) {
                            sql = sql.replaceAll("\\$\\{KEY\\}","");
                            log.log(Level.WARNING,e.getMessage(),e);
                        }
                        criteriaQuery1 = criteria6False;
                        criteriaQuery1 = criteriaQuery1.replaceAll("PTRXUSERID", "Ptrx_UserGroupMembers.USERID");
                        sql = sql.replaceAll("\\$\\{CRITERIA1\\}",ClientUtil.escapeString(criteriaQuery1));
                        sql = sql.replaceAll("\\$\\{GROUP_ID\\}",ClientUtil.escapeString(criteria6In));
                        criteriaSql = criteriaSql +" UNION ALL " + sql;
                    }
                }
            } else {
            	// A super admin outside all owned resources gets one template with only the user
            	// id and key filled in, and no group or criteria branches.
            	sql = PMPConstants.getSuperResourceQuery1();
                sql = sql.replaceAll("\\$\\{USER\\:USER_ID\\}",lUserId.toString());
                try {
                    sql = sql.replaceAll("\\$\\{KEY\\}",PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey()));
                }
                catch (Exception e) {
                    sql = sql.replaceAll("\\$\\{KEY\\}","");
                    log.log(Level.WARNING,e.getMessage(),e);
                }
                criteriaSql = sql;
            }
        }catch(Exception exc) {
            log.log(Level.FINEST,exc.getMessage(),exc);
            criteriaSql = null;
        }
        return criteriaSql;
    }

    /**
     * Lays out the same branches as getSQLString but from query objects, so no placeholder
     * substitution or escaping happens. The criteria arrive as Criteria objects already bound to
     * the column that each branch joins on.
     */
    public static SelectQuery getSQLStringQuery(String derivedTableName, String sUserName, String sGroup)throws Exception {
        Long lUserId = PersistenceHandler.getUserId(sUserName);
        boolean bIsSuperAdmin = ResourceUtils.isSuperAdmin(lUserId);
        SelectQuery finalQuery = null;
        SelectQuery bufSelectQuery = null;
        UnionQuery bufUnionQuery = null;
        try {
            // The literal comes first, so a null sGroup compares false instead of throwing.
            if(!bIsSuperAdmin || ("all owned resources".equals(sGroup))) {
                // The union starts from templates one and two. Each later branch is folded in
                // through union, whose returned UnionQuery is kept for the next step.
                bufUnionQuery = new UnionQueryImpl(PMPConstantsQuery.getPgsqlResourceQuery1(lUserId), PMPConstantsQuery.getPgsqlResourceQuery2(lUserId), true);
                bufSelectQuery = PMPConstantsQuery.getPgsqlResourceQuery3(lUserId);
                bufUnionQuery = bufUnionQuery.union(bufSelectQuery, true);

                // As in the string builder, all owned resources stops after the first three
                // templates.
                if(!"all owned resources".equals(sGroup)) {
                    bufSelectQuery = PMPConstantsQuery.getPgsqlResourceQuery4(lUserId);
                    bufUnionQuery = bufUnionQuery.union(bufSelectQuery, true);
                    bufSelectQuery = PMPConstantsQuery.getPgsqlResourceQuery5(lUserId);
                    bufUnionQuery = bufUnionQuery.union(bufSelectQuery, true);
                    // Id lists take the place of the text criteria. criteriaIn feeds templates 6
                    // to 10, criteriaIn6 feeds 11 to 15, and resourceGroupIds feeds only 006 and
                    // 0011. criteriaIn6 is fetched with false where criteriaIn uses true.
                    List<Long> criteriaIn = PasswordViewHandler.getResGrpUserQueryGroupIdList(lUserId, true);
                    List<Long> criteriaIn6 = PasswordViewHandler.getResGroupUserGroupQueryGroupIdList(lUserId, false);
                    List<Long> resourceGroupIds = PasswordViewHandler.getResourceGroupIdsTemp(lUserId);
                    List<Long> sResGroupIds = PasswordViewHandler.getResGroupIdList(lUserId);

                    // sResGroupIds is dereferenced directly, so a null list would throw and end in
                    // the catch below. An empty one just skips the resource group branch.
                    if(!sResGroupIds.isEmpty()){
                        bufSelectQuery = PMPConstantsQuery.getPgsqlResourceGroupQuery2(lUserId, sResGroupIds.toArray(new Long[0]));
                        bufUnionQuery = bufUnionQuery.union(bufSelectQuery, true);
                    }

                    // Each branch fetches its own Criteria bound to a different column and is
                    // added only when that Criteria is non-null, so each branch is decided
                    // separately rather than as a block.
                    Criteria criteriaQuery1 = PasswordViewHandler.getResGrpUserQueryCriteria(lUserId, true, Column.getColumn("Ptrx_Owner", "USERID"));
                    if(criteriaQuery1 != null){
                        bufSelectQuery = PMPConstantsQuery.getPgsqlResourceQuery6(lUserId, criteriaIn.toArray(new Long[0]), criteriaQuery1);
                        bufUnionQuery = bufUnionQuery.union(bufSelectQuery, true);
                    }

                    criteriaQuery1 = PasswordViewHandler.getResGrpUserQueryCriteria(lUserId, true, Column.getColumn("Ptrx_ResourceGroupMembers", "USERID"));
                    if(criteriaQuery1 != null){
                        // 006 also takes resourceGroupIds, matching how the string form fills
                        // GROUP:GROUP_ID.
                        bufSelectQuery = PMPConstantsQuery.getPgsqlResourceQuery006(lUserId, criteriaIn.toArray(new Long[0]), resourceGroupIds.toArray(new Long[0]), criteriaQuery1);
                        bufUnionQuery = bufUnionQuery.union(bufSelectQuery, true);
                    }

                    criteriaQuery1 = PasswordViewHandler.getResGrpUserQueryCriteria(lUserId, true, Column.getColumn("Ptrx_ResourceUser", "SHAREDUSERID"));
                    if(criteriaQuery1 != null){
                        bufSelectQuery = PMPConstantsQuery.getPgsqlResourceQuery7(lUserId, criteriaIn.toArray(new Long[0]), criteriaQuery1);
                        bufUnionQuery = bufUnionQuery.union(bufSelectQuery, true);
                    }

                    criteriaQuery1 = PasswordViewHandler.getResGrpUserQueryCriteria(lUserId, true, Column.getColumn("Ptrx_UserGroupMembers", "USERID"));
                    if(criteriaQuery1 != null){
                        bufSelectQuery = PMPConstantsQuery.getPgsqlResourceQuery8(lUserId, criteriaIn.toArray(new Long[0]), criteriaQuery1);
                        bufUnionQuery = bufUnionQuery.union(bufSelectQuery, true);
                    }

                    criteriaQuery1 = PasswordViewHandler.getResGrpUserQueryCriteria(lUserId, true, Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"));
                    if(criteriaQuery1 != null){
                        bufSelectQuery = PMPConstantsQuery.getPgsqlResourceQuery9(lUserId, criteriaIn.toArray(new Long[0]), criteriaQuery1);
                        bufUnionQuery = bufUnionQuery.union(bufSelectQuery, true);
                    }

                    // Templates 8 and 10 both bind Ptrx_UserGroupMembers.USERID, so the same
                    // Criteria is fetched a second time here.
                    criteriaQuery1 = PasswordViewHandler.getResGrpUserQueryCriteria(lUserId, true, Column.getColumn("Ptrx_UserGroupMembers", "USERID"));
                    if(criteriaQuery1 != null){
                        bufSelectQuery = PMPConstantsQuery.getPgsqlResourceQuery10(lUserId, criteriaIn.toArray(new Long[0]), criteriaQuery1);
                        bufUnionQuery = bufUnionQuery.union(bufSelectQuery, true);
                    }

                    // From here on, the resource group user group criteria drive templates 11 to
                    // 15, all with criteriaIn6 as the id list.
                    criteriaQuery1 = PasswordViewHandler.getResGroupUserGroupQueryCriteria(lUserId, true, Column.getColumn("Ptrx_Owner", "USERID"));
                    if(criteriaQuery1 != null){
                        bufSelectQuery = PMPConstantsQuery.getPgsqlResourceQuery11(lUserId, criteriaIn6.toArray(new Long[0]), criteriaQuery1);
                        bufUnionQuery = bufUnionQuery.union(bufSelectQuery, true);
                    }

                    criteriaQuery1 = PasswordViewHandler.getResGroupUserGroupQueryCriteria(lUserId, true, Column.getColumn("Ptrx_ResourceGroupMembers", "USERID"));
                    if(criteriaQuery1 != null){
                        // 0011 mirrors 006 and takes both criteriaIn6 and resourceGroupIds.
                        bufSelectQuery = PMPConstantsQuery.getPgsqlResourceQuery0011(lUserId, criteriaIn6.toArray(new Long[0]), resourceGroupIds.toArray(new Long[0]), criteriaQuery1);
                        bufUnionQuery = bufUnionQuery.union(bufSelectQuery, true);
                    }

                    criteriaQuery1 = PasswordViewHandler.getResGroupUserGroupQueryCriteria(lUserId, true, Column.getColumn("Ptrx_ResourceUser", "SHAREDUSERID"));
                    if(criteriaQuery1 != null){
                        bufSelectQuery = PMPConstantsQuery.getPgsqlResourceQuery12(lUserId, criteriaIn6.toArray(new Long[0]), criteriaQuery1);
                        bufUnionQuery = bufUnionQuery.union(bufSelectQuery, true);
                    }

                    criteriaQuery1 = PasswordViewHandler.getResGroupUserGroupQueryCriteria(lUserId, true, Column.getColumn("Ptrx_UserGroupMembers", "USERID"));
                    if(criteriaQuery1 != null){
                        bufSelectQuery = PMPConstantsQuery.getPgsqlResourceQuery13(lUserId, criteriaIn6.toArray(new Long[0]), criteriaQuery1);
                        bufUnionQuery = bufUnionQuery.union(bufSelectQuery, true);
                    }

                    criteriaQuery1 = PasswordViewHandler.getResGroupUserGroupQueryCriteria(lUserId, true, Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"));
                    if(criteriaQuery1 != null){
                        bufSelectQuery = PMPConstantsQuery.getPgsqlResourceQuery14(lUserId, criteriaIn6.toArray(new Long[0]), criteriaQuery1);
                        bufUnionQuery = bufUnionQuery.union(bufSelectQuery, true);
                    }

                    criteriaQuery1 = PasswordViewHandler.getResGroupUserGroupQueryCriteria(lUserId, true, Column.getColumn("Ptrx_UserGroupMembers", "USERID"));
                    if(criteriaQuery1 != null){
                        bufSelectQuery = PMPConstantsQuery.getPgsqlResourceQuery15(lUserId, criteriaIn6.toArray(new Long[0]), criteriaQuery1);
                        bufUnionQuery = bufUnionQuery.union(bufSelectQuery, true);
                    }
                }
                // The union becomes a derived table under the caller's name, so outer code selects
                // from it by that alias. The super admin branch below returns its query unwrapped.
                finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, bufUnionQuery));
            } else {
                // The super admin query comes from a single builder call with only the user id.
                finalQuery = PMPConstantsQuery.getPgsqlSuperResourceQuery1(lUserId);
            }
        }catch(Exception exc) {
            // Exceptions after the user lookup are logged at FINEST and leave finalQuery null,
            // which the caller then receives.
            log.log(Level.FINEST,exc.getMessage(),exc);
        }
        return finalQuery;
    }

    
}
