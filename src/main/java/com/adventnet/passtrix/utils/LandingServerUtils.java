/*
 * Stores landing servers, each a named, ordered list of member resources and the account used to
 * log in to each, and records which resource must be reached through which landing server. Member
 * rows in Ptrx_LandingServerOrder carry a FAILOVER_ORDER: member 1 is the primary and later
 * members become alternates, while Ptrx_LSResAssociation points a resource at a landing server.
 * getLandingServerSequence follows these links from a resource's landing server through each
 * primary member's own landing server, and treats a repeated DNS name as a loop.
 * constructCredentials turns that sequence into one Credentials per hop, ending with the target,
 * and getCredentialObject works out the protocol, access policy, privilege switching, private keys
 * and audits for each hop. Under SSH licensing, creation, association and deletion are mirrored
 * into PKI tables, and the tree, map and coordinate methods feed a graph view built from the same
 * rows.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.cli.transport.Credentials;
import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AccessPolicyUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.sshtools.profile.URI;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so no instance state is shared. The only static state is the logger and
 * the sentinel constant; everything else is read from and written to the database on each call.
 */
public class LandingServerUtils extends DefaultViewController implements WebConstants {

    private static Logger log = Logger.getLogger(LandingServerUtils.class.getName());
    /**
     * Sentinel returned by getLandingServerIdForResource when a resource has no usable
     * association. That method folds 0, null and negative ids into this single value, so callers
     * compare against it instead of against 0.
     */
    public static final Long NO_LANDING_SERVER = -1L;

    /**
     * Returns landing server id for a resource. If no landing server is found, return -1.
     *
     * @param resourceId requested resourceId
     * @return landing server id if found, else -1
     */
    public static Long getLandingServerIdForResource(Long resourceId) {
        try {
            Long landingServerId = getLandingServerIdFromResourceId(resourceId);
            // getLandingServerIdFromResourceId returns 0 when no association row exists, and this
            // line maps 0, null and any non-positive id to -1. Example: a resource with no row
            // yields 0, which becomes -1; a resource associated with landing server 7 yields 7
            // unchanged.
            return (landingServerId != null && landingServerId > 0) ? landingServerId : NO_LANDING_SERVER;
        } catch (Exception e) {
            // Lookup failures are logged and swallowed. To the caller, a database error therefore
            // looks the same as a resource with no landing server.
            log.log(Level.WARNING, "Error getting landing server for resource: " + resourceId, e);
        }
        return NO_LANDING_SERVER;
    }

    /**
     * Returns the LANDINGSERVERNAME of the matching row, or the empty string when the id matches
     * no row or the lookup returns no DataObject.
     */
    public static String getLandingServerName(Long landingServerId) throws Exception {
        String landingServerName = "";

        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LandingServers", "LANDINGSERVERID", landingServerId);
        if (dObj != null && dObj.containsTable("Ptrx_LandingServers")) {
            Row r = dObj.getFirstRow("Ptrx_LandingServers");
            landingServerName = (String) r.get("LANDINGSERVERNAME");
        }

        return landingServerName;
    }

    /**
     * Looks up a landing server by name and returns its id, or 0 when no row matches. If several
     * rows share the name, the first row's id is returned.
     */
    public static Long getLandingServerId(String landingServerName) throws Exception {
        Long landingServerId = 0L;
        DataObject landingServerDobj = PersistenceHandler.getObjects("Ptrx_LandingServers", new Criteria(new Column("Ptrx_LandingServers", "LANDINGSERVERNAME"), landingServerName, 0));
        if (landingServerDobj.containsTable("Ptrx_LandingServers")) {
            Row lRow = landingServerDobj.getFirstRow("Ptrx_LandingServers");
            landingServerId = (Long) lRow.get("LANDINGSERVERID");
        }
        return landingServerId;
    }

    /**
     * Points each listed resource at the given landing server in Ptrx_LSResAssociation, recording
     * the acting user. Resources that are themselves members of this landing server's own list are
     * skipped, so a landing server is never associated with its own members. Each resource is
     * saved by its own update call inside the loop, so an exception on a later id leaves the
     * earlier ones already stored.
     */
    public static void associateResources(String[] resourceIds, Long landingServerId, Long userId) throws Exception {
        // Member ids come from Ptrx_LandingServerOrder, not from the association table, so this is
        // the skip list described above.
        ArrayList resourceIdList = getLandingServerResourceIds(landingServerId);
        if (resourceIds != null) {
            for (String resourceIdString : resourceIds) {
                // Long.parseLong throws NumberFormatException on a non-numeric id. That stops the
                // loop after the earlier resources have already been persisted.
                Long resourceId = Long.parseLong(resourceIdString);
                if (!resourceIdList.contains(resourceId)) {
                    // A resource keeps at most one association row through this method: an
                    // existing row is reassigned to the new landing server and user instead of a
                    // second row being added.
                    DataObject dObj = PersistenceHandler.getObjects("Ptrx_LSResAssociation", "RESOURCEID", resourceId);

                    if (dObj != null && dObj.containsTable("Ptrx_LSResAssociation")) {
                        Row r = dObj.getFirstRow("Ptrx_LSResAssociation");
                        r.set("LANDINGSERVERID", landingServerId);
                        r.set("RESOURCEID", resourceId);
                        r.set("USERID", userId);
                        dObj.updateRow(r);
                    } else {
                        Row r = new Row("Ptrx_LSResAssociation");
                        r.set("LANDINGSERVERID", landingServerId);
                        r.set("RESOURCEID", resourceId);
                        r.set("USERID", userId);
                        dObj.addRow(r);
                    }
                    // The write happens per resource, before the PKI mirror, so the PKI call only
                    // runs once the local association is stored.
                    PersistenceHandler.persistence.update(dObj);
                    /* Saving the association/mapping of landing server with its associated resource in pki table also for integraion reason
                     */
                    if (FeatureEditionMapper.isSSHLicensed()) {
                        // The PKI side is only told about the association when SSH licensing is
                        // on; without it, only the local row changes.
                        PKIDataIntegrationUtil.associateResLandingServerInPki(landingServerId, resourceId);
                    }
                }
            }
        }
    }

    /**
     * Single-resource form of the array overload, with the same rules: members of the landing
     * server are skipped, an existing row is reassigned, and the association is mirrored to PKI
     * under SSH licensing.
     */
    public static void associateResources(Long resourceId, Long landingServerId, Long userId) throws Exception {
        ArrayList resourceIdList = getLandingServerResourceIds(landingServerId);
        if (!resourceIdList.contains(resourceId)) {
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_LSResAssociation", "RESOURCEID", resourceId);

            if (dObj != null && dObj.containsTable("Ptrx_LSResAssociation")) {
                Row r = dObj.getFirstRow("Ptrx_LSResAssociation");
                r.set("LANDINGSERVERID", landingServerId);
                r.set("RESOURCEID", resourceId);
                r.set("USERID", userId);
                dObj.updateRow(r);
            } else {
                Row r = new Row("Ptrx_LSResAssociation");
                r.set("LANDINGSERVERID", landingServerId);
                r.set("RESOURCEID", resourceId);
                r.set("USERID", userId);
                dObj.addRow(r);
            }
            PersistenceHandler.persistence.update(dObj);

            if (FeatureEditionMapper.isSSHLicensed()) {
                PKIDataIntegrationUtil.associateResLandingServerInPki(landingServerId, resourceId);
            }

        }
    }

    /**
     * Converts the id to text and delegates to the array form, so both overloads share one
     * criteria delete and one PKI call.
     */
    public static void dissociateResources(Long resourceId) throws Exception {
        dissociateResources(new String[]{Long.toString(resourceId)});
    }

    /**
     * Deletes every association row whose RESOURCEID is in the given list, then, under SSH
     * licensing, removes the matching PKI mappings for the same ids.
     */
    public static void dissociateResources(String[] resourceIds) throws Exception {
        Criteria cr = new Criteria(new Column("Ptrx_LSResAssociation", "RESOURCEID"), resourceIds, 8);
        PersistenceHandler.delete(cr);
        if (FeatureEditionMapper.isSSHLicensed()) {
            PKIDataIntegrationUtil.dissociateResLandingServerInPki(resourceIds);
        }
    }

    /**
     * Collects the RESOURCEID of every resource associated with this landing server, in the order
     * the DataObject yields them. Returns an empty list when none exist.
     */
    public static ArrayList getResourcesAssociated(Long landingServerId) throws Exception {
        log.log(Level.INFO, "Getting all resources associated wrt to landingserver :" + landingServerId);
        ArrayList resourcesMapped = new ArrayList();
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LSResAssociation", "LANDINGSERVERID", landingServerId);
        if (dObj != null && dObj.containsTable("Ptrx_LSResAssociation")) {
            Iterator it = dObj.getRows("Ptrx_LSResAssociation");
            while (it.hasNext()) {
                Row r = (Row) it.next();
                resourcesMapped.add(r.get("RESOURCEID"));
            }
        }
        return resourcesMapped;
    }

    /**
     * Same walk as getResourcesAssociated, but each resource id is turned into its DNS name with
     * one lookup per row. Duplicate names are kept.
     */
    public static ArrayList getAssociatedResourcesDNS(Long landingServerId) throws Exception {
        log.log(Level.INFO, "getAssociatedResourcesDNS  :" + landingServerId);
        ArrayList resourcesMapped = new ArrayList();
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LSResAssociation", "LANDINGSERVERID", landingServerId);
        if (dObj != null && dObj.containsTable("Ptrx_LSResAssociation")) {
            Iterator it = dObj.getRows("Ptrx_LSResAssociation");
            while (it.hasNext()) {
                Row r = (Row) it.next();
                Long resId = (Long) r.get("RESOURCEID");
                String dnsName = ResourceUtils.getDNSName(resId);
                resourcesMapped.add(dnsName);
            }
        }
        return resourcesMapped;
    }

    /**
     * Returns a positional list of name, notes, location and creating user id, so callers must
     * read it by index. The list is empty when the id matches no row.
     */
    public static ArrayList getLandingServerDetails(Long landingServerId) throws Exception {
        ArrayList landingServerDetails = new ArrayList();
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LandingServers", "LANDINGSERVERID", landingServerId);
        if (dObj.containsTable("Ptrx_LandingServers")) {
            Row r = dObj.getFirstRow("Ptrx_LandingServers");
            String landingServerName = (String) r.get("LANDINGSERVERNAME");
            String landingServerNotes = (String) r.get("NOTES");
            String landingServerLocation = (String) r.get("LOCATION");
            Long createdUserId = (Long) r.get("USERID");
            landingServerDetails.add(landingServerName);
            landingServerDetails.add(landingServerNotes);
            landingServerDetails.add(landingServerLocation);
            landingServerDetails.add(createdUserId);
        }
        return landingServerDetails;
    }

    /**
     * Builds a flat map of the landing server's members sorted on FAILOVER_ORDER, using 1-based
     * keys RIDn, AIDn and ORDERn for the n-th member. Each member adds exactly three keys, which
     * is why every caller loops up to size()/3. Example: two members give six keys, RID1, AID1,
     * ORDER1, RID2, AID2, ORDER2, and size()/3 = 2. An unknown id gives an empty map and zero
     * iterations.
     */
    public static HashMap getLandingServerResources(Long landingServerId) throws Exception {
        HashMap landingServerResourceMap = new HashMap();

        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_LandingServerOrder"));
        Column col = new Column("Ptrx_LandingServerOrder", "*");
        query.addSelectColumn(col);
        // Sorting on FAILOVER_ORDER makes the counter below follow the stored failover sequence,
        // so RID1 is always the member with the first order value and therefore the primary.
        SortColumn sortcol = new SortColumn("Ptrx_LandingServerOrder", "FAILOVER_ORDER", true);
        query.addSortColumn(sortcol);
        Criteria cr = new Criteria(new Column("Ptrx_LandingServerOrder", "LANDINGSERVERID"), landingServerId, 0);
        query.setCriteria(cr);

        DataObject dObj = PersistenceHandler.persistence.get(query);
        if (dObj != null && dObj.containsTable("Ptrx_LandingServerOrder")) {
            Iterator it = dObj.getRows("Ptrx_LandingServerOrder");
            // Key numbers run 1, 2, 3 in sorted order no matter which FAILOVER_ORDER values are
            // stored; the stored value itself goes under ORDERn.
            int i = 1;
            while (it.hasNext()) {
                Row r = (Row) it.next();
                Long resourceId = (Long) r.get("RESOURCEID");
                Long accountId = (Long) r.get("ACCOUNTID");
                // Casting and unboxing a null FAILOVER_ORDER would throw here. Every insert path
                // in this class sets it to i + 1.
                int order = (Integer) r.get("FAILOVER_ORDER");
                landingServerResourceMap.put("RID" + i, resourceId);
                landingServerResourceMap.put("AID" + i, accountId);
                landingServerResourceMap.put("ORDER" + i, order);
                i++;
            }
        }

        return landingServerResourceMap;
    }

