/*
 * Discovers AWS resources for a discovery task and records each one as database rows; it also
 * checks a key pair and fetches EC2 password data. getServices dispatches by service name: EC2 and
 * RDS run once per listed region, and IAM runs once for the whole account. Each call builds its
 * own SDK client from the key pair it is given, reads the resources, and passes each kept item to
 * an update method. That method writes a status row, a service-specific mapper row, a task mapper
 * row and one profile mapper row per profile id, all in a single update. Results come back as JSON
 * objects whose success flags the callers combine.
 */
package com.adventnet.passtrix.discovery;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.ec2.AmazonEC2;
import com.amazonaws.services.ec2.AmazonEC2ClientBuilder;
import com.amazonaws.services.ec2.model.DescribeInstancesRequest;
import com.amazonaws.services.ec2.model.DescribeInstancesResult;
import com.amazonaws.services.ec2.model.GetPasswordDataRequest;
import com.amazonaws.services.ec2.model.GetPasswordDataResult;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.Reservation;
import com.amazonaws.services.ec2.model.Tag;
import com.amazonaws.services.identitymanagement.AmazonIdentityManagement;
import com.amazonaws.services.identitymanagement.AmazonIdentityManagementClientBuilder;
import com.amazonaws.services.identitymanagement.model.AccessKeyMetadata;
import com.amazonaws.services.identitymanagement.model.GetUserRequest;
import com.amazonaws.services.identitymanagement.model.ListAccessKeysRequest;
import com.amazonaws.services.identitymanagement.model.ListAccessKeysResult;
import com.amazonaws.services.identitymanagement.model.ListAccountAliasesRequest;
import com.amazonaws.services.identitymanagement.model.ListAccountAliasesResult;
import com.amazonaws.services.identitymanagement.model.ListUsersRequest;
import com.amazonaws.services.identitymanagement.model.ListUsersResult;
import com.amazonaws.services.identitymanagement.model.User;
import com.amazonaws.services.rds.AmazonRDSAsyncClientBuilder;
import com.amazonaws.services.rds.AmazonRDSClient;
import com.amazonaws.services.rds.model.DBInstance;
import com.amazonaws.services.rds.model.DescribeDBInstancesRequest;
import com.amazonaws.services.rds.model.DescribeDBInstancesResult;
import com.amazonaws.services.rds.model.Endpoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Holds only static members, and every method takes its credentials as arguments, so calls carry
 * no per-call state between them.
 */
public class DiscoveryAws {

    private static Logger log = Logger.getLogger(DiscoveryAws.class.getName());
    /**
     * Not assigned here; each discovery or password call builds its client from its own local
     * credentials.
     */
    static AWSCredentials credentials = null;


