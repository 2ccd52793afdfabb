package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.client.util.SortUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Iterator;

public  class  AuditUtils {

	/**
	 * Mutable and shared across all callers; it is only read here, and its contents decide the
	 * RAM-only filter below.
	 */
	public static final ArrayList<String> AMP_OPERATION_TYPES = new ArrayList<String>();

	/**
     * This method is used to get the Operation type for a particular audit
     * @param 'auditType'
     * @return 'ArrayList ' of Operation Type
     **/	
	
	public static ArrayList getOperationType(String auditType) throws Exception{
		Criteria criteria=new Criteria(new Column("Ptrx_AuditConfiguration", "AUDIT_TYPE"),auditType,0);
		// When MSP is disabled, MSP-only audit types are left out; the other two queries apply the
		// same rule.
		if(!MSPUtil.isMSPEnabled) {
			criteria=criteria.and(new Criteria(new Column("Ptrx_AuditConfiguration","ISMSPAUDITTYPE"),false,0));
		}
		DataObject auditDO = PersistenceHandler.getObjects("Ptrx_AuditConfiguration",criteria); 
		Iterator it=auditDO.getRows("Ptrx_AuditConfiguration");
		ArrayList al=new ArrayList();
		while(it.hasNext())
		{
			Row rw=(Row)it.next();
			String operationType = (String) rw.get("OPERATION_TYPE");
			al.add(operationType);
		}
		
		// Editions other than PAM drop the PAM operation types; removeAll discards every copy of a
		// matching entry, not just the first.
		if(!FeatureEditionMapper.isPAM())
		{
			ArrayList<String> pamAuditConstants = getPamAuditConstants();		
			al.removeAll(pamAuditConstants);
		}
		
		
		// Sorting runs after the edition filter, so the caller always gets the filtered list in
		// sorted order.
		al=SortUtil.sortArrayList(al);
		
		return al;	
	}
	
	
		/**
		 * Returns the CONF_ID values as Longs, unsorted and without the PAM edition filter.
		 */
		public static ArrayList getOperationTypeForAuditsFeed(String auditType) throws Exception
		{
			SelectQuery conf_idsSelect = new SelectQueryImpl(new Table("Ptrx_AuditConfiguration"));	
			conf_idsSelect.addSelectColumn(new Column("Ptrx_AuditConfiguration", "CONF_ID"));		
			Criteria criteria=new Criteria(new Column("Ptrx_AuditConfiguration","AUDIT_TYPE"),auditType, 0);
			if(!MSPUtil.isMSPEnabled)
			{
				criteria = criteria.and(new Criteria(new Column("Ptrx_AuditConfiguration","ISMSPAUDITTYPE"),false,0));
			}
			conf_idsSelect.setCriteria(criteria);	    
	  	 	DataObject auditDO = PersistenceHandler.persistence.get(conf_idsSelect);	
			Iterator it=auditDO.getRows("Ptrx_AuditConfiguration");
			ArrayList al=new ArrayList();
			while(it.hasNext())
			{
				Row rw=(Row)it.next();
				Long conf_id = (Long) rw.get("CONF_ID");
				al.add(conf_id);
		     }
			return al;	
	}	
		
	/**
	    * Returns the sorted operation types of the given audit type, translated into the
	    * language of the given user.
	    * @return 'ArrayList ' of translated Operation Type
	    **/	
		public static ArrayList getLocalizedOperationType(String auditType, String userName) throws Exception{
			String langId = I18NUtil.getLanguageId(userName);
			SelectQuery  query = (SelectQuery)new SelectQueryImpl(new Table("Ptrx_LanguageMapping"));
			Column column = new Column("Ptrx_LanguageMapping","*");
			query.addSelectColumn(column);
			Join join = new Join("Ptrx_LanguageMapping", "Ptrx_AuditConfiguration", new String[] { "BASELANGUAGE" }, new String[] { "OPERATION_TYPE" }, 2);
			query.addJoin(join);
			Criteria criteria=new Criteria(new Column("Ptrx_AuditConfiguration", "AUDIT_TYPE"),auditType,0);
			criteria=criteria.and(new Criteria(new Column("Ptrx_LanguageMapping","LANGUAGEID"), langId, 0));
			if(!MSPUtil.isMSPEnabled)
			{
				criteria = criteria.and(new Criteria(new Column("Ptrx_AuditConfiguration","ISMSPAUDITTYPE"),false,0));
			}
			if(FeatureEditionMapper.isRAMOnly())
			{
				String[] otString = new String[AMP_OPERATION_TYPES.size()];
				otString = AMP_OPERATION_TYPES.toArray(otString);
				// These entries are compared with the translated text, so they have to be in the
				// user's language to match.
				criteria = criteria.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),otString,8));
			}
			query.setCriteria(criteria);
			
			DataObject auditDO = PersistenceHandler.persistence.get(query);

			// Values come from the language mapping rows, so each operation type appears only
			// through a translation for langId.
			Iterator it=auditDO.getRows("Ptrx_LanguageMapping");
			ArrayList al=new ArrayList();
			while(it.hasNext())
			{
				Row rw=(Row)it.next();
				String operationType = (String) rw.get("TRANSLATEDLANGUAGE");
				al.add(operationType);
			}
			al=SortUtil.sortArrayList(al);
			return al;		
		}
	}