    /**
     * Returns the ids of this landing server's own members from Ptrx_LandingServerOrder, unsorted.
     * associateResources and getLandingServerNames use it as the list of resources that must not
     * be associated with this server.
     */
    public static ArrayList getLandingServerResourceIds(Long landingServerId) throws Exception {
        ArrayList resList = new ArrayList();
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LandingServerOrder", "LANDINGSERVERID", landingServerId);
        if (dObj != null && dObj.containsTable("Ptrx_LandingServerOrder")) {
            Iterator it = dObj.getRows("Ptrx_LandingServerOrder");
            while (it.hasNext()) {
                Row r = (Row) it.next();
                Long resourceId = (Long) r.get("RESOURCEID");
                resList.add(resourceId);
            }
        }
        return resList;
    }

    /**
     * Creates a landing server row and its ordered member rows in one DataObject and stores them
     * with a single add. resourceIds and accountIds are parallel arrays: index i pairs a resource
     * with the account used on it, and that member gets FAILOVER_ORDER i + 1. accountIds must be
     * at least as long as resourceIds. Nothing is written when the edition does not support the
     * landing server feature.
     */
    public static void setLandingServerDetails(String landingServerName, String landingServerLocation, String landingServerNotes, String[] resourceIds, String[] accountIds, Long userId) throws Exception {

        if (Roles.FeatureRole.get("LandingServer").isEditionSupported()) {
            HashMap pkiLandingServerDetails = new HashMap();
            DataObject dObj = PersistenceHandler.getNewDO();
            Row landingServerRow = new Row("Ptrx_LandingServers");
            landingServerRow.set("LANDINGSERVERNAME", landingServerName);
            landingServerRow.set("NOTES", landingServerNotes);
            landingServerRow.set("LOCATION", landingServerLocation);
            landingServerRow.set("USERID", userId);
            dObj.addRow(landingServerRow);

            boolean isWindowsResourceExist = false;
            for (int i = 0; i < resourceIds.length; i++) {
                Row row = new Row("Ptrx_LandingServerOrder");
                Long resourceId = Long.parseLong(resourceIds[i]);
                Long accountId = Long.parseLong(accountIds[i]);
                // Member rows take LANDINGSERVERID from the server row that has not been added
                // yet, so both rows are linked inside the same DataObject before the single add
                // below.
                row.set("LANDINGSERVERID", landingServerRow.get("LANDINGSERVERID"));
                row.set("RESOURCEID", resourceId);
                row.set("ACCOUNTID", accountId);
                row.set("FAILOVER_ORDER", i + 1);
                dObj.addRow(row);

                // Once one Windows or Windows-domain member has been found, the sync-type lookup
                // is skipped for the remaining members, because the flag can only go from false to
                // true.
                if (!isWindowsResourceExist) {
                    String syncType = PersistenceHandler.getSyncType(resourceId);
                    if ("windows".equalsIgnoreCase(syncType) || "windowsdomain".equalsIgnoreCase(syncType)) {
                        isWindowsResourceExist = true;
                    }
                }

                // The first member fills the PRIMARY_* keys, and every later member overwrites the
                // SECONDARY_* keys. Example: with members A, B and C, A becomes primary and C ends
                // up as secondary.
                if (FeatureEditionMapper.isSSHLicensed()) {
                    if (pkiLandingServerDetails.containsKey("PRIMARY_SERVER_ID")) {
                        pkiLandingServerDetails.put("SECONDARY_SERVER_ID", PKIDataIntegrationUtil.getMappedPKIResourceId(resourceId));
                        pkiLandingServerDetails.put("SECONDARY_USER_ID", PKIDataIntegrationUtil.getMappedPKIAccountId(accountId));
                    } else {
                        pkiLandingServerDetails.put("PRIMARY_SERVER_ID", PKIDataIntegrationUtil.getMappedPKIResourceId(resourceId));
                        pkiLandingServerDetails.put("PRIMARY_USER_ID", PKIDataIntegrationUtil.getMappedPKIAccountId(accountId));
                    }
                }
            }
            // The server row and all member rows are added together in this one call.
            PersistenceHandler.persistence.add(dObj);

            // Add the landing server and its resources to PKI only when it has no Windows resource and PKI details were collected
            if (!isWindowsResourceExist && !pkiLandingServerDetails.isEmpty()) {
                // The landing server id sent to PKI is read back from dObj after the add, rather
                // than taken from the input.
                pkiLandingServerDetails.put("LANDINGSERVERID", dObj.getFirstValue("Ptrx_LandingServers", "LANDINGSERVERID"));
                pkiLandingServerDetails.put("NAME", landingServerName);
                pkiLandingServerDetails.put("DESCRIPTION", landingServerNotes);
                // The PKI record names the creating user by resolving userId, not the current
                // login.
                pkiLandingServerDetails.put("USER_NAME", PMPUtils.getUserName(userId));
                PKIDataIntegrationUtil.addLandingServerDetailsInPki(pkiLandingServerDetails);
            }
        }
    }

    /**
     * Returns the LOCATION column of the landing server, or the empty string when the id matches
     * no row.
     */
    public static String getLandingServerLocation(Long landingServerId) throws Exception {
        String location = "";
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LandingServers", "LANDINGSERVERID", landingServerId);
        if (dObj.containsTable("Ptrx_LandingServers")) {
            Row r = dObj.getFirstRow("Ptrx_LandingServers");
            location = (String) r.get("LOCATION");
        }

        return location;
    }

    /**
     * Rewrites the name, notes and location, then replaces the whole member list. The old order
     * rows are deleted by their own call first, and the new rows, numbered with FAILOVER_ORDER
     * 1..n from the parallel arrays, are written later by the single update at the end. Nothing
     * happens when the edition lacks the landing server feature.
     */
    public static void updateLandingServerDetails(Long landingServerId, String landingServerName, String location, String landingServerNotes, String[] resourceIds, String[] accountIds) throws Exception {
        if (Roles.FeatureRole.get("LandingServer").isEditionSupported()) {
            HashMap pkiLandingServerDetails = new HashMap();
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_LandingServers", "LANDINGSERVERID", landingServerId);
            if (dObj != null && dObj.containsTable("Ptrx_LandingServers")) {
                Row row = dObj.getFirstRow("Ptrx_LandingServers");
                row.set("LANDINGSERVERNAME", landingServerName);
                row.set("NOTES", landingServerNotes);
                row.set("LOCATION", location);
                dObj.updateRow(row);
            }

            // The delete runs first so the rows re-added below form the complete member list
            // instead of being appended to the old one.
            deleteLandingServerResources(landingServerId);

            for (int i = 0; i < resourceIds.length; i++) {
                Row row = new Row("Ptrx_LandingServerOrder");
                Long resourceId = Long.parseLong(resourceIds[i]);
                Long accountId = Long.parseLong(accountIds[i]);
                row.set("LANDINGSERVERID", landingServerId);
                row.set("RESOURCEID", resourceId);
                row.set("ACCOUNTID", accountId);
                row.set("FAILOVER_ORDER", i + 1);
                // New member rows join the same DataObject that holds the edited server row, so
                // one update stores both.
                dObj.addRow(row);

                // Same primary and secondary rule as creation: the first member is primary, and
                // the last of the later members ends up as secondary.
                if (FeatureEditionMapper.isSSHLicensed()) {
                    if (pkiLandingServerDetails.containsKey("PRIMARY_SERVER_ID")) {
                        pkiLandingServerDetails.put("SECONDARY_SERVER_ID", PKIDataIntegrationUtil.getMappedPKIResourceId(resourceId));
                        pkiLandingServerDetails.put("SECONDARY_USER_ID", PKIDataIntegrationUtil.getMappedPKIAccountId(accountId));
                    } else {
                        pkiLandingServerDetails.put("PRIMARY_SERVER_ID", PKIDataIntegrationUtil.getMappedPKIResourceId(resourceId));
                        pkiLandingServerDetails.put("PRIMARY_USER_ID", PKIDataIntegrationUtil.getMappedPKIAccountId(accountId));
                    }
                }
            }
            PersistenceHandler.persistence.update(dObj);

            // Unlike creation there is no Windows-member check here: PKI is updated whenever SSH
            // licensing collected any member details. The user name sent is the current login, not
            // the creator.
            if (!pkiLandingServerDetails.isEmpty()) {
                pkiLandingServerDetails.put("LANDINGSERVERID", landingServerId);
                pkiLandingServerDetails.put("NAME", landingServerName);
                pkiLandingServerDetails.put("DESCRIPTION", landingServerNotes);
                pkiLandingServerDetails.put("USER_NAME", PasstrixliteUtil.getLoginName());
                PKIDataIntegrationUtil.updateLandingServerDetailsInPki(pkiLandingServerDetails);
            }
        }
    }

    /**
     * Replaces the member list of an existing landing server using the parallel arrays, with
     * FAILOVER_ORDER counted from 1. Unlike the create and update methods, it runs no edition
     * check and does no PKI mirroring.
     */
    public static void addLandingServerResources(long landingServerId, String[] resourceIds, String[] accountIds) throws Exception {
        deleteLandingServerResources(landingServerId);
        DataObject dObj = PersistenceHandler.getNewDO();
        for (int i = 0; i < resourceIds.length; i++) {
            Row row = new Row("Ptrx_LandingServerOrder");
            Long resourceId = Long.parseLong(resourceIds[i]);
            Long accountId = Long.parseLong(accountIds[i]);
            row.set("LANDINGSERVERID", landingServerId);
            row.set("RESOURCEID", resourceId);
            row.set("ACCOUNTID", accountId);
            row.set("FAILOVER_ORDER", i + 1);
            dObj.addRow(row);
        }
        PersistenceHandler.persistence.update(dObj);
    }

    /**
     * Deletes a landing server only when the calling user created it. Returns true after a
     * deletion, and false when the feature is unsupported, the id is null or unknown, or the
     * caller is not the creator. A refused attempt by another user is written to the user audit
     * with the server's name.
     */
    public static boolean deleteLandingServer(Long landingServerId, Long loggedInUserId) throws Exception {
        if (!(Roles.FeatureRole.get("LandingServer").isEditionSupported())) {
            return false;
        }

        boolean isDeleteSuccessful = false;
        Long pki_landingServerId = null;
        if (landingServerId != null) {
            Criteria cr = new Criteria(new Column("Ptrx_LandingServers", "LANDINGSERVERID"), landingServerId, 0);
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_LandingServers", cr);
            if (dObj.containsTable("Ptrx_LandingServers")) {
                Row r = dObj.getFirstRow("Ptrx_LandingServers");
                // A null loggedInUserId never matches the creator, so a call without a user always
                // goes to the audit branch.
                if (null != loggedInUserId && loggedInUserId.equals(r.getLong("USERID"))) {
                    if (FeatureEditionMapper.isSSHLicensed()) {
                        // The PKI id is captured before the local row is deleted, and it is used
                        // only after the delete has succeeded.
                        pki_landingServerId = PKIDataIntegrationUtil.getMappedPKILandingServerId(landingServerId);
                    }
                    dObj.deleteRow(r);
                    PersistenceHandler.persistence.update(dObj);
                    isDeleteSuccessful = true;
                } else {
                    // The audit entry uses the current login name and the remote host of the
                    // current request context, not the user id passed in.
                    String userName = PasstrixliteUtil.getLoginName();
                    String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                    String landingServerName = LandingServerUtils.getLandingServerName(landingServerId);
                    PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.audit_reason.landing_server_created_by_another", new String[]{landingServerName}));
                }
            }
            // The PKI record is removed only when the local delete succeeded and a PKI mapping was
            // found under SSH licensing.
            if (isDeleteSuccessful && pki_landingServerId != null) {
                PKIDataIntegrationUtil.deleteLandingServerWithPkiId(pki_landingServerId);
            }

        }
        return isDeleteSuccessful;
    }