    /**
     * Discovery the List of Instances available in the Amazon EC2
     * @param taskid 
     * @param accesskey 
     * @param serectkey
     * @param region1
     * @return JSONObject
     * @throws Exception
     */
    private static JSONObject getDetails(long taskid,String accesskey, String serectkey,String region1,String [] profiles) throws Exception {
        // Leaves the object without a success key when the region has no running instance, because
        // the flag is set only inside the instance loop; discoverEC2 counts such an empty result
        // as a success.
        JSONObject json = new JSONObject();
        try {
            //initialize the credentials
            AWSCredentials credentials = new BasicAWSCredentials(accesskey, serectkey);
            //Initializing the Amazon EC2 client
            AmazonEC2 ec2 = AmazonEC2ClientBuilder.standard()
                    .withCredentials(new AWSStaticCredentialsProvider(credentials))
                    .withRegion(region1)
                    .build();

            // Pages through DescribeInstances by copying each response's next token into the same
            // request, and stops once a response has no token, so three pages make three calls.
            // Rows written for earlier pages stay stored if a later page fails.
            boolean done = false;
            DescribeInstancesRequest request = new DescribeInstancesRequest();
            while (!done) {
                DescribeInstancesResult response = ec2.describeInstances(request);

                for (Reservation reservation : response.getReservations()) {
                    for (Instance instance : reservation.getInstances()) {
                        // Only instances in the running state are recorded; instances in any other
                        // state are skipped and get no row.
                        if ("running".equals(instance.getState().getName())) {

                            // Stays the empty string when no Name tag exists. This value is passed
                            // in the publicDns slot, where an empty string makes the row use the
                            // private DNS name as its host name.
                            String instanceName = "";
                            if (instance.getTags() != null) {
                                for (Tag tag : instance.getTags()) {
                                    // Takes the first tag whose key is exactly Name, compared
                                    // case-sensitively.
                                    if ("Name".equals(tag.getKey())) {
                                        instanceName = tag.getValue();
                                        break;
                                    }
                                }
                            }
                            updateResourceDiscovery(region1,taskid,
                                    instance.getImageId(),
                                    instance.getInstanceId(),
                                    instance.getKeyName(),
                                    instance.getPlatform(),
                                    instance.getPublicIpAddress(),
                                    instanceName,
                                    instance.getPrivateIpAddress(),
                                    instance.getPrivateDnsName(),profiles);
                            json.put("success", true);
                        }
                    }
                }
                request.setNextToken(response.getNextToken());

                if (response.getNextToken() == null) {
                    done = true;
                }
            }
        } catch (AmazonServiceException awse) {
            // AmazonServiceException extends AmazonClientException, so this catch must stay first.
            // Each branch logs and returns success false, with the exception message as errormsg,
            // which discoverEC2 reads.
            log.log(Level.INFO, awse.getMessage(), awse);
            json.put("success", false);
            json.put("errormsg", awse.getMessage());
        } catch (AmazonClientException ace) {
            log.log(Level.INFO, ace.getMessage(), ace);
            json.put("success", false);
            json.put("errormsg", ace.getMessage());
        } catch (Exception ex) {
            log.log(Level.INFO, ex.getMessage(), ex);
            json.put("success", false);
            json.put("errormsg", ex.getMessage());
        }
        return json;
    }

    /**
     * Builds a fresh EC2 client for the region and returns the password data string as EC2 sends
     * it; no decryption happens here.
     */
    public static String getPassword(String accessKey, String serectKey, String region, String instanceId) throws InterruptedException {
        AWSCredentials credentials = new BasicAWSCredentials(accessKey, serectKey);
        AmazonEC2 client;
        client = AmazonEC2ClientBuilder.standard()
                .withCredentials(new AWSStaticCredentialsProvider(credentials))
                .withRegion(region)
                .build();

        GetPasswordDataRequest getPasswordDataRequest = new GetPasswordDataRequest()
                .withInstanceId(instanceId);

        GetPasswordDataResult getPasswordDataResult = client.getPasswordData(getPasswordDataRequest);
        String passwordData = getPasswordDataResult.getPasswordData();
        // EC2 generates password data only for a Windows instance launched with a key pair. For
        // one, blocks the calling thread, polling every 10 seconds (10 * 1000 ms) until EC2 returns
        // non-empty data; for any other the first, empty, answer is returned at once. An interrupt
        // during the sleep ends the wait with InterruptedException.
        Instance instance = client.describeInstances(new DescribeInstancesRequest().withInstanceIds(instanceId)).getReservations().get(0).getInstances().get(0);
        // The instance is described once before the loop, so its platform and key name stay fixed
        // for the whole wait and only the password data is read again.
        while ((passwordData == null || passwordData.isEmpty()) && "windows".equals(instance.getPlatform()) && instance.getKeyName() != null) {
            log.log(Level.INFO, "No password data - probably not generated yet - waiting and retrying");
            Thread.sleep(10 * 1000);
            getPasswordDataResult = client.getPasswordData(getPasswordDataRequest);
            passwordData = getPasswordDataResult.getPasswordData();
        }
        return passwordData;
    }

