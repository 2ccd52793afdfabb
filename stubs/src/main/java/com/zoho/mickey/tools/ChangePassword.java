// Stand-in for the maker's server framework: changes the password of a database role.
package com.zoho.mickey.tools;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChangePassword
{
	private static final Logger LOGGER = Logger.getLogger(ChangePassword.class.getName());

	/**
	 * Signs in to the server's database as the role with the old password and sets the new one.
	 * False when the old password is refused or the change fails.
	 */
	public static boolean changePassword(DBAdapter dbAdapter, String userName, String oldPassword, String newPassword)
	{
		String url;
		try (Connection appConn = RelationalAPI.getInstance().getConnection())
		{
			url = appConn.getMetaData().getURL();
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.SEVERE, "Cannot reach the database", ex);
			return false;
		}
		try (Connection conn = DriverManager.getConnection(url, userName, oldPassword))
		{
			String alter;
			try (PreparedStatement ps = conn.prepareStatement("SELECT format('ALTER ROLE %I WITH PASSWORD %L', ?, ?)"))
			{
				ps.setString(1, userName);
				ps.setString(2, newPassword);
				try (ResultSet rs = ps.executeQuery())
				{
					rs.next();
					alter = rs.getString(1);
				}
			}
			try (Statement st = conn.createStatement())
			{
				st.execute(alter);
			}
			return true;
		}
		catch (SQLException ex)
		{
			LOGGER.log(Level.WARNING, "Password of database role " + userName + " not changed: " + ex.getMessage());
			return false;
		}
	}
}