    /**
     * Returns the landing server that a resource goes through, according to Ptrx_LSResAssociation,
     * or 0 when there is none. This 0 is the stop condition for the chain walks in
     * getLandingServerSequence and getLandingServerSequenceForTree.
     */
    public static Long getAssociatedLandingServerId(Long resourceId) throws Exception {
        Long landingServerId = 0L;
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LSResAssociation", "RESOURCEID", resourceId);
        if (dObj != null && dObj.containsTable("Ptrx_LSResAssociation")) {
            Row r = dObj.getFirstRow("Ptrx_LSResAssociation");
            landingServerId = (Long) r.get("LANDINGSERVERID");
        }
        return landingServerId;
    }

    /**
     * Lists the landing servers a resource could be assigned to. It leaves out servers that
     * already list the resource as a member, and servers for which isLandingServerValid fails,
     * either because their chain loops or because some hop has the resource's DNS name. Keys are
     * LSIDn and LSNAMEn, where n counts only accepted servers, starting from 0.
     */
    public static Hashtable getLandingServerNames(Long resourceId) throws Exception {
        Hashtable landingServers = new Hashtable();

        // Passing a null criteria fetches every landing server row.
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LandingServers", null);
        if (dObj != null) {
            Iterator it = dObj.getRows("Ptrx_LandingServers");
            int i = 0;
            while (it.hasNext()) {
                Row r = (Row) it.next();
                Long landingServerId = (Long) r.get("LANDINGSERVERID");
                ArrayList resourceIdList = LandingServerUtils.getLandingServerResourceIds(landingServerId);
                if (!resourceIdList.contains(resourceId)) {
                    // The DNS name is passed as null, so isLandingServerValid looks it up again
                    // for every landing server checked.
                    boolean isValid = LandingServerUtils.isLandingServerValid(resourceId, landingServerId, null);
                    if (isValid) {
                        landingServers.put("LSID" + i, landingServerId);
                        landingServers.put("LSNAME" + i, r.get("LANDINGSERVERNAME"));
                        i++;
                    }
                }
            }
        }
        return landingServers;
    }

    /**
     * Unfiltered form: every landing server becomes an LSIDn and LSNAMEn pair, with n counted from
     * 0 in row order.
     */
    public static Hashtable getLandingServerNames() throws Exception {
        Hashtable landingServers = new Hashtable();

        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LandingServers", null);
        if (dObj != null) {
            Iterator it = dObj.getRows("Ptrx_LandingServers");
            int i = 0;
            while (it.hasNext()) {
                Row r = (Row) it.next();
                landingServers.put("LSID" + i, r.get("LANDINGSERVERID"));
                landingServers.put("LSNAME" + i, r.get("LANDINGSERVERNAME"));
                i++;
            }
        }
        return landingServers;
    }

    /**
     * Reads the member rows first, so the criteria delete is only sent when the landing server
     * actually has members.
     */
    public static void deleteLandingServerResources(long landingServerId) throws Exception {
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LandingServerOrder", "LANDINGSERVERID", landingServerId);
        if (dObj != null && dObj.containsTable("Ptrx_LandingServerOrder")) {
            Criteria cr = new Criteria(new Column("Ptrx_LandingServerOrder", "LANDINGSERVERID"), landingServerId, 0);
            PersistenceHandler.persistence.delete(cr);
        }
    }

    /**
     * True when the resource is a member of any landing server's list, regardless of which one.
     */
    public static boolean isLandingServerResource(long resourceId) throws Exception {
        boolean isLandingServerResource = false;
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LandingServerOrder", "RESOURCEID", resourceId);
        if (dObj != null && dObj.containsTable("Ptrx_LandingServerOrder")) {
            isLandingServerResource = true;
        }
        return isLandingServerResource;
    }

    /**
     * Returns the subset of the given ids that appear in any member list, one entry per order row.
     * An id listed by two landing servers therefore appears twice, and the array is empty when
     * none match.
     */
    public static Long[] isLandingServerResource(Long[] resourceId) throws Exception {
        Long[] landingServerResourceIds = new Long[0];
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LandingServerOrder", new Criteria(Column.getColumn("Ptrx_LandingServerOrder", "RESOURCEID"), resourceId, 8));
        // The array is sized from the row count so it can be filled directly while iterating.
        int size = dObj.size("Ptrx_LandingServerOrder");
        if (size > 0) {
            landingServerResourceIds = new Long[size];
            Row row = null;
            Iterator<Row> itr = dObj.getRows("Ptrx_LandingServerOrder");
            int i = 0;
            while (itr.hasNext()) {
                row = itr.next();
                landingServerResourceIds[i++] = (Long) row.get("RESOURCEID");
            }
        }
        return landingServerResourceIds;
    }

    /**
     * Returns the OSID values, not the names, of resource systems whose sync type is in the fixed
     * list below.
     */
    public static ArrayList getSSHTelnetResTypes() throws Exception {
        ArrayList resIdList = new ArrayList();
        String[] syncTypes = new String[]{"linux", "ciscoios", "hpprocurve", "netscreen", "hpilo", "esxi"};
        Criteria syncTypeCr = new Criteria(new Column("Ptrx_ResourceSystem", "SYNCTYPE"), syncTypes, 8);

        DataObject dObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", syncTypeCr);
        if (dObj != null && dObj.containsTable("Ptrx_ResourceSystem")) {

            // dObj.get with a column name iterates that column's values across all rows, so only
            // OSIDs are collected.
            Iterator it = dObj.get("Ptrx_ResourceSystem", "OSID");
            while (it.hasNext()) {
                resIdList.add(it.next());
            }
        }
        return resIdList;
    }

    /**
     * True only when an association row links exactly this resource to exactly this landing
     * server.
     */
    public static boolean isResourceAssociatedForLandingServer(Long resourceId, Long landingServerId) throws Exception {
        boolean isResourceAssociatedForLandingServer = false;

        Criteria cr = new Criteria(new Column("Ptrx_LSResAssociation", "LANDINGSERVERID"), landingServerId, 0);
        cr = cr.and(new Criteria(new Column("Ptrx_LSResAssociation", "RESOURCEID"), resourceId, 0));

        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LSResAssociation", cr);

        if (dObj != null && dObj.containsTable("Ptrx_LSResAssociation")) {
            isResourceAssociatedForLandingServer = true;
        }

        return isResourceAssociatedForLandingServer;
    }

    /**
     * True when the resource is associated with any landing server at all.
     */
    public static boolean isResourceAssociatedForLandingServer(Long resourceId) throws Exception {
        boolean isResourceAssociatedForLandingServer = false;
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LSResAssociation", "RESOURCEID", resourceId);
        if (dObj != null && dObj.containsTable("Ptrx_LSResAssociation")) {
            isResourceAssociatedForLandingServer = true;
        }

        return isResourceAssociatedForLandingServer;
    }

    /**
     * Walks the chain of landing servers and returns it as a JSON array that runs from the first
     * hop to the one just before the target. For the given server it reads the members, and when
     * the primary member (RID1) is itself associated with another landing server it recurses into
     * that server before appending its own entry. Each entry holds LANDINGSERVERID,
     * LANDINGSERVERNAME, RESOURCEIDn, ACCOUNTIDn and LANDING_SERVER_CONN_TYPEn per member, plus
     * RESOURCECOUNT. Example: if target T goes through A, and A's primary goes through B, the
     * result is [B, A].
     */
    public static JSONArray getLandingServerSequence(Long targetResId, Long targetAccountId, Long landingServerId, JSONArray lsSequence, ArrayList dnsList) throws Exception {

        // A null lsSequence marks the top-level call, and dnsList is reset along with it. A caller
        // that passes its own sequence must therefore pass a matching list as well.
        if (lsSequence == null) {
            lsSequence = new JSONArray();
            dnsList = new ArrayList();
        }
        Long resId = 0L;
        Long accId = 0L;
        JSONObject landingServerJSON = new JSONObject();
        HashMap landingServerResources = getLandingServerResources(landingServerId);
        landingServerJSON.put("LANDINGSERVERID", landingServerId);
        landingServerJSON.put("LANDINGSERVERNAME", getLandingServerName(landingServerId));
        int size = landingServerResources.size();

        // size/3 is the member count, because getLandingServerResources stores three keys per
        // member.
        for (int i = 1; i <= (size / 3); i++) {
            resId = (Long) landingServerResources.get("RID" + i);
            accId = (Long) landingServerResources.get("AID" + i);

            String dnsName = ResourceUtils.getDNSName(resId);
            // A DNS name seen earlier in the walk, including two members of the same server
            // sharing a name, means the chain repeats. The method returns null, and the null
            // propagates upward: each caller's lsSequence becomes null, so no entry is appended
            // and null is returned again.
            if (dnsList.contains(dnsName)) {
                return null;
            }
            dnsList.add(dnsName);

            // landingServerId is reused for the member's own association, which is only followed
            // for the primary member (i == 1). Secondary members are recorded in the entry but
            // never expanded into further hops.
            landingServerId = getAssociatedLandingServerId(resId);

            if (i == 1 && landingServerId != 0) {
                lsSequence = getLandingServerSequence(resId, accId, landingServerId, lsSequence, dnsList);
            }
            landingServerJSON.put("RESOURCEID" + i, resId);
            landingServerJSON.put("ACCOUNTID" + i, accId);
            landingServerJSON.put("LANDING_SERVER_CONN_TYPE" + i, getLandingServerConnType(resId));
        }
        // RESOURCECOUNT tells consumers how many numbered member keys to read. A server with no
        // members gets 0 and no numbered keys.
        landingServerJSON.put("RESOURCECOUNT", (size / 3));

        // Entries are appended after the recursion, which is what puts deeper hops before the
        // current one.
        if (lsSequence != null) {
            lsSequence.put(landingServerJSON);
        }

        log.log(Level.FINER, "Landing Server JSON:::" + lsSequence);
        return lsSequence;
    }

    /**
     * Returns the landing server connection type for a resource with given id.<br>
     * Windows resource : REMOTE_APP<br>
     * Linux resource : TUNNEL
     *
     * @param resourceId id of the resource
     * @return Connection Type if found, NONE for other OS types, ERROR if the OS type could not be read
     */
    private static String getLandingServerConnType(Long resourceId) {
        String lsnConnType = "NONE";
        try {
            // Any exception, including one caused by a null OS type, is caught below and yields
            // ERROR. OS types other than the three listed keep NONE.
            String osType = PersistenceHandler.getOSType(resourceId).toLowerCase();
            switch (osType.toLowerCase()) {
                case "windowsdomain":
                case "windows":
                    lsnConnType = "REMOTE_APP";
                    break;
                case "linux":
                    lsnConnType = "TUNNEL";
                    break;
            }
        } catch (Exception exception) {
            log.log(Level.SEVERE, exception.getMessage(), exception);
            lsnConnType = "ERROR";
        }
        return lsnConnType;
    }

    /**
     * True when at least one resource has an association row pointing at this landing server.
     */
    public static boolean isLandingServerProfileUsed(Long landingServerId) throws Exception {
        boolean isLandingServerProfileUsed = false;
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LSResAssociation", "LANDINGSERVERID", landingServerId);
        if (dObj != null && dObj.containsTable("Ptrx_LSResAssociation")) {
            isLandingServerProfileUsed = true;
        }
        return isLandingServerProfileUsed;
    }

    /**
     * Passes a null sequence, so the chain is computed from the target resource's own association.
     */
    public static Credentials[] constructCredentials(Long targetResourceId, Long targetAccountId, HttpServletRequest request, boolean isPKIAuth) throws Exception {
        log.log(Level.INFO, "Going to construct credentials for the resources");
        return constructCredentials(null, targetResourceId, targetAccountId, request, isPKIAuth);
    }

