/*
 * Registers result-handling fallback objects with AgAPI for gateway work outcomes. The kinds
 * covered are password verify and reset across many target types, account, resource and service
 * discovery, and reset listeners. The single static method hands a fresh no-argument instance of
 * each handler to the AgAPI.registerResultHandler consumer, one call after another. In the middle
 * of that sequence it also asks PAMConnector.pamAccess to add its own fallback action. No state is
 * kept here beyond the logger and one public constant. Nothing is returned or checked, so whatever
 * AgAPI does with the handlers decides how the results are routed.
 */
package com.adventnet.passtrix.appgateway.general;

import com.adventnet.passtrix.appgateway.postprocessor.ResetPlugin.PluginPasswordResetFallback;
import com.adventnet.passtrix.appgateway.postprocessor.ResetPlugin.PluginVerifyFallback;
import com.adventnet.passtrix.appgateway.postprocessor.alom.AlomPasswordResetFallback;
import com.adventnet.passtrix.appgateway.postprocessor.alom.AlomPasswordVerifyFallback;
import com.adventnet.passtrix.appgateway.postprocessor.cisco.CiscoPasswordResetFallback;
import com.adventnet.passtrix.appgateway.postprocessor.cisco.CiscoPasswordVerifyFallback;
import com.adventnet.passtrix.appgateway.postprocessor.cli.CustomCliPasswordResetFallback;
import com.adventnet.passtrix.appgateway.postprocessor.cli.CustomCliPasswordVerifyFallback;
import com.adventnet.passtrix.appgateway.postprocessor.cli.LinuxAccountDiscoveryFallback;
import com.adventnet.passtrix.appgateway.postprocessor.cli.LinuxPasswordResetFallback;
import com.adventnet.passtrix.appgateway.postprocessor.cli.LinuxPasswordVerifyFallback;
import com.adventnet.passtrix.appgateway.postprocessor.cli.LinuxResourceDiscoveryFallback;
import com.adventnet.passtrix.appgateway.postprocessor.gapps.GappsPasswordResetFallback;
import com.adventnet.passtrix.appgateway.postprocessor.hpilo.HpiloPasswordResetFallback;
import com.adventnet.passtrix.appgateway.postprocessor.hpilo.HpiloPasswordVerifyFallback;
import com.adventnet.passtrix.appgateway.postprocessor.hpprocurve.HpproCurvePasswordVerifyFallback;
import com.adventnet.passtrix.appgateway.postprocessor.hpprocurve.HpprocurvePasswordResetFallback;
import com.adventnet.passtrix.appgateway.postprocessor.ldap.LDAPPasswordResetFallback;
import com.adventnet.passtrix.appgateway.postprocessor.ldap.LDAPPasswordVerifyFallback;
import com.adventnet.passtrix.appgateway.postprocessor.netscreen.NetScreenPasswordResetFallback;
import com.adventnet.passtrix.appgateway.postprocessor.netscreen.NetScreenPasswordVerifyFallback;
import com.adventnet.passtrix.appgateway.postprocessor.office365.Office365PasswordResetFallback;
import com.adventnet.passtrix.appgateway.postprocessor.office365.Office365PasswordVerifyFallback;
import com.adventnet.passtrix.appgateway.postprocessor.rabbitmq.RabbitMQPasswordResetFallback;
import com.adventnet.passtrix.appgateway.postprocessor.rabbitmq.RabbitMQPasswordVerifyFallback;
import com.adventnet.passtrix.appgateway.postprocessor.rackspace.RackspacePasswordResetFallback;
import com.adventnet.passtrix.appgateway.postprocessor.rackspace.RackspacePasswordVerifyFallback;
import com.adventnet.passtrix.appgateway.postprocessor.resetlistener.CustomResetListenerFallback;
import com.adventnet.passtrix.appgateway.postprocessor.resetlistener.PasswordResetListenerFallback;
import com.adventnet.passtrix.appgateway.postprocessor.salesforce.SalesforcePasswordResetFallback;
import com.adventnet.passtrix.appgateway.postprocessor.salesforce.SalesforcePasswordVerifyFallback;
import com.adventnet.passtrix.appgateway.postprocessor.sql.SQLAccountDiscoveryFallback;
import com.adventnet.passtrix.appgateway.postprocessor.sql.SQLPasswordResetFallback;
import com.adventnet.passtrix.appgateway.postprocessor.sql.SQLPasswordVerifyFallback;
import com.adventnet.passtrix.appgateway.postprocessor.weblogic.WebLogicPasswordResetFallback;
import com.adventnet.passtrix.appgateway.postprocessor.weblogic.WeblogicPasswordVerifyFallback;
import com.adventnet.passtrix.appgateway.postprocessor.windows.WindowsLocalSchTaskResetFallback;
import com.adventnet.passtrix.appgateway.postprocessor.windows.WindowsPasswordResetFallback;
import com.adventnet.passtrix.appgateway.postprocessor.windows.WindowsPasswordVerifyFallback;
import com.adventnet.passtrix.appgateway.postprocessor.windows.WindowsResetLocalServiceAccountFallback;
import com.adventnet.passtrix.appgateway.postprocessor.windowsdomain.AppPoolAccountResetFallback;
import com.adventnet.passtrix.appgateway.postprocessor.windowsdomain.AppPoolDiscoveryFallback;
import com.adventnet.passtrix.appgateway.postprocessor.windowsdomain.IISWebConfigDiscoveryFallback;
import com.adventnet.passtrix.appgateway.postprocessor.windowsdomain.IISWebConfigResetFallback;
import com.adventnet.passtrix.appgateway.postprocessor.windowsdomain.ScheduledTasksDiscoveryFallback;
import com.adventnet.passtrix.appgateway.postprocessor.windowsdomain.ServiceAccountDiscoveryFallback;
import com.adventnet.passtrix.appgateway.postprocessor.windowsdomain.WindowsDomainPasswordResetFallback;
import com.adventnet.passtrix.appgateway.postprocessor.windowsdomain.WindowsDomainPasswordVerifyFallback;
import com.adventnet.passtrix.appgateway.postprocessor.windowsdomain.WindowsDomainServiceAccountResetFallback;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.pam.PAMConnector;
import com.manageengine.appgateway.cli.AgAPI;

