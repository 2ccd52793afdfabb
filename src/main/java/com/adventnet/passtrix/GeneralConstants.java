/*
 * Holds constants shared across the application: HTML title-attribute line-feed markup, byte codes
 * for the shape of a result, and resource-type keys with an unmodifiable map of their display
 * names. It also holds a reset bucket value fixed at class initialization from the MSP setting. An
 * enum lists named thread pools with their sizes and the workflow names that run on each, and
 * looks a pool up from a workflow name.
 */
package com.adventnet.passtrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeneralConstants {
	
	/**
	 * The numeric character references for line feed (10) and carriage return (13), used to break
	 * lines inside title attributes.
	 */
	public static final  String TITLE_ATTRIBUTE_LINE_FEED = "&#10;&#13;";
	public static final String PMP_TITLE_ATTRIBUTE_LINE_FEED = "&#10;&#13; - ";
	public static final String PERSVIEW_IDENTIFIER = "_PERSVIEW_";
	
    /**
     * The three byte values select a result shape: 0 for a JSON array, 1 for a set, 2 for a map.
     */
    public static final byte RESULT_IN_JSONARRAY = 0;
    public static final byte RESULT_IN_SET = 1;
    public static final byte RESULT_IN_MAP = 2;
    public static final String RESOURCETYPE_OS = "os";
    public static final String RESOURCETYPE_CLOUD = "cloud";
    public static final String RESOURCETYPE_NETWORK = "network";
    public static final String RESOURCETYPE_FILE = "file";
    public static final String RESOURCETYPE_OTHER = "other";
    public static final String RESOURCETYPE_CISCO = "cisco";
	public static final String RESOURCETYPE_DB = "database";
	public static final String RES_NAME = "resName";
	public static final String RES_ID = "resId";
	public static final String RESOURCETYPE_MQ = "mq";
	public static final String RESOURCETYPE_ENTERPRISE = "enterprise";
	public static final Map<String,String> RESOURCETYPEDISPLAY ;
	static {
		Map<String,String> map = new HashMap<String,String>();
		map.put(RESOURCETYPE_OS, "Operating System");
		map.put(RESOURCETYPE_CLOUD, "Cloud Devices");
		map.put(RESOURCETYPE_NETWORK, "Network Devices");
		map.put(RESOURCETYPE_FILE, "File Stores");
		map.put(RESOURCETYPE_OTHER, "Others");
		map.put(RESOURCETYPE_CISCO, "Cisco Devices");
		map.put(RESOURCETYPE_DB, "Database Servers");
		map.put(RESOURCETYPE_MQ, "MQ Applications");
		map.put(RESOURCETYPE_ENTERPRISE, "Enterprise Applications");
		// Wrapped as unmodifiable, so put and remove on RESOURCETYPEDISPLAY throw
		// UnsupportedOperationException.
		RESOURCETYPEDISPLAY = Collections.unmodifiableMap(map);
	}
	/**
	 * Read once at class initialization: 10 when MSP is enabled, 5 otherwise. Later changes to
	 * MSPUtil.isMSPEnabled do not change it.
	 */
	public static final byte RESET_BUCKET = (byte) (MSPUtil.isMSPEnabled ? 10 : 5);

	/**
	 * Each constant carries a pool name, a size and the workflows it serves. DEFAULT and
	 * ASYNC_THREAD_POOL have empty workflow lists, so getThreadPoolName never returns their names.
	 */
	public enum ThreadPool_Mickey {
		DEFAULT("default",50,Collections.EMPTY_LIST),
		ASYNC_THREAD_POOL("asynchThreadPool",2,Collections.EMPTY_LIST),
		USER_SYNC_THREAD_POOL("userSyncThreadPool",10,Arrays.asList(new String[]{"ADSyncWorkFlow" , "AzureADSyncWorkFlow" , "LDAPUserSyncWorkFlow"})),
		RESET_THREAD_POOL("resetThreadPool",40,Arrays.asList("PasswordRotationWorkFlow"));
		private final long threadPoolSize;
		private final String threadPoolName;
		private final List<String> supportedWorkFlowNames;

		public long getThreadPoolSize() {
			return threadPoolSize;
		}
		public String getThreadPoolName() {
			return threadPoolName;
		}

		/**
		 * Returns the name of the thread pool which will be used while running the given workflow
		 * @param workFlowName the name of the workflow
		 * @return the name of the desired thread pool, null if workFlowName does not match the preconfigured criteria
		 */
		public static String getThreadPoolName(String workFlowName){
			// Checks pools in declaration order and returns the first whose list contains the
			// name. For example, "PasswordRotationWorkFlow" gives "resetThreadPool" and
			// "ADSyncWorkFlow" gives "userSyncThreadPool"; an unknown name gives null.
			for(ThreadPool_Mickey threadPool : values()){
				if(threadPool.supportedWorkFlowNames.contains(workFlowName)){
					return threadPool.threadPoolName;
				}
			}
			return null;
		}

		public static List<String> getThreadPoolNames(){
			// Builds a new list on each call, in declaration order: "default", "asynchThreadPool",
			// "userSyncThreadPool", "resetThreadPool".
			List<String> threadPoolNames = new ArrayList<>();
			for(ThreadPool_Mickey threadPool : values()){
				threadPoolNames.add(threadPool.threadPoolName);
			}
			return threadPoolNames;
		}

		ThreadPool_Mickey(String threadPoolName, int threadPoolSize, List<String> supportedWorkFlowNames) {
			// The int size is widened to the long field returned by getThreadPoolSize.
			this.threadPoolSize = threadPoolSize;
			this.threadPoolName = threadPoolName;
			this.supportedWorkFlowNames = supportedWorkFlowNames;
		}
	}
}