    /**
     * Builds the credential chain for a connection: one Credentials per hop in the sequence, with
     * the target's credentials last. For each hop the primary member gets a new Credentials, and
     * every later member is given to it through setAlternateServer. When the target has no landing
     * server the result is a single-element array holding only the target. A null sequence,
     * meaning a loop, stores an error message in the request and makes the method return null.
     */
    public static Credentials[] constructCredentials(JSONArray jsonArr, Long targetResourceId, Long targetAccountId, HttpServletRequest request, boolean isPKIAuth) throws Exception {
        log.log(Level.INFO, "Going to construct credentials for the resources");
        if (jsonArr == null) {
            Long landingServerId = getAssociatedLandingServerId(targetResourceId);
            // With no association the id is 0, and getLandingServerSequence returns one entry with
            // RESOURCECOUNT 0. The steps below then end with landingServerResCount 0 and rebuild
            // the array as just the target.
            jsonArr = getLandingServerSequence(targetResourceId, targetAccountId, landingServerId, null, null);
        }
        int i, j;
        int size = 0;

        if (jsonArr != null) {
            size = jsonArr.length();
        }

        // One slot per hop plus one for the target, so the target always sits at index size.
        Credentials[] credArr = new Credentials[size + 1];
        Credentials cred = null;
        int landingServerResCount = 0;

        for (i = 0; i < size; i++) {
            JSONObject jsonObj = jsonArr.getJSONObject(i);
            landingServerResCount = (Integer) jsonObj.get("RESOURCECOUNT");
            for (j = 0; j < landingServerResCount; j++) {
                // Member 1 starts a new Credentials. A later member is only attached when a
                // primary exists, and if member 1 is missing the previous hop's cred is still the
                // one in use.
                if (j == 0 && !jsonObj.isNull("RESOURCEID" + (j + 1))) {
                    Long resourceId = (Long) jsonObj.get("RESOURCEID" + (j + 1));
                    Long accountId = (Long) jsonObj.get("ACCOUNTID" + (j + 1));
                    // Hop credentials are built with isAudit true, so getCredentialObject writes a
                    // retrieval audit entry for each one.
                    cred = getCredentialObject(resourceId, accountId, request, true, isPKIAuth);
                } else if (!jsonObj.isNull("RESOURCEID" + (j + 1)) && cred != null) {
                    Long resourceId = (Long) jsonObj.get("RESOURCEID" + (j + 1));
                    Long accountId = (Long) jsonObj.get("ACCOUNTID" + (j + 1));
                    cred.setAlternateServer(getCredentialObject(resourceId, accountId, request, true, isPKIAuth));
                }
            }
            credArr[i] = cred;
        }
        // The target is built with isAudit false, so getCredentialObject writes no retrieval audit
        // entry for the target itself.
        Credentials targetCred = getCredentialObject(targetResourceId, targetAccountId, request, false, isPKIAuth);
        // landingServerResCount holds the count of the last entry processed, which is the hop
        // nearest the target. A value of 0 means that hop has no members, the no-landing-server
        // case traced above, so only the target is returned.
        if (landingServerResCount == 0) {
            credArr = new Credentials[1];
            credArr[0] = targetCred;
        } else {
            credArr[size] = targetCred;
        }

        if (request != null) {
            request.setAttribute("CREDENTIALS", credArr);
            // The array is stored first and then overwritten with the looping message when the
            // sequence was null. The request attribute therefore ends up holding either the chain
            // or the error text.
            if (jsonArr == null) {
                request.setAttribute("CREDENTIALS", I18NUserUtil.getMsg("java.RemotePasswordSync.LandingServer_looping_error_msg"));
            }
        }

        if (jsonArr == null) {
            return null;
        }

        return credArr;
    }

    /**
     * Defaults to SSH when the resource has no sync row. When there are several rows, the first
     * row's PROTOCOL is returned, which may itself be null.
     */
    public static String getProtocol(Long resourceId) throws Exception {
        String protocol = "SSH";
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", "RESOURCEID", resourceId);
        if (dObj != null && dObj.containsTable("Ptrx_ResourceSync")) {
            Row r = dObj.getFirstRow("Ptrx_ResourceSync");
            protocol = (String) r.get("PROTOCOL");
        }
        return protocol;
    }

    /**
     * Returns the ACCOUNTID of the first sync row for this resource whose ACCOUNTTYPE matches
     * root, or 0 when there is none.
     */
    public static Long getRootAccountId(Long resourceId) throws Exception {
        Long rootAccountId = 0L;
        Criteria cr = new Criteria(new Column("Ptrx_ResourceSync", "RESOURCEID"), resourceId, 0);
        cr = cr.and(new Column("Ptrx_ResourceSync", "ACCOUNTTYPE"), "root", 2);
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", cr);
        if (dObj.containsTable("Ptrx_ResourceSync")) {
            Row r = dObj.getFirstRow("Ptrx_ResourceSync");
            rootAccountId = (Long) r.get("ACCOUNTID");
        }
        return rootAccountId;
    }

