/*
 * Carries the settings and progress of one discovery task as public mutable fields: address range,
 * profiles, timeouts, cloud account details, and gateway and audit ids. Identity rests on taskId
 * alone, because equals and hashCode ignore every other field. The copy constructor copies field
 * values into a new instance.
 */
package com.adventnet.passtrix.discovery;

import java.util.Map;

public class DiscoveryTaskDetails {
        
        public long taskId = 0;
        public String taskName = null;
        public long createdTime = 0;
        /**
         * A new task starts with status 7, not 0.
         */
        public int taskStatus = 7;
        public byte discoverymode = 0;
        public String hostname = null;
        public String startAddress = null;
        public String endAddress = null;
        public long totalIps = 0;
        public String [] profiles = null;
        public int discoveryType = 0;
        public long timeOut = 0;
        public long retries = 0;
        public long telnetPort = 0;
        public String user = null;
        public String ipAddress = null;
        public Map<String,Object> orgPropsToSetInThread = null;

        //Cloud discovery details
        public String [] region = null;
        public String accesskey = null;
        public String serectkey =  null;
        
        //App gateway id
        public long appGatewayId = 0L;
        //AuditResourceDiscovery id
        public Long taskAuditId = 0L;
        
        public String schName = null;
        public String awsService = null;
        public String awsCredentialType = null;
        public long awsResourceId;
        public long awsAccessAcId;
        public long awsSecretAcId;
        public long awsId;
        public String awsRegion;
        
		public String azureDomainName = null;
		public String azureApplicationId = null;
		public String azureSecretKey = null;
		public String azureSubscriptionId = null;
		public String azureDiscoveryType  = null;
		public String azureCredentialType  = null;
        public long azureResourceId;
        public long azureAccountId;
        public long azureId;

        /**
         * Leaves every field at its declared default.
         */
        public DiscoveryTaskDetails() {
        }           
        /**
         * Copies field by field, so the profiles and region arrays and the orgPropsToSetInThread
         * map are shared by reference: changing their contents affects both objects. awsService
         * and the Azure domain, application, secret, subscription and discovery type fields are
         * not copied and stay null in the new instance.
         */
        public DiscoveryTaskDetails(DiscoveryTaskDetails taskDetails) {
                this.taskId = taskDetails.taskId;
                this.taskName = taskDetails.taskName;
                this.createdTime = taskDetails.createdTime;
                this.taskStatus = taskDetails.taskStatus;
                this.discoverymode = taskDetails.discoverymode;
                this.hostname = taskDetails.hostname;
                this.startAddress = taskDetails.startAddress;
                this.endAddress = taskDetails.endAddress;
                this.totalIps = taskDetails.totalIps;
                this.profiles = taskDetails.profiles;
                this.discoveryType = taskDetails.discoveryType;
                this.timeOut = taskDetails.timeOut;
                this.retries  = taskDetails.retries;
                this.telnetPort  = taskDetails.telnetPort;
                this.user = taskDetails.user;
                this.ipAddress = taskDetails.ipAddress;
                this.orgPropsToSetInThread = taskDetails.orgPropsToSetInThread;

                this.region = taskDetails.region;
                this.accesskey = taskDetails.accesskey;
                this.serectkey =  taskDetails.serectkey;

                this.appGatewayId = taskDetails.appGatewayId;
                this.schName = taskDetails.schName;
                this.taskAuditId = taskDetails.taskAuditId;
                this.awsCredentialType = taskDetails.awsCredentialType;
                this.azureCredentialType = taskDetails.azureCredentialType;
                this.awsResourceId = taskDetails.awsResourceId;
                this.awsAccessAcId = taskDetails.awsAccessAcId;
                this.awsSecretAcId =  taskDetails.awsSecretAcId;
                this.awsId = taskDetails.awsId;
                this.awsRegion = taskDetails.awsRegion;
                this.azureResourceId = taskDetails.azureResourceId;
                this.azureAccountId = taskDetails.azureAccountId;
                this.azureId =  taskDetails.azureId;

        }
        
        /**
         * Two tasks are equal when their taskId values match, even if names, status or addresses
         * differ. For example, two fresh instances both have taskId 0 and compare equal.
         */
        public boolean equals(Object taskDetails) {
                
                if (this == taskDetails) return true;
        
                if (!(taskDetails instanceof DiscoveryTaskDetails)) return false;
        
                DiscoveryTaskDetails taskDet = (DiscoveryTaskDetails)taskDetails;
        
                if (this.taskId == taskDet.taskId) return true;
        
                return false;
        }
        
        /**
         * Uses the same single field as equals, so hash sets and maps keep one entry per task id.
         */
        public int hashCode() {
                return Long.hashCode(this.taskId);
        }

}
