/*
 * Builds what a newly installed agent needs to reach this server. getAgentConfiguration produces
 * key=value text holding the server address, port, intervals, organization agent key and
 * OS-specific options. writeDataToLinuxBinary appends that text to a Linux agent binary, together
 * with server-info JSON and the server certificate, each between marker lines. The server name is
 * resolved in order of preference, and the organization key comes from the thread-local
 * organization.
 */
package com.adventnet.passtrix.agent.utils;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.agent.feature.meagentintegration.MEAgentUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.FOSUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentWebUtil {

  private static final Logger LOGGER = Logger.getLogger(AgentWebUtil.class.getName());

  public static String getAgentConfiguration(String username, String osname, int port) {
    // The host name is the fallback. A failover common IP replaces it, and the access-URL host
    // below replaces either of them.
    String serverName = PasstrixliteUtil.getSystemProperty("agent.Server_ip",
        AuthUtil.getLocalHostName()).trim();
    if (FOSUtils.checkFOSConfiguredSystemProp()) {
      Properties fosProp = FOSUtils.getFailoverServiceDetails();
      if (fosProp != null) {
        serverName = fosProp.getProperty("COMMONIP", serverName);
      }
    }
    String orgId = MSPUtil.getOrgIdFromThreadLocal();
    String agentKey = OrganizationUtil.getAgentKeyForOrgId(orgId);
    // An MSP admin working in another organization gets a prefixed key.
    // AgentUtil.verifyRoleAndSetOrganizationKeyForAgent strips this prefix again when the agent
    // presents it.
    if (MSPUtil.isMSPEnabled && MSPUtil.isMSPAdminOnOtherOrg()) {
      agentKey = "MSPOOO_" + agentKey;
    }
    // Each setting is read from a system property and uses the shown default when the property is
    // unset.
    String scheduleInterval = PasstrixliteUtil.getSystemProperty("agent.pingInterval", "60");
    String userAddScheduleInterval = PasstrixliteUtil.getSystemProperty(
        "agent.accountDiscoveryInterval", "24");
    String FetchDisabledAccount = PasstrixliteUtil.getSystemProperty("agent.fetchDisabledAccount",
        "True");
    String accountFilter = PasstrixliteUtil.getSystemProperty("agent.accountFilter", "");
    String TrustedCertificate = PasstrixliteUtil.getSystemProperty("agent.trustedCertificate",
        "yes");
    String ExecuteSSPEviaTerminal = PasstrixliteUtil.getSystemProperty(
        "agent.executeSSPEviaTerminal", "False");
    String AgentLogLevel = PasstrixliteUtil.getSystemProperty("agent.logLevel", "1");
    String RotateAgentPassword = PasstrixliteUtil.getSystemProperty("agent.rotateAgentPassword",
        "False");
    String hostName = ClientUtil.getHostFromAccessUrl();
    // This runs outside the try block, so a null or non-numeric orgId throws NumberFormatException
    // to the caller.
    String orgType = OrganizationUtil.isOrganizationMSP(Long.valueOf(orgId)) ? "MSP"
        : "CUSTOMER";
    String tenantUUID = MEAgentUtil.getTenantUUID(orgId, orgType);
    if (hostName != null) {
      serverName = hostName;
    }
    try {
      StringBuilder configBuilder = new StringBuilder(256);
      String lineSep = "\n"; //No I18N
      appendAgentConfigLine(configBuilder, "agentType",
          FeatureEditionMapper.isPAM() ? "PAM360" : "PMP"); // NO I18N
      appendAgentConfigLine(configBuilder, "ServerName", serverName);
      appendAgentConfigLine(configBuilder, "ServerPort", port);
      appendAgentConfigLine(configBuilder, "ScheduleInterval", scheduleInterval);
      appendAgentConfigLine(configBuilder, "userAddScheduleInterval", userAddScheduleInterval);
      appendAgentConfigLine(configBuilder, "FetchDisabledAccount", FetchDisabledAccount);
      appendAgentConfigLine(configBuilder, "UserName", username);
      appendAgentConfigLine(configBuilder, "OSType", osname);
      appendAgentConfigLine(configBuilder, "OrgAgentKey", agentKey);
      appendAgentConfigLine(configBuilder, "AgentLogLevel", AgentLogLevel);
      appendAgentConfigLine(configBuilder, "Version", getAgentVersion(osname));
      appendAgentConfigLine(configBuilder, "TrustedCertificate", TrustedCertificate);
      appendAgentConfigLine(configBuilder, "accountFilter", accountFilter);
      appendAgentConfigLine(configBuilder, "ListenerTimeout", "15");
      appendAgentConfigLine(configBuilder, "TenantUUID", tenantUUID);
      // These two keys are added only for Windows agents. The comparison ignores case.
      if (osname.equalsIgnoreCase("Windows")) {
        appendAgentConfigLine(configBuilder, "ExecuteSSPEviaTerminal", ExecuteSSPEviaTerminal);
        appendAgentConfigLine(configBuilder, "ElevateGroups",
            System.getProperty("Agent.Elevate.Groups", "").trim());
      }
      if (PMPUtils.isSettingEnabled("ROTATE_AGENT_PASSWORD")) {
        appendAgentConfigLine(configBuilder, "RotateAgentPassword", RotateAgentPassword);
      }
      // drop the trailing line separator
      if (configBuilder.length() > 0) {
        // Every appended line ends in '\n', whose length equals lineSep's, so this removes exactly
        // the last newline. For example, "a=1\nb=2\n" becomes "a=1\nb=2".
        configBuilder.setLength(configBuilder.length() - lineSep.length());
      }
      return configBuilder.toString();
    } catch (Exception e) {
      LOGGER.log(Level.FINEST, e.getMessage(), e);
    }
    // Null is returned only when building the configuration threw an exception.
    return null;
  }

  /**
   * Returns a fixed string for each OS, matched without regard to case. Any other OS gets the last
   * value, and a null osType throws.
   */
  public static String getAgentVersion(String osType) {
    if (osType.equalsIgnoreCase("Windows")) {
      return "4008";
    } else if (osType.equalsIgnoreCase("Linux")) {
      return "4005";
    } else
      return "4000";
  }

  /**
   * For example, key "ServerPort" with value 7272 appends "ServerPort=7272\n". The value is
   * written through its toString.
   */
  private static void appendAgentConfigLine(StringBuilder configBuilder, String key, Object value) {
    configBuilder.append(key).append('=').append(value).append('\n');
  }

  /**
   * The output is the chosen binary's bytes followed by three marked sections in a fixed order:
   * server info JSON, certificate, then agent configuration. A missing binary or certificate file
   * raises IOException to the caller.
   */
  public static byte[] writeDataToLinuxBinary(String archType, String arguments,
      String meagentserverinfojson) throws IOException {

    String home = PasstrixliteUtil.getSystemProperty("server.dir");
    String linuxFileDirectory =
        home + File.separator + "agent" + File.separator + "Linux" + File.separator + "amd"
            + File.separator + "PAM360GOAMD64LinuxAgent.bin";
    // Only the exact string "arm64" selects the ARM binary. Every other value, including null,
    // uses the AMD64 one.
    if ("arm64".equals(archType)) {
      linuxFileDirectory =
          home + File.separator + "agent" + File.separator + "Linux" + File.separator + "arm"
              + File.separator + "PAM360GOARM64LinuxAgent.bin";
    }
    String certificateDirectory = home + File.separator + "conf" + File.separator + "ServerCer.cer";
    String MEAgentServerInfoJSONDirectory =
        home + File.separator + "conf" + File.separator + "MEAgentServer" + File.separator
            + "MEAgentServerInfo.json";

    byte[] fileAsBytes = Files.readAllBytes(new File(linuxFileDirectory).toPath());
    // getBytes() with no argument uses the platform default charset.
    byte[] appServerInfo = meagentserverinfojson.getBytes();

    byte[] certificateBytes = Files.readAllBytes(new File(certificateDirectory).toPath());
    byte[] agentConfBytes = arguments.getBytes();
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    byte[] app_server_register = "\n::app_server_register::\n".getBytes();
    byte[] app_server_register_end = "\n::app_server_register_end::\n".getBytes();

    outputStream.write(app_server_register);
    outputStream.write(appServerInfo);
    outputStream.write(app_server_register_end);

    byte[] server_cert = "\n::server_cert::\n".getBytes();
    // This end marker has no leading newline, so it follows the certificate bytes directly.
    byte[] server_cert_end = "::server_cert_end::\n".getBytes();

    outputStream.write(server_cert);
    outputStream.write(certificateBytes);
    outputStream.write(server_cert_end);

    byte[] agent_conf = "\n::agent_conf::\n".getBytes();
    byte[] agent_conf_end = "\n::agent_conf_end::\n".getBytes();

    outputStream.write(agent_conf);
    outputStream.write(agentConfBytes);
    outputStream.write(agent_conf_end);

    byte[] arguemnts = outputStream.toByteArray();

    return combineByteArray(fileAsBytes, arguemnts);
  }

  /**
   * Returns bArray1 followed by bArray2 in a new array of their combined length.
   */
  private static byte[] combineByteArray(byte[] bArray1, byte[] bArray2) {
    byte[] combined = new byte[bArray1.length + bArray2.length];
    System.arraycopy(bArray1, 0, combined, 0, bArray1.length);
    System.arraycopy(bArray2, 0, combined, bArray1.length, bArray2.length);
    return combined;
  }
}
