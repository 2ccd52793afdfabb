package com.adventnet.passtrix.utils;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.ProxyServerUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.persistence.DataObject;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PMPAPIUtils {

    private static Logger log = Logger.getLogger(PMPAPIUtils.class.getName());

    private static ThreadLocal username = new ThreadLocal();
    private static ThreadLocal ipAddress = new ThreadLocal();
    private static ThreadLocal errorMessage = new ThreadLocal();

    public static int getXMLRPCServerPort() throws Exception {
        int port = 0;
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, "XMLRPCSERVERPORT", 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        port = Integer.parseInt((String) dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria) null));
        return port;
    }

    public static void setXMLRPCServerPort(String port) throws Exception {
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, "XMLRPCSERVERPORT", 0);
        query.setCriteria(crit);
        query.setUpdateColumn("CONFVALUE", port);
        PersistenceHandler.persistence.update(query);
    }

    public static String getSSHDServerStatus() throws Exception {
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, "SSHDSERVERSTATUS", 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        String status = (String) dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria) null);
        return status;
    }

    public static void setSSHDServerStatus(String status) throws Exception {
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, "SSHDSERVERSTATUS", 0);
        query.setCriteria(crit);
        query.setUpdateColumn("CONFVALUE", status);
        PersistenceHandler.persistence.update(query);
    }

    public static int getSecSSHDServerPort() throws Exception {
        int port = 0;
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, "SECSSHDSERVERPORT", 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        port = Integer.parseInt((String) dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria) null));
        return port;
    }

    public static void setSecSSHDServerPort(String port) throws Exception {
        if (Roles.FeatureRole.get("PasswordManagementAPI").isEditionSupported()) { //No I18n
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
            Column column = new Column("Ptrx_Configuration", "CONFKEY");
            Criteria crit = new Criteria(column, "SECSSHDSERVERPORT", 0);
            query.setCriteria(crit);
            query.setUpdateColumn("CONFVALUE", port);
            PersistenceHandler.persistence.update(query);
        }
    }
    public static int getSecXMLRPCServerPort() throws Exception {
        int port = 0;
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, "SECXMLRPCSERVERPORT", 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        port = Integer.parseInt((String) dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria) null));
        return port;
    }

    public static void setSecXMLRPCServerPort(String port) throws Exception {
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, "SECXMLRPCSERVERPORT", 0);
        query.setCriteria(crit);
        query.setUpdateColumn("CONFVALUE", port);
        PersistenceHandler.persistence.update(query);
    }

    public static String getSecSSHDServerStatus() throws Exception {
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, "SECSSHDSERVERSTATUS", 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        String status = (String) dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria) null);
        return status;
    }

    public static void setSecSSHDServerStatus(String status) throws Exception {
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, "SECSSHDSERVERSTATUS", 0);
        query.setCriteria(crit);
        query.setUpdateColumn("CONFVALUE", status);
        PersistenceHandler.persistence.update(query);
    }

    public static void updateServerXml(String port) {


        String home = PasstrixliteUtil.getSystemProperty("server.dir");
        if (home == null) {
            home = PasstrixliteUtil.getSystemProperty("server.home");
        }

        String fileName = home + File.separator + "conf" + File.separator + "server.xml";

        try {

            BufferedReader br = new BufferedReader(new FileReader(fileName));
            String line = null;
            String authPort = null;

            StringBuilder sb = new StringBuilder();

            while ((line = br.readLine()) != null) {
                String Port[] = null;
                String mes[] = null;

                if (line.contains("clientAuth=\"true\"")) { //check pattern
                    mes = line.split("port=\"");
                    if (mes != null) {
                        Port = mes[1].split("\"");
                        if (Port != null) {
                            authPort = Port[0];
                        }
                    }
                    line = mes[1].replace(authPort, port);
                    line = mes[0] + "port=\"" + line;

                    sb = sb.append(line);
                    sb = sb.append("\n");
                } else {
                    sb = sb.append(line);
                    sb = sb.append("\n");
                }
            }
            br.close();

            String str = sb.toString();

            BufferedWriter bw = new BufferedWriter(new FileWriter(fileName));
            bw.write(str);
            bw.close();
            if (ClientUtil.isSlave) {
                setSecXMLRPCServerPort(port);
            } else {

                setXMLRPCServerPort(port);
            }
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }

    }

    public static boolean CreateJavaWrapperConf(String port) throws Exception {

        String serverName = PasstrixliteUtil.getServerName();
        String home = PasstrixliteUtil.getSystemProperty("server.dir");
        try {
            String fileName = home + File.separator + "agent" + File.separator + "JAVA_API.conf";
            String secName = null;

            if (!PersistenceHandler.isMSSQL) {
                secName = HAUtils.getMasterName();
            } else {
                ArrayList al = HAUtils.getMSSQLServerDetails(false);
                if (al != null && !al.isEmpty()) {
                    secName = (String) al.get(0);
                }
            }
            if (secName == null) {
                secName = "";
            }

            BufferedWriter out = new BufferedWriter(new FileWriter(fileName));

            out.write("ServerName" + "=" + serverName);
            out.write("\n\r");

            out.write("ServerPort" + "=" + port);
            out.write("\n\r");

            out.write("SecondaryServerName" + "=" + secName);
            out.write("\n\r");

            out.write("SecondaryServerPort" + "=" + "7070");
            out.write("\n\r");

            out.write("KeyStorePath" + "=");
            out.write("\n\r");

            out.write("KeyStorePassword" + "=");
            out.write("\n\r");

            out.close();

            return true;
        } catch (IOException e) {
            log.log(Level.FINEST, e.getMessage(), e);
        }

        return false;
    }

    public static String CreateJavaWrapperZip() throws Exception {

        ZipOutputStream out = null;
        try {
            String home = PasstrixliteUtil.getSystemProperty("server.dir");
            String zipFileName = null;
            String fileName = "JavaWrapper.zip";

            copyfile(home + File.separator + "lib" + File.separator + "commons-logging-1.1.jar", home + File.separator + "agent" + File.separator + "commons-logging-1.1.jar");
            copyfile(home + File.separator + "lib" + File.separator + "PasswordManagerPro.jar", home + File.separator + "agent" + File.separator + "PasswordManagerPro.jar");
            copyfile(home + File.separator + "lib" + File.separator + "ws-commons-util-1.0.2.jar", home + File.separator + "agent" + File.separator + "ws-commons-util-1.0.2.jar");
            copyfile(home + File.separator + "lib" + File.separator + "xmlrpc-client-3.1.3.jar", home + File.separator + "agent" + File.separator + "xmlrpc-client-3.1.3.jar");
            copyfile(home + File.separator + "lib" + File.separator + "xmlrpc-common-3.1.3.jar", home + File.separator + "agent" + File.separator + "xmlrpc-common-3.1.3.jar");

            final ArrayList files = new ArrayList();

            zipFileName = home + File.separator + "webapps" + File.separator + ProductUtil.getHomeDirectory() + File.separator + fileName;
            files.add(home + File.separator + "agent" + File.separator + "JAVA_API.conf");
            files.add(home + File.separator + "agent" + File.separator + "PMPAPIExample.java");
            files.add(home + File.separator + "agent" + File.separator + "PMPAPIExample.class");
            files.add(home + File.separator + "agent" + File.separator + "commons-logging-1.1.jar");
            files.add(home + File.separator + "agent" + File.separator + "PasswordManagerPro.jar");
            files.add(home + File.separator + "agent" + File.separator + "ws-commons-util-1.0.2.jar");
            files.add(home + File.separator + "agent" + File.separator + "xmlrpc-client-3.1.3.jar");
            files.add(home + File.separator + "agent" + File.separator + "xmlrpc-common-3.1.3.jar");

            byte[] buf = new byte[1024];

            out = new ZipOutputStream(new FileOutputStream(zipFileName));
            int size = files.size();

            for (int i = 0; i < size; i++) {
                FileInputStream in = null;
                try {
                    String file = (String) files.get(i);
                    in = new FileInputStream(file);

                    out.putNextEntry(new ZipEntry("JavaWrapper" + File.separator + "lib" + File.separator + file.substring(file.lastIndexOf(File.separator) + 1)));

                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    if (in != null) {
                        in.close();
                    }

                }
            }

            out = zipDirectory(home + File.separator + "webapps" + File.separator + ProductUtil.getHomeDirectory() + File.separator + "help" + File.separator + "javadocs" + File.separator, out);

            String file = home + File.separator + "agent" + File.separator + "API_README.txt";

            FileInputStream in = new FileInputStream(file);
            try {
                out.putNextEntry(new ZipEntry("JavaWrapper" + File.separator + "API_README.txt"));

                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.closeEntry();
            } finally {
                in.close();
            }
            return fileName;
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
        } finally {
            if (out != null) {
                out.close();
            }

        }
        return "FAILURE";
    }

    public static ZipOutputStream zipDirectory(String sourceDir, ZipOutputStream zos) {

        try {
            File zipDir = new File(sourceDir);
            String[] dirList = zipDir.list();
            byte[] readBuffer = new byte[2156];
            int bytesIn = 0;

            for (int i = 0; i < dirList.length; i++) {
                File f = new File(zipDir, dirList[i]);
                if (f.isDirectory()) {
                    String filePath = f.getPath();
                    zipDirectory(filePath, zos);
                    continue;
                }

                String file = f.toString();
                FileInputStream fis = new FileInputStream(f);
                try {
                    ZipEntry anEntry = new ZipEntry("JavaWrapper" + File.separator + file.substring(file.lastIndexOf("javadocs" + File.separator)));
                    zos.putNextEntry(anEntry);

                    while ((bytesIn = fis.read(readBuffer)) != -1) {
                        zos.write(readBuffer, 0, bytesIn);
                    }
                } finally {
                    if (fis != null) {
                        fis.close();
                    }
                }
            }
            return zos;
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
        }
        return null;
    }

    public static void copyfile(String srcFile, String destFile) {
        try {
            File f1 = new File(srcFile);
            File f2 = new File(destFile);
            InputStream in = new FileInputStream(f1);

            OutputStream out = new FileOutputStream(f2);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();

        } catch (FileNotFoundException ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        } catch (IOException e) {
            log.log(Level.FINEST, e.getMessage(), e);
        }
    }

    public static String getIpAddress() {
        return (String) ipAddress.get();
    }

    public static void setIpAddress(String ipAddress) {
        PMPAPIUtils.ipAddress.set(ipAddress);
    }

    public static String getUsername() {
        return (String) username.get();
    }

    public static void setUsername(String username) {
        PMPAPIUtils.username.set(username);
    }

    public static String getErrorMessage() {
        return (String) errorMessage.get();
    }

    public static void setErrorMessage(String errorMessage) {
        PMPAPIUtils.errorMessage.set(errorMessage);
    }

    public static String ocspValidate(X509Certificate certificate) {
        try {
            ArrayList proxyDetails = ProxyServerUtil.getProxyServerDetails();
            boolean isDirectConnectionToInternet = Boolean.valueOf(proxyDetails.get(0).toString()).booleanValue();
            String proxyHost = "";
            String proxyPort = "";
            String proxyUsername = "";
            String proxyPassword = "";
            proxyHost = proxyDetails.get(1).toString();
            if (!"0".equals(proxyDetails.get(2).toString())) {
                proxyPort = proxyDetails.get(2).toString();
            }
            proxyUsername = proxyDetails.get(3).toString();

            if (proxyDetails.get(4) != null) {
                proxyPassword = proxyDetails.get(4).toString();
            }

            // checking wheather this account is PMPaccount or not.
            boolean isPMPAccount = PMPReportUtils.isPMPAccountForMail(new Long(5));

            // Getting the stored credential details used for the proxy account
            Hashtable credetialDetails = PMPReportUtils.getMailSettingCredential(new Long(5));

            if (isPMPAccount) {
                int credetialDetailsSize = credetialDetails.size();
                Long accId = new Long(0);
                if (credetialDetailsSize != 0) {
                    accId = (Long) credetialDetails.get("ACCOUNTID");
                }
                proxyUsername = PMPUtils.getAccountName(new Long(accId));
                proxyPassword = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(new Long(accId)));
            }

            if (!isDirectConnectionToInternet) {
                System.setProperty("http.proxyHost", proxyHost);
                System.setProperty("http.proxyPort", proxyPort);
                if (!("".equals(proxyUsername)) && (!("".equals(proxyPassword)))) {

                    System.setProperty("http.proxyUser", proxyUsername);
                    System.setProperty("http.proxyPassword", proxyPassword);
                }
            }

            Security.setProperty("ocsp.enable", "true");

            CertPath certPath = null;
            Vector certs = new Vector();
            certs.add(certificate);
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
            certPath = certificateFactory.generateCertPath(certs);

            KeyStore keyStore = KeyStore.getInstance("JKS");
            String password = ClientUtil.getTrustStorePassword();
            String home = PasstrixliteUtil.getSystemProperty("server.dir");
            if (home == null) {
                home = PasstrixliteUtil.getSystemProperty("server.home");
            }
            String trustStoreFile = home + File.separator + ClientUtil.getTrustStore();
            FileInputStream fis = new FileInputStream(trustStoreFile);
            keyStore.load(fis, password.toCharArray());
            fis.close();

            PKIXParameters params = new PKIXParameters(keyStore);
            params.setRevocationEnabled(true);

            CertPathValidator pathValidator = CertPathValidator.getInstance("PKIX");
            pathValidator.validate(certPath, params);
            return "SUCCESS";
        } catch (CertPathValidatorException e) {
            String errMessage = e.getMessage();
            // A certificate without a reachable OCSP responder is accepted
            if (errMessage != null && ("Must specify the location of an OCSP Responder".equals(errMessage) || "Cannot find the location of the OCSP Responder".equals(errMessage) || errMessage.endsWith("Certificate does not specify OCSP responder"))) {
                return "SUCCESS";
            }
            log.log(Level.FINEST, e.getMessage(), e);
            return e.getMessage();
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
            return e.getMessage();
        }
    }

    public static void updateClientAuth(String clientAuthVal) {
        String home = PasstrixliteUtil.getSystemProperty("server.dir");
        if (home == null) {
            home = PasstrixliteUtil.getSystemProperty("server.home");
        }
        String fileName = home + File.separator + "conf" + File.separator + "server.xml";
        try {
            BufferedReader br = new BufferedReader(new FileReader(fileName));
            String line = null;
            String auth = null;
            StringBuilder sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                String Port[] = null;
                String mes[] = null;

                if (line.contains("clientAuth=\"false\"") || line.contains("clientAuth=\"want\"")) { //check pattern
                    mes = line.split("clientAuth=\"");
                    if (mes != null) {
                        Port = mes[1].split("\"");
                        if (Port != null) {
                            auth = Port[0];
                        }
                    }
                    line = mes[1].replace(auth, clientAuthVal);
                    line = mes[0] + "clientAuth=\"" + line;

                    sb = sb.append(line);
                    sb = sb.append("\n");
                } else {
                    sb = sb.append(line);
                    sb = sb.append("\n");
                }

            }
            br.close();
            String str = sb.toString();
            BufferedWriter bw = new BufferedWriter(new FileWriter(fileName));
            bw.write(str);
            bw.close();
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
    }

    public static String getCertCN(String subject) throws Exception {

        String certCN = "";
        int index = subject.indexOf("CN=");
        subject = subject.substring(index);
        index = subject.indexOf(",");
        if (index < 0) {
            certCN = subject.substring(3);
        } else {
            certCN = subject.substring(3, index);
        }

        return certCN;
    }

    public static boolean isBookmarkletHelpHidden(String userIdString) throws Exception {
        boolean hidden = true;

        Long userID = Long.parseLong(userIdString);
        Long orgId = Long.parseLong(MSPUtil.getOrgIdFromThreadLocal());

        Column column = new Column("Ptrx_TabPreference", "USERID");
        Criteria crit = new Criteria(column, userID, 0);
        crit = crit.and(new Criteria(new Column("Ptrx_TabPreference", "ORGANIZATIONID"), orgId, 0));
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_TabPreference", crit);
        if (!dataObj.isEmpty()) {
            hidden = (Boolean) dataObj.getValue("Ptrx_TabPreference", "HIDEBOOKMARKLETHELP", crit);

        }

        return hidden;
    }
}