    /**
     * Builds the Credentials for logging in to one resource with one account. The protocol comes
     * from the request parameter, or SSH for an SFTP request, or else the resource's stored
     * protocol. For linux, esxi and ciscoios with a request and several sync accounts, it may log
     * in as another 'user' account and then escalate to the target account. It then collects
     * private keys where allowed, builds one Credentials per key, and audits the retrieval when
     * isAudit is set. It returns null when the access policy blocks the connection.
     */
    public static Credentials getCredentialObject(Long targetResourceId, Long targetAccountId, HttpServletRequest request, boolean isAudit, boolean isPKIAuth) throws Exception {
        Credentials cred = null;
        // Without a request, audits and policy checks run as the System user from localhost.
        String userName = "System";
        String protocol = "";
        String audit_protocol = "";
        String ipAddress = "localhost";
        if (request != null) {
            userName = PasstrixliteUtil.getUserName(request);
            // When the session gives no user name, it falls back to the LOGGEDINUSERNAME request
            // attribute.
            if (userName == null || "".equals(userName)) {
                userName = (String) request.getAttribute("LOGGEDINUSERNAME");
            }
            ipAddress = ClientUtil.getRemoteHost(request);
            protocol = request.getParameter("PROTOCOL");
        }
        Long userId = PersistenceHandler.getUserId(userName);
        // SFTP arrives as a request attribute, not a parameter. The connection protocol becomes
        // SSH, while the audit text records SFTP.
        if (request != null && ("SFTP".equals(request.getAttribute("PROTOCOL")))) {
            protocol = "SSH";
            audit_protocol = "SFTP";
        }
        // Without an explicit protocol, the resource's stored protocol is used for both the
        // connection and the audit text.
        if (protocol == null || "".equals(protocol)) {
            protocol = getProtocol(targetResourceId);
            audit_protocol = protocol;
        }

        URI uri = new URI();
        uri.setScheme(protocol);

        // The resource name feeds the policy and audit entries; the DNS name below is the host the
        // credentials connect to.
        String resourceName = PersistenceHandler.getResourceName(targetResourceId);

        String dnsName = ResourceUtils.getDNSName(new Long(targetResourceId));
        String syncType = PersistenceHandler.getSyncType(targetResourceId);
        log.log(Level.FINEST, "Going to create credential object for synctype :::{0}", syncType);
        String accountName = null;
        String password = null;

        String rootUser = null;
        String rootPass = null;
        String userPrompt = null;
        String suCommand = null;

        // Access policy is only consulted in the PAM edition, and only when the target account has
        // a mapped policy, which a non-zero policyId indicates.
        if (FeatureEditionMapper.isPAM()) {
            Long policyId = AccessPolicyUtil.getAccountMappedPolicyId(targetAccountId);
            int accessPolicyViolationNumber = 0;
            if (policyId != 0) {
                accessPolicyViolationNumber = AccessPolicyConditionUtil.checkAccessPolicyActionForGivenOperation(targetResourceId, targetAccountId, userId, 0L, protocol);
                // A check result of 4 or 5 writes an audit entry and returns null, so no
                // credentials are built; 5 also sends mail before the audit. A result of 1 only
                // audits and continues, and any other value continues silently.
                if (accessPolicyViolationNumber == 4 || accessPolicyViolationNumber == 5) {
                    if (accessPolicyViolationNumber == 5) {
                        AccessPolicyConditionUtil.performMailActionForAccessPolicy(resourceName, PMPUtils.getAccountName(new Long(targetAccountId)), userId, "LANDINGSERVER");
                    }
                    AccessPolicyConditionUtil.performAuditActionForAccessPolicy(resourceName, PMPUtils.getAccountName(new Long(targetAccountId)), userId, "LANDINGSERVER");
                    return null;
                } else if (accessPolicyViolationNumber == 1) {
                    AccessPolicyConditionUtil.performAuditActionForAccessPolicy(resourceName, PMPUtils.getAccountName(new Long(targetAccountId)), userId, "LANDINGSERVER");
                }
            }
        }

        // With no DNS name, the URI is handed to the request as an attribute. The method still
        // continues and builds credentials with an empty or null host.
        if ((request != null) && (dnsName == null || dnsName.equals(""))) {
            request.setAttribute("URI", uri);
        }

        // Port -1 stays for protocols other than SSH, and for TELNET unless the SSH-port property
        // is set.
        Integer port = -1;
        Long userTargetAccId = null;
        try {
            if (request != null) {
                // The privilege-switch path needs a request, one of these sync types, and more
                // than one sync row for the resource; otherwise the direct login further down is
                // used.
                if (syncType.equals("linux") || syncType.equals("esxi") || syncType.equals("ciscoios")) {
                    // First Query 
                    DataObject obj = PersistenceHandler.getObjects("Ptrx_ResourceSync", "RESOURCEID", targetResourceId);
                    if ((!obj.isEmpty()) && obj.containsTable("Ptrx_ResourceSync") && obj.size("Ptrx_ResourceSync") > 1) {
                        Iterator it = null;
                        // linux and esxi filter the rows on ACCOUNTTYPE 'root', and ciscoios
                        // filters them on 'enable', to find the privileged accounts.
                        if (syncType.equals("linux") || syncType.equals("esxi")) {
                            it = obj.getRows("Ptrx_ResourceSync", new Criteria(new Column("Ptrx_ResourceSync", "ACCOUNTTYPE"), "root", 2));
                        } else if (syncType.equals("ciscoios")) {
                            it = obj.getRows("Ptrx_ResourceSync", new Criteria(new Column("Ptrx_ResourceSync", "ACCOUNTTYPE"), "enable", 12));
                        }
                        String pwdRetReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.Retrieved_by_helperName__auto_0", new String[]{audit_protocol, I18NUtil.getMsg("java.PMPUtils.Connect_to_the_machine") + dnsName});
                        while (it.hasNext()) {
                            Row row = (Row) it.next();
                            Long accId = (Long) row.get("ACCOUNTID");
                            // Only when the requested account is one of those privileged accounts
                            // does it look for a separate 'user' account to log in with first.
                            if (accId.equals(targetAccountId)) {
                                // Second Query 
                                it = obj.getRows("Ptrx_ResourceSync", new Criteria(new Column("Ptrx_ResourceSync", "ACCOUNTTYPE"), "user", 2));
                                while (it.hasNext()) {
                                    row = (Row) it.next();
                                    Long userAccId = (Long) row.get("ACCOUNTID");
                                    // Every user account other than the target is taken in turn,
                                    // so when there are several, the last one decides accountName,
                                    // password and userTargetAccId.
                                    if (!userAccId.equals(targetAccountId)) {
                                        accountName = PMPUtils.getAccountName(new Long(userAccId));
                                        userTargetAccId = userAccId;
                                        password = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(new Long(userAccId)));

                                        if (syncType.equals("linux") || syncType.equals("esxi")) {
                                            rootUser = PMPUtils.getAccountName(new Long(targetAccountId));
                                            if (!Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("ssh.use.su_as_root", "false").trim())) {
                                                suCommand = "su - " + URLEncoder.encode(rootUser, "UTF-8");
                                            } else {
                                                suCommand = "su " + URLEncoder.encode(rootUser, "UTF-8");
                                            }
                                            // SYNCMODE 700 or 900 on the user row makes the
                                            // escalation su to the root account name, using 'su -'
                                            // unless ssh.use.su_as_root is true. Any other mode
                                            // uses sudo, which changes how the login is built
                                            // further down.
                                            Long syncMode = (Long) row.get("SYNCMODE");
                                            if ((syncMode == 700) || (syncMode == 900)) {
                                                if (!Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("ssh.use.su_as_root", "false").trim())) {
                                                    suCommand = "su - " + rootUser;
                                                } else {
                                                    suCommand = "su " + rootUser;
                                                }
                                            } else {
                                                suCommand = "sudo";
                                            }
                                            if (request != null) {
                                                RecordingAutoLogonUtil.getAuditId(request, userId, userName, dnsName, accountName);
                                            } else {
                                                PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieved, pwdRetReason);
                                            }
                                        } else {
                                            // Network-device branch: escalation uses 'enable', or
                                            // 'super' for OS types with the prefix checked below.
                                            // SYNCMODE 500 on the user row blanks the login name.
                                            rootUser = PMPUtils.getAccountName(new Long(targetAccountId));
                                            suCommand = "enable";
                                            String osType = PersistenceHandler.getOSType(new Long(targetResourceId)).toLowerCase();
                                            if (osType.startsWith("huawei")) {
                                                suCommand = "super";
                                            }
                                            RecordingAutoLogonUtil.getAuditId(request, userId, userName, dnsName, rootUser);
                                            if ((Long) row.get("SYNCMODE") == 500) {
                                                accountName = "";
                                            }
                                        }
                                        // The target account's password becomes the escalation
                                        // password, and the resource's stored user prompt is
                                        // loaded for the login exchange.
                                        rootPass = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(new Long(targetAccountId)));
                                        userPrompt = PersistenceHandler.getUserPrompt(targetResourceId.toString(), "user");
                                    }
                                }
                                // For ciscoios when no separate user account was chosen: if the
                                // target account's own 'user' row has SYNCMODE 500, the login uses
                                // the target's password with an empty user name.
                                if (syncType.equals("ciscoios") && accountName == null) {
                                    Criteria criteria = (new Criteria(new Column("Ptrx_ResourceSync", "ACCOUNTID"), targetAccountId, 2)).and(new Criteria(new Column("Ptrx_ResourceSync", "ACCOUNTTYPE"), "user", 2));
                                    it = obj.getRows("Ptrx_ResourceSync", criteria);
                                    while (it.hasNext()) {
                                        row = (Row) it.next();
                                        Long syncMode = (Long) row.get("SYNCMODE");
                                        if ((syncMode != null) && syncMode == 500) {
                                            password = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(new Long(targetAccountId)));
                                            accountName = "";
                                            if (request != null) {
                                                RecordingAutoLogonUtil.getAuditId(request, userId, userName, dnsName, rootUser);
                                            } else {
                                                PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieved, pwdRetReason);
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }

            // This is the default path, and also the one taken when the privilege-switch path
            // found nothing: the login uses the target account directly.
            if (accountName == null) {
                accountName = PMPUtils.getAccountName(new Long(targetAccountId));
                password = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(new Long(targetAccountId)));
            }
            // Only SSH and TELNET get a port here, and the protocol name is normalised to upper
            // case. TELNET uses the SSH port only when pmp.telnet.use_SSH_port is 'true'.
            if ("SSH".equalsIgnoreCase(protocol)) {
                protocol = "SSH";
                port = PMPUtils.getSSHPort(Long.toString(targetResourceId));
            } else if ("TELNET".equalsIgnoreCase(protocol)) {
                if (PasstrixliteUtil.getSystemProperty("pmp.telnet.use_SSH_port") != null && "true".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("pmp.telnet.use_SSH_port").trim())) {
                    port = PMPUtils.getSSHPort(Long.toString(targetResourceId));
                }
                protocol = "TELNET";
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
        }

        boolean isPrivateKeyAvailable = false;
        boolean isPrivateKeyEnabled = false;

        String passphrase = "";
        byte[] privateKey = null;

        ArrayList<HashMap> keyContentMapList = new ArrayList<>();
        // There are three places keys can come from. When escalating, the keys of the user account
        // the login uses are taken. A call with no request and isPKIAuth already true takes the
        // target account's keys. Otherwise the target account's keys are taken when they are
        // available for viewing and enabled. Finding keys turns isPKIAuth on, which changes the
        // audit type below.
        if (suCommand != null && userTargetAccId != null) { //when su is used log in using normal account private key
            isPrivateKeyAvailable = ResourceUtils.isPrivateKeyAvailableForAccountWithViewPermission(userTargetAccId);
            isPrivateKeyEnabled = ResourceUtils.isPrivateKeyEnabledForAccount(userTargetAccId);

            if (isPrivateKeyAvailable && isPrivateKeyEnabled) {

                String[] keyNamesForUser = PKIDataIntegrationUtil.getKeyNamesForPMPuserAcc(userTargetAccId, "readonly");

                for (String keyName : keyNamesForUser) {

                    // Each key name yields one map, holding the passPhrase and privateKey entries
                    // that are read when the credentials are built.
                    HashMap privateKeyMap = (HashMap) PKIDataIntegrationUtil.getKeyforPMPUserAccKey(userTargetAccId, "readonly").get(keyName);
                    keyContentMapList.add(privateKeyMap);
                }

                log.log(Level.FINER, "Going to use private key for login into normal account and switch to super user");
                isPKIAuth = true;
            }

        } else if (request == null && isPKIAuth) { //password reset operation

            String[] keyNamesForUser = PKIDataIntegrationUtil.getKeyNamesForPMPuserAcc(targetAccountId, "readonly");

            for (String keyName : keyNamesForUser) {

                HashMap privateKeyMap = (HashMap) PKIDataIntegrationUtil.getKeyforPMPUserAccKey(targetAccountId, "readonly").get(keyName);
                keyContentMapList.add(privateKeyMap);
            }

            log.log(Level.FINER, "Going to use private key for login - called for password reset operation");
        } else {

            isPrivateKeyAvailable = ResourceUtils.isPrivateKeyAvailableForAccountWithViewPermission(targetAccountId);
            isPrivateKeyEnabled = ResourceUtils.isPrivateKeyEnabledForAccount(targetAccountId);

            if (isPrivateKeyAvailable && isPrivateKeyEnabled) {

                String[] keyNamesForUser = PKIDataIntegrationUtil.getKeyNamesForPMPuserAcc(targetAccountId, "readonly");

                for (String keyName : keyNamesForUser) {

                    HashMap privateKeyMap = (HashMap) PKIDataIntegrationUtil.getKeyforPMPUserAccKey(targetAccountId, "readonly").get(keyName);
                    keyContentMapList.add(privateKeyMap);
                }

                log.log(Level.FINER, "Going to use private key for login");
                isPKIAuth = true;
            }
        }

        // At least one Credentials is built even without keys, and with keys there is one per key.
        // Example: two keys give two Credentials that differ only in their key contents.
        int arrSize = (keyContentMapList.size() == 0) ? 1 : keyContentMapList.size();
        ArrayList<Credentials> credList = new ArrayList<>();
        Credentials mainCred = null;
        for (int j = 0; j < arrSize; j++) {
            // AS400 over TELNET gets neither user nor password, so the login is left to the
            // session.
            if (syncType.equals("as400") && "TELNET".equalsIgnoreCase(protocol)) {
                cred = new Credentials(protocol, dnsName, null, null, "" + port, null);
            } else {
                // With sudo the login itself uses the root account name and password. su, enable
                // and super log in as the user account and pass rootPass separately below.
                if (suCommand != null && suCommand == "sudo") {
                    cred = new Credentials(protocol, dnsName, rootUser, rootPass, "" + port, null);
                } else {
                    cred = new Credentials(protocol, dnsName, accountName, password, "" + port, null);
                }
            }

            // Key j pairs with Credentials j. The key string becomes bytes in the platform default
            // charset, and an empty passphrase is not set.
            if (keyContentMapList != null && !keyContentMapList.isEmpty()) {
                HashMap keyContent = keyContentMapList.get(j);
                passphrase = (String) keyContent.get("passPhrase");
                privateKey = ((String) keyContent.get("privateKey")).getBytes();

                cred.setPKContents(privateKey);

                if (passphrase != null && !"".equals(passphrase)) {
                    cred.setPKPassPhrase(passphrase);
                    log.log(Level.FINER, "Going to use private key passphrase");
                }
            }

            if ((userPrompt != null) && !userPrompt.equals("")) {
                cred.setPrompt(new String[]{userPrompt});
            }
            // Escalation settings travel on every Credentials, so each key alternative can still
            // switch to the privileged account.
            if (suCommand != null) {
                cred.setSuperUserCommand(suCommand);
                cred.setRootPassword(rootPass);
            }
            cred.setPasswordPrompt(new String[]{"word:"});
            credList.add(cred);
        }

        // Links the credentials so that each later one points back to the one before it through
        // setAlternateServer, and returns the last one. Example: keys K1, K2 and K3 give C3
        // pointing to C2, which points to C1, and C3 is returned.
        for (Credentials cred1 : credList) {

            if (mainCred == null) {
                mainCred = cred1;
                continue;
            }
            cred1.setAlternateServer(mainCred);
            mainCred = cred1;
        }

        String pwdRetReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.Retrieved_by_helperName__auto_0", new String[]{audit_protocol, I18NUtil.getMsg("java.LandingServerUtils.Connect_to_the_Landing_Server") + " " + dnsName});

        // When isAudit is set, exactly one entry is written: a password retrieval without PKI, or
        // a key retrieval, with the private-key label prefixed, when PKI was used.
        if (isAudit && !isPKIAuth) {
            PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieved, pwdRetReason);
        }
        if (isAudit && isPKIAuth) {
            pwdRetReason = I18NUtil.getMsg("jsp.resources.EditResource.Private_key") + " " + I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.Retrieved_by_helperName__auto_0", new String[]{audit_protocol, I18NUtil.getMsg("java.LandingServerUtils.Connect_to_the_Landing_Server") + " " + dnsName});
            PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.userAccountkeyRetrieved, pwdRetReason);
        }

        return mainCred;
    }

    /**
     * Builds one credential on the resource's SSH port from a caller-supplied user name and
     * password. Unlike getCredentialObject it applies no policy, keys, escalation or audit; it
     * only adds the stored user prompt when one exists.
     */
    public static Credentials getCredentialObjectForDomain(Long resourceId, String userName, String password, String protocol) throws Exception {
        Credentials cred = null;
        Integer port = PMPUtils.getSSHPort(Long.toString(resourceId));
        String dnsName = ResourceUtils.getDNSName(new Long(resourceId));
        String userPrompt = PersistenceHandler.getUserPrompt(resourceId.toString(), "user");
        cred = new Credentials(protocol, dnsName, userName, password, Integer.toString(port), null);
        if (userPrompt != null && !userPrompt.isEmpty()) {
            cred.setPrompt(new String[]{userPrompt});
        }
        return cred;
    }

    /**
     * Turns the OPERATINGSYSTEM names of the matching resource systems into a quoted,
     * comma-separated list in parentheses. Example: names A and B first build ('A','B', and the
     * last comma is replaced with ), giving ('A','B'). With no matching rows the result is the
     * empty string.
     */
    public static String getSSHTelnetSupportedResTypes(String[] sshTelnetSupportedSyncTypes) throws Exception {
        if (sshTelnetSupportedSyncTypes == null) {
            // A null argument selects the default SSH/Telnet sync types;
            // getSupportedResourcesForAmp passes its own list instead.
            sshTelnetSupportedSyncTypes = new String[]{"linux", "esxi", "ciscoios", "hpprocurve", "netscreen", "hpilo", "esxi", "as400", "alom"};
        }
        Criteria cr = new Criteria(new Column("Ptrx_ResourceSystem", "SYNCTYPE"), sshTelnetSupportedSyncTypes, 8);

        DataObject dObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", cr);
        StringBuilder sshTelnetSupportedResTypes = new StringBuilder();
        if (dObj.containsTable("Ptrx_ResourceSystem")) {
            Iterator it = dObj.getRows("Ptrx_ResourceSystem");
            int i = 0;
            while (it.hasNext()) {
                Row r = (Row) it.next();
                String resType = (String) r.get("OPERATINGSYSTEM");

                if (i == 0) {
                    sshTelnetSupportedResTypes = sshTelnetSupportedResTypes.append("('" + resType + "',");
                } else {
                    sshTelnetSupportedResTypes = sshTelnetSupportedResTypes.append("'" + resType + "',");
                }
                i++;
            }
            // Replacing from the last comma to the end swaps the trailing comma for the closing
            // parenthesis.
            sshTelnetSupportedResTypes = sshTelnetSupportedResTypes.replace(sshTelnetSupportedResTypes.lastIndexOf(","), sshTelnetSupportedResTypes.length(), ")");
        }
        return sshTelnetSupportedResTypes.toString();
    }

    /**
     * Returns list of resource types that are supported to be associated with landing server.
     *
     * @return resource type list
     * @throws Exception
     */
    public static List<String> getLSSupportedResTypeList() throws Exception {
        List<String> landingServerSupportedSyncTypeList = new ArrayList<>(Arrays.asList("linux", "esxi", "ciscoios", "hpprocurve", "netscreen", "hpilo", "esxi", "as400", "alom", "CustomCli"));
        // Windows and Windows-domain sync types join the list only when
        // FeatureEditionMapper.isRAMLicensed() is true.
        if (FeatureEditionMapper.isRAMLicensed()) {
            landingServerSupportedSyncTypeList.add("windows");
            landingServerSupportedSyncTypeList.add("windowsdomain");
        }
        Criteria criteria = new Criteria(new Column("Ptrx_ResourceSystem", "SYNCTYPE"), landingServerSupportedSyncTypeList.toArray(new String[0]), 8);

        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", criteria);
        List<String> landingServerSupportedResourceTypeList = new ArrayList<>();
        if (dataObj.containsTable("Ptrx_ResourceSystem")) {
            Iterator<Row> resourceSystemItr = dataObj.getRows("Ptrx_ResourceSystem");
            while (resourceSystemItr.hasNext()) {
                Row row = resourceSystemItr.next();
                // Each name is passed through ClientUtil.checkAndEscapeSQLValueString before it
                // goes into the returned list.
                String resourceType = ClientUtil.checkAndEscapeSQLValueString(row.getString("OPERATINGSYSTEM"));
                landingServerSupportedResourceTypeList.add(resourceType);
            }
        }
        return landingServerSupportedResourceTypeList;
    }

    /**
     * Decides whether landingServerId can serve resourceId. It returns false when the chain from
     * that server loops, which shows as a null sequence, or when any member anywhere in the chain
     * has the resource's DNS name, compared case-insensitively. In that case the resource would be
     * a hop on its own path. A server with no members is valid.
     */
    public static boolean isLandingServerValid(Long resourceId, Long landingServerId, String dnsName) throws Exception {
        boolean isLandingServerValid = true;
        // Callers that already know the DNS name pass it in to avoid a second lookup; otherwise it
        // is resolved here.
        if (dnsName == null || "".equals(dnsName)) {
            dnsName = ResourceUtils.getDNSName(resourceId);
        }
        JSONArray landingServerJSON = getLandingServerSequence(resourceId, null, landingServerId, null, null);
        if (landingServerJSON == null) {
            return false;
        }
        int length = landingServerJSON.length();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObj = landingServerJSON.getJSONObject(i);
            int jsonLength = (Integer) jsonObj.get("RESOURCECOUNT");
            for (int j = 0; j < jsonLength; j++) {
                // has() guards against numbered keys that were never written, since the count and
                // the keys come from separate puts.
                if (jsonObj.has("RESOURCEID" + (j + 1))) {
                    Long resId = (Long) jsonObj.get("RESOURCEID" + (j + 1));
                    if (dnsName != null && dnsName.equalsIgnoreCase(ResourceUtils.getDNSName(resId))) {
                        isLandingServerValid = false;
                    }
                }
            }
            // Stops at the first entry that contains the resource, because one match is enough to
            // reject the server.
            if (isLandingServerValid == false) {
                break;
            }
        }
        return isLandingServerValid;
    }

    /**
     * Checks every resource in the group chosen in the request and returns the ids for which this
     * landing server is invalid. A GROUPID of 'all resources' or 'all owned resources' uses the
     * user's managed and owned resources. Any other value must parse as a group id, otherwise
     * Long.valueOf throws, and its group resources are combined with the ids from getCriGrpAccIds.
     */
    public static ArrayList getInvalidLandingServerResources(Long landingServerId, HttpServletRequest request) throws Exception {
        boolean isValid = true;
        ArrayList invalidResources = new ArrayList();
        String groupId = request.getParameter("GROUPID");
        Long userId = PersistenceHandler.getUserId(request);
        ArrayList resourceIdList = new ArrayList();
        if ("all resources".equals(groupId) || "all owned resources".equals(groupId)) {
            resourceIdList = ResourceUtils.getManagedOwnedResourceIds(userId, request);
        } else {
            ArrayList criGroupResIdList = PMPNotificationUtils.getCriGrpAccIds(userId, Long.valueOf(groupId), true);
            resourceIdList = PMPNotificationUtils.getResIdsOfGroups(Long.valueOf(groupId));
            resourceIdList.addAll(criGroupResIdList);

        }

        for (int i = 0; i < resourceIdList.size(); i++) {
            Long resourceId = (Long) resourceIdList.get(i);
            String dnsName = ResourceUtils.getDNSName(resourceId);
            isValid = isLandingServerValid(resourceId, landingServerId, dnsName);
            if (isValid == false) {
                invalidResources.add(resourceId);
            }
        }
        log.log(Level.FINER, "Invalid resourceId list:::" + invalidResources);
        return invalidResources;
    }

    /**
     * Returns the ids of every landing server in row order, or an empty list when there are none.
     */
    public static ArrayList<Long> getLandingServerIDs() throws Exception {
        ArrayList<Long> landingServerIds = new ArrayList<>();
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LandingServers", null);
        if (dObj.containsTable("Ptrx_LandingServers")) {
            Iterator it = dObj.getRows("Ptrx_LandingServers");
            while (it.hasNext()) {
                Row r = (Row) it.next();
                landingServerIds.add((Long) r.get("LANDINGSERVERID"));
            }
        }
        return landingServerIds;
    }

    /**
     * Builds a tree of landing servers for display, giving each one a NODEID and a PARENT array
     * that holds the server its primary member goes through. With landingServerId 0 it returns one
     * entry per landing server; otherwise it returns a one-element array for the given server.
     * nodeMap, which maps landing server id to node id, is shared across the recursion, so a
     * server reached twice keeps the same node id.
     */
    public static JSONArray getLandingServerSequenceForTree(Long landingServerId, JSONObject lsJSON, JSONArray lsSequence, Integer nodeId, HashMap nodeMap) throws Exception {

        if (lsSequence == null) {
            lsSequence = new JSONArray();
            nodeMap = new HashMap();
        }
        // Node ids start at 1, because id 0 is reserved for the central server node in
        // getLandingServerSequenceForMap.
        if (nodeId == null) {
            nodeId = 1;
        }
        Long resId = 0L;
        ArrayList<Long> landingServerIdList = getLandingServerIDs();
        JSONArray sequence;
        if (landingServerId == 0) {

            for (Long lsId : landingServerIdList) {
                JSONObject json = new JSONObject();
                sequence = new JSONArray();
                json.put("LSID", lsId);
                json.put("LSNAME", getLandingServerName(lsId));
                json.put("LSLOCATION", getLandingServerLocation(lsId));
                // Skips node ids that are already handed out, so a new top-level server gets the
                // lowest unused id.
                while (nodeMap.containsValue(nodeId)) {
                    nodeId++;
                }
                // A server already reached as another server's parent reuses its earlier id.
                // Example: A (id 10) whose primary goes through B (id 20) gives A node 1 and B
                // node 2 during A's pass, and B's own pass then reuses 2.
                if (nodeMap.containsKey(lsId)) {
                    nodeId = (Integer) nodeMap.get(lsId);
                } else {
                    nodeMap.put(lsId, nodeId);
                }
                HashMap landingServerResources = getLandingServerResources(lsId);
                int size = landingServerResources.size();
                for (int j = 1; j <= (size / 3); j++) {
                    resId = (Long) landingServerResources.get("RID" + j);
                    landingServerId = getAssociatedLandingServerId(resId);

                    // Only the primary member's association is followed, and the returned
                    // one-element array becomes this server's PARENT.
                    if (j == 1 && landingServerId != 0) {
                        sequence = getLandingServerSequenceForTree(landingServerId, json, lsSequence, nodeId + 1, nodeMap);
                    }
                }
                json.put("NODEID", nodeId);
                json.put("PARENT", sequence);
                lsSequence.put(json);
            }
            return lsSequence;
        } else {
            sequence = new JSONArray();
            JSONObject json = new JSONObject();
            json.put("LSID", landingServerId);
            json.put("LSNAME", getLandingServerName(landingServerId));
            json.put("LSLOCATION", getLandingServerLocation(landingServerId));

            // A server already in nodeMap keeps its id and is returned without expanding its
            // parent, which ends cycles such as A to B to A.
            boolean isMapped = nodeMap.containsKey(landingServerId);
            if (isMapped) {
                nodeId = (Integer) nodeMap.get(landingServerId);
            } else {
                nodeMap.put(landingServerId, nodeId);
            }
            HashMap landingServerResources = getLandingServerResources(landingServerId);

            int size = landingServerResources.size();
            for (int j = 1; j <= (size / 3); j++) {
                resId = (Long) landingServerResources.get("RID" + j);
                landingServerId = getAssociatedLandingServerId(resId);

                if (j == 1 && landingServerId != 0 && !isMapped) {
                    sequence = getLandingServerSequenceForTree(landingServerId, lsJSON, lsSequence, nodeId + 1, nodeMap);
                }
            }

            json.put("NODEID", nodeId);
            json.put("PARENT", sequence);

            log.log(Level.FINER, "Landing server sequence initial ---" + json);

            // The single-server form returns its own one-element array, while the top-level loop
            // adds entries to lsSequence.
            return new JSONArray().put(json);

        }

    }

    /**
     * Returns the OPERATINGSYSTEM names, not the ids, for the linux and esxi sync types.
     */
    public static ArrayList getLandingServerResTypes() throws Exception {
        ArrayList<String> resTypeList = new ArrayList<>();
        String[] syncTypes = new String[]{"linux", "esxi"};
        Criteria syncTypeCr = new Criteria(new Column("Ptrx_ResourceSystem", "SYNCTYPE"), syncTypes, 8);

        DataObject dObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", syncTypeCr);
        if (dObj != null && dObj.containsTable("Ptrx_ResourceSystem")) {
            Iterator it = dObj.get("Ptrx_ResourceSystem", "OPERATINGSYSTEM");
            while (it.hasNext()) {
                resTypeList.add((String) it.next());
            }
        }
        return resTypeList;
    }

    /**
     * Converts the tree from getLandingServerSequenceForTree into graph JSON with nodes and links.
     * Node 0 is the application server itself. Each tree entry becomes a node stored at index
     * NODEID, plus a link from its parent's NODEID, or from 0 when it has no parent, to its own.
     * Stored coordinates win; otherwise positions are laid out step by step from x and y.
     */
    public static JSONObject getLandingServerSequenceForMap(JSONArray treeJSONArray) throws Exception {
        JSONObject graphJSON = new JSONObject();
        JSONArray linksArray = new JSONArray();
        JSONArray coordinatesArray = new JSONArray();
        Integer x = 200;
        Integer y = 100;
        JSONObject coOrdinatesObj = new JSONObject();
        // Coordinates stored under id 0 belong to the central server node; without them it is
        // drawn at (200,100).
        JSONObject obj = getMapCoordinates(0L);
        if (!obj.isNull("X")) {
            coOrdinatesObj.put("x", obj.getLong("X"));
            coOrdinatesObj.put("y", obj.getLong("Y"));
        } else {
            coOrdinatesObj.put("x", x);
            coOrdinatesObj.put("y", y);
        }

        coOrdinatesObj.put("id", 0L);

        // The central node's display name depends on which edition check passes.
        if (FeatureEditionMapper.isRAMOnly()) {
            coOrdinatesObj.put("name", "AMP Server");
        } else if (FeatureEditionMapper.isPMPOnly()) {
            coOrdinatesObj.put("name", "PMP Server");
        } else {
            coOrdinatesObj.put("name", "PAM360 Server");
        }

        String master = "";
        // The primary label is the MASTER_SERVER from the master info when it is present,
        // otherwise the local server name; the secondary label is the slave host.
        Properties prop = ClientUtil.getMasterInfo();
        if (prop != null && prop.containsKey("MASTER_SERVER")) {
            master = (String) prop.get("MASTER_SERVER");
        } else {
            master = ClientUtil.getServerName();
        }
        String slave = ClientUtil.getSlaveHost();
        coOrdinatesObj.put("primary", master);
        coOrdinatesObj.put("secondary", slave);
        coordinatesArray.put(coOrdinatesObj);

        x += 100;
        int branch = 1;

        for (int i = 0; i < treeJSONArray.length(); i++) {
            JSONObject linkObj = new JSONObject();
            coOrdinatesObj = new JSONObject();

            JSONObject jsonObj = treeJSONArray.getJSONObject(i);

            JSONArray arr = jsonObj.getJSONArray("PARENT");
            Long id = jsonObj.getLong("NODEID");
            Long lsId = jsonObj.getLong("LSID");
            String lsName = jsonObj.getString("LSNAME");
            Long parentId = 0L;
            // Only the first parent in PARENT is used, because getLandingServerSequenceForTree
            // puts at most one there.
            if (arr.length() == 0) {
                linkObj.put("source", parentId);
                linkObj.put("target", id);

            } else {
                parentId = arr.getJSONObject(0).getLong("NODEID");
                linkObj.put("source", parentId);
                linkObj.put("target", id);
            }

            // An entry without a parent starts a new row: x resets to 300 and y grows by 100,
            // since branch stays 1. Example with the tree [A (parent node 2), B (no parent)]: A
            // keeps the starting position (300,100), x moves to 400, and B then resets to
            // (300,200).
            if (parentId == 0) {
                x = 300;
                y = y + (branch * 100);
            }
            obj = getMapCoordinates(lsId);
            coOrdinatesObj.put("id", lsId);
            if (!obj.isNull("X")) {
                coOrdinatesObj.put("x", obj.getLong("X"));
                coOrdinatesObj.put("y", obj.getLong("Y"));
            } else {
                coOrdinatesObj.put("x", x);
                coOrdinatesObj.put("y", y);
            }
            x = x + 100;
            HashMap landingServerResources = getLandingServerResources(lsId);
            String primaryDNSName = "";
            String secondaryDNSName = "";

            int size = landingServerResources.size();
            // Member 1 gives the primary label. Every later member overwrites the secondary label,
            // so the last one wins.
            for (int j = 1; j <= (size / 3); j++) {
                Long resId = (Long) landingServerResources.get("RID" + j);
                if (j == 1) {
                    primaryDNSName = ResourceUtils.getDNSName(resId);
                } else {
                    secondaryDNSName = ResourceUtils.getDNSName(resId);
                }
            }

            // Labels are backslash-escaped and then HTML-encoded before they go into the JSON.
            coOrdinatesObj.put("name", ClientUtil.encodeToHtml(ClientUtil.escapeChars(lsName, "\\")));
            coOrdinatesObj.put("primary", ClientUtil.encodeToHtml(ClientUtil.escapeChars(primaryDNSName, "\\")));
            coOrdinatesObj.put("secondary", ClientUtil.encodeToHtml(ClientUtil.escapeChars(secondaryDNSName, "\\")));

            linksArray.put(linkObj);
            // Nodes are stored at index NODEID so the nodes array lines up with the link source
            // and target values. With org.json, putting at an index past the end pads the gap with
            // nulls.
            coordinatesArray.put(id.intValue(), coOrdinatesObj);
        }

        graphJSON.put("nodes", coordinatesArray);
        graphJSON.put("links", linksArray);

        log.log(Level.FINER, "Landing server sequence for map ::: ---" + graphJSON);
        return graphJSON;
    }

    /**
     * Inserts or updates the saved position of one landing server's node; id 0 holds the central
     * server node's position.
     */
    public static void updateMapCoordinates(Long landingServerId, Long xAxis, Long yAxis) throws Exception {
        log.log(Level.FINER, "Going to update map coordinates");
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LSMapCoordinates", "LANDINGSERVERID", landingServerId);

        if (dObj.containsTable("Ptrx_LSMapCoordinates")) {
            Row r = dObj.getFirstRow("Ptrx_LSMapCoordinates");
            r.set("LANDINGSERVERID", landingServerId);
            r.set("XAXIS", xAxis);
            r.set("YAXIS", yAxis);
            dObj.updateRow(r);
            PersistenceHandler.persistence.update(dObj);
        } else {
            dObj = PersistenceHandler.getNewDO();
            Row r = new Row("Ptrx_LSMapCoordinates");
            r.set("LANDINGSERVERID", landingServerId);
            r.set("XAXIS", xAxis);
            r.set("YAXIS", yAxis);
            dObj.addRow(r);
            PersistenceHandler.persistence.update(dObj);
        }
    }

    /**
     * Returns an empty object when no position is stored, which callers detect with isNull("X").
     */
    public static JSONObject getMapCoordinates(Long landingServerId) throws Exception {
        JSONObject coordinateObj = new JSONObject();
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LSMapCoordinates", "LANDINGSERVERID", landingServerId);

        if (dObj.containsTable("Ptrx_LSMapCoordinates")) {
            Row r = dObj.getFirstRow("Ptrx_LSMapCoordinates");
            Long xAxis = (Long) r.get("XAXIS");
            Long yAxis = (Long) r.get("YAXIS");
            coordinateObj.put("X", xAxis);
            coordinateObj.put("Y", yAxis);
        }
        return coordinateObj;
    }

    /**
     * Despite its boolean-style name, returns the id of the landing server that uses this account
     * for a member login, taken from the first row when there are several, or 0 when none does.
     */
    public static Long isLandingServerAccount(long accountId) throws Exception {
        Long landingServerId = 0L;
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LandingServerOrder", "ACCOUNTID", accountId);
        if (dObj != null && dObj.containsTable("Ptrx_LandingServerOrder")) {
            Row r = dObj.getFirstRow("Ptrx_LandingServerOrder");
            landingServerId = (Long) r.get("LANDINGSERVERID");

        }
        return landingServerId;
    }

    /**
     * True when getRowCount reports at least one landing server row under this name.
     */
    public static boolean isLandingServerNameExists(String landingServerName) throws Exception {
        boolean isExists = false;
        int rowCount = PersistenceHandler.getRowCount("Ptrx_LandingServers", "LANDINGSERVERNAME", landingServerName, false);
        if (rowCount > 0) {
            isExists = true;
        }
        return isExists;
    }

    /**
     * True when getRowCount reports at least one custom map row under this name.
     */
    public static boolean isLSMapNameExists(String mapName) throws Exception {
        boolean isLSMapNameExists = false;
        int rowCount = PersistenceHandler.getRowCount("Ptrx_LSCustomMap", "MAPNAME", mapName, false);
        if (rowCount > 0) {
            isLSMapNameExists = true;
        }
        return isLSMapNameExists;
    }

    /**
     * Returns every custom map as MAPIDn, MAPNAMEn, FILENAMEn and DEFAULTn entries, with n counted
     * from 0 in row order.
     */
    public static HashMap getLSMapDetails() throws Exception {
        HashMap lsMapDetails = new HashMap();
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LSCustomMap", null);
        if (dObj.containsTable("Ptrx_LSCustomMap")) {
            Iterator it = dObj.getRows("Ptrx_LSCustomMap");
            int i = 0;
            while (it.hasNext()) {
                Row r = (Row) it.next();
                Long mapId = (Long) r.get("MAPID");
                String mapName = (String) r.get("MAPNAME");
                String fileName = (String) r.get("FILENAME");
                Boolean isDefault = (Boolean) r.get("DEFAULTIMG");

                lsMapDetails.put("MAPID" + i, mapId);
                lsMapDetails.put("MAPNAME" + i, mapName);
                lsMapDetails.put("FILENAME" + i, fileName);
                lsMapDetails.put("DEFAULT" + i, isDefault);
                i++;
            }
        }
        return lsMapDetails;
    }

    /**
     * Refuses to delete the three built-in maps: the attempt is audited as forbidden and false is
     * returned. Otherwise it deletes the map row, returns true, and audits the deletion under the
     * map's name. An unknown id returns false without an audit.
     */
    public static boolean deleteLSMapDetails(Long mapId, HttpServletRequest request) throws Exception {
        String userName = PasstrixliteUtil.getUserName(request);
        String ipAddress = ClientUtil.getRemoteHost(request);
        boolean isDeleteSuccessful = false;
        if (isDefaultLandingServerMap(mapId)) {
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
            return isDeleteSuccessful;
        }
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LSCustomMap", "MAPID", mapId);
        if (dObj.containsTable("Ptrx_LSCustomMap")) {
            Row r = dObj.getFirstRow("Ptrx_LSCustomMap");
            // Reads column position 2, the same position isDefaultLandingServerMap treats as the
            // map name.
            String mapName = (String) r.get(2);

            dObj.deleteRow(r);
            PersistenceHandler.persistence.update(dObj);
            isDeleteSuccessful = true;

            PersistenceHandler.resourceAudit(mapName + " - (" + I18NUserUtil.getMsg("java.AddLSMapAction.Landing_Server_Map") + ")", "N/A", userName, ipAddress, AuditConstants.landingServerMapDeleted);
        }
        return isDeleteSuccessful;
    }

    public static boolean isDefaultLandingServerMap(Long mapId) throws Exception {
        boolean isDefaultMap = false;
        // These three names mark the built-in maps that deleteLSMapDetails refuses to remove.
        ArrayList<String> defaultMapNames = new ArrayList<>(Arrays.asList("United States of America", "Europe", "World"));
        DataObject customMapDataObj = PersistenceHandler.getObjects("Ptrx_LSCustomMap", "MAPID", mapId);
        if (customMapDataObj.containsTable("Ptrx_LSCustomMap")) {
            Row customMapRow = customMapDataObj.getFirstRow("Ptrx_LSCustomMap");
            String mapName = (String) customMapRow.get(2);
            if (defaultMapNames.contains(mapName)) {
                isDefaultMap = true;
            }
        }

        return isDefaultMap;
    }

    /**
     * Returns the DEFAULTIMG flag of the map with this id, or false when no such map exists.
     */
    public static boolean isDefaultImageForOrg(Long mapId) throws Exception {
        boolean isDefault = false;
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LSCustomMap", "MAPID", mapId);
        if (dObj.containsTable("Ptrx_LSCustomMap")) {
            Row r = dObj.getFirstRow("Ptrx_LSCustomMap");
            isDefault = (Boolean) r.get("DEFAULTIMG");
        }
        return isDefault;
    }

    /**
     * Same as the id form, but finds the map through a name criterion and reads the first matching
     * row.
     */
    public static boolean isDefaultImageForOrg(String mapName) throws Exception {
        boolean isDefault = false;
        Criteria cr = new Criteria(new Column("Ptrx_LSCustomMap", "MAPNAME"), mapName, 2);
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LSCustomMap", cr);
        if (dObj.containsTable("Ptrx_LSCustomMap")) {
            Row r = dObj.getFirstRow("Ptrx_LSCustomMap");
            isDefault = (Boolean) r.get("DEFAULTIMG");
        }
        return isDefault;

    }

    /**
     * Clears DEFAULTIMG on every map with one update query, then sets it on the first map matching
     * the name. The clear runs even when no map matches, which leaves no default.
     */
    public static void setDefaultMapImage(String mapName) throws Exception {
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_LSCustomMap");
        query.setUpdateColumn("DEFAULTIMG", false);

        PersistenceHandler.persistence.update(query);
        Criteria cr = new Criteria(new Column("Ptrx_LSCustomMap", "MAPNAME"), mapName, 2);

        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LSCustomMap", cr);
        if (dObj.containsTable("Ptrx_LSCustomMap")) {
            Row r = dObj.getFirstRow("Ptrx_LSCustomMap");
            r.set("DEFAULTIMG", true);
            dObj.updateRow(r);
            PersistenceHandler.update(dObj);
        }

    }

    /**
     * Clears DEFAULTIMG on the first map that currently has it set, then sets it on the map with
     * mapId. An unknown mapId leaves no default.
     */
    public static void setDefaultMapImage(Long mapId) throws Exception {

        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LSCustomMap", "DEFAULTIMG", true);
        if (dObj.containsTable("Ptrx_LSCustomMap")) {
            Row r = dObj.getFirstRow("Ptrx_LSCustomMap");
            r.set("DEFAULTIMG", false);
            dObj.updateRow(r);
            PersistenceHandler.persistence.update(dObj);
        }

        Criteria cr = new Criteria(new Column("Ptrx_LSCustomMap", "MAPID"), mapId, 0);

        dObj = PersistenceHandler.getObjects("Ptrx_LSCustomMap", cr);
        if (dObj.containsTable("Ptrx_LSCustomMap")) {
            Row r = dObj.getFirstRow("Ptrx_LSCustomMap");
            r.set("DEFAULTIMG", true);
            dObj.updateRow(r);
            PersistenceHandler.update(dObj);
        }

    }

    /**
     * Returns the member resource ids of every landing server. A resource listed by two servers
     * appears twice.
     */
    public static ArrayList getAllLandingServerResourceIds() throws Exception {
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LandingServerOrder", null);
        ArrayList landingServerResIds = new ArrayList();
        if (dObj.containsTable("Ptrx_LandingServerOrder")) {
            Iterator it = dObj.getRows("Ptrx_LandingServerOrder");
            while (it.hasNext()) {
                Row r = (Row) it.next();
                Long resId = (Long) r.get("RESOURCEID");
                landingServerResIds.add(resId);
            }
        }
        return landingServerResIds;
    }

    /**
     * DNS names of every landing server member, one lookup per order row, with duplicates kept.
     */
    public static ArrayList getAllLandingServerDNSNames() throws Exception {
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LandingServerOrder", null);
        ArrayList landingServerResIds = new ArrayList();
        if (dObj.containsTable("Ptrx_LandingServerOrder")) {
            Iterator it = dObj.getRows("Ptrx_LandingServerOrder");
            while (it.hasNext()) {
                Row r = (Row) it.next();
                Long resId = (Long) r.get("RESOURCEID");
                String dnsName = ResourceUtils.getDNSName(resId);
                landingServerResIds.add(dnsName);
            }
        }
        return landingServerResIds;
    }

    /**
     * Returns the DNS names of members of other landing servers. Members of this server are
     * excluded by resource id, not by name.
     */
    public static ArrayList getAllLandingServerDNSNamesExceptLSID(Long landingServerId) throws Exception {

        ArrayList currentLSResIds = getLandingServerResourceIds(landingServerId);
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LandingServerOrder", null);
        ArrayList landingServerResIds = new ArrayList();
        if (dObj.containsTable("Ptrx_LandingServerOrder")) {
            Iterator it = dObj.getRows("Ptrx_LandingServerOrder");
            while (it.hasNext()) {
                Row r = (Row) it.next();
                Long resId = (Long) r.get("RESOURCEID");
                if (!currentLSResIds.contains(resId)) {
                    String dnsName = ResourceUtils.getDNSName(resId);
                    landingServerResIds.add(dnsName);
                }
            }
        }
        return landingServerResIds;
    }

    /**
     * Returns the USERID of the landing server's creator, or 0 when the id is unknown.
     */
    public static Long getLSCreatedUserId(Long landingServerId) throws Exception {
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LandingServers", "LANDINGSERVERID", landingServerId);
        Long userId = 0L;
        if (dObj.containsTable("Ptrx_LandingServers")) {
            Row r = dObj.getFirstRow("Ptrx_LandingServers");
            userId = (Long) r.get("USERID");
        }
        return userId;
    }

    /**
     * Counterpart of getAssociatedLandingServerId: it finds the landing server that lists the
     * resource as a member, not the one the resource goes through. Returns 0 when there is none.
     */
    public static Long getResourceLandingServerId(Long resourceId) throws Exception {
        Long landingServerId = 0L;
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LandingServerOrder", "RESOURCEID", resourceId);
        if (dObj.containsTable("Ptrx_LandingServerOrder")) {
            Row r = dObj.getFirstRow("Ptrx_LandingServerOrder");
            landingServerId = (Long) r.get("LANDINGSERVERID");
        }
        return landingServerId;
    }

    /**
     * Returns the MAPID of the first map marked default, or 0 when none is marked.
     */
    public static Long getDefaultMapId() throws Exception {
        Long mapId = 0L;
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LSCustomMap", "DEFAULTIMG", true);
        if (dObj.containsTable("Ptrx_LSCustomMap")) {
            Row r = dObj.getFirstRow("Ptrx_LSCustomMap");
            mapId = (Long) r.get("MAPID");
        }
        return mapId;
    }

    /**
     * Lists the resources the user can choose as landing server members, drawn from the user's
     * accessible password rows and joined to their resource type and auto-logon helper. Rows are
     * filtered on the DNS name, the edition's helper names, the list of DNS names collected below
     * and the app-gateway mapping. Result keys are RESIDn, RESNAMEn and DNSNAMEn, counted from 0.
     * Any failure returns null instead of a map.
     */
    public static HashMap getLSResourceNames(Long userId, Long landingServerId) throws Exception {
        log.log(Level.FINER, "Going to get all landing server resource names");

        HashMap resultMap = new HashMap();

        ArrayList<String> landingServerDNSList = getAllLandingServerDNSNamesExceptLSID(landingServerId);
        ArrayList<String> associatedResourcesDNSList = getAssociatedResourcesDNS(landingServerId);

        // The combined list holds the DNS names of other servers' members plus the resources
        // already associated with this server, and it feeds the DNS criterion below.
        landingServerDNSList.addAll(associatedResourcesDNSList);

        String roleName = PMPUserUtil.getUserRole(userId);
        boolean isAdminTypeRole = RoleUtil.isAdminRole(roleName);

        ArrayList<String> ampAllowedConnectionTypes = null;
        // Only non-admin users in the RAM-only edition get a list of allowed connection types;
        // everyone else sees rows without that filter.
        if (FeatureEditionMapper.isRAMOnly() && !isAdminTypeRole) {
            ampAllowedConnectionTypes = AMPConnector.ampAccess.getUserBasedConnectionTypesNames(userId, false);
        }
        List<String> dnsNameCriteriaList = new ArrayList<>();
        for (String dnsName : landingServerDNSList) {
            // Each DNS name is passed through ClientUtil.checkAndEscapeSQLValueString before it
            // goes into the query criterion.
            dnsNameCriteriaList.add(ClientUtil.checkAndEscapeSQLValueString(dnsName));
        }
        List<String> autoLogonHelperList = new ArrayList<>();
        // The PMP-only edition matches only the SSH helper; other editions also match the remote
        // desktop helper names.
        if (FeatureEditionMapper.isPMPOnly()) {
            autoLogonHelperList.add("SSH");
        } else {
            autoLogonHelperList.add("Windows Remote Desktop");
            autoLogonHelperList.add("SSH");
            autoLogonHelperList.add("RDP Console Session");
        }

        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
            // The user-scoped query becomes a derived table. Grouping it on every listed column
            // collapses repeated rows before the joins below.
            SelectQuery subQuery = PasswordHandler.getComputedSelectQuery(userId, true);

            String subQueryDerivedTableName = "Ptrx_Pwds";
            subQuery.setCriteria(new Criteria(Column.getColumn(subQueryDerivedTableName, "PTRX_AID"), null, 1));
            List<GroupByColumn> subQueryGroupByList = new ArrayList<>();
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RID"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_AID"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_ATYPE"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RNAME"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DESC"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "DOMAINNAME"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DNSN"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DEPT"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_LOTN"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_OSTYPE"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RURL"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C1"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C2"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C3"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C4"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C5"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C6"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C7"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C8"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C9"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C10"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C11"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C12"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C13"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C14"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C15"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C16"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C17"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C18"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C19"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C20"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C21"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C22"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C23"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "C24"), false));
            subQuery.setGroupByClause(new GroupByClause(subQueryGroupByList));

            String derivedTableName = "mainquery";
            DerivedTable derivedTable = new DerivedTable(derivedTableName, subQuery);
            SelectQuery finalQuery = new SelectQueryImpl(derivedTable);

            finalQuery.addJoin(new Join(derivedTable, new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn(derivedTableName, "PTRX_RID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
            finalQuery.addJoin(new Join(derivedTable, new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2));
            finalQuery.addJoin(new Join(derivedTable, new Table("Ptrx_ResTypeAutoLogon", "Ptrx_ResTypeAutoLogon"), new Criteria(Column.getColumn("Ptrx_ResTypeAutoLogon", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2));
            finalQuery.addJoin(new Join(derivedTable, new Table("Ptrx_AutoLogonHelper", "Ptrx_AutoLogonHelper"), new Criteria(Column.getColumn("Ptrx_AutoLogonHelper", "HELPERID"), Column.getColumn("Ptrx_ResTypeAutoLogon", "HELPERID"), 0), 2));
            finalQuery.addJoin(new Join(derivedTable, new Table("Ptrx_AppGatewayResMapping"), new Criteria(Column.getColumn(derivedTableName, "PTRX_RID"), Column.getColumn("Ptrx_AppGatewayResMapping", "RESOURCEID"), 0), 1));
            if (FeatureEditionMapper.isRAMOnly()) {
                Long connTypeId = AMPConnector.ampAccess.getConnectionTypeId("https");
                // In the RAM-only edition an extra join to the connection details is added, with a
                // criterion on the connection type id looked up for https.
                finalQuery.addJoin(new Join(derivedTable, new Table("AMP_CONNECTION_DETAILS", "AMP_CONNECTION_DETAILS"), new Criteria(Column.getColumn(derivedTableName, "PTRX_RID"), Column.getColumn("AMP_CONNECTION_DETAILS", "RESOURCE_ID"), 0).and(new Criteria(Column.getColumn("AMP_CONNECTION_DETAILS", "CONNECTION_TYPE_ID"), connTypeId, 1)), 2));
            }
            finalQuery.setDistinct(true);

            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RID"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"));
            finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "SYNCTYPE"));

            Criteria dnsNameListCriteria = null;
            // The DNS criterion is only built when there are names to use; otherwise null is
            // passed to and().
            if (!dnsNameCriteriaList.isEmpty()) {
                dnsNameListCriteria = new Criteria(Column.getColumn(derivedTableName, "PTRX_DNSN"), dnsNameCriteriaList.toArray(new String[0]), 9);
            }

            Criteria agResourceCriteria = new Criteria(Column.getColumn("Ptrx_AppGatewayResMapping", "RESOURCEID"), null, 0);
            finalQuery.setCriteria((new Criteria(Column.getColumn(derivedTableName, "PTRX_DNSN"), "", 1)).and(new Criteria(Column.getColumn("Ptrx_AutoLogonHelper", "HELPERNAME"), autoLogonHelperList.toArray(new String[0]), 8)).and(dnsNameListCriteria).and(agResourceCriteria));

            try (DataSet dataSet = selectQueryUtil.execute(finalQuery)) {
                int index = 0;
                while (dataSet.next()) {
                    Long resId = dataSet.getLong(1);
                    // For restricted users, each row's connection type is looked up, and rows
                    // whose type id is not allowed are skipped before an index is used, so the
                    // keys stay contiguous.
                    if (ampAllowedConnectionTypes != null) {
                        String connType = AMPConnector.ampAccess.getConnectionType(resId);
                        Long connectionTypeId = AMPConnector.ampAccess.getConnectionTypeId(connType);
                        if (!ampAllowedConnectionTypes.contains(Long.toString(connectionTypeId))) {
                            continue;
                        }
                    }

                    String resourceName = dataSet.getString(2);
                    String dnsName = dataSet.getString(3);
                    resultMap.put("RESID" + index, resId);
                    resultMap.put("RESNAME" + index, resourceName);
                    resultMap.put("DNSNAME" + index, dnsName);
                    index++;
                }
            }

            return resultMap;
        } catch (Exception exception) {

            log.log(Level.INFO, exception.getMessage());
            log.log(Level.FINEST, exception.getMessage(), exception);

            return null;
        }
    }

    /**
     * True when any member row of any landing server uses this account for its login.
     */
    public static boolean isAccountUsedByLandingServer(Long accountId) throws Exception {
        boolean isAccountUsedByLandingServer = false;
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LandingServerOrder", "ACCOUNTID", accountId);
        if (dObj != null && dObj.containsTable("Ptrx_LandingServerOrder")) {
            isAccountUsedByLandingServer = true;
        }
        return isAccountUsedByLandingServer;
    }

    /**
     * validates the given landing server id
     *
     * @param landingServerId
     * @return true if valid, false otherwise
     */
    public static boolean isValidLandingSever(Long landingServerId) {
        try {
            Criteria criteria = new Criteria(new Column("Ptrx_LandingServers", "LANDINGSERVERID"), landingServerId, 0);
            DataObject dataObject = PersistenceHandler.getObjects("Ptrx_LandingServers", criteria);
            // A missing DataObject or an empty result both mean the id is not a landing server;
            // lookup exceptions below also give false.
            if (dataObject == null || !dataObject.containsTable("Ptrx_LandingServers")) {
                return false;
            }
            return true;
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage(), e);
        }
        return false;
    }

    /**
     * Passes its own three sync types to getSSHTelnetSupportedResTypes, so the result has the same
     * quoted, parenthesised form.
     */
    public static String getSupportedResourcesForAmp() throws Exception {
        return getSSHTelnetSupportedResTypes(new String[]{"linux", "windows", "windowsdomain"});
    }

    /**
     * @return the resource types of the default SSH/Telnet sync types as a quoted, parenthesized list
     */
    public static String getSSHTelnetSupportedResTypes() throws Exception {
        return getSSHTelnetSupportedResTypes(null);
    }

    /**
     * Same association lookup as getAssociatedLandingServerId, written with an explicit criterion.
     * Returns 0 when the resource has no association, which getLandingServerIdForResource then
     * maps to the sentinel.
     */
    public static Long getLandingServerIdFromResourceId(Long resourceId) throws Exception {
        Long landingServerId = 0L;
        DataObject landingServerDataObj = PersistenceHandler.getObjects("Ptrx_LSResAssociation", new Criteria(new Column("Ptrx_LSResAssociation", "RESOURCEID"), resourceId, 0));

        if (landingServerDataObj.containsTable("Ptrx_LSResAssociation")) {
            Row lsRow = landingServerDataObj.getFirstRow("Ptrx_LSResAssociation");
            landingServerId = (Long) lsRow.get("LANDINGSERVERID");
        }
        return landingServerId;
    }
}
