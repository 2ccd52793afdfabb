/*
 * Builds an agent installer for the OS named by the "os" request parameter and streams it into the
 * servlet response. It first gets an agent configuration string for the user, OS and port. For
 * Windows and Linux, that string goes into a JSON document along with tenant and server host
 * details, and the JSON is written into the installer binary. For Mac, it creates an agent
 * configuration and zip, then streams the zip file from the server's webapps directory. It returns
 * true only after the bytes are written. It returns false when the configuration is null, the OS
 * is not recognised, or writing fails.
 */
package com.adventnet.passtrix.agent.request;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.agent.feature.meagentintegration.MEAgentUtil;
import com.adventnet.passtrix.agent.utils.AgentWebUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.manageengine.meagent.util.MEHeaderHandler;
import com.manageengine.meagent.util.MEPEUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class AgentWebRequestUtil {

    private static final Logger LOGGER = Logger.getLogger(AgentWebRequestUtil.class.getName());

    /**
     * Creates the agent configuration and writes the agent installer for the
     * requested OS (Windows exe, Linux binary or Mac zip) to the response.
     *
     * @param request
     * @param response
     * @return boolean
     * @throws IOException
     */
    public static boolean downloadAgent(HttpServletRequest request, HttpServletResponse response) throws IOException {

        // Base directory for the Windows installer path and the Mac zip path built further down.
        String home = PasstrixliteUtil.getSystemProperty("server.dir");
        String username = request.getRemoteUser();
         String ostype=request.getParameter("os");
        int port = request.getServerPort();
       
        String hostname = ClientUtil.getHostFromAccessUrl();

        ClientUtil.getRemoteIPAddress(request);

        // A null configuration ends the download at the check below, but the organisation and
        // tenant lookups in between still run first.
        String arguments = AgentWebUtil.getAgentConfiguration(username, ostype, port);
        String orgId = MSPUtil.getOrgIdFromThreadLocal();
        // The thread-local org id must be a numeric string, because Long.valueOf throws
        // NumberFormatException on anything else.
        String orgType = OrganizationUtil.isOrganizationMSP(Long.valueOf(orgId)) ? "MSP" : "CUSTOMER";
        String meTenantUUID = MEAgentUtil.getTenantUUID(orgId, orgType);
        String bitness = request.getParameter("BITNESS");

        if (arguments == null) {
            return false;
        }

        // The instance returned by MEPEUtils.getInstance() is configured with protocol, ports and
        // host before constructMePeJson runs, so the JSON it builds carries these values; both
        // HTTP and HTTPS ports get the same server port.
        MEPEUtils.getInstance().setProtocol("https");
        MEPEUtils.getInstance().setHttpPort(ClientUtil.getServerPort());
        MEPEUtils.getInstance().setHttpsPort(ClientUtil.getServerPort());
        MEPEUtils.getInstance().setServerHostName(hostname);
        JSONObject peJson = MEPEUtils.getInstance().constructMePeJson(meTenantUUID, new String[]{arguments});
        // Server name, IP and secondary IP are all replaced with the access-URL host. This needs
        // the meagent.application_server_register.serverinfo path to exist, since getJSONObject
        // throws JSONException if any level is missing.
        peJson.getJSONObject("meagent").getJSONObject("application_server_register").getJSONObject("serverinfo").put("servername", hostname);
        peJson.getJSONObject("meagent").getJSONObject("application_server_register").getJSONObject("serverinfo").put("serveripaddress", hostname);
        peJson.getJSONObject("meagent").getJSONObject("application_server_register").getJSONObject("serverinfo").put("serversecipaddress", hostname);

        String peJsonString = peJson.toString();

        // A WindowsDomain request gets the same installer file as a Windows request.
        if ("Windows".equals(ostype) || "WindowsDomain".equals(ostype)) {
            String exeDirectory = home + File.separator + "agent" + File.separator + "PAM360AgentInstaller.exe";
            response.setContentType("application/vnd.microsoft.portable-executable");
            response.setHeader("Content-disposition", "attachment; filename=PAM360AgentInstaller.exe");
            try (OutputStream out = response.getOutputStream()) {
                // The exe on disk is read and returned as bytes with the JSON embedded; any
                // exception is logged and the method returns false.
                out.write(MEHeaderHandler.getInstance().writeCustomDataToExe(peJsonString, exeDirectory));
                return true;
            } catch (Exception ex) {
                LOGGER.log(Level.ALL, ex.getMessage());
                return false;
            }
        } else if ("Linux".equals(ostype)) {
            response.setContentType("application/octet-stream");
            String archType = request.getParameter("archType");
            // Any archType other than "arm64", null included, gets the AMD64 file name. The raw
            // archType is still passed through to writeDataToLinuxBinary.
            if ("arm64".equals(archType)) {
                response.setHeader("Content-disposition", "attachment; filename=PAM360GOARM64LinuxAgent.bin");
            } else {
                response.setHeader("Content-disposition", "attachment; filename=PAM360GOAMD64LinuxAgent.bin");
            }
            try (OutputStream out = response.getOutputStream()) {
                out.write(AgentWebUtil.writeDataToLinuxBinary(archType, arguments,peJsonString));
                return true;
            } catch (Exception ex) {
                LOGGER.log(Level.ALL, ex.getMessage());
                return false;
            }
        }
        else if("Mac".equals(ostype))
	    {
            boolean isSuccess=false;
            response.setContentType("application/octet-stream");
            request.getParameter("archType");
             String fileName = "_MacAgent.zip";
	    
        // The file name prefix depends on the edition, giving either PAM360_MacAgent.zip or
        // PMP_MacAgent.zip.
        if(FeatureEditionMapper.isPAM()){    
            fileName="PAM360"+fileName;
        }else{
            fileName="PMP"+fileName;
        }
	    
	    // For example: <server.dir>/webapps/<home dir>/agent/Mac/PAM360_MacAgent.zip.
	    String webAppsAgentDirectory = home + File.separator + "webapps" +File.separator+ ProductUtil.getHomeDirectory()+File.separator+"agent"+File.separator+ostype+File.separator+fileName;
            response.setHeader("Content-disposition", "attachment; filename=PAM360_MacAgent.zip");
            try (OutputStream out = response.getOutputStream()) {
            // The zip is rebuilt only when the configuration is created. The file is read either
            // way, so a zip already on disk is served if creation fails, and a missing file throws
            // and returns false.
            isSuccess =ClientUtil.CreateAgentConf(username,port,ostype);
            if(isSuccess)
	        {
	        ClientUtil.CreateAgentZip(ostype, bitness);
	        }
	        byte[] byteArray = Files.readAllBytes(Paths.get(webAppsAgentDirectory));
            out.write(byteArray);
            return true;
            } catch (Exception ex) {
            LOGGER.log(Level.ALL, ex.getMessage());
            return false;
            }
	
            
	    }
        // A null or unknown os value writes nothing and returns false.
        return false;

    }

}
