package com.adventnet.passtrix.organization;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;

/**
 * OrganizationUtil for non MSP setups, where every lookup resolves to the
 * single default organization.
 */
public class OrganizationUtilNonMSP extends OrganizationUtil {

    @Override
    public BidiMap getOrgIdVsUrlDetails() {
        // A BidiMap also maps the url back to the id; its single entry pairs org id 1 with the
        // lower-case "msp".
        final BidiMap orgIdVsUrlMap = new DualHashBidiMap(); //No I18N
        orgIdVsUrlMap.put(1L, "msp"); //No I18N
        return orgIdVsUrlMap;
    }

    @Override
    public Map<Long, String> getOrganizationNames() {
        final Map<Long, String> organizationNameMap = new HashMap<>(); //No I18N
        organizationNameMap.put(1L, "MSPOrg"); //No I18N
        return organizationNameMap;
    }

    @Override
    public Long getOrganizationId(String organizationLoginUrl) {
        // Every url, including null, resolves to org 1.
        return 1l;
    }

    @Override
    public String getOrgLoginUrl(Long organizationId) {
        // Upper case here, while getOrgLoginUrlLowerCase and getOrgIdVsUrlDetails give "msp".
        return "MSP";
    }
    
    /**
     *@param organizationId  Long object
     * @return The url of the given organization. The url returned will be in lower case
     */

    @Override
    public String getOrgLoginUrlLowerCase(Long organizationId) {
        return "msp";
    }

    @Override
    public HashMap<Long, Long[]> getOrganizationIdRange() {
        final HashMap<Long, Long[]> orgIdRangeHash= new HashMap<>();
        // One range, from 1 up to the inherited orgIdRange, covers every id.
        final Long[] idRange = {1l, orgIdRange};
        orgIdRangeHash.put(1l, idRange);
        return orgIdRangeHash;
    }

    /**
     * Every user belongs to the default organization.
     *
     * @param userId Long Object
     */
    @Override
    public Long getOrganizationIdWhereUserBelongs(Long userId) {
        return 1l;
    }

    @Override
    public Long getOrganizationIdForUser(String userName) {
        return 1l;
    }

    @Override
    public Long getOrganizationIdForUser(Long userId) {
        return getOrganizationIdWhereUserBelongs(userId);
    }
    
    @Override
    public boolean isMSPUser(Long userId){
        return true;
    }
    
    @Override
    protected Object getMaxValueFromColumn(String tableName, String columnName){
        // Table and column are ignored; the answer is always orgIdRange.
        return orgIdRange;
    }
    
    @Override
    public HashMap<String, String> getAllClientOrganizations() {
        // There are no client organizations; a new empty map is returned on each call.
        return new HashMap<>();
    }
}
