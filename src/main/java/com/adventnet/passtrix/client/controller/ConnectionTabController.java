/*
 * Builds the JSON behind a connections tab: lists of resources for a chosen view, and lists of
 * accounts for a resource with each account's connect or request status. Each public entry point
 * resets a per-thread HashMap of request state and records request parameters in it. It then calls
 * ConnectionTabResourceUtils or ConntectionTabAccountUtils, which read that state to pick a query,
 * run it and turn rows into JSON, and the state is cleared in a finally block. The auto logon
 * helper map must be stored before resource rows are converted, because the row converters read it
 * from the state. Account share sets are fetched before account criteria are built. Resource row
 * positions go into an id-to-index map the caller returns alongside the list.
 */
package com.adventnet.passtrix.client.controller;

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
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPShareThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.resource.UserPersonalizedResourceInfoUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.appgateway.cli.components.versioning.AgCLIVersioning;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members; every helper passes data through the thread-local state map, so all
 * calls for one request must run on one thread between intialize_state and clear_state.
 */
public class ConnectionTabController {
	
	/**
	 * String keys shared by the nested helpers: view names, state map keys, share type values and
	 * one column alias.
	 */
	private static class Constants{
		
		/**
		 * View names as they arrive in request parameters or from the stored pinned tab; most of
		 * them are also keys of the query table in ConnectionTabResourceUtils.Query, and the two
		 * views spelled only as literals elsewhere use the same table.
		 */
		static class Views{
			static final String ALL_MY_RESOURCES = "All My Passwords";
			static final String OWNED_AND_MANAGED_RESOURCES = "Owned And Managed Passwords";
			static final String RECENTLY_ACCESSED_RESOURCES = "My Recent Passwords";
			static final String FAVOURITE_RESOURCES = "My Favourite Passwords";
			static final String FILE_TRANSFER = "Transfer Files";
			static final String WEBAPP_RESOURCES = "PMP Bookmarklet";
			static final String RESOURCEGROUP = "RESOURCEGROUP";
			static final String ACCOUNTBYACCOUNTID = "ACCOUNTBYACCOUNTID";
			static final String WINDOWS_DOMAIN_RESOURCES = "WindowsDomainResources";
			static final String HTTPS_PROXY = "HTTPS Proxy";
		}
		
		/**
		 * Keys of the per-request state map; a key that was never written reads back as null,
		 * which callers replace with a default through Optional.
		 */
		static class State{
			public static final String SUB_VIEW_NAME = "subViewNameisAccountArea";
			static final String REMOTEFILETRANSFER_IN_USERROLE = "isSFTPAllowedForUser";
			static final String ACCOUNT_ID = "account_id";
			static final String CONN_TAB_ACTIVE_VIEW_NAME = "view_name";
			static final String IS_USER_RESOURCE_OWNER = "is_user_is_res_owner";
			static final String RESOURCE_GROUP_ID = "group_id";
			static final String RESOURCE_ID = "resource_id";
			static final String IS_OWNED_AND_MANAGED = "is_owned_and_managed";
			static final String CURRENT_RESOURCE_ID = "CURRENT_RESOURCE_ID";
			/**
			 * Count of rows kept so far by the running executeOldQuery; construct_resIdVsIndexMap
			 * stores it as the position of the row being built.
			 */
			static final String QUERY_ROW_IDX = "queryRowCounter";
			/**
			 * Key of the resource id to list position map, which getResources creates only when
			 * SUB_VIEW_NAME has been stored.
			 */
			static final String RESID_VS_IDX = "resIdVsIndexMap";
		}
		
		/**
		 * Share levels written into the resource share map and returned for single accounts;
		 * READONLY is also the level passed to the resource group access check.
		 */
		static class Sharetype{
			static final String READONLY = "readonly";
			static final String COMPLETE = "complete";
			static final String READWRITE = "readwrite";
		}
		
		/**
		 * Zero is the "no id" sentinel: filterLong turns it into null, and group ids default to it
		 * when the request gives none.
		 */
		static final Long EMPTY_NOTNULL_LONG_VALUE = 0L;
		/**
		 * State key for the user whose personal resource descriptions are shown; only
		 * getDomainResources stores it, so other entry points produce empty personal descriptions.
		 */
		static final String PERSONAL_DESC_SHOWN_USERID = "PersonalDescShownUserId";
		static final String DEFAULT_TAB_NAME = "HOMETABVIEW"; 
		/**
		 * Helper name removed from helper names when the file transfer role is missing, and the
		 * helper name whose OS ids the file transfer view looks up.
		 */
		static final String SFTP="SFTP";
		

		
		static class Columns{
			/**
			 * Alias given to the helper name column in queryForAutoLogonsAndOsId and read back
			 * from each row under the same text.
			 */
			static final String AUTOLOGON_NAMES = "autolognnames";
		}
	}
	private static Logger logger =Logger.getLogger(ConnectionTabController.class.getName());

	/**
	 * Treats zero as absent, so an id of 0 behaves like a missing one: 0L gives null, 5L gives 5L,
	 * null stays null.
	 */
	static Function<Long,Long> filterLong = val -> (val!=null && val.equals(Constants.EMPTY_NOTNULL_LONG_VALUE)) ? null : val;
	
	/**
	 * Blank or whitespace-only text becomes null; other text is returned untrimmed, so " a " stays
	 * " a ".
	 */
	static Function<String,String> filterString = val -> (val!=null && val.trim().isEmpty()) ? null : val;
	
	/**
	 * Parses request text into an id, with blank, unparsable and zero values all giving null. For
	 * example "12" gives 12, "0" gives null, "abc" gives null, and " 12" gives null because
	 * Long.valueOf does not accept the padding.
	 */
	static Function<String,Long> convertLong = (value) -> {
		try {
			Long val=filterString
					.andThen(Long::valueOf)
					.andThen(filterLong)
					.apply(value);
			return val;
		}catch(Exception exception) {
			return null;
		}
		
	};
	
	/*
	 * Per-request state shared by the helpers of this controller
	 * */
	
	private static ThreadLocal<HashMap<String,Object>> contab_controller = new ThreadLocal<>();
	
	/**
	 * Writes into the current thread's map; before intialize_state has run on this thread
	 * ThreadLocal.get returns null and this throws NullPointerException.
	 */
	private static void add_state(String key,Object value) {
		contab_controller.get().put(key,value);
	}
	
	/**
	 * Same precondition as add_state; a key that is absent returns null.
	 */
	private static Function<String,Object> get_state = (key) -> {
		return contab_controller.get().get(key);
	};
	
	/**
	 * Drops any map left by an earlier call on this thread before installing an empty one, so no
	 * view name, ids or flags carry over between requests.
	 */
	private static Supplier<Boolean> intialize_state = () -> {
		contab_controller.remove();
		contab_controller.set(new HashMap<>());
		return true;
	};
	
	/**
	 * Run from the finally block of every public entry point; besides this controller's map it
	 * clears the share sets held by PMPShareThreadLocal.
	 */
	private static Supplier<Boolean> clear_state = () -> {
		contab_controller.remove();
		PMPShareThreadLocal.clearThreadLocalVariables();
		return true;
	};
	
	/**
	 * Clears only PMPShareThreadLocal and keeps this controller's map; getResources runs it right
	 * after the share sets have been copied into RES_SHARE_MAP.
	 */
	private static Supplier<Boolean> clearThreadVariable = () -> {
		PMPShareThreadLocal.clearThreadLocalVariables();
		return true;
	};
	
	/**
	 * Reads the HOMETABVIEW value of the current user's tab preference row in the current
	 * organization. If there is no row, the value is null, or the query fails, it falls back to
	 * ALL_MY_RESOURCES.
	 */
	static Supplier<String> pinnedtab_name= () -> {
		String rtn_dta = null;
		try {
			Criteria crit = new Criteria(new Column("Ptrx_TabPreference", "USERID"), PasstrixliteUtil.getUserId(), 0);
			crit = crit.and(new Criteria(new Column("Ptrx_TabPreference", "ORGANIZATIONID"), MSPUtil.getOrgIdFromThreadLocal(), 0));
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_TabPreference", crit);
			// containsTable is false when no preference row matched the user and organization.
			if(dataObj.containsTable("Ptrx_TabPreference"))
			{
				rtn_dta = (String) dataObj.getFirstRow("Ptrx_TabPreference").get("HOMETABVIEW");
			}
		} catch (Exception exception) {
			logger.log(Level.WARNING, exception.getMessage(),exception);
		}
		rtn_dta = Optional
				.ofNullable(rtn_dta)
				.orElse(Constants.Views.ALL_MY_RESOURCES);
		return rtn_dta;
	};
	
	/**
	 * Compares the current user with USERID on the first Ptrx_Owner row of the resource; any
	 * exception while querying or reading the row is logged and reported as false.
	 */
	private static Function<Long, Boolean> check_ownership = (Long resource_id) -> {
		Long user_id = PasstrixliteUtil.getUserId();
		Long owner_id = Constants.EMPTY_NOTNULL_LONG_VALUE;
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Owner"));
			query.addSelectColumn(Column.getColumn("Ptrx_Owner", "*"));
			query.setCriteria(new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"), resource_id, 0));
			DataObject dobj = excecute_query(query);
			owner_id = (Long) (dobj.getFirstRow("Ptrx_Owner").get("USERID"));
			return (user_id.equals(owner_id)) ? true : false;
		} catch (Exception exception) {
			logger.log(Level.WARNING, exception.getMessage(),exception);
		}
		return false;
	};
	
	/**
	 * Takes an account id and returns that account's resource id. It also stores the id under
	 * RESOURCE_ID, which getAccountJSONForAccountId reads right after. On failure it returns 0 and
	 * stores nothing, so RESOURCE_ID then reads back as null.
	 */
	private static Function<Long, Long> get_accountid_from_resourceid = (account_id) -> {
		try {
			Long temp_resId = ResourceUtils.getResourceIdFromAccountId(account_id);
			add_state(Constants.State.RESOURCE_ID, temp_resId);
			return temp_resId;
		} catch (Exception exception) {
			logger.log(Level.WARNING, exception.getMessage(),exception);
		}
		return Constants.EMPTY_NOTNULL_LONG_VALUE;
	};
	
	/**
	 * A failed lookup counts as not super admin, which keeps the narrower account criteria and
	 * skips the connect override in getAccessControlDetails.
	 */
	private static Supplier<Boolean> is_user_super_administrator = () -> {
		try {
			return ResourceUtils.isSuperAdmin(PasstrixliteUtil.getUserId());
		} catch (Exception exception) {
			logger.log(Level.WARNING, exception.getMessage(),exception);
		}
		return false;
	};
	
	/**
	 * Runs the two-argument overload, then applies the post step to each kept object in list
	 * order; the data set is already closed by then, so the post step can run its own lookups.
	 */
	private static ArrayList<JSONObject> executeOldQuery(SelectQuery sqlQuery, Function<DataSet,JSONObject> outputJsonModalConstructor, Consumer<JSONObject> outputJsonModalConstructorPost) throws Exception{
		ArrayList<JSONObject>resultJsonList = executeOldQuery(sqlQuery, outputJsonModalConstructor);
		resultJsonList.forEach(outputJsonModalConstructorPost);
		return resultJsonList;
	}
	
	/**
	 * Adds gateway id, gateway version and connection gateway id columns through three chained
	 * joins; filterForAGResource reads them from each resource row to decide which helpers remain.
	 */
	private static void addAgQuery(SelectQuery sqlQuery) {
		sqlQuery.addSelectColumn(Column.getColumn("Ptrx_AppGatewayResMapping", "GATEWAYID","GATEWAYID"));
		sqlQuery.addSelectColumn(Column.getColumn("AppGatewayServerDetails", "version","GATEWAYVERSION"));
		sqlQuery.addSelectColumn(Column.getColumn("Ptrx_AppGatewayConnectionResMapping", "GATEWAYID","AG_CONNECTION_GATEWAYID"));
		Join agMappingJoin = new Join("Ptrx_Account", "Ptrx_AppGatewayResMapping", new Criteria(new Column("Ptrx_Account", "RESOURCEID"), new Column("Ptrx_AppGatewayResMapping", "RESOURCEID"), 0), 1);
		sqlQuery.addJoin(agMappingJoin);
		
		Join agDetailJoin = new Join("Ptrx_AppGatewayResMapping", "AppGatewayServerDetails", new Criteria(new Column("Ptrx_AppGatewayResMapping", "GATEWAYID"), new Column("AppGatewayServerDetails", "serverid"), 0), 1);
		sqlQuery.addJoin(agDetailJoin);
		
		Join agconMappingJoin = new Join("AppGatewayServerDetails", "Ptrx_AppGatewayConnectionResMapping", new Criteria(new Column("AppGatewayServerDetails", "serverid"), new Column("Ptrx_AppGatewayConnectionResMapping", "GATEWAYID"), 0), 1);
		sqlQuery.addJoin(agconMappingJoin);
		
		// Among the resource queries here only the recently accessed one sets a group by. The new
		// select columns must be grouped as well, otherwise the grouped query would select
		// ungrouped columns.
		GroupByClause groupByClause = sqlQuery.getGroupByClause();
		if (groupByClause != null) {
		    List<GroupByColumn> groupByList = groupByClause.getGroupByColumns();
		    groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_AppGatewayResMapping", "GATEWAYID"), false));
		    groupByList.add(new GroupByColumn(Column.getColumn("AppGatewayServerDetails", "version"), false));
		    groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_AppGatewayConnectionResMapping", "GATEWAYID"), false));
		    sqlQuery.setGroupByClause(new GroupByClause(groupByList));
		}
	}
	
	/**
	 * Passes each row to the constructor and keeps the non-null results in row order. A null
	 * result drops the row. Exceptions from running the query propagate after try-with-resources
	 * has closed the data set and the query util.
	 */
	private static ArrayList<JSONObject> executeOldQuery(SelectQuery sqlQuery, Function<DataSet,JSONObject> outputJsonModalConstructor) throws Exception{
		
		// A query supplier that caught an exception returns null; this turns that into a
		// NullPointerException before any database work, which the callers catch and log.
		Optional
		.ofNullable(sqlQuery)
		.orElseThrow(NullPointerException::new);
		
		ArrayList<JSONObject>resultJsonList = new ArrayList<JSONObject>();
		// The outer argument is ignored, so accumulateJson1 simply appends non-null objects to
		// resultJsonList.
		Function<JSONObject, Consumer<JSONObject>> accumulateJson = 
				json1 -> json -> { if(json != null) resultJsonList.add(json); };
		Consumer<JSONObject> accumulateJson1= accumulateJson.apply(null);
		
		try
		(SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(sqlQuery)) {
			
			// Reset for each query so positions start at 0 for every list, including the
			// helper-map queries that keep no rows.
			add_state(Constants.State.QUERY_ROW_IDX, 0L);
			
			while(dataSet.next()) {
				
				JSONObject json = outputJsonModalConstructor.apply(dataSet);
				
				// The counter counts only rows the constructor kept, so it equals the position in
				// the result list. The constructor runs before the increment, so
				// construct_resIdVsIndexMap records the row's zero-based position.
				if(json != null) add_state(Constants.State.QUERY_ROW_IDX, (Long) get_state.apply(Constants.State.QUERY_ROW_IDX) + 1);
				
				accumulateJson1.accept(json);
			}
			
			return resultJsonList;
		}
		
	}
	
