package com.adventnet.passtrix.remote.rabbitmq;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProxyServerUtil;
import com.adventnet.passtrix.actions.RabbitMQPasswordActions;
import com.adventnet.passtrix.api.RemotePasswordReset;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.AGTaskDispatcher;
import com.adventnet.passtrix.appgateway.task.AppGatewayJobType;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.ResourceDetails;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class RabbitMQPasswordReset implements RemotePasswordReset {
	private static Logger logger = Logger.getLogger(RabbitMQPasswordReset.class.getName());
	/**
	 * Set on each failure path and read by getErrorMessage; an empty value there falls back to the
	 * generic message.
	 */
	private String errorMessage = "";
	/**
	 * Overwritten from the stored admin account on every change or verify call, so these are state
	 * shared across calls on one instance.
	 */
	private String adminUserName = "admin";
	private String adminPassword = "admin";


	/**
	 * Keys are RabbitMQ hashing module names; values are algorithm names that
	 * MessageDigest.getInstance accepts.
	 */
	private static Map<String, String> hashTypeMap = new HashMap<>();
	static {
		 hashTypeMap.put("rabbit_password_hashing_md5", "MD5");
		 hashTypeMap.put("rabbit_password_hashing_sha256", "SHA-256");
		 hashTypeMap.put("rabbit_password_hashing_sha512", "SHA-512");
	}

	/**
	 * This is the subclass method that needs to be implemented for remote password
	 * reset. In this method, the subclass will implement code to connect to the
	 * resource and change the password.
	 *
	 * This method should contain code to change the password of the account to the
	 * specified new password.
	 *
	 * @param resetProps  - Properties object that contains the following details
	 *                    required to reset the password.
	 *                    <p>
	 *                    - NEWPASSWORD : String - New password<br>
	 *                    - OLDPASSWORD : String - Old password <br>
	 *                    - ACCOUNTNAME : String - User account name <br>
	 *                    - RESOURCEDETAILS : ResourceDetails -
	 *                    {@link ResourceDetails} instance representing the
	 *                    resource <br>
	 *                    - RESOURCEID param - Long instance which denotes the
	 *                    resource for which the password need to be reset <br>
	 *                    </p>
	 *
	 * @return boolean value indicating whether the change password task succeeded
	 *         or not (true if succeeded - false if failed).
	 * @throws Exception - In case any unexpected error occurs during
	 *                   the process.
	 */
	@Override
	public boolean changeRemotePassword(Properties resetProps) throws Exception {
		// A null Properties is a plain failure, but later missing keys throw instead of returning
		// false.
		if (resetProps == null) {
			errorMessage = I18NUtil.getMsg("java.rabbitmq.unknown.failure.message");
			logger.severe("Reset Properties are null");
			return false;
		}

		boolean isPasswordChanged = false;
		ResourceDetails rDetails = (ResourceDetails) resetProps.get("RESOURCEDETAILS");
		String rabbitMQUrl = rDetails.getResourceURL();
		String newPassword = (String) resetProps.get("NEWPASSWORD");
		String userName = (String) resetProps.get("ACCOUNTNAME");
		String password = (String) resetProps.get("OLDPASSWORD");
		Long accountId = (Long) resetProps.get("ACCOUNTID");
		Long resourceId = (Long) resetProps.get("RESOURCEID");

		try {
			if (rabbitMQUrl == null || rabbitMQUrl.isEmpty()) {
				errorMessage = I18NUtil.getMsg("java.rabbitmq.invalid.url.message");
				logger.severe("rabbitMQUrl param is null or empty in openConnection");
				return false;
			}
			// The admin lookup runs before the argument checks below, so a resource with no admin
			// mapping fails first, even when other values are missing.
			String[] adminCred = this. getRMQAdminAccountCredentials(resourceId);
			adminUserName = adminCred[0];
			adminPassword = adminCred[1];

			// The property must hold an integer string; anything else throws NumberFormatException
			// out of this method.
			Integer connectionTimeout = Integer.parseInt(PasstrixliteUtil.getSystemProperty("url.connection.timeout", "10000"));

			if (userName == null) {
				throw new NullPointerException("userName is null in changeRabbitMQUserAccountPassword");
			}
			if (password == null) {
				throw new NullPointerException("password is null in changeRabbitMQUserAccountPassword");
			}
			if (newPassword == null) {
				throw new NullPointerException("newPassword is null in changeRabbitMQUserAccountPassword");
			}
			if (rabbitMQUrl == null) {
				throw new NullPointerException("rabbitMQUrl is null in changeRabbitMQUserAccountPassword");
			}

			JSONObject resetData = new JSONObject();
			resetData.put("rabbitMQUrl", rabbitMQUrl);
			resetData.put("proxyDetails", getProxyDetails());
			resetData.put("connectionTimeout", connectionTimeout);
			resetData.put("userName", userName);

			// For a gateway-mapped resource the job is only dispatched and true is returned at
			// once. The real outcome comes from the gateway job, and the passwords reach it only
			// through resetProps, not resetData.
			if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
				AGTaskDispatcher.getInstance().dispatchJobToAppGateway(resetData, resetProps,
						"PasswordResetRabbitMQ", AppGatewayJobType.CHANGE_PASSWORD);
				return true;

			} else {
				// The plain old and new passwords are added only on the local path, after the
				// gateway branch.
				resetData.put("password", password);
				resetData.put("newPassword", newPassword);

				RabbitMQPasswordActions rabbitMQPasswordActions = new RabbitMQPasswordActions(resetData);
				JSONObject result = rabbitMQPasswordActions.changeRemotePassword(resetData);

				// getBoolean throws if the actions result has no isResetDone key, so that key must
				// always be set.
				isPasswordChanged = result.getBoolean("isResetDone");
				if (!isPasswordChanged) {
					this.errorMessage = result.optString("errorMessage");
					logger.severe(errorMessage);
					return false;
				}
				if(result.has("responseCode")){
					logger.info("Response Code from RabbitMQ Server in changeRabbitMQUserAccountPassword is: ".concat(String.valueOf(result.getInt("responseCode"))));
				}
				return isPasswordChanged;
			}

		} catch (Exception exception) {
			throw exception;
		}
	}

	/**
	 * Retrieve the admin credentials used to connect to RabbitMQ resource
	 *
	 * @param resourceId - Resource Id
	 * @return - Account name and password in String array
	 */
	private String[] getRMQAdminAccountCredentials(Long resourceId) throws Exception {
		// errorMessage is set before throwing so that getErrorMessage reports something for this
		// failure.
		if (resourceId == null) {
			errorMessage = I18NUtil.getMsg("java.rabbitmq.unknown.failure.message");
			throw new NullPointerException("resourceId param is null");
		} else {
			// Throws RabbitMQAdminNotFoundException when no sync row exists for the resource.
			Long accountId = RabbitMQPasswordReset.getRabbitMQAdminAccount(resourceId);
			String pass = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accountId));
			String userName = PMPUtils.getAccountName(accountId);
			// Returns {name, password}; callers read index 0 as the user and index 1 as the
			// password.
			if (userName != null && pass != null) {
				String[] adminCred = {userName, pass};
				return adminCred;
			} else {
				throw new NullPointerException("Empty admin credentials");
			}
		}
	}

	@Override
	public String getErrorMessage() throws Exception {
		if (this.errorMessage == null || this.errorMessage.isEmpty()) {
			errorMessage = I18NUtil.getMsg("java.rabbitmq.unknown.failure.message");
		}
		return this.errorMessage;
	}

	/**
	 * This method checks whether the resource is available and accessible or not.
	 *
	 * @param verifyProps - {@code Properties} Object containing the required data.
	 * @return <code>boolean</code> value which denotes whether the resource is
	 *         available (true if available, else false.)
	 */
	@Override
	public boolean isDeviceAvailable(Properties verifyProps) throws Exception {

		// An empty Properties is treated the same as null.
		if (verifyProps == null || verifyProps.isEmpty()) {
			errorMessage = I18NUtil.getMsg("java.rabbitmq.unknown.failure.message");
			logger.severe("verifyProps is null or empty in isDeviceAvailable");
			return false;
		}

		{
			ResourceDetails rDetails = (ResourceDetails) verifyProps.get("RESOURCEDETAILS");
			if (rDetails == null) {
				errorMessage = I18NUtil.getMsg("java.rabbitmq.unknown.failure.message");
				logger.severe("rDetails is null or empty in openConnection");
				return false;
			}

			// Only null is rejected here; unlike changeRemotePassword, an empty URL goes on to the
			// availability check.
			String rabbitMQUrl = rDetails.getResourceURL();

			if (rabbitMQUrl == null) {
				errorMessage = I18NUtil.getMsg("java.rabbitmq.invalid.url.message");
				logger.severe("rabbitMQUrl param is null or empty in verifyProps in isDeviceAvailable");
				return false;
			}

			Integer connectionTimeout = Integer.parseInt(PasstrixliteUtil.getSystemProperty("url.connection.timeout", "10000"));

			JSONObject verifydata = new JSONObject();
			verifydata.put("rabbitMQUrl", rabbitMQUrl);
			verifydata.put("proxyDetails", getProxyDetails());
			verifydata.put("connectionTimeout", connectionTimeout);

			// The availability check sends no admin credentials and always runs locally, even for
			// gateway-mapped resources.
			RabbitMQPasswordActions rabbitMQPasswordActions = new RabbitMQPasswordActions(verifydata);
			final JSONObject result = rabbitMQPasswordActions.isDeviceAvailable(verifydata);

			boolean isAvailable = result.getBoolean("isSync");
			if (!isAvailable) {
				this.errorMessage = result.optString("errorMessage");
				logger.severe(errorMessage);
			}
			return isAvailable;
		}
	}

	/**
	 * Method to provide the pattern for the resource name field. Returns null for
	 * not enforcing any pattern.
	 *
	 * @return The database name pattern as a Pattern object null - if no pattern
	 *         need to be enforced
	 */
	@Override
    public Pattern getDbNamePattern() {
		return null;
	}

	/**
	 * @param verifyProps - Properties object that contains the following details
	 *                    required to verify the password.
	 *                    <p>
	 *                    - OLDPASSWORD : String - Old password <br>
	 *                    - ACCOUNTNAME : String - User account name <br>
	 *                    - RESOURCEDETAILS : ResourceDetails -
	 *                    {@link ResourceDetails} instance representing the
	 *                    resource <br>
	 *                    - RESOURCEID param - Long instance which denotes the
	 *                    resource for which the password need to be verified <br>
	 *                    </p>
	 * @return boolean value indicating whether the verification succeeded or not.
	 * For any other scenario, Return false.
	 * @throws Exception - In case any unexpected error occurs during
	 *                   the process.
	 */
	@Override
	public boolean verifyRemotePassword(Properties verifyProps) throws Exception {
		if (verifyProps == null || verifyProps.isEmpty()) {
			errorMessage = I18NUtil.getMsg("java.rabbitmq.unknown.failure.message");
			logger.severe("verifyProps is null or empty in verifyRemotePassword");
			return false;
		}
		{
			boolean isPasswordInSync = false;
			try {
				// Each missing key throws a NullPointerException with no message, which the caller
				// receives rather than a false result.
				ResourceDetails rDetails = Optional.ofNullable((ResourceDetails) verifyProps.get("RESOURCEDETAILS")).orElseThrow(NullPointerException::new);
				String userName = Optional.ofNullable((String) verifyProps.get("ACCOUNTNAME")).orElseThrow(NullPointerException::new);
				String password = Optional.ofNullable((String) verifyProps.get("OLDPASSWORD")).orElseThrow(NullPointerException::new);
				Long resourceId = Optional.ofNullable((Long)verifyProps.get("RESOURCEID")).orElseThrow(NullPointerException::new);

				String[] adminCred = Optional.ofNullable(this.getRMQAdminAccountCredentials(resourceId)).orElseThrow(NullPointerException::new);
				adminUserName = adminCred[0];
				adminPassword = adminCred[1];

				String rabbitMQUrl = Optional.ofNullable(rDetails.getResourceURL()).orElseThrow(NullPointerException::new);
				final String pwdChangeURL = Optional.ofNullable(rabbitMQUrl).orElseThrow(NullPointerException::new) + "/api/users/"
						+ Optional.ofNullable(userName).orElseThrow(NullPointerException::new);
				// Basic-auth token built from the admin pair in UTF-8, for example "admin:admin"
				// becomes "YWRtaW46YWRtaW4=".
				String encoded = Optional.ofNullable(Base64.getEncoder().encodeToString((adminUserName + ":" + adminPassword).getBytes("UTF-8"))).orElseThrow(NullPointerException::new);

				Integer connectionTimeout = Integer.parseInt(PasstrixliteUtil.getSystemProperty("url.connection.timeout", "10000"));

				JSONObject verifyData = new JSONObject();
				verifyData.put("userName", userName);
				verifyData.put("pwdChangeURL", pwdChangeURL);
				verifyData.put("encoded", encoded);
				verifyData.put("proxyDetails", getProxyDetails());
				verifyData.put("rabbitMQUrl", rabbitMQUrl);
				verifyData.put("connectionTimeout", connectionTimeout);


				// As in changeRemotePassword, a gateway-mapped resource returns true after
				// dispatch, and the old password is left out of verifyData on that path.
				if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
					AGTaskDispatcher.getInstance().dispatchJobToAppGateway(verifyData, verifyProps,
							"PasswordVerifyRabbitMQ", AppGatewayJobType.VERIFY);
					return true;
				} else {
					verifyData.put("password", password);
					RabbitMQPasswordActions rabbitMQPasswordActions = new RabbitMQPasswordActions(verifyData);
					JSONObject resultData = rabbitMQPasswordActions.verifyRemotePassword(verifyData);

					isPasswordInSync = resultData.getBoolean("isSync");
					if (!isPasswordInSync) {
						this.errorMessage = resultData.optString("errorMessage");
						logger.severe(errorMessage);
					}
					return isPasswordInSync;
				}

			} catch (Exception exception) {
				throw exception;
			}
		}
	}

	/**
	 * Retrieves the 4-byte salt from a RabbitMQ password hash
	 *
	 * @param passwdHashB64 - base64 encoded password hash
	 * @return salt - Salt Bytes
	 */
	private byte[] retrieveSalt(final String passwdHashB64) throws Exception{
		if (passwdHashB64 == null) {
			throw new NullPointerException("passwdHashB64 is null in retrieveSalt");
		}
		// The decoder throws IllegalArgumentException on text that is not valid Base64.
		byte[] passwdHashBytes = Base64.getDecoder().decode(passwdHashB64);
		// If fewer than 4 bytes decode, copyOfRange pads the salt with zero bytes instead of
		// failing.
		byte[] saltBytes = Arrays.copyOfRange(passwdHashBytes, 0, 4);
		return saltBytes;
	}

	/**
	 * Builds a RabbitMQ style salted hash: base64(salt + hash(salt + password))
	 *
	 * @param salt - Salt value
	 * @param plainPasswd - Plain Password
	 * @param hashType - Hash type eg. MD5, SHA-256, SHA-512
	 * @return RabbitMQ Hash of plain password
	 */
	private String rmqHash(byte[] salt, String plainPasswd, String hashType) throws Exception {
		if (salt == null) {
			throw new NullPointerException("salt is null in rmqHash");
		}
		if (plainPasswd == null) {
			throw new NullPointerException("plainPasswd is in rmqHash");
		}
		if (hashType == null) {
			throw new NullPointerException("hashType is null in rmqHash");
		}

		byte[] passwdBytes = plainPasswd.getBytes(StandardCharsets.UTF_8);
		int saltLength = salt.length;
		int passwdLength = passwdBytes.length;
		// The salt length is taken from the array, not fixed at 4, so the salt from retrieveSalt
		// must be passed unchanged to reproduce a stored hash.
		byte[] saltedPasswd = new byte[saltLength + passwdLength];
		System.arraycopy(salt, 0, saltedPasswd, 0, saltLength);
		System.arraycopy(passwdBytes, 0, saltedPasswd, saltLength, passwdLength);

		byte[] hashedPasswd = getHash(saltedPasswd, hashType);
		int hashLength = hashedPasswd.length;
		byte[] saltedHash = new byte[saltLength + hashLength];
		System.arraycopy(salt, 0, saltedHash, 0, saltLength);
		System.arraycopy(hashedPasswd, 0, saltedHash, saltLength, hashLength);
		String rmqHash64 = Base64.getEncoder().encodeToString(saltedHash);
		return rmqHash64;

	}

	/**
	 * Generate hash using this algorithm
	 *
	 * @param passwd - Password
	 * @param hashType - Hash type eg. MD5, SHA-256, SHA-512
	 */
	private static byte[] getHash(byte[] passwd, String hashType) throws Exception
	{
		if (passwd == null) {
			throw new NullPointerException("passwd is null in getHash");
		}
		if (hashType == null) {
			throw new NullPointerException("hashType is null in getHash");
		}

		// An unknown algorithm name throws NoSuchAlgorithmException. A new digest is created per
		// call, so no digest state is shared between calls.
		MessageDigest hashValue = MessageDigest.getInstance(hashType);
		return hashValue.digest(passwd);
	}

	/**
	 * Retrive the admin account details for the RabbitMQ resource
	 *
	 * @param resourceId - Resource Id
	 * @return accountID - Account Id of the admin account mapped for the resource
	 */
	public static Long getRabbitMQAdminAccount(Long resourceId) throws DataAccessException, RabbitMQAdminNotFoundException {

		if(resourceId == null) {
			throw new NullPointerException("resourceId is null in getRabbitMQAdminAccount");
		}

		Column sCol = new Column("Ptrx_ResourceSync", "RESOURCEID");
		// The admin account is read from the sync table row for this resource.
		Criteria crit = new Criteria(sCol, resourceId, 0);
		DataObject dataObj = PersistenceHandler.persistence.get("Ptrx_ResourceSync", crit);
		if (dataObj.containsTable("Ptrx_ResourceSync")) {
			// If several rows match, only the first is used.
			Row rowSyncInfo = dataObj.getFirstRow("Ptrx_ResourceSync");
			Long accountId = (Long) rowSyncInfo.get("ACCOUNTID");
			return accountId;
		} else {
			// The message is the shared credentials-missing text, not a RabbitMQ-specific one.
			throw new RabbitMQAdminNotFoundException(I18NUtil.getMsg("java.SyBasePasswordReset.Credentials_for_remote_password_reset"));
		}
	}

	public static JSONArray getProxyDetails() throws Exception {
		// The proxy list is passed as JSON so it can travel inside the request data to the actions
		// class or the gateway.
		ArrayList<Object> proxyDetails = ProxyServerUtil.getProxyServerDetails();
		JSONArray jsonArray = new JSONArray(proxyDetails);
		return jsonArray;
	}
}
