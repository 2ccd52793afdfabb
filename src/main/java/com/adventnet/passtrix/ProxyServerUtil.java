/*
 * Reads the stored outbound proxy settings from the Ptrx_ProxySettings table and uses them to
 * build HTTP(S) connections, an OkHttp client, or JVM-wide https proxy properties.
 * getProxyServerDetails flattens the rows into one list, five entries per row. The other methods
 * read only indexes 0 to 4 of that list. The connection and client builders route through an
 * authenticated HTTP proxy only when entry 0 is the string "false", and otherwise connect
 * directly. Every call queries the database again, and nothing is cached between calls.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.apache.commons.codec.binary.Base64;

public class ProxyServerUtil {

	// Entries per row: direct connection flag, server, port, user name, decrypted password
	public static ArrayList<Object> getProxyServerDetails() throws Exception{

		// Rows are appended one after another, so a second row would start at index 5 and is never
		// read by the callers. An empty table gives an empty list, which callers treat as a direct
		// connection.
		ArrayList<Object> proxyDetails = new ArrayList<Object>();
		SelectQuery query = new SelectQueryImpl(new Table("Ptrx_ProxySettings"));
		query.addSelectColumn(new Column("Ptrx_ProxySettings","*"));
		DataObject dataObj = PersistenceHandler.persistence.get(query);

		if(dataObj.containsTable("Ptrx_ProxySettings")) {
			Iterator it = dataObj.getRows("Ptrx_ProxySettings");
			while(it.hasNext()) {
				Row row = (Row)it.next();
				// toString on a null DIRECT_CONNECTION or PROXY_PORT value throws a
				// NullPointerException, so those columns must be set.
				proxyDetails.add(row.get("DIRECT_CONNECTION").toString());
				proxyDetails.add(row.get("PROXY_SERVER"));
				proxyDetails.add(row.get("PROXY_PORT").toString());
				proxyDetails.add(row.get("USERNAME"));
				// The password is stored in the list already decrypted, so callers use it as is.
				proxyDetails.add(PasstrixCryptoUtil.decrypt((String)row.get("PASSWORD")));
			}
		}

		return proxyDetails;
	}

	public static HttpsURLConnection getHTTPSURLConnection(URL url) throws Exception{

		HttpsURLConnection urlConnection;
		ArrayList<Object> proxyDetailsList = getProxyServerDetails();

		// Only the exact string "false" selects the proxy path. "true", "FALSE" or a missing row
		// all open a direct connection.
		if(proxyDetailsList !=null && !proxyDetailsList.isEmpty() && proxyDetailsList.get(0)!=null && "false".equals(proxyDetailsList.get(0).toString())) 
		{

			String proxy_server = proxyDetailsList.get(1).toString();
			String proxy_port = proxyDetailsList.get(2).toString();
			String proxy_username = proxyDetailsList.get(3).toString();
			String proxy_password = null;
			if(proxyDetailsList.get(4) != null)
			{
				proxy_password = proxyDetailsList.get(4).toString();
			}

			InetSocketAddress proxyAddress = new InetSocketAddress(proxy_server, Integer.parseInt(proxy_port));
			Proxy proxy = new Proxy(Proxy.Type.HTTP,proxyAddress);

			byte[] credentialBytes=(proxy_username+":"+proxy_password).getBytes();
			// The header value is "Basic " followed by the Base64 of "user:password". For example,
			// "bob:pw" encodes to "Ym9iOnB3". getBytes uses the platform default charset.
			byte[] encodedBytes=Base64.encodeBase64(credentialBytes);
			String encodedCredentials=new String(encodedBytes);

			// The cast throws a ClassCastException if the URL is not https.
			urlConnection = (HttpsURLConnection) url.openConnection(proxy);
			urlConnection.setRequestProperty("Proxy-Authorization", "Basic "+encodedCredentials);
		}
		else{

			urlConnection = (HttpsURLConnection) url.openConnection();
		}

		return urlConnection;

	}

	/**
	 * Builds the connection the same way as the HTTPS variant, and also applies connect and read
	 * timeouts from system settings.
	 */
	public static HttpURLConnection getHTTPURLConnection(URL url) throws Exception{

		HttpURLConnection urlConnection;
		ArrayList<Object> proxyDetailsList = getProxyServerDetails();

		if(proxyDetailsList !=null && !proxyDetailsList.isEmpty() &&  proxyDetailsList.get(0)!=null && "false".equals(proxyDetailsList.get(0).toString())) 
		{

			String proxy_server = proxyDetailsList.get(1).toString();
			String proxy_port = proxyDetailsList.get(2).toString();
			String proxy_username = proxyDetailsList.get(3).toString();
			String proxy_password = null;
			if(proxyDetailsList.get(4) !=null){
				proxy_password = proxyDetailsList.get(4).toString();
			}

			InetSocketAddress proxyAddress = new InetSocketAddress(proxy_server, Integer.parseInt(proxy_port));
			Proxy proxy = new Proxy(Proxy.Type.HTTP,proxyAddress);

			byte[] credentialBytes=(proxy_username+":"+proxy_password).getBytes();
			byte[] encodedBytes=Base64.encodeBase64(credentialBytes);
			String encodedCredentials=new String(encodedBytes);

			urlConnection = (HttpURLConnection) url.openConnection(proxy);
			urlConnection.setRequestProperty("Proxy-Authorization", "Basic "+encodedCredentials);
		}
		else{

			urlConnection = (HttpURLConnection) url.openConnection();
		}

		// Falls back to 10000 ms unless the setting passes the digits-only check. For example,
		// "5000" gives 5000, while "5s" keeps 10000. A digit string beyond int range makes
		// parseInt throw a NumberFormatException.
		int connTimeOut = 10000;

		String cTimeout = PasstrixliteUtil.getSystemProperty("connection.timeout");

		if (cTimeout != null && ClientUtil.validateInput("[0-9]+", cTimeout))
		{
			connTimeOut = Integer.parseInt(cTimeout);
		}

		int readTimeOut = 10000;

		String rTimeout = PasstrixliteUtil.getSystemProperty("read.timeout");

		if (rTimeout != null && ClientUtil.validateInput("[0-9]+", rTimeout))
		{
			readTimeOut = Integer.parseInt(rTimeout);
		}

		// Both timeouts are in milliseconds, and they must be set before the caller connects.
		urlConnection.setConnectTimeout(connTimeOut);
		urlConnection.setReadTimeout(readTimeOut);

		return urlConnection;

	}

	/**
	 * Copies the first row into the https.proxy* system properties whenever any row exists,
	 * without checking the direct-connection flag.
	 */
	public static void setProxySettingProperties() throws Exception 
	{
		ArrayList proxyDetailsList = getProxyServerDetails();

		if(proxyDetailsList != null && !proxyDetailsList.isEmpty())
		{

			String proxyServer = proxyDetailsList.get(1).toString();
			Integer proxyPort = Integer.parseInt(proxyDetailsList.get(2).toString());
			String userName = proxyDetailsList.get(3).toString();
			// Defaults to an empty string rather than null because the Properties table rejects
			// null values with a NullPointerException.
			String password = "";
			if(proxyDetailsList.get(4) != null)
			{
				password = proxyDetailsList.get(4).toString();
			}

			// These properties are global to the JVM and affect any later code in this process
			// that reads them.
			System.getProperties().put("https.proxyHost", proxyServer);

			System.getProperties().put("https.proxyPort", proxyPort.toString());

			System.getProperties().put("https.proxyUser", userName);

			System.getProperties().put("https.proxyPassword", password);

		}

	}
	
	public static OkHttpClient getOkHttpClient() throws Exception{
		
		OkHttpClient httpClient;
		
		ArrayList<Object> proxyDetailsList = getProxyServerDetails();

		if(proxyDetailsList !=null && !proxyDetailsList.isEmpty() &&  proxyDetailsList.get(0)!=null && "false".equals(proxyDetailsList.get(0).toString())) 
		{

			String proxy_server = proxyDetailsList.get(1).toString();
			String proxy_port = proxyDetailsList.get(2).toString();
			String proxy_username = proxyDetailsList.get(3).toString();
			// A null password becomes an empty string, so Credentials.basic still receives two
			// non-null strings.
			String proxy_password = proxyDetailsList.get(4) != null ? proxyDetailsList.get(4).toString() : "";

			InetSocketAddress proxyAddress = new InetSocketAddress(proxy_server, Integer.parseInt(proxy_port));
			Proxy proxy = new Proxy(Proxy.Type.HTTP,proxyAddress);
			
			// OkHttp calls this authenticator when the proxy answers 407. It returns the same
			// request with Basic Proxy-Authorization credentials added so the request is retried.
			Authenticator proxyAuthenticator = new Authenticator() {
				
				@Override
			    public Request authenticate(Route route, Response response) throws IOException {
			        String credential = Credentials.basic(proxy_username, proxy_password);
			        return response.request().newBuilder()
			        		.header("Proxy-Authorization", credential)
			                .build();
			    }
			};
			
			httpClient =  new OkHttpClient.Builder()
					.proxy(proxy)
					.proxyAuthenticator(proxyAuthenticator)
					.build();
		
		}
		else{
			
			// No proxy is set here, so OkHttp falls back to the JVM's default proxy selection.
			httpClient = new OkHttpClient().newBuilder().build();
		}
		
		return httpClient;
		
	}

}
