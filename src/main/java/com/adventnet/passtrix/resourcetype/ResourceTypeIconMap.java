/*
 * A fixed lookup table from resource type display names to icon image paths, built once when the
 * class is first initialized. Each value is whatever CDNServerUtil.getFilePath returns for a theme
 * image under /themes/passtrix/images/resource_type/. Keys are matched exactly, including case and
 * spaces, so "MySQL Server" will not match "mysql server". A get for a name that is not listed
 * returns null, and the map does not fall back to the "Unknown" entry by itself.
 */
package com.adventnet.passtrix.resourcetype;

import com.adventnet.passtrix.CDNServerUtil;

import java.util.HashMap;

public class ResourceTypeIconMap {

  /**
   * This field is public, static and non-final, so any code can add or replace entries after
   * initialization, and a later put with an existing key overwrites its icon.
   */
  public static HashMap<String,String> resourceIconMap = new HashMap<String,String>();

  static {
    // The static block runs once, on first use of the class, and calls getFilePath for each of the
    // 34 entries. If any of those calls throws, class initialization fails and the map cannot be
    // used.
    resourceIconMap.put("Windows",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/windows.png"));
    resourceIconMap.put("WindowsDomain",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/windomain.png"));
    resourceIconMap.put("Linux",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/linux.png"));
    resourceIconMap.put("Mac",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/mac.png"));
    resourceIconMap.put("Solaris",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/solaris.png"));
    // The "Unknown" key points at the generic default.png icon. It is an ordinary entry like the
    // others, so a caller has to ask for it by name.
    resourceIconMap.put("Unknown",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/default.png"));
    resourceIconMap.put("HP UNIX",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/hp-unix.png"));
    resourceIconMap.put("IBM AIX",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/ibm.png"));
    resourceIconMap.put("File Store",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/filestore.png"));
    resourceIconMap.put("Key Store",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/keystore.png"));
    resourceIconMap.put("License Store",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/license-store.png"));
    resourceIconMap.put("MS SQL Server",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/ms-sql-server.png"));
    resourceIconMap.put("Cisco IOS",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/cisco-ios.png"));
    resourceIconMap.put("Cisco PIX",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/cisco-pix.png"));
    resourceIconMap.put("Cisco Cat OS",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/cisco-cat-os.png"));
    resourceIconMap.put("HP ProCurve",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/hp-procurve.png"));
    resourceIconMap.put("MySQL Server",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/mysql.png"));
    resourceIconMap.put("Sybase ASE",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/sybase-ase.png"));
    resourceIconMap.put("Oracle DB Server",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/oracle-server.png"));
    resourceIconMap.put("Web Site Accounts",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/website-account.png"));
    resourceIconMap.put("Juniper NetScreen ScreenOS",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/juniper-net.png"));
    resourceIconMap.put("LDAP Server",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/ldap-server.png"));
    resourceIconMap.put("HP iLO",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/hp-ilo.png"));
    // Key names and file names do not always match; here "VMware ESXi" points to vmware-esx.png.
    // Renaming an image means changing the path, not the key.
    resourceIconMap.put("VMware ESXi",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/vmware-esx.png"));

    resourceIconMap.put("IBM AS400",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/ibm-as400.png"));
    resourceIconMap.put("Oracle XSCF",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/oracle-xscf.png"));
    resourceIconMap.put("Oracle ALOM",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/oracle-alom.png"));
    resourceIconMap.put("Oracle ILOM",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/oracle-ilom.png"));

    resourceIconMap.put("AWS IAM",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/aws-iam.png"));
    // "Google Workspace" uses google-apps.png, another case where the key and the file name
    // differ.
    resourceIconMap.put("Google Workspace",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/google-apps.png"));
    resourceIconMap.put("Microsoft Entra ID",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/ms-entra-id.png"));
    resourceIconMap.put("Rackspace",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/rackspace.png"));
    resourceIconMap.put("PostgreSQL",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/postgre-sql.png"));
    resourceIconMap.put("Salesforce",CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/salesforce.png"));
  }

}