    /**
     * Update the Discovered Instances to respective tables
     * @param taskId 
     * @param imageId
     * @param instanceId
     * @param keyName
     * @param platform
     * @param publicIp
     * @param publicDns
     * @param privateIp
     * @param privateDns
     */
    private static void updateResourceDiscovery(String region, long taskId, String imageId, String instanceId, String keyName, String platform, String publicIp, String publicDns, String privateIp, String privateDns,String [] profiles) {
        // Writes nothing when taskId is 0. Every failure here, including a non-numeric profile id,
        // is logged and swallowed, so getDetails moves on to the next instance; when the failure
        // comes before the final update, none of this instance's rows are stored.
        try {

            if (taskId != 0) {
                DataObject d = PersistenceHandler.getNewDO();
                Row rw = new Row("Ptrx_ResourceDiscoveryStatus");

                // publicDns holds the Name tag value from getDetails, so an empty name selects the
                // private DNS name instead.
                if (!"".equals(publicDns)) {
                    rw.set("HOSTNAME", publicDns);
                } else {
                    rw.set("HOSTNAME", privateDns);
                }
                // A null public address, as for an instance without one, selects the private
                // address.
                if (publicIp != null) {
                    rw.set("IPADDRESS", publicIp);
                } else {
                    rw.set("IPADDRESS", privateIp);
                }

                rw.set("DISCOVERYSTATUS", 2);
                rw.set("DESCRIPTION", "Discovery process Completed");
                // Only the exact lowercase platform value windows maps to Windows; null or any
                // other value is recorded as Linux.
                if ("windows".equals(platform)) {
                    rw.set("HARDWAREPOPULATION", "Windows");
                } else {
                    rw.set("HARDWAREPOPULATION", "Linux");
                }
                d.addRow(rw);

                // The DISCOVERYID is read from the status row after that row was added, and it is
                // copied into each mapper row so the mapper, task and profile rows all point at
                // the same status row.
                Row awsResourceMapper = new Row("Ptrx_AWSResourceDiscoveryMapper");
                awsResourceMapper.set("DISCOVERYID", rw.get("DISCOVERYID"));
                awsResourceMapper.set("PRIVATE_DNS", privateDns);
                awsResourceMapper.set("PRIVATE_IP", privateIp);
                awsResourceMapper.set("IMAGE_ID", imageId);
                awsResourceMapper.set("INSTANCE_ID", instanceId);
                awsResourceMapper.set("KEY_NAME", keyName);
                awsResourceMapper.set("REGION", region);
                d.addRow(awsResourceMapper);

                Row taskrw = new Row("Ptrx_DiscoveryTaskMapper");
                taskrw.set("TASKID", taskId);
                taskrw.set("DISCOVERYID", rw.get("DISCOVERYID"));
                d.addRow(taskrw);
                // Each profile string is parsed with new Long, giving one profile mapper row per
                // entry. A null array adds no rows, and a repeated id adds a repeated row.
                if(profiles != null) {
                for (String profile : profiles) {               
                     Row profilerw = new Row("Ptrx_DiscoveryProfileMapper");
                    profilerw.set("PROFILEID", new Long(profile));
                    profilerw.set("DISCOVERYID", rw.get("DISCOVERYID"));
                    d.addRow(profilerw);
                }
            }
                // All rows reach the store in this single update call, made after the data object
                // is fully built.
                PersistenceHandler.update(d);
            }
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage(), e);
        }
    }
    
    /**
     * Dispatches on the service name, and ALL runs EC2 and RDS. A null name throws
     * NullPointerException from the string switch, and an unknown name yields an object with
     * success false.
     */
    public static JSONObject getServices(String awsService, long taskId,String accesskey ,String serectkey,String [] region,String [] profiles)throws Exception{
        JSONObject ec2Message = null ;
        JSONObject iamMessage = null ;
        JSONObject rdsMessage= null ;
        JSONObject getServicesMessage = new JSONObject() ;
        switch(awsService){
            case "EC2":
                ec2Message = discoverEC2(taskId,accesskey, serectkey,region,profiles);
                break;
            case "RDS":
                rdsMessage = discoverRDS(taskId,accesskey, serectkey,region,profiles);
                break;
            case "IAM":
                iamMessage = discoverIAM(taskId,accesskey, serectkey,region,profiles);
                 break;
            case "ALL":
                 ec2Message = discoverEC2(taskId,accesskey, serectkey,region,profiles);
                 rdsMessage = discoverRDS(taskId,accesskey, serectkey,region,profiles);
                
                 break;
            default:
                break;
        }
        // Picks one result in the order EC2, IAM, RDS. For ALL, the EC2 object is returned
        // whenever discoverEC2 produced one, so the RDS result is returned only when the EC2
        // result is null.
        if(ec2Message!=null){
           return ec2Message ;
        }else if(iamMessage !=null){
            return iamMessage ;
        }else if(rdsMessage!=null){
            return rdsMessage ;
        }else{
            getServicesMessage.put("success", false);
            return getServicesMessage;
        }        
    }

    private static JSONObject discoverRDS(long taskId,String accesskey ,String serectkey,String [] regions,String [] profiles) throws Exception {
        JSONObject json = null;

        // Counts the regions whose call reported success and returns the last region's object,
        // which is forced to success true if any region succeeded. Example: with regions a and b
        // where only a succeeds, count is 1, so b's failed object comes back marked true. An empty
        // region array leaves json null, and null is returned.
        int count = 0;
        for (String region : regions) {
            json = getAwsRDS(taskId,accesskey, serectkey,region,profiles);
            // The cast never meets a missing key, because getAwsRDS sets success on every path.
            if((Boolean)json.get("success")) {
                count = count+1;
            }
        }

        if(count > 0){
                json.put("success", true);
        }

        return json;
    }

    private static JSONObject getAwsRDS(long taskId,String accesskey ,String serectkey,String region,String [] profiles) throws Exception {
        JSONObject json = new JSONObject();
        try {
            AWSCredentials credentials = new BasicAWSCredentials(accesskey, serectkey);
            // The client built by the async builder is cast to AmazonRDSClient and used through
            // its blocking describe call; one describe request is sent per region.
            AmazonRDSClient rdsClient = (AmazonRDSClient) AmazonRDSAsyncClientBuilder.standard()
                    .withCredentials(new AWSStaticCredentialsProvider(credentials))
                    .withRegion(region).build();
            DescribeDBInstancesRequest dbInstanceReq = new DescribeDBInstancesRequest();

            DescribeDBInstancesResult dbInstanceRes = rdsClient.describeDBInstances(dbInstanceReq);

            List<DBInstance> dblist = dbInstanceRes.getDBInstances();

            for (DBInstance rdsDB : dblist) {

                if (rdsDB != null) {

                    String dbInstance = rdsDB.getDBInstanceIdentifier();
                    String dbengine = rdsDB.getEngine();
                    String dbarn = rdsDB.getDBInstanceArn();

                    String dbMasterUserName = rdsDB.getMasterUsername();
                    String dbZone = rdsDB.getAvailabilityZone();

                    String dbAddress = null;
                    int dbPort = 0;

                    Endpoint dbEndpoint = rdsDB.getEndpoint();
                    // Instances without an endpoint keep a null address and port 0.
                    if (dbEndpoint != null) {

                        dbAddress = dbEndpoint.getAddress();
                        dbPort = dbEndpoint.getPort();
                    }
                    // The engine name is normalized before it is stored, both as the population
                    // label and as the ENGINE column.
                    dbengine = updateCorrectResourceType(dbengine);
                    updateRDSResourceDiscovery(taskId, region,profiles, dbInstance, dbengine, dbarn, dbMasterUserName, dbZone, dbAddress, dbPort);
                }
            }
            // Success is set only after every instance has been written. An exception from
            // updateRDSResourceDiscovery lands in the catches below, skips the rest of the
            // region's instances and marks the region failed.
            json.put("success", true);
        } catch (AmazonServiceException awse) {
            log.log(Level.INFO, awse.getMessage(), awse);
            json.put("success", false);
        } catch (AmazonClientException ace) {
            log.log(Level.INFO, ace.getMessage(), ace);
            json.put("success", false);
        } catch (Exception ex) {
            log.log(Level.INFO, ex.getMessage(), ex);
            json.put("success", false);
        }
        return json;
    }

    private static String updateCorrectResourceType(String dbengine) {

        // Matches by substring in this order, so sqlserver-ee becomes MS SQL Server and
        // aurora-mysql becomes MySQL Server, while an engine such as mariadb is returned
        // unchanged. dbengine must be non-null, since contains is called on it.
        if (dbengine.contains("sqlserver")) {
            return "MS SQL Server";
        } else if (dbengine.contains("mysql")) {
            return "MySQL Server";
        } else if (dbengine.contains("oracle")) {
            return "Oracle DB Server";
        } else if (dbengine.contains("postgres")) {
            return "PostgreSQL";
        } else {
            return dbengine;
        }
    }

    private static void updateRDSResourceDiscovery(long taskId, String region,String [] profiles, String dbInstance, String dbengine, String dbarn, String dbMasterUserName, String dbZone, String dbAddress, int dbPort) throws Exception {
        // Writes nothing when taskId is 0, and unlike the EC2 writer it lets exceptions propagate
        // to getAwsRDS. The host name is the instance ARN, the address is the endpoint address,
        // and the population column holds the normalized engine name.
        if (taskId != 0) {
            DataObject dataObject = PersistenceHandler.getNewDO();
            Row resourceDisRw = new Row("Ptrx_ResourceDiscoveryStatus");

            if (!"".equals(dbarn)) {
                resourceDisRw.set("HOSTNAME", dbarn);
            } else {
                resourceDisRw.set("HOSTNAME", dbarn);
            }
            if (!"".equals(dbAddress)) {
                resourceDisRw.set("IPADDRESS", dbAddress);
            } else {
                resourceDisRw.set("IPADDRESS", dbAddress);
            }

            resourceDisRw.set("DISCOVERYSTATUS", 2);
            resourceDisRw.set("DESCRIPTION", "Discovery process Completed");

            if (!"".equals(dbengine)) {
                resourceDisRw.set("HARDWAREPOPULATION", dbengine);
            } else {
                resourceDisRw.set("HARDWAREPOPULATION", dbengine);
            }
            dataObject.addRow(resourceDisRw);

            Row ardResorceMap = new Row("Ptrx_AWSRDSResourceDiscoveryMapper");
            ardResorceMap.set("DISCOVERYID", resourceDisRw.get("DISCOVERYID"));
            ardResorceMap.set("DB_INSTANCE_IDENTIFIER", dbInstance);
            ardResorceMap.set("ENGINE", dbengine);
            ardResorceMap.set("ARN", dbarn);
            ardResorceMap.set("MASTERUSERNAME", dbMasterUserName);
            // ZONE receives the region argument rather than the availability zone.
            ardResorceMap.set("ZONE", region);
            ardResorceMap.set("DNS", dbAddress);
            ardResorceMap.set("PORT", dbPort);
            dataObject.addRow(ardResorceMap);

            Row taskrw = new Row("Ptrx_DiscoveryTaskMapper");
            taskrw.set("TASKID", taskId);
            taskrw.set("DISCOVERYID", resourceDisRw.get("DISCOVERYID"));
            dataObject.addRow(taskrw);
            if(profiles != null) {
                for (String profile : profiles) {               
                     Row profilerw = new Row("Ptrx_DiscoveryProfileMapper");
                    profilerw.set("PROFILEID", new Long(profile));
                    profilerw.set("DISCOVERYID", resourceDisRw.get("DISCOVERYID"));
                    dataObject.addRow(profilerw);
                }
            }
            PersistenceHandler.update(dataObject);
        }
    }

    private static JSONObject discoverIAM(long taskId, String accesskey, String serectkey,String [] regions,String [] profiles) throws Exception {
        JSONObject json = null;
        // Ignores the region array and makes one account-wide call, since IAM is a global service.
        json = getAwsIAM(taskId, accesskey, serectkey,profiles);
        return json;
    }

    private static JSONObject getAwsIAM(long taskId, String accesskey, String serectkey,String [] profiles) throws Exception {
        JSONObject json = new JSONObject();
        try {

            AWSCredentials credentials = new BasicAWSCredentials(accesskey, serectkey);

            // The client is built for the SDK default region, and IAM answers for the whole
            // account regardless of region.
            AmazonIdentityManagement awsIAM = AmazonIdentityManagementClientBuilder.standard()
                    .withCredentials(new AWSStaticCredentialsProvider(credentials))
                    .withRegion(Regions.DEFAULT_REGION.getName()).build();
            String signInUrl = "https://signin.aws.amazon.com/console";
            
            String accountAliasesUrl = null; 
            
           //Request built and send to Amazon IAM service to get the account aliases
            ListAccountAliasesRequest requestAcccount = new ListAccountAliasesRequest();
            ListAccountAliasesResult responseAccount = awsIAM.listAccountAliases(requestAcccount);
            List<String> accAliases = null;
            accAliases = responseAccount.getAccountAliases();
            // When the account has aliases, the sign-in address is built from the first one;
            // otherwise the generic console sign-in address is kept. The chosen address is stored
            // as IPADDRESS for every user.
            if(accAliases != null && !accAliases.isEmpty()) {
                accountAliasesUrl = "https://"+accAliases.get(0)+".signin.aws.amazon.com/console";
                signInUrl = accountAliasesUrl;
            }
            
            ListUsersRequest request = new ListUsersRequest();

            // Makes one ListUsers call, then gives each returned user its own ListAccessKeys call
            // and its own set of rows.
            ListUsersResult response = awsIAM.listUsers(request);
            List<User> users = response.getUsers();

            for (User awsUser : users) {

                String userName = awsUser.getUserName();
                String userId = awsUser.getUserId();

                String userArn = awsUser.getArn();

                List<String> accessKeyId = new ArrayList<>();

                ListAccessKeysRequest lakr = new ListAccessKeysRequest().withUserName(userName);
                ListAccessKeysResult lakre = awsIAM.listAccessKeys(lakr);
                List<AccessKeyMetadata> acckey = lakre.getAccessKeyMetadata();

                for (AccessKeyMetadata acckeyId : acckey) {
                    accessKeyId.add(acckeyId.getAccessKeyId());
                }

                updateIAMResourceDiscovery(taskId,profiles, userName, userArn, userId, accessKeyId, accessKeyId.size(), signInUrl);
                // Success is set per user, so an account without users returns an object with no
                // success key; getServices still returns that object because it is non-null.
                json.put("success", true);
            }
        } catch (AmazonServiceException awse) {
            log.log(Level.INFO, awse.getMessage(), awse);
            json.put("success", false);
        } catch (AmazonClientException ace) {
            log.log(Level.INFO, ace.getMessage(), ace);
            json.put("success", false);
        } catch (Exception ex) {
            log.log(Level.INFO, ex.getMessage(), ex);
            json.put("success", false);
        }
        return json;
    }

    private static void updateIAMResourceDiscovery(long taskId,String [] profiles, String userName, String userArn, String userId, List<String> accessKeyId, int size, String signInUrl) throws Exception {
        // Writes nothing when taskId is 0. HOSTNAME takes the user ARN and IPADDRESS takes the
        // sign-in address, each only when the value is not the empty string.
        if (taskId != 0) {
            DataObject dataObject = PersistenceHandler.getNewDO();
            Row resourceDisRw = new Row("Ptrx_ResourceDiscoveryStatus");

            if (!"".equals(userArn)) {
                resourceDisRw.set("HOSTNAME", userArn);
            }  
           
            if (!"".equals(signInUrl)) {
                resourceDisRw.set("IPADDRESS", signInUrl);
            } 
            
            resourceDisRw.set("DISCOVERYSTATUS", 2);
            resourceDisRw.set("DESCRIPTION", "Discovery process Completed");

            resourceDisRw.set("HARDWAREPOPULATION", "AWS IAM");
            dataObject.addRow(resourceDisRw);

            Row ardResorceMap = new Row("Ptrx_AWSIAMResourceDiscoveryMapper");
            ardResorceMap.set("DISCOVERYID", resourceDisRw.get("DISCOVERYID"));
            ardResorceMap.set("USERNAME", userName);
            ardResorceMap.set("USERID", userId);
            ardResorceMap.set("ARN", userArn);
            // Stores at most two key ids, matching IAM's limit of two access keys per user. The
            // first id is stored whenever one exists, and the second only when size, the list size
            // from getAwsIAM, is exactly two.
            if (accessKeyId != null && size >= 1) {
                ardResorceMap.set("ACCESSKEYID_ONE", accessKeyId.get(0));
                if (size == 2)
                    ardResorceMap.set("ACCESSKEYID_TWO", accessKeyId.get(1));
            }
            dataObject.addRow(ardResorceMap);

            Row taskrw = new Row("Ptrx_DiscoveryTaskMapper");
            taskrw.set("TASKID", taskId);
            taskrw.set("DISCOVERYID", resourceDisRw.get("DISCOVERYID"));
            dataObject.addRow(taskrw);
            if(profiles != null) {
                for (String profile : profiles) {               
                     Row profilerw = new Row("Ptrx_DiscoveryProfileMapper");
                    profilerw.set("PROFILEID", new Long(profile));
                    profilerw.set("DISCOVERYID", resourceDisRw.get("DISCOVERYID"));
                    dataObject.addRow(profilerw);
                }
            }
            PersistenceHandler.update(dataObject);
        }
    }

    private static JSONObject discoverEC2(long taskId, String accesskey, String serectkey,String [] regions,String [] profiles) throws Exception {
        JSONObject json = null;
        // A region counts as failed only when its object has success false. An object without the
        // key, from a region with no running instances, counts as a success. Failures are logged
        // at FINE level and the loop continues with the next region.
        int count = 0;
        String failMsg = null;
        if (regions != null) {
        for (String region : regions) {
            json = getDetails(taskId,accesskey, serectkey, region,profiles);
            if(json.has("success") && !(Boolean) json.get("success")) {
                failMsg = (String) json.get("errormsg");
                log.log(Level.FINE, "Error At DiscoveryAws", failMsg);
            } else {
                count++;
            }
        }
        }
        // If any region counted, the last region's object is returned with success true, even when
        // that last region failed. If every region failed, the last failing object is returned
        // with its errormsg. With a null region array, null is returned.
        if(count != 0) {
            json.put("success", true);
        }
        return json;
    }
    
    /**
     * Validate the AWS credentials(Access Key and secret key)
     * 
     * @param request
     * @return
     * @throws Exception 
     */
    
    public static JSONObject isValid(HttpServletRequest request) throws Exception {
        JSONObject jsonObject = new JSONObject();
        // Reads the keys from the ACCESSKEY and SERECTKEY request parameters and returns result
        // false with a localized reason when a key is missing. If both are missing, the secret-key
        // reason replaces the access-key one, because put overwrites the same key.
        String accesskey = request.getParameter("ACCESSKEY");
        String secretkey = request.getParameter("SERECTKEY");
        if (accesskey == null || "".equals(accesskey)) {
            jsonObject.put("result", false);
            jsonObject.put("reason",I18NUserUtil.getMsg("java.resource.discovery.aws.emtyacceskey"));
        }
        if (secretkey == null || "".equals(secretkey)) {
            jsonObject.put("result", false);
            jsonObject.put("reason",I18NUserUtil.getMsg("java.resource.discovery.aws.emptysecretkey"));
        } else {
            AWSCredentials awsCreds = new BasicAWSCredentials(accesskey, secretkey);
            AmazonIdentityManagement iamClient = AmazonIdentityManagementClientBuilder.standard()
                    .withRegion(Regions.DEFAULT_REGION)
                    .withCredentials(new AWSStaticCredentialsProvider(awsCreds))
                    .build(); // Making Standard AWS IAM Client  
            // GetUser without a user name asks about the identity that signed the request, so it
            // succeeds only for credentials AWS accepts. Any exception, including a network
            // failure, is reported as invalid credentials.
            try {
                GetUserRequest userRequest = new GetUserRequest();
                iamClient.getUser(userRequest);
                jsonObject.put("result", true);
            } catch(Exception exception) {
                jsonObject.put("result", false);
                jsonObject.put("reason", I18NUserUtil.getMsg("java.resource.discovery.aws.invalidcredentials"));
            }
        }
        return jsonObject;
    }

}