	/**
	 * Loads a DataObject for the query and wraps the constructor's result under "data";
	 * getAccountListForResourceIdAndConnectPermission reads back that key.
	 */
	private static JSONObject excecute_query(SelectQuery query,Function<DataObject,JSONObject> output_json_modal_constructor ) throws Exception {
		JSONObject json_obj =new JSONObject();
		Consumer<Object> add_value_to_json_list = (json) -> { json_obj.put("data", json); };
		DataObject data_object = PersistenceHandler.persistence.get(query);
		add_value_to_json_list.accept(output_json_modal_constructor.apply(data_object));
		return json_obj;
	}
	
	/**
	 * Plain loader used by check_ownership, where only the owner row is needed.
	 */
	private static DataObject excecute_query(SelectQuery query) throws Exception {
		return PersistenceHandler.persistence.get(query);
	}
	
	/**
	 * Status codes for a user and account. Levels 0 to 4 are compared with, or copied from, the
	 * STATUS column of request rows in getAccessControlDetails, and CONNECT (-1) marks direct
	 * access.
	 */
	public static class AccessLevel{
		
		static Long INUSE = 4L;
		static Long CHECK_IN = 3L;
		static Long CHECK_OUT = 2L;
		static Long WAITING = 1L;
		static Long REQUEST = 0L;
		static Long CONNECT = -1L;
		
		/*
		 * Access level Name to I18NUserUtil
		 * */
		public static String getI18nValueForAccessLevel(Integer level) {
			// Goes through the text form so the value becomes a Long; comparing an Integer with
			// the Long constants through equals would always be false. A null level throws
			// NullPointerException here, outside the try.
			Long access_level = Long.valueOf(level.toString());
			try {
				// Levels outside -1 to 4 match no branch and return the empty string.
				if(INUSE.equals(access_level)) { return I18NUserUtil.getMsg("amp.connection.status_in_use"); }
				else if(CHECK_IN.equals(access_level)) { return I18NUserUtil.getMsg("jsp.PasswordCheckin.Check_In"); }
				else if (CHECK_OUT.equals(access_level)) { return I18NUserUtil.getMsg("amp.connection.status_check_out"); }
				else if (WAITING.equals(access_level)) { return I18NUserUtil.getMsg("amp.connection.status_waiting"); }
				else if (REQUEST.equals(access_level)) { return   I18NUserUtil.getMsg("java.AccessControlUtils.Request_Text"); }
				else if (CONNECT.equals(access_level)) {return I18NUserUtil.getMsg("jsp.home.CustomAutoLogonHelper.Connect"); }
			}catch(Exception exception) {
				logger.log(Level.WARNING, exception.getMessage(),exception);
			}
			
			return "";
		}
	}
	
	/**
	 * Resource list side: chooses the query for a view, converts each row to JSON, and records
	 * each resource's position in the list.
	 */
	protected static class ConnectionTabResourceUtils{
		
		/**
		 * Builds, once per request, a map between OS ids and auto logon helper names; only the
		 * direction the current view needs is built.
		 */
		private static class AutoLogonHelper{
			/**
			 * One row per OS id and helper pair, sorted by OS id ascending so the helpers of one
			 * OS id come together.
			 */
			static Supplier<SelectQuery> queryForAutoLogonsAndOsId = () -> {
				Table baseTable = new Table("Ptrx_ResTypeAutoLogon", "Ptrx_ResTypeAutoLogon");
				SelectQuery finalQuery = new SelectQueryImpl(baseTable);
				finalQuery.addJoin(new Join(baseTable, new Table("Ptrx_AutoLogonHelper", "Ptrx_AutoLogonHelper"), new Criteria(Column.getColumn("Ptrx_ResTypeAutoLogon", "HELPERID"), Column.getColumn("Ptrx_AutoLogonHelper", "HELPERID"), 0), 1));
				finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResTypeAutoLogon", "OSID"));
				finalQuery.addSelectColumn(Column.getColumn("Ptrx_AutoLogonHelper", "HELPERNAME", "autolognnames"));
				finalQuery.addSortColumn(new SortColumn(Column.getColumn("Ptrx_ResTypeAutoLogon", "OSID"), true, false, null));
				return finalQuery;
			};
			
			/**
			 * FILE_TRANSFER gets the helper to OS ids map, and every other view, or a missing view
			 * name, gets the OS id to helpers map. The getter for the direction that was not built
			 * therefore returns null. Any exception is logged and gives false.
			 */
			private static boolean construct_autologon_map() {
				try {
					String key_name = (String) Optional
							.ofNullable(get_state.apply(Constants.State.CONN_TAB_ACTIVE_VIEW_NAME))
							.orElse(Constants.Views.ALL_MY_RESOURCES);
					return (Constants.Views.FILE_TRANSFER.equals(key_name) ? construct_autologon_osid_map() : construct_osid_autologon_map());
				} catch (Exception exception) {
					logger.log(Level.WARNING, exception.getMessage(),exception);
				}
				return false;
			}
			
			/* Strips SFTP from the helper name when the user lacks the file transfer role */
			static Function<String,String> check_user_roles_for_autologon = (result_string) -> {
				Boolean is_sftp_allowed_for_user = (Boolean) Optional
						.ofNullable(get_state.apply(Constants.State.REMOTEFILETRANSFER_IN_USERROLE))
						.orElse(false);
				// Without the role, every occurrence of SFTP is removed: "SFTP" becomes "", which
				// filterString then turns into null so the helper is skipped.
				if(!is_sftp_allowed_for_user) {
					result_string = (result_string.contains(Constants.SFTP)) ? result_string.replace(Constants.SFTP, "") : result_string;
				}
				return result_string;
			};
			
			/**
			 * The row constructor always returns null, so executeOldQuery's list stays empty and
			 * the map in the state is the only output. The map is stored before it is filled;
			 * readers see the same object.
			 */
			static boolean construct_osid_autologon_map() throws Exception {
				HashMap<Long,ArrayList<String>> osid_autologon_map=new HashMap<>();
				add_state("osid_autologon_map", osid_autologon_map);
				SelectQuery query = queryForAutoLogonsAndOsId.get();
				executeOldQuery(query, (set) -> {
					if(set!=null) {
						try {
							Long key = (set.getLong("OSID"));
							String value = set.getString(Constants.Columns.AUTOLOGON_NAMES);
							value = check_user_roles_for_autologon
									.andThen(filterString)
									.apply(value);
							// Null means the name was blank or became blank after removing SFTP.
							// Such helpers are skipped, and an OS id whose helpers are all skipped
							// gets no entry at all.
							if(value != null) {
								if(osid_autologon_map.containsKey(key)) {
									ArrayList<String> tmp_osid = osid_autologon_map.get(key);
									tmp_osid.add(value);
								}else {
									ArrayList <String> tmp_osid = new ArrayList<String>();
									tmp_osid.add(value);
									osid_autologon_map.put(key, tmp_osid);
								}
							}
						} catch (Exception exception) {
							logger.log(Level.WARNING, exception.getMessage(),exception);
						}
					}
					return null;
				});
				return true;
			}
			
			/**
			 * Reverse direction, keyed by helper name: rows (7, "SSH") and (9, "SSH") give "SSH"
			 * mapped to [7, 9].
			 */
			static boolean construct_autologon_osid_map() throws Exception {
				
				HashMap<String, ArrayList<Long>> autologon_osids_map = new HashMap<>();
				add_state("autologon_osids_map", autologon_osids_map);
				SelectQuery query = queryForAutoLogonsAndOsId.get();
				executeOldQuery(query, (set) -> {
					if (set != null) {
						try {
							Long value = (set.getLong("OSID"));
							String key = set.getString(Constants.Columns.AUTOLOGON_NAMES);
							key = check_user_roles_for_autologon
									.andThen(filterString)
									.apply(key);
							if (key != null) {
								if (autologon_osids_map.containsKey(key)) {
									ArrayList<Long> tmp_osid = autologon_osids_map.get(key);
									tmp_osid.add(value);
								} else {
									ArrayList<Long> tmp_osid = new ArrayList<Long>();
									tmp_osid.add(value);
									autologon_osids_map.put(key, tmp_osid);
								}
							}
						} catch (Exception exception) {
							logger.log(Level.WARNING, exception.getMessage(), exception);
						}
					}
					return null;
				});
				return true;
			}
			
			/**
			 * Returns null when the reverse map was not built in this request or the helper name
			 * is not a key.
			 */
			static Function<String,ArrayList<Long>> get_osids_for_autologon = (autologon) -> {
				HashMap<String, ArrayList<Long>> autologon_osids_map = (HashMap<String, ArrayList<Long>>) get_state.apply("autologon_osids_map");
				if (autologon_osids_map != null
						&& autologon_osids_map.containsKey(autologon)
						&& autologon_osids_map.get(autologon) != null) {
					return autologon_osids_map.get(autologon);
				}
				return null;
			
			};
			/**
			 * Returns null when the forward map was not built, the OS id has no entry, or its list
			 * is empty. Lists are created with one element, so a stored list is never empty.
			 */
			static Function<Long,ArrayList<String>> get_autologons_for_osid  = (osid) -> {
				HashMap<Long,ArrayList<String>> osid_autologon_map = (HashMap<Long,ArrayList<String>>) get_state.apply("osid_autologon_map");
				if(osid_autologon_map != null
						&& osid_autologon_map.containsKey(osid)
						&& !osid_autologon_map.get(osid).isEmpty()) {
					return osid_autologon_map.get(osid);
				}
				return null;
			};
		}
		
		/**
		 * Query suppliers keyed by view name. They read user id, owned flag, group or folder id
		 * and current resource id when called, not when registered, so that state must be stored
		 * before Query.get.
		 */
		private static class Query{
			
			/*
			 * Queries fetching resources for the connection tab, keyed by view name
			 * */
			
			static HashMap<String,Supplier<SelectQuery>> query_holder = new HashMap<>();
			
