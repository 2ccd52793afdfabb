/*
 * Defines the SQL Server driver variants, each pairing a JDBC URL prefix with whether queries are
 * pointed at a database by a prepended USE statement. constructConnectionURL turns the property
 * map built by MSSQL into a URL string. Its driver-specific parts are chosen by the connector
 * currently held in MSSQL, not by the constant the method is called on. Variants without USE
 * support put the database name into the URL instead.
 */
package com.adventnet.passtrix.db.mssql;

import com.adventnet.passtrix.PMPThreadLocal;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.net.MalformedURLException;
import java.util.Properties;

public class MSSQLInterfaces{


    public enum MSSQLConnector{
        /**
         * JTDS and MICROSOFT get USE prefixes; the two AZURE variants have useDatabaseQuery false.
         */
        JTDS("jdbc:jtds:sqlserver://",true),
        
        JTDS_AZURE("jdbc:jtds:sqlserver://",false),

        MICROSOFT_AZURE("jdbc:sqlserver://",false),
        
        MICROSOFT("jdbc:sqlserver://",true);

        String uriIdentifier;
        boolean useDatabaseQuery;


        String constructConnectionURL(Properties props) throws MalformedURLException, ClassNotFoundException {
            return constructConnectionURL(props, false);
        }

        String constructConnectionURL(Properties props,boolean isFileWriteOperation) throws MalformedURLException, ClassNotFoundException {
            StringBuilder url = new StringBuilder(uriIdentifier);

            if(props != null) {
                String hostName = props.getProperty("host-name");
                String port = props.getProperty("port");
                String instanceName = props.getProperty("instance-name");
        
                url.append(hostName);
                // An instance name takes precedence over the port. A host that already holds an
                // instance, such as "db\SQLEXPRESS", gets no port either.
                if(instanceName!=null && !instanceName.trim().isEmpty()){
                    url.append(MSSQL.getConnector().equals(MICROSOFT)?";instanceName=" : ";instance=").append(instanceName);
                }else if(!hostName.contains("\\")){
                    url.append(":").append(port);
                }
                
                // The SSL parameter differs by driver: encrypt=true for the Microsoft drivers,
                // ssl=authenticate for JTDS and ssl=require for JTDS_AZURE.
                if("true".equals(props.getProperty("ssl"))) {
                    if(MSSQL.getConnector().equals(MICROSOFT)) {
                        url.append(";encrypt=true");                        
                    } else if(MSSQL.getConnector().equals(JTDS)) {
                        url.append(";ssl=authenticate");
                    }else if(MSSQL.getConnector().equals(JTDS_AZURE)){
                        url.append(";ssl=require");
                    }else if(MSSQL.getConnector().equals(MICROSOFT_AZURE)){
                        url.append(";encrypt=true");
                    }
                }
                
                String domain = props.getProperty("domain");
                if(domain != null && !domain.trim().isEmpty()) {
                    url.append(";domain=")
                            .append(domain);
                }
                
                String databaseName = props.getProperty("database-name");				
                // Uses this constant's own USE support. For example, MICROSOFT_AZURE with database
                // "pmp" appends ";databaseName=pmp;charset=utf-8".
                if((isFileWriteOperation || !isUseQuerySupported()) && databaseName != null && !databaseName.trim().isEmpty()){
                    url.append(";databaseName=")
                            .append(databaseName)
                            .append(";charset=utf-8");
                }
                
                String useLocalWindowsAccount = props.getProperty("windows-login");				
                // Only the MICROSOFT connector switches to integrated security; the others rely on
                // the domain parameter.
                if(MSSQL.getConnector().equals(MICROSOFT) && useLocalWindowsAccount != null){
                    url.append(";integratedSecurity=true");
                }
                String mssqlClient = PMPThreadLocal.getCustomVariablesElement(MSSQL.CONNECT_TO_MSSQL_CLIENT);
                // The flag is cleared after being read, so it affects only one URL build on this
                // thread.
                PMPThreadLocal.removeCustomVariablesElement(MSSQL.CONNECT_TO_MSSQL_CLIENT);
                
                // Enable NTLMv2 when configured, unless connecting for the MSSQL client
                if(!"true".equals(mssqlClient) && "true".equals(PasstrixliteUtil.getSystemProperty("jtds.useNTLMv2","false"))) {
                    url.append(";useNTLMv2=true");
                }
            }else{
                throw new MalformedURLException("MSSQL Connection properties cannot be empty. Connection URL cannot be constructed.");
            }
            
            return url.toString();
        }

        /**
         * A null database means MASTER. For example, "pmp" under JTDS turns "SELECT 1" into "USE
         * [pmp];SELECT 1", while AZURE variants return the query unchanged.
         */
        String prefixUseCommand(String databaseName, String targetQuery){
            if(databaseName == null){
                databaseName = "MASTER";
            }
            if(useDatabaseQuery){
                targetQuery = "USE "+quoteIdentifier(databaseName)+";"+targetQuery;
            }
            return targetQuery;
        }

        /**
         * Doubles any closing bracket so the name stays a single identifier, e.g. "a]b" becomes
         * "[a]]b]".
         */
        private static String quoteIdentifier(String name) {
            return "[" + name.replace("]", "]]") + "]";
        }

        boolean isUseQuerySupported(){
            return useDatabaseQuery;
        }

        /**
         * This is the text MSSQL writes in its connector log lines.
         */
        @Override
        public String toString(){
            return "["+uriIdentifier+","+useDatabaseQuery+"]";
        }

        private MSSQLConnector(String uri,boolean useQuery){
            uriIdentifier=uri;
            useDatabaseQuery = useQuery;
        }
        
    }
   

}
