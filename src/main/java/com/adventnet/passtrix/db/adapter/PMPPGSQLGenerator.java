/*
 * Builds PostgreSQL statements with the same thread-local organization scoping as the MySQL
 * generator, and renders encrypted-column values as pgp_sym_encrypt, decryptschar or decryptsblob
 * calls that carry a key string from PassTrixDBOnPremUtil. getSQLWithHiddenEncryptionKey replaces
 * that key with a mask in SQL text. Select scoping can also widen the org criterion for MSP user
 * groups and, when a setting is on, for super-admin lookups, using containsTable and
 * doesContainsSuperAdminCriteria. Update and delete AND the org range criterion onto the caller's
 * criteria for segregated tables.
 */
package com.adventnet.passtrix.db.adapter;

import com.adventnet.db.adapter.postgres.PostgresSQLGenerator;
import com.adventnet.db.persistence.metadata.DataTypeManager;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.passtrix.MSPConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.ed.PassTrixDBOnPremUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class PMPPGSQLGenerator extends PostgresSQLGenerator
{
	private static final Logger LOG = Logger.getLogger( PMPPGSQLGenerator.class.getName());
	/**
	 * Shared table-to-org-column map, fetched on the first filtered call and again whenever it is
	 * found null or empty.
	 */
	private static Map<String, String> tabNameVsId= null;

	/**
	 * Unencrypted columns return the value unchanged; encrypted columns of a registered type
	 * without a base type use that type's generator, and the rest build the pgcrypto call
	 * themselves.
	 */
	public String getDBSpecificEncryptionString(Column column , String value){
		if(column.isEncrypted()){
			String dataType = column.getDefinition().getDataType();
			if(DataTypeManager.isDataTypeSupported(column.getDataType()) && DataTypeManager.getDataTypeDefinition(column.getDataType()).getBaseType() == null)
			{
				return DataTypeManager.getDataTypeDefinition(column.getDataType()).getDTSQLGenerator(dbType).getDTSpecificEncryptionString(column, value);
			}
			else
			{
				// A registered derived type is reduced to its base type so SBLOB-based types also
				// take the bytea path.
				if(DataTypeManager.isDataTypeSupported(column.getDataType()) && DataTypeManager.getDataTypeDefinition(column.getDataType()).getBaseType() != null){
	                dataType = DataTypeManager.getDataTypeDefinition(dataType).getBaseType();
	            }
	            // Example: an encrypted non-SBLOB column with value ? renders
	            // pgp_sym_encrypt(?,'K','s2k-mode=1, cipher-algo=aes256') where K is the string
	            // returned for argument 3; SBLOB adds a ::BYTEA cast and uses
	            // pgp_sym_encrypt_bytea.
	            String encryptFunctionName = "SBLOB".equals(dataType) ? "pgp_sym_encrypt_bytea" : "pgp_sym_encrypt";
	            return encryptFunctionName + "(" + value + ("SBLOB".equals(dataType) ? "::BYTEA" : "") + ",'" + PassTrixDBOnPremUtil.getDatabaseCryptographySQL(value,3) + "','s2k-mode=1" + ", cipher-algo=aes256" + "')";
			}			
		}
		else{
			return value;
		}
	}

	/**
	 * Decryption mirrors encryption but calls decryptsblob for SBLOB and decryptschar otherwise,
	 * passing only the value and the same key string with no options.
	 */
	public String getDBSpecificDecryptionString( Column column , String value){
		if(column.isEncrypted()){
			String dataType = column.getDefinition().getDataType();
			if(DataTypeManager.isDataTypeSupported(column.getDataType()) && DataTypeManager.getDataTypeDefinition(column.getDataType()).getBaseType() == null)
			{
				return DataTypeManager.getDataTypeDefinition(column.getDataType()).getDTSQLGenerator(dbType).getDTSpecificDecryptionString(column, value);
			}
			else
			{
				if(DataTypeManager.isDataTypeSupported(column.getDataType()) && DataTypeManager.getDataTypeDefinition(column.getDataType()).getBaseType() != null){
	                dataType = DataTypeManager.getDataTypeDefinition(dataType).getBaseType();
	            }
				String encryptFunctionName =  (dataType.equals("SBLOB")) ? "decryptsblob" : "decryptschar";
				return  encryptFunctionName + "(" + value + ",'" + PassTrixDBOnPremUtil.getDatabaseCryptographySQL(value,3) + "')";
			}
		}
		else{
			return value;
		}
	}
	/**
	 * Builds decryption SQL from a data-type name when no Column is at hand; the registered-type
	 * path hands a null column to the type's generator, and no encrypted flag or base-type
	 * reduction is applied.
	 */
	public String getDecryptSQL(String value, String dataType)
	{
		if(DataTypeManager.isDataTypeSupported(dataType) && DataTypeManager.getDataTypeDefinition(dataType).getBaseType() == null)
		{
			return DataTypeManager.getDataTypeDefinition(dataType).getDTSQLGenerator(dbType).getDTSpecificDecryptionString(null, value);
		}
		else
		{
			String encryptFunctionName =  "SBLOB".equals(dataType) ? "decryptsblob" : "decryptschar";
			return encryptFunctionName + "(" + value + ",'" + PassTrixDBOnPremUtil.getDatabaseCryptographySQL(value,3) + "')";
		}
	}
	
	/**
	 * SQL naming one of the four crypto functions has every occurrence of the quoted key, as
	 * returned for a null value with argument 3, replaced by '****'; other SQL, a null key, or a
	 * key not present in quotes leaves the text unchanged. Example: decryptschar(x,'K') becomes
	 * decryptschar(x,'****').
	 */
	public String getSQLWithHiddenEncryptionKey(String query) {
		if(query.contains("pgp_sym_encrypt") || query.contains("pgp_sym_decrypt") || query.contains("decryptschar") || query.contains("decryptsblob")){
			String key = PassTrixDBOnPremUtil.getDatabaseCryptographySQL(null,3);
			if(key != null && query.contains("'"+key+"'")){
				query = query.replace("'"+key+"'", "'****'");
			}
		}
		return query;
	}

	/**
	 * Uses the same gating and first-matching-table rule as the MySQL generator, but calls
	 * QueryUtil.setDataType on both rendering paths.
	 */
	@Override
	public String getSQLForSelect(Query query) throws QueryConstructionException 
	{
		boolean isOrgBasedScope = false;
		Column tempColumn = null;
		try {
			String isClientCall = PMPThreadLocal.getIsClientCall();
			if (isClientCall == null) {
				return super.getSQLForSelect(query);
			} 
			else
			{
				String skipOrgFilter = PMPThreadLocal.getSkipOrganizationFilter();
				if (skipOrgFilter != null && skipOrgFilter.equals("true")) {
					return super.getSQLForSelect(query);
				}
			}

			if (tabNameVsId == null || tabNameVsId.isEmpty() || tabNameVsId.size() == 0) {
				tabNameVsId = MSPUtil.getInstance().getSegregatedTableNameVsId();
			}
			if (query instanceof SelectQuery) 
			{
				List<String> tableNames = new ArrayList<>();
				Long orgId = null;
				Criteria orgBasedCrit = null;
				SelectQuery sq = ((SelectQuery) query);
				List tableList = sq.getTableList();
				Iterator itr = tableList.iterator();
				while (itr.hasNext()) {
					Table tbl = (Table) itr.next();
					String tableName = tbl.getTableName();
					// Names are collected only up to the matching table because of the break
					// below, so the Ptrx_OrgUserGroup check sees only tables listed before or at
					// that point.
					tableNames.add(tableName);
					String tableAlias = tbl.getTableAlias();
					if (tabNameVsId.containsKey(tableName)) {
						orgId = MSPUtil.getOrgIdLongFromThreadLocal();
						isOrgBasedScope = true;
						String colName = tabNameVsId.get(tableName);
						Column column = Column.getColumn(tableAlias, colName);
						tempColumn = column;
						HashMap orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
						Long[] id = (Long[]) orgIdRangeMap.get(orgId);
						orgBasedCrit = new Criteria(column, id, 14);
						/* Add MSP Org Id to Retrieve MSP User Group Ptrx_UserGroup.UserGroupId */ // No i18N
						if(orgBasedCrit != null && orgBasedCrit.getColumn().toString().contains("Ptrx_UserGroup.USERGROUPID") && tableNames.contains("Ptrx_OrgUserGroup"))
						{
							Long[] mspIdRange = MSPUtil.getIdRangeForOrg(MSPUtil.getMSPOrgId());
							Criteria mspOrgBasedCrit = new Criteria(column, mspIdRange, 14);
							// The user-group rows of the MSP org are accepted by OR, so the result
							// is O OR M before any further widening.
							orgBasedCrit = orgBasedCrit.or(mspOrgBasedCrit);
						}
						break;
					}
				}
				
				if (isOrgBasedScope) 
				{
					Criteria overallCrit = sq.getCriteria();
					// The setting is read for the MSP org id, not for the current org.
					boolean mspSuperAdminOptionEnabled = PMPUtils.isSettingEnabled(MSPConstants.use_msp_super_admin_as_super_admin_for_all_org, MSPUtil.getMSPOrgId());
					// Widening needs all of: MSP mode on, the setting enabled, Ptrx_SuperAdmin
					// present as a table or in the criteria text, a known org id, and a current
					// org different from the MSP org.
					if(MSPUtil.isMSPEnabled && (containsTable(tableList, "Ptrx_SuperAdmin") || (overallCrit != null && overallCrit.toString().trim().contains("Ptrx_SuperAdmin"))) && mspSuperAdminOptionEnabled && orgId != null && !MSPUtil.getMSPOrgId().equals(orgId)) // To enable MSP Superadmin to bypass overall criteria for all similar organizations.
					{
						// tempColumn is set whenever isOrgBasedScope is true, since both are
						// assigned in the same loop branch.
						Criteria cri = MSPUtil.getCriteriaForACViewUserList(orgId, tempColumn.getTableAlias());
						orgBasedCrit = orgBasedCrit.or(cri);
					}
					// With the bypass marker present, the setting off and a
					// Ptrx_SuperAdmin.ISSUPERADMIN test in the criteria, this branch is skipped
					// and the plain AND below applies; the ACView criterion here uses the fixed
					// alias AaaUser rather than the found table's alias.
					if (overallCrit != null && overallCrit.toString().trim().contains("AaaUser.DESCRIPTION != 'BYEPASSOVERALLCRITERIA'")) 
					{
						boolean mspSuperAdminOptionDisabled = !mspSuperAdminOptionEnabled;
						if(!mspSuperAdminOptionDisabled || !doesContainsSuperAdminCriteria(overallCrit)) // modify the overall criteria when the msp superadmin option is enabled or the overall criteria does not contain superadmin criteria.
						{
							Criteria cri = MSPUtil.getCriteriaForACViewUserList(orgId,"AaaUser");
							// Example: existing criteria C, org criterion O and ACView criterion A
							// give C AND (O OR A).
							overallCrit = overallCrit.and(orgBasedCrit.or(cri));
							sq.setCriteria(overallCrit);
							QueryUtil.setDataType(query);
							return super.getSQLForSelect(query);
						}
					}
					// Example: existing criteria C gives C AND O; no criteria gives just O.
					if (overallCrit != null) 
					{
						overallCrit = overallCrit.and(orgBasedCrit);
					} 
					else 
					{
						overallCrit = orgBasedCrit;
					}
					sq.setCriteria(overallCrit);
				}
			}
		} catch (Exception ex) {
			LOG.finest("Exception in PgSql getSQLForSelect :::" + ex);
			ex.printStackTrace();
			throw new QueryConstructionException("EXCEPTION IN PassTrixPGSQLGenerator - getSQLForSelect()", ex);
		}
		QueryUtil.setDataType(query);
		return super.getSQLForSelect(query);
	}

	/**
	 * Scopes an UPDATE on a segregated table exactly as the MySQL generator does: the column is
	 * qualified by table name, the org criterion is ANDed on or stands alone, and
	 * setTypeForCriteria runs on every non-bypassed path.
	 */
	@Override
	public String getSQLForUpdate(String tableName, Map newValues, Criteria criteria) throws QueryConstructionException {
		boolean isOrgBasedScope = false;
		try {
			String isClientCall = PMPThreadLocal.getIsClientCall();
			String skipOrgFilter = PMPThreadLocal.getSkipOrganizationFilter();
			if (isClientCall == null || (skipOrgFilter != null && skipOrgFilter.equals("true"))) {
				return super.getSQLForUpdate(tableName, newValues, criteria);
			}
			if (tabNameVsId == null || tabNameVsId.isEmpty() || tabNameVsId.size() == 0) {
				tabNameVsId = MSPUtil.getInstance().getSegregatedTableNameVsId();
			}
			Criteria orgBasedCrit = null;
			if (tabNameVsId.containsKey(tableName)) {
				isOrgBasedScope = true;
				Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
				String colName = tabNameVsId.get(tableName);
				Column column = new Column(tableName, colName);
				HashMap orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
				Long[] id = (Long[]) orgIdRangeMap.get(orgId);
				orgBasedCrit = new Criteria(column,id, 14);
			}
			if(isOrgBasedScope)
			{
				if (criteria != null)
				{
					criteria = criteria.and(orgBasedCrit);
				}
				else
				{
					criteria = orgBasedCrit;
				}
			}
		} catch (Exception ex) {
			LOG.finest("Exception in PgSql getSQLForUpdate() :::" + ex);
			ex.printStackTrace();
			throw new QueryConstructionException("", ex);
		}
		QueryUtil.setTypeForCriteria(criteria);
		return super.getSQLForUpdate(tableName, newValues, criteria);
	}

	/**
	 * Scopes a DELETE the same way as getSQLForUpdate, so a client call removes only rows within
	 * the current org's id range.
	 */
	@Override
	public String getSQLForDelete(String tableName, Criteria criteria) throws QueryConstructionException 
	{
		boolean isOrgBasedScope = false;
		try 
		{
			String isClientCall = PMPThreadLocal.getIsClientCall();
			String skipOrgFilter = PMPThreadLocal.getSkipOrganizationFilter();
			if (isClientCall == null || (skipOrgFilter != null && skipOrgFilter.equals("true"))) 
			{
				return super.getSQLForDelete(tableName, criteria);
			}
			if (tabNameVsId == null || tabNameVsId.isEmpty() || tabNameVsId.size() == 0) 
			{
				tabNameVsId = MSPUtil.getInstance().getSegregatedTableNameVsId();
			}
			Criteria orgBasedCrit = null;
			if (tabNameVsId.containsKey(tableName))
			{
				isOrgBasedScope = true;
				Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
				String colName = tabNameVsId.get(tableName);
				Column column = new Column(tableName, colName);
				HashMap orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
				Long[] id = (Long[]) orgIdRangeMap.get(orgId);
				orgBasedCrit = new Criteria(column, id, 14);
			}
			if (isOrgBasedScope) 
			{
				if (criteria != null) 
				{
					criteria = criteria.and(orgBasedCrit);
				} 
				else 
				{
					criteria = orgBasedCrit;
				}
			}
		} 
		catch (Exception ex) 
		{
			LOG.finest("Exception in PgSql getSQLForDelete() :::" + ex);
			ex.printStackTrace();
			throw new QueryConstructionException("", ex);
		}
		QueryUtil.setTypeForCriteria(criteria);
		return super.getSQLForDelete(tableName, criteria);
	}
	
	/**
	 * Matches by table name, not alias; an empty list gives false, and each entry is cast to
	 * Table.
	 */
	private static boolean containsTable(List tableList, String tableName)
	{
		for (Object tbl : tableList) {
			if (tableName.equals(((Table) tbl).getTableName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Renders a Ptrx_SuperAdmin.ISSUPERADMIN test against true with comparator 0 and looks for
	 * that exact text inside the given criteria's string form, so only the same rendering matches;
	 * null criteria give false.
	 */
	public static boolean doesContainsSuperAdminCriteria(Criteria criteria)
    {
    	Criteria superAdminCri = new Criteria(Column.getColumn("Ptrx_SuperAdmin", "ISSUPERADMIN"),true,0); //No I18N
    	String superAdminCriString = superAdminCri.toString();
    	return criteria != null && criteria.toString().contains(superAdminCriString);
    }
}