			static {
				
				// Resources where the current user has marked at least one account as favourite.
				// Distinct is needed because a resource can have several favourite accounts.
				// Results are sorted by resource name.
				query_holder.put(Constants.Views.FAVOURITE_RESOURCES, () -> {
					Table baseTable = new Table("Ptrx_Resource", "Ptrx_Resource");
					SelectQuery finalQuery = new SelectQueryImpl(baseTable);
					finalQuery.addJoin(new Join(baseTable, new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1));
					finalQuery.addJoin(new Join(baseTable, new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));
					finalQuery.addJoin(new Join(baseTable, new Table("Ptrx_LSResAssociation", "Ptrx_LSResAssociation"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_LSResAssociation", "RESOURCEID"), 0), 1));
					finalQuery.addJoin(new Join(baseTable, new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));
					finalQuery.addJoin(new Join(baseTable, new Table("Ptrx_FavouritePasswords", "Ptrx_FavouritePasswords"), new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_FavouritePasswords", "ACCOUNTID"), 0), 1));
					finalQuery.setDistinct(true);
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "ALACCID", "ALACCID"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "DESCRIPTION"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "RESOURCEDOMAINNAME"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OSTYPE"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "OSICON"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPARTMENT"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_LSResAssociation", "LANDINGSERVERID", "LANDINGSERVERID"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "SYNCTYPE", "SYNCTYPE"));
					finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_FavouritePasswords", "USERID"), PasstrixliteUtil.getUserId(), 0));
					finalQuery.addSortColumn(new SortColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"), true, false, null));
					return finalQuery;
				});
				
				// Resources with accounts in the user's recent list. The access time join is
				// limited to the current user in its join condition, and rows are grouped so each
				// resource gets one MIN timestamp, aliased TIME, used for the descending sort. A
				// resource accessed at 100 and 300 gets TIME 100, so one accessed only at 200 is
				// listed before it.
				query_holder.put(Constants.Views.RECENTLY_ACCESSED_RESOURCES, () -> {
					Table baseTable = new Table("Ptrx_Resource", "Ptrx_Resource");
					SelectQuery finalQuery = new SelectQueryImpl(baseTable);
					finalQuery.addJoin(new Join(baseTable, new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
					finalQuery.addJoin(new Join(baseTable, new Table("Ptrx_RecentPasswords", "Ptrx_RecentPasswords"), new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_RecentPasswords", "ACCOUNTID"), 0), 2));
					finalQuery.addJoin(new Join(baseTable, new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"), 0), 1));
					finalQuery.addJoin(new Join(baseTable, new Table("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
					finalQuery.addJoin(new Join(baseTable, new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1));
					finalQuery.addJoin(new Join(baseTable, new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));
					finalQuery.addJoin(new Join(baseTable, new Table("Ptrx_LSResAssociation", "Ptrx_LSResAssociation"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_LSResAssociation", "RESOURCEID"), 0), 1));
					finalQuery.addJoin(new Join(baseTable, new Table("Ptrx_AccessedTime", "Ptrx_AccessedTime"), new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_AccessedTime", "ACCOUNTID"), 0).and(new Criteria(Column.getColumn("Ptrx_AccessedTime", "USERID"), PasstrixliteUtil.getUserId(), 0)), 1));
					finalQuery.setDistinct(true);
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "ALACCID", "ALACCID"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "DESCRIPTION"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "RESOURCEDOMAINNAME"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OSTYPE"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "OSICON"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPARTMENT"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_LSResAssociation", "LANDINGSERVERID", "LANDINGSERVERID"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "SYNCTYPE", "SYNCTYPE"));
					// -5 is java.sql.Types.BIGINT, so the aggregate is read back as a long.
					Column timestamp = Column.getColumn("Ptrx_AccessedTime", "TIMESTAMP").minimum();
					timestamp.setType(-5);
					timestamp.setColumnAlias("TIME");
					finalQuery.addSelectColumn(timestamp);
					finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_RecentPasswords", "USERID"), PasstrixliteUtil.getUserId(), 0));
					// Every non-aggregated select column must appear in the group by because the
					// select also holds MIN.
					List<GroupByColumn> groupByList = new ArrayList<GroupByColumn>();
					
					groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID"), false));
					groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME"), false));
					groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "ALACCID"), false));
					groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL"), false));
					groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC"), false));
					groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME"), false));
					groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), false));
					groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID"), false));
					groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON"), false));
					groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS"), false));
					groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT"), false));
					groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "LOCATION"), false));
					groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_LSResAssociation", "LANDINGSERVERID"), false));
					groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceSystem", "SYNCTYPE"), false));
					
					finalQuery.setGroupByClause(new GroupByClause(groupByList));
					finalQuery.addSortColumn(new SortColumn(timestamp, false, false, null));
					return finalQuery;
				});
				
				// Takes the criteria and joins from the computed permission query and rebuilds a
				// flat select on Ptrx_Owner with fixed column aliases, so all list views share one
				// row layout. The fourth argument carries the owned-and-managed flag, which the
				// OWNED_AND_MANAGED case sets to true.
				query_holder.put(Constants.Views.ALL_MY_RESOURCES, () -> {
					
					try {
						
						SelectQuery selectQuery = PasswordHandler.getComputedSelectQuery(PasstrixliteUtil.getUserId(),
								true,
								false,
								(Boolean) Optional
								.ofNullable(get_state.apply(Constants.State.IS_OWNED_AND_MANAGED))
								.orElse(false), 
								null, null, true, false, null
							);
						
						// When the computed query wraps its real query in a derived table, the
						// criteria and joins are taken from the first derived table's subquery.
						List<DerivedTable> derivedTableList = selectQuery.getDerivedTables();
						Criteria finalCriteria = null;
						if(!derivedTableList.isEmpty()) {
							// For a union subquery the branches' criteria are ORed, so a row
							// passing any branch passes here.
							finalCriteria = getAccumulatedCriteria(derivedTableList.get(0).getSubQuery());
						}
						else {
							finalCriteria = getAccumulatedCriteria(selectQuery);
						}
						
						List<Join> joinList = null;
						
						if(!derivedTableList.isEmpty()) {
							// Only the first union branch's joins are copied, so tables named only
							// in later branches' criteria must also be joined there.
							joinList = getFirstQueryJoinList(derivedTableList.get(0).getSubQuery());
						}
						else {
							joinList = getFirstQueryJoinList(selectQuery);
						}
						
						// The copied joins are added unchanged, so they must connect Ptrx_Owner to
						// every table the select columns and criteria name.
						Table baseTable = new Table("Ptrx_Owner", "Ptrx_Owner");
						SelectQuery finalQuery = new SelectQueryImpl(baseTable);
						for (Join join : joinList) {
						    finalQuery.addJoin(join);
						}
						finalQuery.setDistinct(true);
						
					
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "ALACCID", "ALACCID"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "DESCRIPTION"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "RESOURCEDOMAINNAME"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OSTYPE"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "OSICON"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPARTMENT"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_LSResAssociation", "LANDINGSERVERID", "LANDINGSERVERID"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "SYNCTYPE", "SYNCTYPE"));
							
						finalQuery.addSortColumn(new SortColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"), true, false, null));
						finalQuery.setCriteria(finalCriteria);
						
						return finalQuery;
						
					}catch(Exception exception) {
						logger.log(Level.WARNING, exception.getMessage(),exception);
					}
					// A null return reaches executeOldQuery, which throws, and
					// get_resources_based_on_tabs then returns a null list.
					return null;
				});
				
				// Same permission query as ALL_MY_RESOURCES with two extra conditions on the
				// resource URL; construct_webapp_resource_details also drops rows whose URL is
				// null.
				query_holder.put(Constants.Views.WEBAPP_RESOURCES, () -> {
					
					try {
						
						SelectQuery selectQuery = PasswordHandler.getComputedSelectQuery(PasstrixliteUtil.getUserId(),
								true,
								false,
								(Boolean) Optional
								.ofNullable(get_state.apply(Constants.State.IS_OWNED_AND_MANAGED))
								.orElse(false), 
								null, null, true, false, null
							);
						
						List<DerivedTable> derivedTableList = selectQuery.getDerivedTables();
						Criteria finalCriteria = null;
						if(!derivedTableList.isEmpty()) {
							finalCriteria = getAccumulatedCriteria(derivedTableList.get(0).getSubQuery());
						}
						else {
							finalCriteria = getAccumulatedCriteria(selectQuery);
						}
						
						List<Join> joinList = null;
						
						if(!derivedTableList.isEmpty()) {
							joinList = getFirstQueryJoinList(derivedTableList.get(0).getSubQuery());
						}
						else {
							joinList = getFirstQueryJoinList(selectQuery);
						}
						
						Table baseTable = new Table("Ptrx_Owner", "Ptrx_Owner");
						SelectQuery finalQuery = new SelectQueryImpl(baseTable);
						for (Join join : joinList) {
						    finalQuery.addJoin(join);
						}
						finalQuery.setDistinct(true);
						
					
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "ALACCID", "ALACCID"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "DESCRIPTION"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "RESOURCEDOMAINNAME"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OSTYPE"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "OSICON"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPARTMENT"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_LSResAssociation", "LANDINGSERVERID", "LANDINGSERVERID"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "SYNCTYPE", "SYNCTYPE"));
							
						finalQuery.addSortColumn(new SortColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"), true, false, null));
						// Both URL conditions use comparator 1, one against null and one against
						// the empty string, and are ANDed in front of the permission criteria.
						finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEURL"),null,1)
								.and(new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEURL"),"",1))
								.and(finalCriteria));
						
						return finalQuery;
						
					}catch(Exception exception) {
						logger.log(Level.WARNING, exception.getMessage(),exception);
					}
					return null;
				});
				
				// Limits the permission query to one resource group by passing the group's account
				// and resource lists from PasswordHandler.
				query_holder.put(Constants.Views.RESOURCEGROUP, () -> {
					
					try {
						
						// filterLong turns 0 into null, so a group id of 0 and a missing one both
						// throw IllegalArgumentException, which the catch below turns into a null
						// query.
						Long resourceGroupId = Optional
								.ofNullable(filterLong.apply(((Long) get_state.apply(Constants.State.RESOURCE_GROUP_ID))))
								.orElseThrow(IllegalArgumentException::new);
						
						HashMap<String, ArrayList> accountResourceIdList = PasswordHandler.getResGrpAccountEmptyResourceList(resourceGroupId.toString());
						
						SelectQuery selectQuery = PasswordHandler.getComputedSelectQuery(PasstrixliteUtil.getUserId(),
								true,
								false,
								(Boolean) Optional
								.ofNullable(get_state.apply(Constants.State.IS_OWNED_AND_MANAGED))
								.orElse(false), 
								accountResourceIdList, null, true, false, null
							);
						
						List<DerivedTable> derivedTableList = selectQuery.getDerivedTables();
						Criteria finalCriteria = null;
						if(!derivedTableList.isEmpty()) {
							finalCriteria = getAccumulatedCriteria(derivedTableList.get(0).getSubQuery());
						}
						else {
							finalCriteria = getAccumulatedCriteria(selectQuery);
						}
						
						List<Join> joinList = null;
						
						if(!derivedTableList.isEmpty()) {
							joinList = getFirstQueryJoinList(derivedTableList.get(0).getSubQuery());
						}
						else {
							joinList = getFirstQueryJoinList(selectQuery);
						}
						
						Table baseTable = new Table("Ptrx_Owner", "Ptrx_Owner");
						SelectQuery finalQuery = new SelectQueryImpl(baseTable);
						for (Join join : joinList) {
						    finalQuery.addJoin(join);
						}
						finalQuery.setDistinct(true);
						
					
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "ALACCID", "ALACCID"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "DESCRIPTION"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "RESOURCEDOMAINNAME"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OSTYPE"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "OSICON"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPARTMENT"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_LSResAssociation", "LANDINGSERVERID", "LANDINGSERVERID"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "SYNCTYPE", "SYNCTYPE"));
						finalQuery.addSortColumn(new SortColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"), true, false, null));
						finalQuery.setCriteria(finalCriteria);
						
						return finalQuery;
						
					}catch(Exception exception) {
						logger.log(Level.WARNING, exception.getMessage(),exception);
					}
					return null;
				});
				
				// Windows domain resources the user can reach, for the account pane of the
				// resource stored as CURRENT_RESOURCE_ID.
				query_holder.put(Constants.Views.WINDOWS_DOMAIN_RESOURCES, () -> {
					
					try {
						
						SelectQuery selectQuery = PasswordHandler.getComputedSelectQuery(PasstrixliteUtil.getUserId(),
								true,
								false,
								(Boolean) Optional
								.ofNullable(get_state.apply(Constants.State.IS_OWNED_AND_MANAGED))
								.orElse(false), 
								null, null, true, false, null
							);
						
						List<DerivedTable> derivedTableList = selectQuery.getDerivedTables();
						Criteria finalCriteria = null;
						if(!derivedTableList.isEmpty()) {
							finalCriteria = getAccumulatedCriteria(derivedTableList.get(0).getSubQuery());
						}
						else {
							finalCriteria = getAccumulatedCriteria(selectQuery);
						}
						
						List<Join> joinList = null;
						
						if(!derivedTableList.isEmpty()) {
							joinList = getFirstQueryJoinList(derivedTableList.get(0).getSubQuery());
						}
						else {
							joinList = getFirstQueryJoinList(selectQuery);
						}
						
						Table baseTable = new Table("Ptrx_Owner", "Ptrx_Owner");
						SelectQuery finalQuery = new SelectQueryImpl(baseTable);
						for (Join join : joinList) {
						    finalQuery.addJoin(join);
						}
						finalQuery.setDistinct(true);
						
					
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "ALACCID", "ALACCID"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "DESCRIPTION"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "RESOURCEDOMAINNAME"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OSTYPE"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "OSICON"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPARTMENT"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_LSResAssociation", "LANDINGSERVERID", "LANDINGSERVERID"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "SYNCTYPE", "SYNCTYPE"));
						finalQuery.addSortColumn(new SortColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"), true, false, null));
						// OPERATINGSYSTEM must equal WindowsDomain, and CURRENT_RESOURCE_ID is
						// compared with comparator 9 as a one-element array. A missing
						// CURRENT_RESOURCE_ID fails to unbox, and the catch returns null.
						finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), "WindowsDomain", 0)
								.and(new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), new long[] { (Long) get_state.apply(Constants.State.CURRENT_RESOURCE_ID) }, 9))
								.and(finalCriteria));
						
						return finalQuery;
						
					}catch(Exception exception) {
						logger.log(Level.WARNING, exception.getMessage(),exception);
					}
					return null;
				});
				
				// RESOURCE_GROUP_ID holds the folder id here; the computed query gets the folder
				// flag and id so only resources or accounts in that folder pass.
				query_holder.put("UserFolders", () -> {
					
					try {
						
						SelectQuery selectQuery = null;
						
						// As with groups, zero or a missing folder id throws before any query is
						// built.
						Long folderId = Optional
								.ofNullable(filterLong.apply(((Long) get_state.apply(Constants.State.RESOURCE_GROUP_ID))))
								.orElseThrow(IllegalArgumentException::new);
						
						if(folderId == null || folderId == 0) {
							
							selectQuery = PasswordHandler.getComputedSelectQuery(PasstrixliteUtil.getUserId(),
									true,
									false,
									(Boolean) Optional
									.ofNullable(get_state.apply(Constants.State.IS_OWNED_AND_MANAGED))
									.orElse(false), 
									null, null, true, false, null
								);
						}
						
						else {
							
							selectQuery = PasswordHandler.getComputedSelectQuery(PasstrixliteUtil.getUserId(),
									true,
									false,
									(Boolean) Optional
									.ofNullable(get_state.apply(Constants.State.IS_OWNED_AND_MANAGED))
									.orElse(false), 
									null, null, true, true, folderId
								);
						
						}
						
						List<DerivedTable> derivedTableList = selectQuery.getDerivedTables();
						Criteria finalCriteria = null;
						if(!derivedTableList.isEmpty()) {
							finalCriteria = getAccumulatedCriteria(derivedTableList.get(0).getSubQuery());
						}
						else {
							finalCriteria = getAccumulatedCriteria(selectQuery);
						}
						
						List<Join> joinList = null;
						
						if(!derivedTableList.isEmpty()) {
							joinList = getFirstQueryJoinList(derivedTableList.get(0).getSubQuery());
						}
						else {
							joinList = getFirstQueryJoinList(selectQuery);
						}
						
						Table baseTable = new Table("Ptrx_Owner", "Ptrx_Owner");
						SelectQuery finalQuery = new SelectQueryImpl(baseTable);
						for (Join join : joinList) {
						    finalQuery.addJoin(join);
						}
						finalQuery.setDistinct(true);
						
					
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "ALACCID", "ALACCID"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "DESCRIPTION"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "RESOURCEDOMAINNAME"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OSTYPE"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "OSICON"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPARTMENT"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_LSResAssociation", "LANDINGSERVERID", "LANDINGSERVERID"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "SYNCTYPE", "SYNCTYPE"));
						finalQuery.addSortColumn(new SortColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"), true, false, null));
						finalQuery.setCriteria(finalCriteria);
						
						return finalQuery;
						
					}catch(Exception exception) {
						logger.log(Level.WARNING, exception.getMessage(),exception);
					}
					return null;
				});
				
				// Combines the folder restriction with the Windows domain restriction;
				// getWindowsDomainResourceListForAccountView builds this key from "UserFolders".
				query_holder.put("WindowsDomainResourcesUserFolders", () -> {
					
					try {
						
						SelectQuery selectQuery = null;
						
						Long folderId = Optional
								.ofNullable(filterLong.apply(((Long) get_state.apply(Constants.State.RESOURCE_GROUP_ID))))
								.orElseThrow(IllegalArgumentException::new);
						
						if(folderId == null && folderId == 0) {
							
							selectQuery = PasswordHandler.getComputedSelectQuery(PasstrixliteUtil.getUserId(),
									true,
									false,
									(Boolean) Optional
									.ofNullable(get_state.apply(Constants.State.IS_OWNED_AND_MANAGED))
									.orElse(false), 
									null, null, true, false, null
								);
						}
						
						else {
							
							selectQuery = PasswordHandler.getComputedSelectQuery(PasstrixliteUtil.getUserId(),
									true,
									false,
									(Boolean) Optional
									.ofNullable(get_state.apply(Constants.State.IS_OWNED_AND_MANAGED))
									.orElse(false), 
									null, null, true, true, folderId
								);
						
						}
						
						List<DerivedTable> derivedTableList = selectQuery.getDerivedTables();
						Criteria finalCriteria = null;
						if(!derivedTableList.isEmpty()) {
							finalCriteria = getAccumulatedCriteria(derivedTableList.get(0).getSubQuery());
						}
						else {
							finalCriteria = getAccumulatedCriteria(selectQuery);
						}
						
						List<Join> joinList = null;
						
						if(!derivedTableList.isEmpty()) {
							joinList = getFirstQueryJoinList(derivedTableList.get(0).getSubQuery());
						}
						else {
							joinList = getFirstQueryJoinList(selectQuery);
						}
						
						Table baseTable = new Table("Ptrx_Owner", "Ptrx_Owner");
						SelectQuery finalQuery = new SelectQueryImpl(baseTable);
						for (Join join : joinList) {
						    finalQuery.addJoin(join);
						}
						finalQuery.setDistinct(true);
						
					
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "ALACCID", "ALACCID"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "DESCRIPTION"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "RESOURCEDOMAINNAME"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OSTYPE"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "OSICON"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPARTMENT"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_LSResAssociation", "LANDINGSERVERID", "LANDINGSERVERID"));
						finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "SYNCTYPE", "SYNCTYPE"));
						finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), "WindowsDomain", 0)
								.and(new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), new long[] { (Long) get_state.apply(Constants.State.CURRENT_RESOURCE_ID) }, 9))
								.and(finalCriteria));
						finalQuery.addSortColumn(new SortColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"), true, false, null));
						
						return finalQuery;
						
					}catch(Exception exception) {
						logger.log(Level.WARNING, exception.getMessage(),exception);
					}
					return null;
				});
			}
			
			/**
			 * Walks a union tree and ORs each branch's criteria, so left a and right b give a OR
			 * b. When the left side has none, the right side's criteria are returned, which may be
			 * null.
			 */
			private static Criteria getAccumulatedCriteria(com.adventnet.ds.query.Query query) {
			    
				if(query == null) {
					return null;
				}
				
				if(query instanceof UnionQuery) {
			    	
			    	com.adventnet.ds.query.Query leftQuery = ((UnionQuery)query).getLeftQuery();
			    	Criteria leftQueryCriteria = getAccumulatedCriteria(leftQuery);
			    	
			    	com.adventnet.ds.query.Query rightQuery = ((UnionQuery)query).getRightQuery();
			    	Criteria rightQueryCriteria = getAccumulatedCriteria(rightQuery);
			    	
			    	if(leftQueryCriteria != null)
			    		return leftQueryCriteria.or(rightQueryCriteria);
			    	
			    	return rightQueryCriteria;
			    }		    	
				
				return ((SelectQuery)query).getCriteria();
			}
			
			/**
			 * Follows left branches down to the first select query and returns its joins; a null
			 * query gives an empty list so the copy loop does nothing.
			 */
			private static List<Join> getFirstQueryJoinList(com.adventnet.ds.query.Query query) {
				
				if(query == null) {
					return new ArrayList<Join>();
				}
				
				if(query instanceof UnionQuery) {
					return getFirstQueryJoinList(((UnionQuery)query).getLeftQuery());
				}
				
				return ((SelectQuery)query).getJoins();
			}
			
			/**
			 * Throws IllegalArgumentException when no view name is stored or the name is not a
			 * key, for example a numeric group id left as the view name.
			 */
			protected static SelectQuery get() throws IllegalArgumentException {
				String key_name = (String) Optional
						.ofNullable(get_state.apply(Constants.State.CONN_TAB_ACTIVE_VIEW_NAME))
						.orElseThrow(IllegalArgumentException::new);
				
				Supplier<SelectQuery> tmp = query_holder.get(key_name);
				if(tmp == null) {
					throw new IllegalArgumentException();
				}
				return tmp.get();
			}
			
			
		}
		
		/* map_key -> resourceId, map_value-> index
		 * This will basically increment the index each time resource data is pushed to the final list.
		 * It will be used to map resource details with accounts*/
		private static Consumer<String> construct_resIdVsIndexMap = (resourceId) -> {
			// Runs only for rows construct_resource_details keeps, as its last step. Without a map
			// in the state nothing is recorded, and a repeated resource id overwrites its earlier
			// position.
			HashMap<String, Long> resIdVsIndexMap = (HashMap<String, Long>) get_state.apply(Constants.State.RESID_VS_IDX);
			if(resIdVsIndexMap != null) {
				resIdVsIndexMap.put(resourceId, (Long) get_state.apply(Constants.State.QUERY_ROW_IDX));
			}
		};
		
		/**
		 * Converts a resource row for the default, owned and domain views. It returns null,
		 * dropping the row, when no helpers remain, when the OS type is one of two excluded
		 * values, or on any exception.
		 */
		private static Function<DataSet,JSONObject> construct_resource_details = dataSet -> {
			JSONObject json = new JSONObject();
			
			String description = "";
			
			try {
				// Helpers come from the OS id map and are narrowed by the gateway version; rows
				// without helpers are dropped before anything else is built.
				ArrayList<String> autologons = filterForAGResource(dataSet);
				if (autologons == null||autologons.isEmpty()) {
					return null;
				}
				// When the property is true a personalDescription is always written; it stays
				// empty unless a user id was stored under PERSONAL_DESC_SHOWN_USERID. With a user
				// id, the personal text is used if valid, otherwise the resource description.
				boolean enablePersonalDescription = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("enable.personal.resource.description", "false"));
				if (enablePersonalDescription) {
					Long userId = (Long) Optional.ofNullable(get_state.apply(Constants.PERSONAL_DESC_SHOWN_USERID)).orElse(0L);
					if (userId != 0L) {
						String personalResDesc = UserPersonalizedResourceInfoUtil
								.getPersonalDescription(Long.valueOf(dataSet.getString("RESOURCEID")), userId);
						if (StringUtil.isValid(personalResDesc)) {
							description = personalResDesc;
						} else {
							description = dataSet.getString("DESCRIPTION");
						}
					}
					json.put("personalDescription", description);
				}
				json.put("ifWcagEnabled", PasstrixliteUtil.getSystemProperty("wcag.enabled"));
				json.put("id", dataSet.getString("RESOURCEID"));
				// Share type comes from RES_SHARE_MAP, or "N/A" when the remote app feature is not
				// used.
				json.put("shareType", ResourceAccessTypeInfo.getResShareState(Long.valueOf(dataSet.getLong("RESOURCEID"))));
				json.put("name",dataSet.getString("RESOURCENAME"));
				String resUrl = dataSet.getString("RESOURCEURL");
				if(resUrl != null){
  					resUrl = PasstrixliteUtil.encodeJavaScript(resUrl);
					if((!resUrl.startsWith("http")) && (!resUrl.isEmpty())) {
						json.put("url", "http://" + resUrl);
					}
					else {
						json.put("url", resUrl);
					}
				}
				 if(!json.has("url")) json.put("url",PasstrixliteUtil.encodeJavaScript(dataSet.getString("RESOURCEURL")));				 
				 json.put("ipaddress",dataSet.getString("IPADDRESS"));
				 json.put("description",dataSet.getString("DESCRIPTION"));
				 json.put("domainname",dataSet.getString("RESOURCEDOMAINNAME"));
				 String osType=dataSet.getString("OSTYPE");
				 // Checked after most fields are set; the partly built object is discarded.
				 if("RabbitMQ".equals(osType) || "Web Site Accounts".equals(osType)) {
					 return null;
				 }
				 json.put("os-type",osType);
			     json.put("icon",dataSet.getString("OSICON"));
				 json.put("alaccid",dataSet.getLong("ALACCID"));
				 json.put("autologons",autologons);
				 /* Flags resources having an auto logon helper usable with domain accounts */
				 json.put("isAutoLogonForDomainAccount",isAutoLogonForDomainAccount(autologons));
				 // True when the landing server id column is not blank.
				 json.put("isLandingServerConfigured",(filterString.apply(dataSet.getString("LANDINGSERVERID")) != null) ? true : false);
				 json.put("servername",PasstrixliteUtil.getServerName());
				 json.put("gport",PersistenceHandler.sparkGatewayPort);
				 json.put("synctype", dataSet.getString("SYNCTYPE"));
				 boolean allowLocalAccountLogin = true; // Non windows types
				 if("windows".equals(dataSet.getString("SYNCTYPE"))) { // for windows local accounts the allowLocalAccountLogin attribute is used to disable the Remote Session options, by default its enabled
					 allowLocalAccountLogin = PMPUtils.allowWinLocalAccSession(PasstrixliteUtil.getUserId(), Long.valueOf(dataSet.getString("RESOURCEID")));
				 }
				 json.put("allowLocalAccountLogin", allowLocalAccountLogin);
				 // Recorded last, so only fully built rows get a position, matching the counter
				 // that executeOldQuery advances only for kept rows.
				 construct_resIdVsIndexMap.accept(dataSet.getString("RESOURCEID"));
				 return json;
			} catch (Exception exception) {
				logger.log(Level.WARNING, exception.getMessage(),exception);
			}
			return null;	
		};
		/**
		 * If the gateway version is present and at most the supported version from
		 * AgCLIVersioning, and a connection gateway id is present, Telnet, Legacy SSH and SFTP are
		 * removed. Version 1.2 against 1.5 with gateway id 10 turns [SSH, Telnet, RDP] into [SSH,
		 * RDP]. Otherwise the helper list is returned as found, possibly null.
		 */
		private static ArrayList<String> filterForAGResource(DataSet dataSet) throws Exception {
			double mspVersion = AgCLIVersioning.getPSMSupportedVersion();
			
			String version= dataSet.getAsString("GATEWAYVERSION");
			
			Long getWayId=dataSet.getAsLong("AG_CONNECTION_GATEWAYID");
			
			ArrayList<String> autologons = AutoLogonHelper.get_autologons_for_osid.apply(dataSet.getLong("OSID"));
			
			if(version != null) {
				
				// Version text that is not a number throws NumberFormatException, which
				// construct_resource_details catches, dropping the row.
				double conVersion = Double.parseDouble(version);
				
				if(conVersion <= mspVersion && getWayId != null) {
					
					ArrayList<String> filteredAutoLogons = new ArrayList<>();
					
					for (String autologon : autologons) {
						if (!"Telnet".equals(autologon) && !"Legacy SSH".equals(autologon) && !"SFTP".equals(autologon)) {
							filteredAutoLogons.add(autologon);
						}
							
					}
					return filteredAutoLogons;
				}
			}
			
			return autologons;
		}

		/**
		 * Adds the account name and hasAlAcc when ALACCID is non-zero; it is passed only in the
		 * default case, so owned-and-managed rows lack these keys.
		 */
		private static Consumer<JSONObject> construct_resource_details_post = (json) -> {
			Long alaccid = json.getLong("alaccid");
			if ((alaccid != null) && (!alaccid.equals(Constants.EMPTY_NOTNULL_LONG_VALUE) ))
			{
				json.put("alaccName",PMPUtils.getAccountName(alaccid));
				json.put("hasAlAcc",true);
			}
		};
		
		/**
		 * Keeps only resources whose OS id offers the SFTP helper and returns just id and name.
		 * Without the helper to OS ids map the lookup gives null and every row is dropped.
		 */
		private static Function<DataSet,JSONObject> construct_filetransfer_resource_details = dataSet -> {
			JSONObject json = new JSONObject();
			try {
				ArrayList<Long> osids = AutoLogonHelper.get_osids_for_autologon.apply(Constants.SFTP);
				if(osids != null && osids.contains(dataSet.getLong("OSID"))) {
					json.put("rid", dataSet.getString("RESOURCEID"));
					json.put("rname", dataSet.getString("RESOURCENAME"));
				}else {
					return null;
				}
						 
			} catch (Exception exception) {
				logger.log(Level.WARNING, exception.getMessage(),exception);
				return null;
			}
			return json;	
		};
		
		/**
		 * A null URL drops the row. A URL without the http prefix is encoded before the prefix is
		 * added, and the helper list may be null.
		 */
		private static Function<DataSet, JSONObject> construct_webapp_resource_details = dataSet -> {
			JSONObject json = new JSONObject();
			try {
				json.put("id", dataSet.getString("RESOURCEID"));
				json.put("name", dataSet.getString("RESOURCENAME"));
				String resUrl = dataSet.getString("RESOURCEURL");
				if (resUrl == null) {
					return null;
				}
				if (!resUrl.startsWith("http") && !resUrl.isEmpty()) {
					resUrl = PasstrixliteUtil.encodeJavaScript(resUrl);
					json.put("url", "http://" + resUrl);
				} else {
					json.put("url", PasstrixliteUtil.encodeJavaScript(resUrl));
				}
				json.put("ipaddress", dataSet.getString("IPADDRESS"));
				json.put("description", dataSet.getString("DESCRIPTION"));
				json.put("domainname", dataSet.getString("RESOURCEDOMAINNAME"));
				json.put("os-type", dataSet.getString("OSTYPE"));
				json.put("icon", dataSet.getString("OSICON"));
				json.put("alaccid", dataSet.getString("ALACCID"));
				json.put("autologons",
						AutoLogonHelper.get_autologons_for_osid.apply(Long.valueOf(dataSet.getLong("OSID"))));
				json.put("isLandingServerConfigured",
						(filterString.apply(dataSet.getString("LANDINGSERVERID")) != null) ? true : false);
				json.put("servername", PasstrixliteUtil.getServerName());
				json.put("gport", PersistenceHandler.sparkGatewayPort);
			} catch (Exception exception) {
				logger.log(Level.WARNING, exception.getMessage(), exception);
				return null;
			}
			return json;
		};

		/**
		 * Keeps rows whose helpers include HTTPS Gateway and whose URL is non-empty.
		 * isGatewayRecord comes from the GATEWAYREC column that getCustomGatewayQuery adds.
		 */
		private static Function<DataSet, JSONObject> construct_https_proxy_resource_details = dataSet -> {
			JSONObject json = new JSONObject();
			try {
				ArrayList<String> autologons = AutoLogonHelper.get_autologons_for_osid
						.apply(Long.valueOf(dataSet.getLong("OSID")));
				String resUrl = dataSet.getString("RESOURCEURL");
				if (autologons == null || !autologons.contains("HTTPS Gateway") || resUrl == null || resUrl.isEmpty()) {
					return null;
				}
				json.put("id", dataSet.getString("RESOURCEID"));
				json.put("name", dataSet.getString("RESOURCENAME"));
				json.put("autologons",
						AutoLogonHelper.get_autologons_for_osid.apply(Long.valueOf(dataSet.getLong("OSID"))));
				json.put("servername", PasstrixliteUtil.getServerName());
				json.put("isGatewayRecord", dataSet.getResultSetAdapter().getBoolean("GATEWAYREC"));
			} catch (Exception exception) {
				logger.log(Level.WARNING, exception.getMessage(), exception);
				return null;
			}
			return json;
		};
		
		/**
		 * Chooses the query and row converter for the stored view. Several cases overwrite the
		 * stored view with ALL_MY_RESOURCES so Query.get uses that supplier, and getResources
		 * later reads the overwritten name. A missing view or any exception gives null.
		 */
		private static Supplier<ArrayList<JSONObject>> get_resources_based_on_tabs = () -> {
			
			try {
				String tabName = (String) Optional
						.ofNullable(get_state.apply(Constants.State.CONN_TAB_ACTIVE_VIEW_NAME))
						.orElseThrow(IllegalAccessException::new);
				switch(tabName) {
					// Written first, but Java still matches the named cases before falling back
					// here; every other key of the query table lands here, with gateway columns
					// and the post step.
					default:
						SelectQuery selectQuery = Query.get();
						addAgQuery(selectQuery);
						return executeOldQuery(
								selectQuery, 
								construct_resource_details,
								construct_resource_details_post
								); 
					
					case Constants.Views.WEBAPP_RESOURCES:
						return executeOldQuery(
								Query.get(), 
								construct_webapp_resource_details
								);
					
					case Constants.Views.FILE_TRANSFER:
						add_state(Constants.State.CONN_TAB_ACTIVE_VIEW_NAME, Constants.Views.ALL_MY_RESOURCES);	/* file transfer resources are picked from the All My Passwords query */
						// Without the file transfer role the list is null, not empty.
						Boolean is_sftp_allowed_for_user = (Boolean) Optional
								.ofNullable(get_state.apply(Constants.State.REMOTEFILETRANSFER_IN_USERROLE))
								.orElse(false);
						return (is_sftp_allowed_for_user) ? executeOldQuery(
								Query.get(), 
								construct_filetransfer_resource_details
								) : null;
						
						
					// Sets the owned flag the ALL_MY_RESOURCES supplier reads; unlike the default
					// case, no post step runs.
					case Constants.Views.OWNED_AND_MANAGED_RESOURCES:
						add_state(Constants.State.CONN_TAB_ACTIVE_VIEW_NAME, Constants.Views.ALL_MY_RESOURCES);
						add_state(Constants.State.IS_OWNED_AND_MANAGED, true);
						selectQuery = Query.get();
						addAgQuery(selectQuery);
						return executeOldQuery(
								selectQuery, 
								construct_resource_details
								);
						
					// Adds the recording column to the All My query; no gateway joins are added on
					// this path.
					case Constants.Views.HTTPS_PROXY:
						add_state(Constants.State.CONN_TAB_ACTIVE_VIEW_NAME, Constants.Views.ALL_MY_RESOURCES);
						SelectQuery sqlQuery = getCustomGatewayQuery(Query.get());
						return executeOldQuery(
								sqlQuery,
								construct_https_proxy_resource_details
								);
				}
				
			}catch(Exception exception) {
				logger.log(Level.WARNING,exception.getMessage(),exception);
			}
			
			return null;
		};
		
		/**
		 * Stores the view and group, builds the helper map, optionally the share map and the
		 * position map, runs the view, then reorders or filters the list by the domain property.
		 * Exceptions are logged and rethrown to the entry point.
		 */
		private static JSONObject getResources(String view_key,Long group_id) throws Exception {
			try {
				JSONObject json = new JSONObject();
				// getResShareState returns "N/A" for every resource when this is false.
				add_state("IS_REMOTEAPP_USED", Optional.ofNullable(AMPPMPIntegUtil.isRemoteAppFeatureUsed()).orElse(false));
				// Every view runs with false unless the OWNED_AND_MANAGED case switches it on.
				add_state(Constants.State.IS_OWNED_AND_MANAGED, false);
				add_state(Constants.State.CONN_TAB_ACTIVE_VIEW_NAME, view_key);
				add_state(Constants.State.RESOURCE_GROUP_ID, group_id);
				// Must run before the resource query, since the converters read the helper map.
				AutoLogonHelper.construct_autologon_map();
				// RES_SHARE_MAP is built only when isPAM() is true and remote apps are used. If
				// remote apps are used without that edition, the map is never stored and
				// getResShareState ends with "".
				if(FeatureEditionMapper.isPAM() && ((Boolean)get_state.apply("IS_REMOTEAPP_USED"))) {
					ResourceAccessTypeInfo.initialize(view_key);
					// Share sets are cleared once copied, since the map above keeps what is
					// needed.
					clearThreadVariable.get();
				} 
				// Only calls that store a sub view, via
				// getWindowsDomainResourceListForAccountView, get a position map; elsewhere
				// resIdVsIndex reads as null in the fall-through branches.
				if (get_state.apply(Constants.State.SUB_VIEW_NAME) != null) {
					add_state(Constants.State.RESID_VS_IDX, new HashMap<String, Long>());
				}
				ArrayList<JSONObject> resourceList = get_resources_based_on_tabs.get();
				// Read after the tab run because some cases overwrite the view name with
				// ALL_MY_RESOURCES.
				String viewName = (String) get_state.apply(Constants.State.CONN_TAB_ACTIVE_VIEW_NAME);
				// With the property on in the domain view, resources in the current resource's
				// domain move to the front in their original order, and positions are rebuilt.
				// Domain corp and list [a(other), b(corp), c(corp)] gives [b, c, a] with positions
				// b 0, c 1, a 2.
				if ((Constants.Views.WINDOWS_DOMAIN_RESOURCES.equals(viewName))
						&& ("true".equals(PasstrixliteUtil.getSystemProperty("connections.show_relevant_domains", "false")))) {
					Long currentResourceId = (Long) get_state.apply(Constants.State.CURRENT_RESOURCE_ID);
					String domainName = PersistenceHandler.getResourceDomain(currentResourceId);
					if (domainName != null && !domainName.isEmpty()) {
						domainName = domainName.trim();
						ArrayList<JSONObject> newList = new ArrayList<>();
						int index=0;
						for (JSONObject resource : resourceList) {// Making current view resource domain top of all other resources
							if (domainName.equalsIgnoreCase(resource.getString("domainname"))) {
								// Inserting at the running index keeps matched resources in query
								// order among themselves.
								newList.add(index, resource);
								index++;
							} else {
								newList.add(resource);
							}
						}
						HashMap<String, Long> resIdVsIndex = new HashMap<>();
						index=0;
						for (JSONObject resource : newList) { // Constructing resIdVsIndex for new list with relevant domain resources on top
							resIdVsIndex.put(resource.getString("id"), (long) index);
							index++;
						}
						json.put("data", newList);
						json.put("resIdVsIndex", resIdVsIndex);
					} else {
						json.put("data", resourceList);
						json.put("resIdVsIndex", get_state.apply(Constants.State.RESID_VS_IDX));
					}
				} else if ((!RoleUtil.isAdminRole(PMPUserUtil.getUserRole(PasstrixliteUtil.getUserId())))
						&& ("true".equals(PasstrixliteUtil.getSystemProperty("connections.show_relevant_domains", "false")))
						&& (Constants.Views.ALL_MY_RESOURCES.equals(viewName)
								|| Constants.Views.OWNED_AND_MANAGED_RESOURCES.equals(viewName)
								|| Constants.Views.RESOURCEGROUP.equals(viewName)
								|| Constants.Views.RECENTLY_ACCESSED_RESOURCES.equals(viewName)
								|| Constants.Views.FAVOURITE_RESOURCES.equals(viewName)
								|| "UserFolders".equals(viewName))) { // Hiding windows domain resources based on connections.show_relevant_domains system property
							
					// For non-admin users with the property on, resources synced as windowsdomain
					// are removed from these views, and positions are rebuilt so they match the
					// shorter list.
					ArrayList<JSONObject> newList = new ArrayList<>();
					for (JSONObject resource : resourceList) {
						if (!"windowsdomain".equalsIgnoreCase(resource.getString("synctype"))) {
							newList.add(resource);
						}
					}
					HashMap<String, Long> resIdVsIndex = new HashMap<>();
					int index=0;
					for (JSONObject resource : newList) { // Constructing resIdVsIndex for the filtered list
						resIdVsIndex.put(resource.getString("id"), (long) index);
						index++;
					}
					json.put("data", newList);
					json.put("resIdVsIndex", resIdVsIndex);
				} else {
					json.put("data", resourceList);
					json.put("resIdVsIndex", get_state.apply(Constants.State.RESID_VS_IDX));
				}
				json.put("retrievalReason",PMPUtils.isSettingEnabled("RETRIEVALREASON"));
				json.put("status", "success");
				// A folder reached through a pinned name like UserFolders15 reports that name as
				// the default view instead of plain UserFolders.
				if (get_state.apply("USERFOLDER_PINNED_VIEWNAME") != null) {
					json.put("defaultView", get_state.apply("USERFOLDER_PINNED_VIEWNAME"));	
				}
				else {
					json.put("defaultView",view_key);
				}
				json.put("viewGroupId",group_id);
				json.put("message", "data fetched successfully");
				return json;
			}catch(Exception exception) {
				logger.log(Level.WARNING, exception.getMessage(),exception);
				throw exception;
			}
		}
	}
	
	/**
	 * Turns the account share sets held by PMPShareThreadLocal into a resource id to share type
	 * map stored under RES_SHARE_MAP.
	 */
	static class ResourceAccessTypeInfo{
		
		/**
		 * The share sets must be fetched before they are converted, hence the fixed andThen order.
		 */
		protected static void initialize(String viewName){
			poupulateThread.andThen(updateResourceAccessLevel).accept(viewName);
		}
		
		/**
		 * Receives the view name before get_resources_based_on_tabs overwrites it, so the owned
		 * view is still recognised here.
		 */
		private static Consumer<String> poupulateThread = (viewName) -> {
			try {
				if(viewName.equals(Constants.Views.OWNED_AND_MANAGED_RESOURCES)) {
					PasswordHandler.fetchAccessibleAccIds(PasstrixliteUtil.getUserId(),true,null,null,true);
				}else {
					PasswordHandler.fetchAccessibleAccIds(PasstrixliteUtil.getUserId(),false,null,null,true);		
				}
			}catch(Exception exception) {
				logger.log(Level.WARNING, exception.getMessage());
			}
		};
		
		/**
		 * Returns the distinct resource ids for the accounts, comparing ACCOUNTID with comparator
		 * 8 against the id array. An empty input returns an empty set without a query, and a
		 * failed query is logged and returns what was collected.
		 */
		private static HashSet<Long> findResourceFromAccounts(HashSet<Long> accountIdSet) throws Exception{
			
			HashSet<Long> resultIdSet = new HashSet<Long>();
			
			if(accountIdSet.isEmpty()) {
				return resultIdSet;
			}
			
			SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Account"));
			query.setDistinct(true);
			query.addSelectColumn(Column.getColumn("Ptrx_Account", "RESOURCEID"));
			query.setCriteria(
					new Criteria(
							Column.getColumn("Ptrx_Account", "ACCOUNTID"), 
							accountIdSet.toArray(new Long[] {}), 
							8
							));
			
			try (
					SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
					DataSet dataSet = selectQueryUtil.execute(query);) {
				
				while(dataSet.next()) {
					resultIdSet.add(dataSet.getLong("resourceid"));
				}
				
			}catch(Exception exception) {
				logger.log(Level.WARNING, exception.getMessage());
			}
			
			return resultIdSet;
		}
		
		/**
		 * The three loops write complete, then readonly, then readwrite, so later loops overwrite
		 * earlier ones: a resource with a manage account and a read-only account ends as readonly.
		 * Failures are logged and leave RES_SHARE_MAP unset.
		 */
		private static Consumer<String> updateResourceAccessLevel = (data) -> {
			try {
				HashSet<Long> manageAccIds = PMPShareThreadLocal.getManageShare();
				HashSet<Long> readOnlyAccIds = PMPShareThreadLocal.getreadOnlyShare();
				HashSet<Long> modifyAccIds = PMPShareThreadLocal.getModifyShare();
				
				HashSet<Long> manageResIds = PMPShareThreadLocal.getManageShareResource();
				HashSet<Long> readOnlyResIds = PMPShareThreadLocal.getReadOnlyResource();
				HashSet<Long> modifyResIds = PMPShareThreadLocal.getModifyResource();
				
				manageResIds.addAll(findResourceFromAccounts(manageAccIds));
				readOnlyResIds.addAll(findResourceFromAccounts(readOnlyAccIds));
				modifyResIds.addAll(findResourceFromAccounts(modifyAccIds));
				
				HashMap<Long, String> mapp = new HashMap<Long,String>();
				for(Long val : manageResIds) {
					mapp.put(val, Constants.Sharetype.COMPLETE);
				}
				for(Long val : readOnlyResIds) {
					mapp.put(val, Constants.Sharetype.READONLY);
				}
				for(Long val : modifyResIds) {
					mapp.put(val, Constants.Sharetype.READWRITE);
				}
				add_state("RES_SHARE_MAP", mapp);
			}catch(Exception e) {
				logger.log(Level.WARNING, e.getMessage());
			}
		};
		
		/**
		 * Returns "N/A" when remote apps are unused, otherwise the stored share type; a missing
		 * map, a missing entry or any exception gives "".
		 */
		public static String getResShareState(Long resId) {
			String accessValue = null;
			try {
				if(!((Boolean)get_state.apply("IS_REMOTEAPP_USED"))) {
					return "N/A";
				}
				
				@SuppressWarnings("unchecked")
				HashMap<Long, String> mapps = (HashMap<Long, String>) get_state.apply("RES_SHARE_MAP");
				accessValue = mapps.get(resId);
			}catch(Exception e) {
				logger.log(Level.WARNING, e.getMessage());
			}
			return Optional
					.ofNullable(accessValue)
					.orElse("");
		}
	}
		
	/**
	 * Account side: loads a resource's accounts with their access control rows and builds
	 * per-account status, remote app and PKI details.
	 */
	private static class ConntectionTabAccountUtils {
		
		private static class Query {
			
			/**
			 * Loads accounts together with request, access control, exclusion and PKI rows into
			 * one DataObject, so getAccessControlDetails can find those rows in memory without
			 * further queries. Sorted by login name.
			 */
			static Supplier<SelectQuery> baseQuery = () -> {
				SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Account"));
				/*
				 * Account Fields
				 * */
				query.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID"));
				query.addSelectColumn(Column.getColumn("Ptrx_Account", "RESOURCEID"));
				query.addSelectColumn(Column.getColumn("Ptrx_Account", "PASSWDID"));
				query.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME"));
				query.addSelectColumn(Column.getColumn("Ptrx_Account", "DESCRIPTION"));
				query.addSelectColumn(Column.getColumn("Ptrx_Account", "DOMAINNAME"));
				/*
				 * RequestRelease Fields + Join
				 * */
				query.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "REQUESTID"));
				query.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "PASSWDID"));
				query.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "STATUS"));
				query.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "USER_ID"));
				query.addJoin(new Join("Ptrx_Account", "Ptrx_RequestRelease", new String[] { "PASSWDID" }, new String[] { "PASSWDID" }, 1));
				/*
				 * AccessControlMapping Fields + Join
				 * */
				query.addSelectColumn(Column.getColumn("Ptrx_AccessControlMapping", "ACCESSCONTROL_ID"));
				query.addSelectColumn(Column.getColumn("Ptrx_AccessControlMapping", "ACCOUNTID"));
				query.addJoin(new Join("Ptrx_Account", "Ptrx_AccessControlMapping", new String[] { "ACCOUNTID" }, new String[] { "ACCOUNTID" }, 1));
				/*
				 * AccessControl Fields + Join
				 * */
				query.addSelectColumn(Column.getColumn("Ptrx_AccessControl", "ACCESSCONTROL_ID"));
				query.addSelectColumn(Column.getColumn("Ptrx_AccessControl", "HELPDESK_APPROVAL"));
				query.addSelectColumn(Column.getColumn("Ptrx_AccessControl", "STATUS"));
				query.addJoin(new Join("Ptrx_AccessControlMapping", "Ptrx_AccessControl", new String[] { "ACCESSCONTROL_ID" }, new String[] { "ACCESSCONTROL_ID" }, 1));
				/*
				 * AccessControlUsers Fields + Join
				 * */
				query.addSelectColumn(Column.getColumn("Ptrx_AccessControlUsers", "USER_ID"));
				query.addSelectColumn(Column.getColumn("Ptrx_AccessControlUsers", "ACCESSCONTROL_ID"));
				query.addJoin(new Join("Ptrx_AccessControlMapping", "Ptrx_AccessControlUsers", new String[] { "ACCESSCONTROL_ID" }, new String[] { "ACCESSCONTROL_ID" }, 1));
				/*
				 * AccessControlGroups Fields + Join
				 * */
				query.addSelectColumn(Column.getColumn("Ptrx_AccessControlGroups", "USERGROUPID"));
				query.addSelectColumn(Column.getColumn("Ptrx_AccessControlGroups", "ACCESSCONTROL_ID"));
				query.addJoin(new Join("Ptrx_AccessControlMapping", "Ptrx_AccessControlGroups", new String[] { "ACCESSCONTROL_ID" }, new String[] { "ACCESSCONTROL_ID" }, 1));
				/*
				 * Ptrx_PKIAccountMapping fields + Join
				 */
				query.addSelectColumn(Column.getColumn("Ptrx_PKIAccountMapping", "ACCOUNTID"));
				query.addSelectColumn(Column.getColumn("Ptrx_PKIAccountMapping", "PKI_ACCOUNTID"));
				query.addSelectColumn(Column.getColumn("Ptrx_PKIAccountMapping", "ISPKIENABLED"));
				query.addJoin(new Join("Ptrx_Account", "Ptrx_PKIAccountMapping", new String[] { "ACCOUNTID" }, new String[] { "ACCOUNTID" }, 1));
				query.addSortColumn(new SortColumn(Column.getColumn("Ptrx_Account", "LOGINNAME"), true));
				return query;
			};
			
			/**
			 * Union of the read-only, modify and manage share sets; an account in several sets
			 * appears once.
			 */
			private static Supplier<HashSet<Long>> get_accountIds_for_user_from_thread = () -> {
				HashSet<Long> temp =  new HashSet<>();
				HashSet<Long> manageAccIds = PMPShareThreadLocal.getManageShare();
				HashSet<Long> readOnlyAccIds = PMPShareThreadLocal.getreadOnlyShare();
				HashSet<Long> modifyAccIds = PMPShareThreadLocal.getModifyShare();
				temp.addAll(readOnlyAccIds);
				temp.addAll(modifyAccIds);
				temp.addAll(manageAccIds);
				return temp;
			};
			
			/**
			 * Super admins see every account of the resource; other users only the accounts in
			 * their share sets, matched with comparator 8.
			 */
			private static Function<Long, Criteria> base_criteria = (resourceId) -> {
				if (is_user_super_administrator.get()) {
					return new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), resourceId, 0);
				} else {
					return new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), resourceId, 0)
							.and(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), get_accountIds_for_user_from_thread.get().toArray(), 8));
				}
			};

			/**
			 * Adds per-view joins and criteria to the base query. Any exception gives null, which
			 * makes the account load fail and be logged by the caller.
			 */
			protected static SelectQuery get() {
				
				SelectQuery selectquery = baseQuery.get();
				try {
					String viewName = (String) Optional
							.ofNullable(get_state.apply(Constants.State.CONN_TAB_ACTIVE_VIEW_NAME))
							.orElseThrow(IllegalAccessException::new);
					// Without a stored resource id, accounts are filtered by resource 0.
					Long resourceId = (Long) Optional
							.ofNullable(get_state.apply(Constants.State.RESOURCE_ID))
							.orElse(Constants.EMPTY_NOTNULL_LONG_VALUE);
					Criteria baseCriteria = base_criteria.apply(resourceId);
					switch (viewName) {
					// Accessible accounts are intersected with the group's account list, and a
					// super admin takes the whole group list: accessible {1,2,3} and group [2,3,4]
					// give {2,3}, or {2,3,4} for a super admin. This criteria replaces
					// baseCriteria.
					case Constants.Views.RESOURCEGROUP:
						
						Long groupId = (Long) Optional
								.ofNullable(get_state.apply(Constants.State.RESOURCE_GROUP_ID))
								.orElseThrow(IllegalAccessException::new);
						HashSet<Long> temp = get_accountIds_for_user_from_thread.get();
						ArrayList<Long> accountIdList= (ArrayList<Long>) PasswordHandler.getResGrpAccountEmptyResourceList(groupId.toString()).get("accountList");
						if (is_user_super_administrator.get()) {
							temp = new HashSet<Long>(accountIdList);
						}
						else {
							temp.retainAll(accountIdList);
						}
						
						
						Criteria resource_group_criteria = new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), resourceId, 0)
								.and(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), temp.toArray(), 8));
						selectquery.setCriteria(resource_group_criteria);
						break;
					// Keeps only accounts the current user marked as favourite.
					case Constants.Views.FAVOURITE_RESOURCES:
						selectquery.addSelectColumn(Column.getColumn("Ptrx_FavouritePasswords", "ACCOUNTID"));
						selectquery.addSelectColumn(Column.getColumn("Ptrx_FavouritePasswords", "USERID"));
						selectquery.addJoin(new Join("Ptrx_Account", "Ptrx_FavouritePasswords", new String[] { "ACCOUNTID" }, new String[] { "ACCOUNTID" }, 1));
						Criteria fav_crit = new Criteria(Column.getColumn("Ptrx_FavouritePasswords", "USERID"), PasstrixliteUtil.getUserId(), 0);
						selectquery.setCriteria(baseCriteria.and(fav_crit));
						break;
					// The timestamp sort is added after the login name sort from the base query,
					// so it only orders accounts with the same login name.
					case Constants.Views.RECENTLY_ACCESSED_RESOURCES:
						selectquery.addSelectColumn(Column.getColumn("Ptrx_RecentPasswords", "ACCOUNTID"));
						selectquery.addSelectColumn(Column.getColumn("Ptrx_RecentPasswords", "USERID"));
						selectquery.addJoin(new Join("Ptrx_Account", "Ptrx_RecentPasswords", new String[] { "ACCOUNTID" }, new String[] { "ACCOUNTID" }, 1));
						selectquery.addSelectColumn(Column.getColumn("Ptrx_AccessedTime", "ACCESSID"));
						selectquery.addSelectColumn(Column.getColumn("Ptrx_AccessedTime", "USERID"));
						selectquery.addSelectColumn(Column.getColumn("Ptrx_AccessedTime", "TIMESTAMP"));
						selectquery.addSelectColumn(Column.getColumn("Ptrx_AccessedTime", "ACCOUNTID"));
						selectquery.addJoin(new Join("Ptrx_RecentPasswords", "Ptrx_AccessedTime", new String[] { "ACCOUNTID" }, new String[] { "ACCOUNTID" }, 1));
						selectquery.addSortColumn(new SortColumn(Column.getColumn("Ptrx_AccessedTime", "TIMESTAMP"), true));
						Criteria recent_crit = new Criteria(Column.getColumn("Ptrx_RecentPasswords", "USERID"), PasstrixliteUtil.getUserId(), 0);
						selectquery.setCriteria(baseCriteria.and(recent_crit));
						break;
					// A missing account id throws and the query comes back null.
					case Constants.Views.ACCOUNTBYACCOUNTID:
						Long accountId = (Long) Optional
								.ofNullable(get_state.apply(Constants.State.ACCOUNT_ID))
								.orElseThrow(IllegalAccessException::new);
						selectquery.setCriteria(baseCriteria.and(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0)));
						break;
					// The folder join condition is built left to right by chained or and and
					// calls: the account or resource mapped to the folder, the folder id, and the
					// resource id.
					case "UserFolders":
						Long folderId = Optional
								.ofNullable(filterLong.apply(((Long) get_state.apply(Constants.State.RESOURCE_GROUP_ID))))
								.orElseThrow(IllegalAccessException::new);
						selectquery.addJoin(new Join("Ptrx_Account", "Ptrx_UserFolderResourceMapper", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1));
						selectquery.addJoin(new Join("Ptrx_Account", "Ptrx_UserFolderAccountMapper", new String[] { "ACCOUNTID" }, new String[] { "ACCOUNTID" }, 1));
						selectquery.addJoin(new Join(
								new Table("Ptrx_UserFolderAccountMapper", "Ptrx_UserFolderAccountMapper"),
								new Table("Ptrx_UserFolders", "Ptrx_UserFolders"),
								new Criteria(Column.getColumn("Ptrx_UserFolderAccountMapper", "FOLDERID"), Column.getColumn("Ptrx_UserFolders", "ID"), 0)
										.or(new Criteria(Column.getColumn("Ptrx_UserFolderResourceMapper", "FOLDERID"), Column.getColumn("Ptrx_UserFolders", "ID"), 0))
										.and(new Criteria(Column.getColumn("Ptrx_UserFolders", "ID"), folderId, 0))
										.and(new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), resourceId, 0)), 
								2));
						selectquery.setCriteria(baseCriteria);
						break;
					// Views without their own case, including the domain and file transfer views,
					// use only the resource and share criteria.
					default:
						selectquery.setCriteria(baseCriteria);
						break;
					}
					return selectquery;
				} catch (Exception exception) {
					logger.log(Level.WARNING,exception.getMessage(),exception);
				}
				return null;
			}
			
		}
		
		/**
		 * Checks read-only, then read-write, then complete, and returns the first match, so an
		 * account in both the read-only and manage sets reports readonly. An account in no set
		 * gives null.
		 */
		private static Function<Long,String> get_accestype_from_threadvariable = (accountid ) ->{
			HashSet<Long> manageAccIds = PMPShareThreadLocal.getManageShare();
			HashSet<Long> readOnlyAccIds = PMPShareThreadLocal.getreadOnlyShare();
			HashSet<Long> modifyAccIds = PMPShareThreadLocal.getModifyShare();

			if (readOnlyAccIds.contains(accountid)) {
				return Constants.Sharetype.READONLY;
			} else if (modifyAccIds.contains(accountid)) {
				return Constants.Sharetype.READWRITE;
			} else if (manageAccIds.contains(accountid)) {
				return Constants.Sharetype.COMPLETE;
			}
			return null;
		}; 
		
		/**
		 * Turns a REMOTE_APP_LIST object of id to name pairs into an array of objects with id and
		 * remoteAppName, in the object's key iteration order; with no such key the array is empty.
		 */
		private static Function<JSONObject,JSONArray> construct_remote_app_list =(remoteappjson) -> {
				JSONArray  remoteAppIdNamePair = new JSONArray();
				if( remoteappjson.has("REMOTE_APP_LIST")) {
					JSONObject remAppList=remoteappjson.getJSONObject("REMOTE_APP_LIST");
					Iterator<String> itr = remAppList.keys();
					while(itr.hasNext()) {
						JSONObject tempObj = new JSONObject();
						String id=itr.next();
						tempObj.put("id", id);
						tempObj.put("remoteAppName",remAppList.getString(id));
						remoteAppIdNamePair.put(tempObj);
					}

				}
				return remoteAppIdNamePair;
			};
		private static Function<Long,JSONObject> get_remote_apps_for_accounts = (accountid) ->{
			JSONObject remoteapp_json = new JSONObject();
			try {
				// A zero id becomes null and Optional.of throws; that and any lookup failure are
				// logged at FINEST and give an empty object.
				JSONObject temp_json = AMPPMPIntegUtil.getSharedRemoteApp(Optional.of(filterLong.apply(accountid)).get(), PasstrixliteUtil.getUserId(), get_accestype_from_threadvariable.apply(accountid));
				remoteapp_json.put("is_remote_app_only", temp_json.getBoolean("IS_REMOTE_APP_ONLY"));
				remoteapp_json.put("remote_app_list", construct_remote_app_list.apply(temp_json));
			} catch (Exception exception) {
				logger.log(Level.FINEST,exception.getMessage(),exception);
			}
			return remoteapp_json;
		};
		
		/**
		 * Starts from CONNECT. With access control enabled for the account: the owner connects,
		 * and the user's own request row either grants connect when its status equals CHECK_IN or
		 * sets the level to that status. If the user has not checked in, another checked-in
		 * request on the password makes the level INUSE; otherwise an excluded user or group, or
		 * the owner, connects. A super admin then connects unless the level is INUSE.
		 */
		private static JSONObject getAccessControlDetails(Row account_row, DataObject main_dataobject)  {
			
			Long user_id=PasstrixliteUtil.getUserId();
			Long account_id = (Long) account_row.get("ACCOUNTID");
			Long resource_id = (Long) account_row.get("RESOURCEID");
			Long password_id = (Long) account_row.get("PASSWDID");
			
			Long access_control_id = Constants.EMPTY_NOTNULL_LONG_VALUE;
			Long access_level = AccessLevel.CONNECT;
			/*
			 * HelpDesk Approval flag
			 * */
			Boolean is_help_desk_approve = false;
			
			/*
			 * If resource owner user request release info does not contains give him the access
			 * */
			Boolean is_user_has_reqrelese_info_connect_state = false;
			JSONObject access_control_json = new JSONObject();
			
			try {
				
				/*
				 * Get Access Control Mapping Info
				 * */
				Criteria access_control_mapper_criteria = new Criteria(Column.getColumn("Ptrx_AccessControlMapping", "ACCOUNTID"), account_id, 0);
				Row AccesscontrolMappingRow = main_dataobject.getRow("Ptrx_AccessControlMapping", access_control_mapper_criteria);
				if (AccesscontrolMappingRow != null) {
					access_control_id = (Long) AccesscontrolMappingRow.get("ACCESSCONTROL_ID");
					/*
					 * Is Access Controls Enabled for Provided Access Control Info
					 * */
				    Criteria accessControlCriteria= new Criteria(Column.getColumn("Ptrx_AccessControl", "ACCESSCONTROL_ID"), access_control_id, 0);
					Row AccesscontrolRow = main_dataobject.getRow("Ptrx_AccessControl", accessControlCriteria);
					
					if (AccesscontrolRow != null) {
						
						Boolean isAccessControlEnabled = Boolean.valueOf(AccesscontrolRow.get("STATUS").toString());
						// The help desk flag is set only when both HELPDESK_APPROVAL and STATUS
						// are true.
						is_help_desk_approve = ((Boolean)AccesscontrolRow.get("HELPDESK_APPROVAL") && ((Boolean)AccesscontrolRow.get("STATUS")));
													
						if(isAccessControlEnabled) {
							
							// REQUEST is the default once access control is on; later steps may
							// raise it back to CONNECT or set another level.
							access_level= AccessLevel.REQUEST;
							
							/*
							 * Get User Status for Account in User Request Info
							 * */
							Criteria RequestRelease_UserCriteriaCriteria= new Criteria(Column.getColumn("Ptrx_RequestRelease", "PASSWDID"), password_id, 0);
								   RequestRelease_UserCriteriaCriteria =	RequestRelease_UserCriteriaCriteria.and(new Criteria(Column.getColumn("Ptrx_RequestRelease", "USER_ID"), user_id,0));
							Row RequestUserAccessControlRow = main_dataobject.getRow("Ptrx_RequestRelease", RequestRelease_UserCriteriaCriteria);
							
							/*
							 * If resource Owner, User Can Directly Access
							 * If User Status is Check-In, User can Directly Access
							 * */
							if((Boolean) Optional.ofNullable(get_state.apply(Constants.State.IS_USER_RESOURCE_OWNER)).orElse(false)) {
								access_level=AccessLevel.CONNECT;
							}
							else if(RequestUserAccessControlRow != null)
							{							
								if(((Long)RequestUserAccessControlRow.get("STATUS")).equals(AccessLevel.CHECK_IN)) 
									{
										access_level=AccessLevel.CONNECT;
										access_control_json.put("statusCheckIn", true);
										is_user_has_reqrelese_info_connect_state=true;
									}
								else {
									// Other stored statuses are used as the level directly: status
									// 1 becomes WAITING, so the text says waiting and connection
									// is not allowed.
									access_level=(Long)RequestUserAccessControlRow.get("STATUS");
								}
							}
							
							/*
							 *  Condition to check whether password is in in use
							 * */
							
							if(!is_user_has_reqrelese_info_connect_state)
							{
								// Any request row on the same password with CHECK_IN status means
								// someone holds it.
								Criteria RequestRelease_INUSECriteria = new Criteria(Column.getColumn("Ptrx_RequestRelease", "PASSWDID"), password_id, 0);
								   	     RequestRelease_INUSECriteria = RequestRelease_INUSECriteria.and(new Criteria(Column.getColumn("Ptrx_RequestRelease", "STATUS"), AccessLevel.CHECK_IN, 0));
								Row AccountINUSERow = main_dataobject.getRow("Ptrx_RequestRelease", RequestRelease_INUSECriteria);
								if(AccountINUSERow != null) {
									/*
									 * If Other User is Check-OUT the Password a notification is added if user is account Owner.
									 * */
									access_level = AccessLevel.INUSE;
									if((Boolean) Optional.ofNullable(get_state.apply(Constants.State.IS_USER_RESOURCE_OWNER)).orElse(false)) {
										access_control_json.put("statusCheckIn", true);
									}
								}else {

									// The access control id used for the exclusion lookups comes
									// from AccessControlUtils, not from the mapping row found
									// above.
									long accessControlId = AccessControlUtils.getAccessControlId((long)account_id);
									Criteria Excluded_User_Criteria = new Criteria(Column.getColumn("Ptrx_AccessControlUsers", "ACCESSCONTROL_ID"), accessControlId, 0);
									Excluded_User_Criteria = Excluded_User_Criteria.and(new Criteria(Column.getColumn("Ptrx_AccessControlUsers", "USER_ID"), user_id, 0));
									Row ExcludedUserRow = main_dataobject.getRow("Ptrx_AccessControlUsers", Excluded_User_Criteria);

									/*Excluded user groups of the access control*/
									ArrayList<Long> userGroups = PMPUtils.getUserGroupId(user_id);
									Column accessControlIdColumn = new Column("Ptrx_AccessControlGroups", "ACCESSCONTROL_ID");
									Criteria criteriaForExcludedGroups = new Criteria(accessControlIdColumn, accessControlId, 0);
									// Matches any of the user's group ids with comparator 8.
									criteriaForExcludedGroups = criteriaForExcludedGroups.and(new Criteria(new Column("Ptrx_AccessControlGroups", "USERGROUPID"),userGroups.toArray(),8));
									Row ExcludedGroupRow=main_dataobject.getRow("Ptrx_AccessControlGroups",criteriaForExcludedGroups );

									if((ExcludedUserRow != null || ExcludedGroupRow != null) ||(Boolean) Optional.ofNullable(get_state.apply(Constants.State.IS_USER_RESOURCE_OWNER)).orElse(false)) {
										access_level =AccessLevel.CONNECT;
									}

								}
							}
						}
					}

				}
				
				// The super admin override runs even when access control is off, where the level
				// is already CONNECT.
				if(is_user_super_administrator.get() && !access_level.equals(AccessLevel.INUSE)) {
					access_level =AccessLevel.CONNECT;
				}
				
				access_control_json.put("status",access_level);
				// Connection is allowed only for CONNECT and CHECK_IN; every other level keeps
				// false.
				access_control_json.put("is_connection_allowed",false);
				access_control_json.put("isHelpDeskAprrove",is_help_desk_approve);
				access_control_json.put("isOwner", Optional
						.ofNullable(get_state.apply(Constants.State.IS_USER_RESOURCE_OWNER))
						.orElse(false)
						);
				if(access_level.equals(AccessLevel.CONNECT)) {
					access_control_json.put("text", I18NUserUtil.getMsg("jsp.home.CustomAutoLogonHelper.Connect"));
					access_control_json.put("is_connection_allowed",true);
				}else if (access_level.equals(AccessLevel.REQUEST)) {
					access_control_json.put("text", I18NUserUtil.getMsg("java.AccessControlUtils.Request_Text"));
				}else if (access_level.equals(AccessLevel.WAITING)) {
					access_control_json.put("text", I18NUserUtil.getMsg("amp.connection.status_waiting"));
				}
				else if (access_level.equals(AccessLevel.CHECK_OUT)) {
					access_control_json.put("text", I18NUserUtil.getMsg("amp.connection.status_check_out"));
				}
				else if (access_level.equals(AccessLevel.CHECK_IN)) {
					access_control_json.put("text", I18NUserUtil.getMsg("jsp.PasswordCheckin.Check_In"));
					access_control_json.put("is_connection_allowed",true);
				}else if (access_level.equals(AccessLevel.INUSE)) {
					access_control_json.put("text", I18NUserUtil.getMsg("amp.connection.status_in_use"));
				}
				
			}catch(Exception exception) {
				// Keys written before the failure stay in the object next to the Error key.
				access_control_json.put("Error", "Error in constructing access control json");
				logger.log(Level.WARNING,exception.getMessage(),exception);
			}
			
			
			return access_control_json;
		}
				
		/**
		 * False when the PKI table is absent from the loaded rows, no row matches the account, or
		 * the lookup fails; otherwise the ISPKIENABLED value.
		 */
		private static Boolean getPkiAuthenticationInfo(Long accountId, DataObject dob) {
			try {
				if(dob.containsTable("Ptrx_PKIAccountMapping")) {
					Criteria crit = new Criteria(Column.getColumn("Ptrx_PKIAccountMapping","ACCOUNTID"),accountId, 0);
					Row rw = dob.getRow("Ptrx_PKIAccountMapping", crit);
					if(rw != null) {
						return (Boolean)rw.get("ISPKIENABLED");
					}
				}
			} catch (Exception exception) {
				logger.log(Level.WARNING,exception.getMessage(),exception);
			}
			return false;
		}
		/**
		 * Builds one object per account row plus an account id to position map. The try wraps the
		 * whole loop, so an exception ends it and keeps only the accounts built so far.
		 */
		private static Function<DataObject,JSONObject> construct_account_details = (dataobject) -> {
			JSONArray accountdetails_array = new JSONArray();
			JSONObject return_data = new JSONObject();
			Long index_counter = Constants.EMPTY_NOTNULL_LONG_VALUE;
			HashMap<Long,Long> accountidVsIndex = new HashMap<>();
			try {
				if (!dataobject.isEmpty()) {
					Iterator<Row> iter = dataobject.getRows("Ptrx_Account");
					Long userId = PasstrixliteUtil.getUserId();
					String userName = PMPUtils.getUserName(userId);
					while (iter.hasNext()) {
						Row row = iter.next();
						JSONObject accountdetails = new JSONObject();						
						Long accountId = row.getLong("ACCOUNTID");
						// A stored CURRENT_RESOURCE_ID is used for every account; otherwise each
						// account's resource is looked up.
						Long resourceId = (Long) get_state.apply(Constants.State.CURRENT_RESOURCE_ID);
						if (resourceId == null) {
							resourceId =  ResourceUtils.getResourceIdFromAccountId(accountId);
						}
						JSONObject commandControlObj= AMPConnector.ampAccess.getLevelComputedCommands(accountId,resourceId, userName);
						// Users with the CommandControlUser role only get isCommandControlEnabled;
						// other users also get isPasswordUser true when commands exist.
						if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("CommandControlUser").roleName)) {
							if(commandControlObj != null  && !commandControlObj.isEmpty()) {
								accountdetails.put("isCommandControlEnabled", true);
							}else {
								accountdetails.put("isCommandControlEnabled", false);
							}
						}else  {
							if(!commandControlObj.isEmpty()) {
								accountdetails.put("isCommandControlEnabled", true);
								accountdetails.put("isPasswordUser", true);
							}else {
								accountdetails.put("isCommandControlEnabled", false);
							}
						} 
						accountdetails.put("id", accountId);
						accountdetails.put("passwordid", row.get("PASSWDID"));
						accountdetails.put("name",row.get("LOGINNAME"));
						accountdetails.put("access_control_info", getAccessControlDetails( row, dataobject));
						// Remote apps are looked up only for accounts the user can connect to.
						if(accountdetails.getJSONObject("access_control_info").getBoolean("is_connection_allowed")) {
							accountdetails.put("remoteapp_info", get_remote_apps_for_accounts.apply((Long)accountdetails.get("id")));
						}
						accountdetails.put("isPKIAuth", getPkiAuthenticationInfo((Long)accountdetails.get("id"), dataobject));
						accountdetails_array.put(accountdetails);
						// Post-increment gives the first account position 0; positions follow the
						// DataObject's row order.
						accountidVsIndex.put((Long)accountdetails.get("id"), index_counter++);
					}
				}	
			} catch (Exception exception) {
				logger.log(Level.WARNING,exception.getMessage(),exception);
			}
			
			return_data.put("accountarray", accountdetails_array);
			return_data.put("accountidVsIndex", accountidVsIndex);
			
			return return_data;
		};
		
		/**
		 * Builds an object mapping account id text to login name, only for accounts whose computed
		 * status is CONNECT.
		 */
		private static Function<DataObject,JSONObject> construct_account_details_For_FileTransfer = (dataobject) -> {
			JSONObject accountdetails = new JSONObject();
			try {
				if(!dataobject.isEmpty()) {
					Iterator<Row> iter = dataobject.getRows("Ptrx_Account");
					while(iter.hasNext()) {
						Row row = iter.next();
						if(AccessLevel.CONNECT.equals(getAccessControlDetails(row, dataobject).getLong("status") )) {
							accountdetails.put(String.valueOf(row.get("ACCOUNTID")), (String)row.get("LOGINNAME"));
						}
					}
				} 
			} catch (Exception exception) {
				logger.log(Level.WARNING,exception.getMessage(),exception);
			}
			
			return accountdetails;
		}; 
		
		/**
		 * FILE_TRANSFER uses the id to login name converter and every other view the full account
		 * converter, both wrapped under "data"; failures give null.
		 */
		private static JSONObject getAccountsInfo(){
			try {
				String viewName = (String) Optional.ofNullable(get_state.apply(Constants.State.CONN_TAB_ACTIVE_VIEW_NAME))
						.orElseThrow(IllegalAccessException::new);
				switch(viewName) {
					case Constants.Views.FILE_TRANSFER : 
						return excecute_query(Query.get(), construct_account_details_For_FileTransfer);
					default : 
						return excecute_query(Query.get(), construct_account_details);
				}
			} catch (Exception exception) {
				logger.log(Level.WARNING,exception.getMessage(),exception);
			}
			return null;
		}
		
		/**
		 * Share sets must be fetched first because base_criteria reads them, and ownership is
		 * stored before the accounts load because getAccessControlDetails reads it.
		 */
		private static JSONObject getAccountsJSONForResourceId(Long resource_id,String viewName,Long group_id) {
			try {
				PasswordHandler.fetchAccessibleAccIds(PasstrixliteUtil.getUserId(),false,null,resource_id,false);
				add_state(Constants.State.CONN_TAB_ACTIVE_VIEW_NAME, viewName);
				add_state(Constants.State.RESOURCE_ID, resource_id);
				add_state(Constants.State.RESOURCE_GROUP_ID, group_id);
				add_state(Constants.State.IS_USER_RESOURCE_OWNER, check_ownership.apply(resource_id));
				JSONObject json = new JSONObject();
				json.put("accounts", getAccountsInfo());
				json.put("isOwner", Optional
						.ofNullable(get_state.apply(Constants.State.IS_USER_RESOURCE_OWNER))
						.orElse(false));
				return json;
			} catch (Exception exception) {
				logger.log(Level.WARNING,exception.getMessage(),exception);
			}
			
			return null;
		}

		private static JSONObject getAccountJSONForAccountId(Long account_id) {
			try {
				add_state(Constants.State.ACCOUNT_ID, account_id);
				add_state(Constants.State.CONN_TAB_ACTIVE_VIEW_NAME, Constants.Views.ACCOUNTBYACCOUNTID);
				// get_accountid_from_resourceid stores RESOURCE_ID as a side effect, so it must
				// run before RESOURCE_ID is read below. If the lookup fails, ownership is checked
				// for 0 and the share fetch gets a null resource id.
				add_state(Constants.State.IS_USER_RESOURCE_OWNER, get_accountid_from_resourceid
						.andThen(check_ownership)
						.apply(account_id));
				Long resource_id = (Long) get_state.apply(Constants.State.RESOURCE_ID);
				PasswordHandler.fetchAccessibleAccIds(PasstrixliteUtil.getUserId(),false,null,resource_id,false);
				JSONObject json = new JSONObject();
				json.put("accounts", getAccountsInfo());
				return json;
			} catch (Exception exception) {
				logger.log(Level.WARNING,exception.getMessage(),exception);
			}
			
			return null;
		}
	}
	
	/**
	 * Stores the current resource, and the incoming view as the sub view, which enables the
	 * position map; then switches to the domain variant of the view.
	 */
	private static JSONObject getWindowsDomainResourceListForAccountView(String viewName, Long resourceId, Long groupId) throws Exception {
		add_state(Constants.State.CURRENT_RESOURCE_ID, resourceId);
		add_state(Constants.State.SUB_VIEW_NAME, viewName);
		if ("UserFolders".equals(viewName)) {
			// "UserFolders" becomes WindowsDomainResourcesUserFolders, which matches a query key;
			// every other view uses the plain domain query.
			viewName = Constants.Views.WINDOWS_DOMAIN_RESOURCES + viewName;
		} else {
			viewName = Constants.Views.WINDOWS_DOMAIN_RESOURCES;// Replacing all view names with Windows domain resources as this is common for all views.
		}
		return ConnectionTabResourceUtils.getResources(viewName, groupId);
	}
	
	/**
	 * Resolves view and group from the request, or the pinned tab, and returns the resource list
	 * JSON. Any exception gives null, and the state is always cleared.
	 */
	public static JSONObject getResourceListForConnectionSubTab(HttpServletRequest httpRequest) {
		try {
			intialize_state.get();
			// Stored first, because the helper map and the file transfer case read it.
			add_state(Constants.State.REMOTEFILETRANSFER_IN_USERROLE, httpRequest.isUserInRole(Roles.FeatureRole.get("RemoteSession_FileTransfer").roleName));
			String viewName = Optional
					.ofNullable(filterString.apply(httpRequest.getParameter("viewname")))
					.orElse(pinnedtab_name.get());
			Long groupid = Optional
					.ofNullable(convertLong.apply(httpRequest.getParameter("groupid")))
					.orElse(Constants.EMPTY_NOTNULL_LONG_VALUE);
			// A numeric view name is treated as a group id: "42" gives group 42 if the user has
			// read-only access to that group, otherwise group 0 and ALL_MY_RESOURCES. Non-numeric
			// names throw NumberFormatException, which is ignored.
			if(Constants.EMPTY_NOTNULL_LONG_VALUE.equals(groupid)) {
				try {
					groupid = Long.parseLong(viewName);
					Long userId = PasstrixliteUtil.getUserId();
					if(!AuthorizationUtil.isResourceGroupAccessible(userId, Constants.Sharetype.READONLY, groupid)) {
						groupid = Constants.EMPTY_NOTNULL_LONG_VALUE;
						viewName = Constants.Views.ALL_MY_RESOURCES;
					}
				}catch(NumberFormatException e1) {
					/* view name is not a resource group id */
				}
				
			}
			// The plain UserFolders view needs a folderId parameter; without one the call ends
			// with null.
			if (Constants.EMPTY_NOTNULL_LONG_VALUE.equals(groupid) && "UserFolders".equals(viewName)) {
				groupid = Optional.ofNullable(convertLong.apply(httpRequest.getParameter("folderId"))).orElseThrow(IllegalAccessException::new);
			}else if(Constants.EMPTY_NOTNULL_LONG_VALUE.equals(groupid) && viewName.startsWith("UserFolders")){
				add_state("USERFOLDER_PINNED_VIEWNAME", viewName);
				groupid = Optional.ofNullable(convertLong.apply(viewName.replace("UserFolders", ""))).orElseThrow(IllegalAccessException::new);
				viewName = "UserFolders";
			}else if(groupid != Constants.EMPTY_NOTNULL_LONG_VALUE) {
				viewName = Constants.Views.RESOURCEGROUP;
			}else if(Constants.Views.HTTPS_PROXY.equals(viewName)) {
				if (!AMPConnector.ampAccess.isHttpsGatewayServerRunning()) 
				{					
					JSONObject json = ConnectionTabResourceUtils.getResources(viewName, groupid);
					json.put("isServerRunning", false);
					boolean hasAccess = false;
					boolean isGSAdmininClientOrg = false; 
					boolean notROServer = true;
					if (ClientUtil.isROServer()) {
						notROServer = false;
					}
					if (httpRequest.isUserInRole(Roles.FeatureRole.get("HttpsProxyServerSettings").roleName)) {
						if (MSPUtil.isMSPOrgInThread()) {
							hasAccess = true;
						} else {
							Long user_id = PasstrixliteUtil.getUserId();
							// User ids from 1 up to ORG_UNIT_IDRANGE, inclusive, count as a client
							// organization for this flag.
							if ((user_id !=null) && ((user_id >= 1) && (user_id <= MSPConstants.ORG_UNIT_IDRANGE))) {
								isGSAdmininClientOrg = true;
							} 
						}	
					}
					json.put("notROServer", notROServer);
					json.put("serverAccessRole", hasAccess);
					json.put("isGSAdmininClientOrg", isGSAdmininClientOrg);
					json.put("defaultView", viewName);
					return json;
				} else {
					return getResourceListWithRecordingDetails(viewName, groupid, httpRequest);
				}
								
			}
			return ConnectionTabResourceUtils.getResources(viewName, groupid);
		}catch(Exception exception) {
			logger.log(Level.WARNING,exception.getMessage(),exception);
		}finally {
			clear_state.get();
		}
		return null;
	}
	
	/**
	 * Returns only the data list, under "connections", for a view given by the caller, with no
	 * group. A blank view name throws and gives null.
	 */
	public static JSONObject getResourceListForViewName(HttpServletRequest httpRequest,String viewName) {
		try {
			intialize_state.get();
			add_state(Constants.State.REMOTEFILETRANSFER_IN_USERROLE, httpRequest.isUserInRole(Roles.FeatureRole.get("RemoteSession_FileTransfer").roleName));
			viewName = Optional
					.ofNullable(filterString.apply(viewName))
					.orElseThrow(IllegalArgumentException::new);
			return new JSONObject().put("connections", ConnectionTabResourceUtils.getResources(viewName, Constants.EMPTY_NOTNULL_LONG_VALUE).get("data"));
		}catch(Exception exception) {
			logger.log(Level.WARNING,exception.getMessage(),exception);
		}finally {
			clear_state.get();
		}
		return null;
	}
	
	/**
	 * Lists domain resources for the account pane of a resource. resourceId is required, and the
	 * view comes from currentView or the pinned tab.
	 */
	public static JSONObject getDomainResources(HttpServletRequest httpRequest) {
		try {
			intialize_state.get();
			String viewName = Optional
					.ofNullable(filterString.apply(httpRequest.getParameter("currentView")))
					.orElse(pinnedtab_name.get());
			Long resourceId = Optional
					.ofNullable(convertLong.apply(httpRequest.getParameter("resourceId")))
					.orElseThrow(IllegalAccessException::new);
			Long groupid = Optional
					.ofNullable(convertLong.apply(httpRequest.getParameter("groupId")))
					.orElse(Constants.EMPTY_NOTNULL_LONG_VALUE);
			// Only here is a user stored for personal descriptions, so only this path fills
			// personalDescription with text.
			boolean enablePersonalDescription = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("enable.personal.resource.description", "false"));
			if (enablePersonalDescription) {
				Long userId = PersistenceHandler.getUserId(httpRequest);
				add_state(Constants.PERSONAL_DESC_SHOWN_USERID, userId);
			}
			if ("UserFolders".equals(viewName)) {
				groupid = Optional.ofNullable(convertLong.apply(httpRequest.getParameter("folderId")))
						.orElseThrow(IllegalAccessException::new);
			} else if (groupid != Constants.EMPTY_NOTNULL_LONG_VALUE) {
				viewName = Constants.Views.RESOURCEGROUP;
			}
			return getWindowsDomainResourceListForAccountView(viewName, resourceId,groupid);
		}catch(Exception exception) {
			logger.log(Level.SEVERE,exception.getMessage(),exception);
		}finally {
			clear_state.get();
		}
		return null;
	}
	
	/**
	 * Lists the accounts of one resource. UserFolders requires folderId, a domain account view
	 * forces the domain view with group 0, and any other non-zero group selects the resource group
	 * view.
	 */
	public static JSONObject getAccountListForResourceId(HttpServletRequest httpRequest) {
		try {
			intialize_state.get();
			Long resource_id = Optional
					.ofNullable(convertLong.apply(httpRequest.getParameter("resourceid")))
					.orElseThrow(IllegalArgumentException::new);
			String viewName = Optional
					.ofNullable(filterString.apply(httpRequest.getParameter("viewname")))
					.orElse(Constants.Views.ALL_MY_RESOURCES);
			Long groupid = Optional
					.ofNullable(convertLong.apply(httpRequest.getParameter("groupid")))
					.orElse(Constants.EMPTY_NOTNULL_LONG_VALUE);
			// A missing parameter parses as false.
			boolean isDomainAccountView = Boolean.parseBoolean(httpRequest.getParameter("domainAccountView"));
			Long currentSelectedResourceId = Optional
					.ofNullable(convertLong.apply(httpRequest.getParameter("currentSelectedResourceId")))
					.orElse(null);
			if (currentSelectedResourceId != null) {
				// Lets construct_account_details use this resource for every account instead of
				// looking up each account's resource.
				add_state(Constants.State.CURRENT_RESOURCE_ID, currentSelectedResourceId);
			}
			if("UserFolders".equals(viewName)) {
				groupid = Optional.ofNullable(convertLong.apply(httpRequest.getParameter("folderId")))
						.orElseThrow(IllegalAccessException::new);
			}else if(isDomainAccountView){
				viewName = Constants.Views.WINDOWS_DOMAIN_RESOURCES;
				groupid = Constants.EMPTY_NOTNULL_LONG_VALUE;
			}else if(!Constants.EMPTY_NOTNULL_LONG_VALUE.equals(groupid)) {
				viewName = Constants.Views.RESOURCEGROUP;
			}
			
			logger.log(Level.FINE,"Getting data for resources started.");
    		JSONObject jsonObject = ConntectionTabAccountUtils.getAccountsJSONForResourceId(resource_id,viewName,groupid);
    		logger.log(Level.FINE,"Getting data for resources done");
			return jsonObject;
		}catch(Exception exception) {
			logger.log(Level.WARNING,exception.getMessage(),exception);
		}finally {
			clear_state.get();
		}
		return null;
	}
	
	/**
	 * Loads one account through the ACCOUNTBYACCOUNTID view; a missing or zero id throws and the
	 * result is null.
	 */
	public static JSONObject getAccountByAccountId(HttpServletRequest httpRequest) {
		try {
			intialize_state.get();
			Long account_id = Optional
					.ofNullable(convertLong.apply(httpRequest.getParameter("accountid")))
					.orElseThrow(IllegalArgumentException::new);
			return ConntectionTabAccountUtils.getAccountJSONForAccountId(account_id);
		}catch(Exception exception) {
			logger.log(Level.WARNING,exception.getMessage(),exception);
		}finally {
			clear_state.get();
		}
		return null;
	}
	
	/**
	 * The FILE_TRANSFER view makes getAccountsInfo return only connectable accounts as an id to
	 * login name object; a null anywhere along the chain throws and the result is null.
	 */
	public static JSONObject getAccountListForResourceIdAndConnectPermission(HttpServletRequest httpRequest) {
		try {
			intialize_state.get();
			Long resourceId = Optional
					.ofNullable(convertLong.apply(httpRequest.getParameter("resId")))
					.orElseThrow(IllegalArgumentException::new);
			
			return ConntectionTabAccountUtils
					.getAccountsJSONForResourceId(resourceId,Constants.Views.FILE_TRANSFER,Constants.EMPTY_NOTNULL_LONG_VALUE)
					.getJSONObject("accounts")
					.getJSONObject("data");
		}catch(Exception exception) {
			logger.log(Level.WARNING,exception.getMessage(),exception);
		}finally {
			clear_state.get();
		}
		return null;
	}
	
	/*
	 * Auto logon helpers that can be used with domain accounts
	 * */
  
	public final static List<String> AUTO_LOGON_LIST = Arrays.asList("RDP Console Session", "Windows Remote Desktop", "SSH", "Legacy SSH");

	/**
	 * True when any helper exactly matches an entry of AUTO_LOGON_LIST, case-sensitively: ["SSH",
	 * "Telnet"] gives true, and an empty list gives false.
	 */
	public static boolean isAutoLogonForDomainAccount(ArrayList<String> autoLogonHelpers) {
		for (String autologonHelper : autoLogonHelpers) {
			if ((AUTO_LOGON_LIST.contains(autologonHelper))) {
				return true;
			}
		}
		return false;				
	}
	
	/**
	 * Update the Connections default tab pinned view, so that while loading Connections page this tab will active.
	 * @param userId
	 * @param pinTabName
	 * @throws Exception
	 */
	public static void updateTabPin(Long userId, String pinTabName) throws Exception {
		// Updates the value of the user's DEFAULT_TAB row when one exists, otherwise adds a new
		// row with that key and value.
		Criteria connTabPreferenceCriteria = new Criteria(Column.getColumn("Ptrx_Connection_Tab_Preference", "CONFIGURATION_KEY"), "DEFAULT_TAB", 0);
		connTabPreferenceCriteria = connTabPreferenceCriteria.and(new Criteria(Column.getColumn("Ptrx_Connection_Tab_Preference", "USER_ID"), userId, 0));
		DataObject connTabPreferenceDO = PersistenceHandler.persistence.get("Ptrx_Connection_Tab_Preference", connTabPreferenceCriteria);
		if(connTabPreferenceDO != null && connTabPreferenceDO.containsTable("Ptrx_Connection_Tab_Preference")) {
			Row connTabPrefRow = connTabPreferenceDO.getFirstRow("Ptrx_Connection_Tab_Preference");
			connTabPrefRow.set("CONFIGURATION_VALUE", pinTabName);
			connTabPreferenceDO.updateRow(connTabPrefRow);
			PersistenceHandler.persistence.update(connTabPreferenceDO);
		} else {
			Row connTabPrefRow = new Row("Ptrx_Connection_Tab_Preference");
			connTabPrefRow.set("USER_ID", userId);
			connTabPrefRow.set("CONFIGURATION_KEY", "DEFAULT_TAB");
			connTabPrefRow.set("CONFIGURATION_VALUE", pinTabName);
			connTabPreferenceDO.addRow(connTabPrefRow);
			PersistenceHandler.persistence.add(connTabPreferenceDO);
		}
	}
	
	/**
	 * Adds the recording column under alias GATEWAYREC to the given query and returns the same
	 * object.
	 */
	private static SelectQuery getCustomGatewayQuery(SelectQuery query) {
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "GATEWAY_SESSION_RECORDING","GATEWAYREC"));
		return query;
	}
	
	/**
	 * Builds the resource list, then adds whether the web session, found through the session's
	 * JSESSIONIDSSO attribute, is linked to an add-on session, and whether the old gateway model
	 * is in use.
	 */
	private static JSONObject getResourceListWithRecordingDetails(String viewName, Long groupId, HttpServletRequest request) throws Exception{
		JSONObject accounts = ConnectionTabResourceUtils.getResources(viewName, groupId);
		String jSessionSSOID = (String)request.getSession().getAttribute("JSESSIONIDSSO");
		Long webSessionId = AuditUtils.getSessionIdFromSSO(jSessionSSOID);
    	Boolean isAddonLoggedIn = PMPUtils.isWebSessionAssociateWithAddonSession(webSessionId);
    	accounts.put("isAddonLoggedIn", isAddonLoggedIn);
    	accounts.put("isOldGatewayModel", AMPConnector.ampAccess.isOldGatewayModel());
		return accounts;
	}
}
