// Stand-in for the maker's authentication framework: the current credential, password hashing and the account tables.
package com.adventnet.authentication.util;

import com.adventnet.authentication.Credential;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.login.FailedLoginException;

/**
 * Passwords of the Aaa tables are stored as the hex digest (ALGORITHM, default SHA-512) of the
 * UTF-8 bytes of password + SALT.
 */
public class AuthUtil
{
	private static final Logger LOGGER = Logger.getLogger(AuthUtil.class.getName());
	private static final ThreadLocal<Credential> CREDENTIAL = new ThreadLocal<>();
	private static final String DEFAULT_ALGORITHM = "SHA-512";
	private static final String SALT_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();
	private static byte[] stringKey;

	public static Credential getUserCredential()
	{
		return CREDENTIAL.get();
	}

	public static void setUserCredential(Credential credential)
	{
		CREDENTIAL.set(credential);
	}

	public static void flushCredentials()
	{
		CREDENTIAL.remove();
	}

	/** A new instance of the named class (public no-argument constructor). */
	public static Object createInstance(String className)
	{
		try
		{
			return Class.forName(className).getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException ex)
		{
			throw new IllegalArgumentException("Cannot create an instance of " + className, ex);
		}
	}

	public static String getEncryptedPassword(String password, String salt)
	{
		return getEncryptedPassword(password, salt, DEFAULT_ALGORITHM);
	}