import java.util.logging.Level;

/**
 * Holds only static members and is used through its static method; it is never instantiated here,
 * and it needs no instance state because every handler it creates is handed straight to AgAPI.
 */
public class AppGatewayDefaultRuntimeConfig {

    /**
     * Logger named after the fully qualified class name; in this class it is used only for the
     * FINE entry message at the start of addFallbackHandlers.
     */
    private static final Logger LOGGER = Logger.getLogger(AppGatewayDefaultRuntimeConfig.class.getName());
    /**
     * Public static final int compile-time constant, so other classes that read it get the value
     * 20 inlined when they compile; changing it means recompiling those callers too, or they keep
     * the old number.
     */
    public static final int ADDED_TO_GATEWAY_LD = 20;

    /**
     * Registers the handlers one by one with no try block. If a handler constructor or the accept
     * call throws an unchecked exception, the handlers after it in this method are never
     * registered, and the exception propagates to the caller. Nothing here stops a second call
     * from passing a second set of new instances to AgAPI. Whether that produces duplicate
     * handlers depends entirely on how registerResultHandler stores what it accepts.
     */
    public static void addFallbackHandlers() {
        // ======= Default Fallback handlers for command execution results =========================
        LOGGER.log(Level.FINE, "[PMPAppGatewayDefaultRuntimeConfig]|[addFallbackHandlers] : Adding gateway work catgory fallback handlers");
        //Unix verify fallback handler
        AgAPI.registerResultHandler.accept(new LinuxPasswordVerifyFallback());
        
        //Resource discovery fallback handler
        AgAPI.registerResultHandler.accept(new LinuxResourceDiscoveryFallback());
        
        //Unix account discovery fallback handler
        AgAPI.registerResultHandler.accept(new LinuxAccountDiscoveryFallback());

        //Unix password reset fallback handler
        AgAPI.registerResultHandler.accept(new LinuxPasswordResetFallback());
        
        //SQL verify fallback handler
        AgAPI.registerResultHandler.accept(new SQLPasswordVerifyFallback());
        
        //SQL account discovery fallback handler
        AgAPI.registerResultHandler.accept(new SQLAccountDiscoveryFallback());

        //SQL password reset fallback handler
        AgAPI.registerResultHandler.accept(new SQLPasswordResetFallback());

       	//Custom CLI Reset fallback handler
        AgAPI.registerResultHandler.accept(new CustomCliPasswordResetFallback());

        //Custom CLI verify fallback handler
        AgAPI.registerResultHandler.accept(new CustomCliPasswordVerifyFallback());

        //Windows verify fallback handler
        AgAPI.registerResultHandler.accept(new WindowsPasswordVerifyFallback());

        //Windows password reset fallback handler
        AgAPI.registerResultHandler.accept(new WindowsPasswordResetFallback());

        //WindowsDomain verify fallback handler
        AgAPI.registerResultHandler.accept(new WindowsDomainPasswordVerifyFallback());

        //WindowsDomain password reset fallback handler
        AgAPI.registerResultHandler.accept(new WindowsDomainPasswordResetFallback());
        
        //WindowsDomain service account reset fallback handler
        AgAPI.registerResultHandler.accept(new WindowsDomainServiceAccountResetFallback());
        
        //App Pool Acoount reset handler
        AgAPI.registerResultHandler.accept(new AppPoolAccountResetFallback());
        
        //IIS Web Configuration reset handler
        AgAPI.registerResultHandler.accept(new IISWebConfigResetFallback());

        //Windows local service account reset handler
        AgAPI.registerResultHandler.accept(new WindowsResetLocalServiceAccountFallback());
        
        //Windows local scheduled task reset handler
        AgAPI.registerResultHandler.accept(new WindowsLocalSchTaskResetFallback());
        //Plug_in verify and password reset fallback handler
        AgAPI.registerResultHandler.accept(new PluginVerifyFallback());
        // Reset counterpart of the plugin verify handler just above; the two plugin handlers are
        // registered back to back so both plugin outcomes are covered together.
        AgAPI.registerResultHandler.accept(new PluginPasswordResetFallback());
        
        // This group and the block after it register reset and verify handlers for the same five
        // device families: ALOM, Cisco, HP iLO, HP ProCurve and NetScreen. All five reset handlers
        // come first here.
        AgAPI.registerResultHandler.accept(new AlomPasswordResetFallback());
        // Cisco reset handler; its verify partner is registered first in the following block.
        AgAPI.registerResultHandler.accept(new CiscoPasswordResetFallback());
        // HP iLO reset handler; the matching verify handler is registered in the next block.
        AgAPI.registerResultHandler.accept(new HpiloPasswordResetFallback());
        // HP ProCurve reset handler; the class name spelling differs from the verify class, so
        // both exact names must be kept when editing imports.
        AgAPI.registerResultHandler.accept(new HpprocurvePasswordResetFallback());
        // NetScreen reset handler, last of the five device resets before the verify group begins.
        AgAPI.registerResultHandler.accept(new NetScreenPasswordResetFallback());
        
	// Verify handlers for the same five device families follow, in a different order from the
	// reset block (Cisco, HP iLO, ALOM, HP ProCurve, NetScreen); each is still a separate instance
	// passed to the same consumer.
	AgAPI.registerResultHandler.accept(new CiscoPasswordVerifyFallback());
        // HP iLO verify handler pairs with the HP iLO reset handler registered above.
        AgAPI.registerResultHandler.accept(new HpiloPasswordVerifyFallback());
        // ALOM verify handler, registered third here although its reset handler came first in the
        // reset group.
        AgAPI.registerResultHandler.accept(new AlomPasswordVerifyFallback());
        // HP ProCurve verify handler, from the class whose name is capitalised differently from
        // the reset class.
        AgAPI.registerResultHandler.accept(new HpproCurvePasswordVerifyFallback());
        // NetScreen verify handler ends the device group; the cloud and directory handlers
        // registered next come in reset-then-verify pairs.
        AgAPI.registerResultHandler.accept(new NetScreenPasswordVerifyFallback());
        
        
        //Office365 reset fallback handler
        AgAPI.registerResultHandler.accept(new Office365PasswordResetFallback());

        //Office365 verify fallback handler
        AgAPI.registerResultHandler.accept(new Office365PasswordVerifyFallback());

        //RabbitMQ reset fallback handler
        AgAPI.registerResultHandler.accept(new RabbitMQPasswordResetFallback());

        //RabbitMQ verify fallback handler
        AgAPI.registerResultHandler.accept(new RabbitMQPasswordVerifyFallback());

        //Rackspace reset fallback handler
        AgAPI.registerResultHandler.accept(new RackspacePasswordResetFallback());

        //Rackspace verify fallback handler
        AgAPI.registerResultHandler.accept(new RackspacePasswordVerifyFallback());

        //Salesforce password reset fallback handler
        AgAPI.registerResultHandler.accept(new SalesforcePasswordResetFallback());

        //Salesforce verify fallback handler
        AgAPI.registerResultHandler.accept(new SalesforcePasswordVerifyFallback());

        //Weblogic password reset fallback handler
        AgAPI.registerResultHandler.accept(new WebLogicPasswordResetFallback());

        //Weblogic verify fallback handler
        AgAPI.registerResultHandler.accept(new WeblogicPasswordVerifyFallback());

        //LDAP password reset fallback handler
        AgAPI.registerResultHandler.accept(new LDAPPasswordResetFallback());

        //LDAP verify fallback handler
        AgAPI.registerResultHandler.accept(new LDAPPasswordVerifyFallback());
        
        //Google Apps password reset fallback handler
        AgAPI.registerResultHandler.accept(new GappsPasswordResetFallback());
        
        //Pool Discovery Fallback Handler
        AgAPI.registerResultHandler.accept(new AppPoolDiscoveryFallback());
        
        //PAM fallback action
        PAMConnector.pamAccess.addPAMFallbackAction();
        
        //IIS Web Configuration discovery fallback handler
        AgAPI.registerResultHandler.accept(new IISWebConfigDiscoveryFallback());

        //Scheduled Tasks discovery fallback handler
        AgAPI.registerResultHandler.accept(new ScheduledTasksDiscoveryFallback());
        
        //Services discovery fallback handler
        AgAPI.registerResultHandler.accept(new ServiceAccountDiscoveryFallback());

        //Password reset listener
        AgAPI.registerResultHandler.accept(new PasswordResetListenerFallback());
        
        //Custom Password reset listener
        AgAPI.registerResultHandler.accept(new CustomResetListenerFallback());
    }
}