	public static String getEncryptedPassword(String password, String salt, String algorithm)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance(algorithm == null ? DEFAULT_ALGORITHM : algorithm);
			byte[] hash = digest.digest((password + (salt == null ? "" : salt)).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash)
			{
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		}
		catch (Exception ex)
		{
			throw new IllegalArgumentException("Cannot hash with " + algorithm, ex);
		}
	}

	static String newSalt()
	{
		StringBuilder salt = new StringBuilder(15);
		for (int i = 0; i < 15; i++)
		{
			salt.append(SALT_CHARS.charAt(RANDOM.nextInt(SALT_CHARS.length())));
		}
		return salt.toString();
	}

	/**
	 * Encrypts with AES-GCM under this install's key (conf/auth.key under server.home, made on
	 * first use). The result is Base64 of IV + cipher text.
	 */
	public static String encryptString(String plain)
	{
		if (plain == null)
		{
			return null;
		}
		try
		{
			byte[] iv = new byte[12];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getStringKey(), "AES"), new GCMParameterSpec(128, iv));
			byte[] enc = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[iv.length + enc.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(enc, 0, out, iv.length, enc.length);
			return Base64.getEncoder().encodeToString(out);
		}
		catch (Exception ex)
		{
			throw new IllegalStateException("Encryption failed", ex);
		}
	}

	public static String decryptString(String encrypted)
	{
		if (encrypted == null)
		{
			return null;
		}
		try
		{
			byte[] in = Base64.getDecoder().decode(encrypted);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(getStringKey(), "AES"), new GCMParameterSpec(128, in, 0, 12));
			return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
		}
		catch (Exception ex)
		{
			throw new IllegalStateException("Decryption failed", ex);
		}
	}

	private static synchronized byte[] getStringKey() throws Exception
	{
		if (stringKey == null)
		{
			String home = System.getProperty("server.home", System.getProperty("user.dir"));
			Path keyFile = Paths.get(home, "conf", "auth.key");
			if (!Files.exists(keyFile))
			{
				byte[] key = new byte[32];
				RANDOM.nextBytes(key);
				Files.createDirectories(keyFile.getParent());
				Files.write(keyFile, Base64.getEncoder().encode(key), StandardOpenOption.CREATE_NEW);
				try
				{
					Files.setPosixFilePermissions(keyFile, PosixFilePermissions.fromString("rw-------"));
				}
				catch (UnsupportedOperationException ex)
				{
					LOGGER.log(Level.FINE, "No POSIX permissions for {0}", keyFile);
				}
			}
			stringKey = Base64.getDecoder().decode(new String(Files.readAllBytes(keyFile), StandardCharsets.US_ASCII).trim());
		}
		return stringKey;
	}

	public static String getLocalHostName()
	{
		try
		{
			return InetAddress.getLocalHost().getCanonicalHostName();
		}
		catch (Exception ex)
		{
			return "localhost";
		}
	}

	private static Long getIdByName(String table, String idColumn, String name) throws Exception
	{
		DataObject dobj = DataAccess.get(table, new Criteria(Column.getColumn(table, "NAME"), name, QueryConstants.EQUAL));
		if (!dobj.containsTable(table))
		{
			return null;
		}
		return (Long) dobj.getFirstRow(table).get(idColumn);
	}

	public static Long getServiceId(String serviceName) throws Exception
	{
		return getIdByName("AaaService", "SERVICE_ID", serviceName);
	}

	public static Long getRoleId(String roleName) throws Exception
	{
		return getIdByName("AaaRole", "ROLE_ID", roleName);
	}

	public static Long getAccountProfileId(String profileName) throws Exception
	{
		return getIdByName("AaaAccAdminProfile", "ACCOUNTPROFILE_ID", profileName);
	}

	public static Long getPasswordProfileId(String profileName) throws Exception
	{
		return getIdByName("AaaPasswordProfile", "PASSWDPROFILE_ID", profileName);
	}

	/** The user id of the login of that name in that domain (any domain when none is given). */
	public static Long getUserId(String loginName, String domainName) throws Exception
	{
		Criteria criteria = new Criteria(Column.getColumn("AaaLogin", "NAME"), loginName, QueryConstants.EQUAL, false);
		if (domainName != null && !domainName.isEmpty() && !"-".equals(domainName))
		{
			criteria = criteria.and(new Criteria(Column.getColumn("AaaLogin", "DOMAINNAME"), domainName, QueryConstants.EQUAL, false));
		}
		DataObject dobj = DataAccess.get("AaaLogin", criteria);
		if (!dobj.containsTable("AaaLogin"))
		{
			throw new Exception("No user " + loginName + " in domain " + domainName);
		}
		return (Long) dobj.getFirstRow("AaaLogin").get("USER_ID");
	}

	public static boolean isTwofactorLoginEnabled(Long userId) throws Exception
	{
		Criteria criteria = new Criteria(Column.getColumn("AaaUserTwoFactorDetails", "USER_ID"), userId, QueryConstants.EQUAL)
			.and(new Criteria(Column.getColumn("AaaUserTwoFactorDetails", "ENABLED"), Boolean.TRUE, QueryConstants.EQUAL));
		return DataAccess.get("AaaUserTwoFactorDetails", criteria).containsTable("AaaUserTwoFactorDetails");
	}

	/**
	 * Adds a new user's rows. The AaaPassword rows come with the plain password in PASSWORD;
	 * each is stored salted and hashed with its ALGORITHM.
	 */
	public static void createUserAccount(DataObject dobj) throws Exception
	{
		if (dobj.containsTable("AaaPassword"))
		{
			Iterator<?> rows = dobj.getRows("AaaPassword");
			while (rows.hasNext())
			{
				Row row = (Row) rows.next();
				hashInto(row, (String) row.get("PASSWORD"));
				dobj.updateRow(row);
			}
		}
		DataAccess.add(dobj);
	}

	static void hashInto(Row passwordRow, String plainPassword) throws Exception
	{
		String algorithm = (String) passwordRow.get("ALGORITHM");
		if (algorithm == null)
		{
			algorithm = DEFAULT_ALGORITHM;
			passwordRow.set("ALGORITHM", algorithm);
		}
		String salt = newSalt();
		passwordRow.set("SALT", salt);
		passwordRow.set("PASSWORD", getEncryptedPassword(plainPassword, salt, algorithm));
	}

	/** Sets a new password after checking the old one; a wrong old password changes nothing. */
	public static void changePassword(String loginName, String serviceName, String oldPassword, String newPassword, String domainName) throws Exception
	{
		DataObject dobj = AuthDBUtil.getAccountPasswordDO(loginName, serviceName, domainName);
		if (!dobj.containsTable("currentPass"))
		{
			throw new FailedLoginException("No password for " + loginName);
		}
		Row row = dobj.getFirstRow("currentPass");
		if (!AuthDBUtil.matches(row, oldPassword))
		{
			throw new FailedLoginException("The old password is not correct");
		}
		String algorithm = row.get("ALGORITHM") == null ? DEFAULT_ALGORITHM : (String) row.get("ALGORITHM");
		String salt = newSalt();
		UpdateQuery update = new UpdateQueryImpl("AaaPassword");
		update.setCriteria(new Criteria(Column.getColumn("AaaPassword", "PASSWORD_ID"), row.get("PASSWORD_ID"), QueryConstants.EQUAL));
		update.setUpdateColumn("ALGORITHM", algorithm);
		update.setUpdateColumn("SALT", salt);
		update.setUpdateColumn("PASSWORD", getEncryptedPassword(newPassword, salt, algorithm));
		DataAccess.update(update);
	}
}
