/*
 * Renders a security-warning page that shows the current master key directory and a form for
 * entering a new key file location. _jspService sets up the Jasper page context and resolves the
 * theme and CSS paths, storing the CSS path as a JVM system property when none is set. It then
 * writes a head whose script tags all carry a nonce. For non-Ajax requests it also writes styles,
 * a header with a logout button, the key-location form and the browser script that acts on the
 * save result. Exceptions thrown while writing the page body are caught and printed, any other
 * throwable goes to the runtime's page-exception handling, and the finally block releases the page
 * context. The error-listing fields hold a walk through an exception's cause chain.
 */
package org.apache.jsp.jsp;

import com.adventnet.client.themes.web.ThemesAPI;
import com.adventnet.client.util.web.ExceptionUtils;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PassTrixDBOnPremUtil;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.security.PMPSecurityUtil;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.SkipPageException;

public final class SecurityWarning_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

   /*  Global Declarations */
	Throwable 	  base;
	/**
	 * Counts how many times nextException has stepped down the cause chain; starts at 0 and is
	 * never reset by the code shown.
	 */
	int        	  counter = 0;
	
	/* Error Page */
	

	public void initErrorListing(HttpServletRequest request, HttpServletResponse response, Throwable t)
	{
		// An explicitly passed throwable wins; only when it is null does the method fall back to
		// the exception the container stored under the standard servlet error attribute.
		base = t;
		if(base == null)
		{			
			base = (Throwable) request.getAttribute("javax.servlet.error.exception");
		}
	}
	
	/**
	 * Advances base to the cause that ExceptionUtils reports and bumps counter, so callers can
	 * loop until base becomes null while counter gives the depth reached.
	 */
	public void nextException()
	{
		base = ExceptionUtils.getCause(base);
		counter++;		  
	}
	
  /**
   * Shared factory used to obtain and release the PageContext for each request and to reach the
   * JSP application context.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Paths of the fragments included into this page, each mapped to the modification stamp recorded
   * for it, returned through the JspSourceDependent contract.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // The map is sized for the three included fragments added below; LinkedHashMap keeps them in
    // insertion order.
    _jspx_dependants = new java.util.LinkedHashMap<java.lang.String,java.lang.Long>(3);
    _jspx_dependants.put("/jsp/PassTrixInclude.jspf", Long.valueOf(1788018523706L));
    _jspx_dependants.put("/components/jsp/CommonIncludes.jspf", Long.valueOf(1764175034000L));
    _jspx_dependants.put("/jsp/admin/managekey/managekey.jspf", Long.valueOf(1788018523717L));
  }

  /**
   * Package and class names the page imports, exposed through JspSourceImports so EL expressions
   * can resolve unqualified class names from these imports.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(38);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("java.io");
    _jspx_imports_packages.add("com.adventnet.authentication.util");
    _jspx_imports_packages.add("com.adventnet.passtrix");
    _jspx_imports_packages.add("com.adventnet.passtrix.utils");
    _jspx_imports_packages.add("com.adventnet.i18n");
    _jspx_imports_packages.add("com.adventnet.clientcomponents");
    _jspx_imports_packages.add("com.adventnet.clientframework");
    _jspx_imports_packages.add("com.adventnet.client.action.web");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("java.text");
    _jspx_imports_packages.add("com.adventnet.client.util");
    _jspx_imports_packages.add("com.adventnet.passtrix.remote.utils");
    _jspx_imports_packages.add("com.adventnet.passtrix.ed");
    _jspx_imports_packages.add("com.adventnet.passtrix.client.util");
    _jspx_imports_packages.add("com.adventnet.persistence");
    _jspx_imports_packages.add("com.adventnet.ds.query");
    _jspx_imports_packages.add("com.adventnet.passtrix.edition");
    _jspx_imports_packages.add("com.adventnet.passtrix.resourcetype");
    _jspx_imports_packages.add("com.adventnet.passtrix.role.RoleConstants");
    _jspx_imports_packages.add("com.adventnet.passtrix.role");
    _jspx_imports_packages.add("com.adventnet.passtrix.role.constants");
    _jspx_imports_packages.add("com.adventnet.passtrix.role.Roles");
    _jspx_imports_packages.add("com.adventnet.passtrix.role.util");
    _jspx_imports_packages.add("com.adventnet.passtrix.security");
    _jspx_imports_packages.add("com.adventnet.passtrix.organization");
  }

  static {
    // Fully qualified classes imported by the page and its included fragments; the list is broader
    // than the Java imports at the top of the class.
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(30);
    _jspx_imports_classes.add("com.adventnet.client.themes.web.ThemesAPI");
    _jspx_imports_classes.add("com.adventnet.client.util.web.ExceptionUtils");
    _jspx_imports_classes.add("com.manageengine.passtrix.framework.persistence.PasstrixliteUtil");
    _jspx_imports_classes.add("com.adventnet.passtrix.edition.FeatureEditionMapper");
    _jspx_imports_classes.add("com.adventnet.client.view.web.ViewContext");
    _jspx_imports_classes.add("com.adventnet.client.util.web.WebClientUtil");
    _jspx_imports_classes.add("com.adventnet.client.util.web.WebConstants");
    _jspx_imports_classes.add("com.adventnet.client.view.web.WebViewAPI");
    _jspx_imports_classes.add("com.adventnet.iam.xss.IAMEncoder");
    _jspx_imports_classes.add("org.apache.commons.lang3.StringUtils");
    _jspx_imports_classes.add("com.adventnet.passtrix.I18NUserUtil");
    _jspx_imports_classes.add("com.adventnet.passtrix.role.Roles.FeatureRole");
    _jspx_imports_classes.add("com.adventnet.passtrix.agent.AgentUtil");
    _jspx_imports_classes.add("com.adventnet.passtrix.security.PMPSecurityUtil");
    _jspx_imports_classes.add("com.adventnet.passtrix.agent.AgentResourceOperationHandler");
    _jspx_imports_classes.add("com.adventnet.passtrix.agent.AgentPasswordResetServlet");
    _jspx_imports_classes.add("com.adventnet.passtrix.discovery.AMPConnector");
    _jspx_imports_classes.add("com.manageengine.passtrix.framework.factory.PasstrixAPIFactory");
    _jspx_imports_classes.add("com.adventnet.passtrix.ProductUtil");
    _jspx_imports_classes.add("com.adventnet.passtrix.utils.StandAloneUtils");
    _jspx_imports_classes.add("com.adventnet.passtrix.ed.PassTrixDBOnPremUtil");
    _jspx_imports_classes.add("com.adventnet.passtrix.ed.PassTrixEncryptionManager");
  }

  /**
   * Both fields are volatile because they are lazily set with double-checked locking; without
   * volatile another thread could see a partly published reference.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  public java.util.Map<java.lang.String,java.lang.Long> getDependants() {
    return _jspx_dependants;
  }

  public java.util.Set<java.lang.String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public java.util.Set<java.lang.String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * The first check avoids locking once the factory is set; the second, under the lock, stops two
   * threads that both saw null from each creating one.
   */
  public javax.el.ExpressionFactory _jsp_getExpressionFactory() {
    if (_el_expressionfactory == null) {
      synchronized (this) {
        if (_el_expressionfactory == null) {
          _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return _el_expressionfactory;
  }

  /**
   * Same double-checked pattern as the expression factory, obtaining the InstanceManager from the
   * servlet config on first use.
   */
  public org.apache.tomcat.InstanceManager _jsp_getInstanceManager() {
    if (_jsp_instancemanager == null) {
      synchronized (this) {
        if (_jsp_instancemanager == null) {
          _jsp_instancemanager = org.apache.jasper.runtime.InstanceManagerFactory.getInstanceManager(getServletConfig());
        }
      }
    }
    return _jsp_instancemanager;
  }

  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Handles one request: it builds the implicit JSP objects, writes the whole page through out,
   * and makes sure the page context is released whatever happens.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;
// Initialization for error page 
    final Throwable exception = org.apache.jasper.runtime.JspRuntimeLibrary.getThrowable(request);
    if (exception != null) {
      response.setStatus(javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }

    try {
      response.setContentType("text/html");
      // The arguments ask for no error-page URL, a session (so session is non-null below), an
      // 8192-character output buffer and auto-flush when that buffer fills.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      // A copy of the writer kept for the catch block, which restores out from it before flushing
      // or clearing.
      _jspx_out = out;

// For Ajax requests only the head and scripts are written; the body, styles and form further down
// sit inside the !isXMLHTTP branch.
boolean isXMLHTTP = WebViewAPI.isAjaxRequest(request);

      out.write("\n\n\n\n\n\n\n");
      out.write("<!--$Id$-->\n");
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n");
 // The request must carry a VIEW_CTX attribute, because the next line calls a method on it without
 // a null check.
 ViewContext viewContext = (ViewContext)request.getAttribute("VIEW_CTX");
		String viewUniqueId =viewContext.getUniqueId();
		String themeDir=ThemesAPI.getThemeDirForRequest(request);
		String refid=viewContext.getReferenceId();

	// Only the exact values TRUE and FALSE change the session's PERSONALIZE flag; a missing or
	// other value leaves any earlier setting in place.
	if(request.getParameter("PERSONALIZE")!=null && request.getParameter("PERSONALIZE").equals("TRUE")){
	session.setAttribute("PERSONALIZE","TRUE");
	}
	if(request.getParameter("PERSONALIZE")!=null && request.getParameter("PERSONALIZE").equals("FALSE")){
	session.setAttribute("PERSONALIZE","FALSE");
	}

      out.write('\n');
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n<script type=\"text/javascript\" nonce=\"");
      out.print(PMPSecurityUtil.getNonceValue(request));
      out.write("\">\n    loadScript('/javascript/ES6General.js'); //NO I18N\n    loadScript('/javascript/EventHandler.js'); //NO I18N\n</script>\n");

        String csspath = null;
        String loggedInUserName=PasstrixliteUtil.getUserName(request);

        	// Fallback chain for the stylesheet path: system property, then request attribute
        	// THEME_DIR, then the session-data THEME_DIR. The ""+ concatenation turns a null
        	// attribute into the text "null", which is why each test also rejects "null"; for
        	// example, a missing request attribute yields "null" and the session value is tried
        	// next.
        	csspath = PasstrixliteUtil.getSystemProperty("css.path");
            if(csspath == null || csspath.trim().equals("") || csspath.trim().equals("null")){
                csspath = ""+(String)request.getAttribute("THEME_DIR"); //NO I18N
            }
            if(csspath == null || csspath.trim().equals("") || csspath.trim().equals("null")){
                csspath = ""+(String)PasstrixliteUtil.getSessionDataTypeAttribute(request,"THEME_DIR"); //NO I18N
            }
            // When the css.path property is still unset, the resolved path is stored as a JVM-wide
            // system property, so later requests of any user take the first step of the chain.
            if(PasstrixliteUtil.getSystemProperty("css.path") == null || PasstrixliteUtil.getSystemProperty("css.path") == "null"){//NO I18N
            	System.setProperty("css.path",csspath); //NO I18N
            }
        
     // Runs the same fallback chain again, reading the property that may have just been stored
     // above.
     csspath = PasstrixliteUtil.getSystemProperty("css.path");
            if(csspath == null || csspath.trim().equals("") || csspath.trim().equals("null")){
                csspath = ""+(String)request.getAttribute("THEME_DIR"); //NO I18N
            }
            if(csspath == null || csspath.trim().equals("") || csspath.trim().equals("null")){
                csspath = ""+(String)PasstrixliteUtil.getSessionDataTypeAttribute(request,"THEME_DIR"); //NO I18N
            }
	// themeDir is replaced by the HTML-attribute-encoded session THEME_DIR, dropping the value
	// obtained from ThemesAPI earlier.
	themeDir = ""+PasstrixliteUtil.encodeHTMLAttribute((String)PasstrixliteUtil.getSessionDataTypeAttribute(request,"THEME_DIR")); //NO I18N
	String withOutEncodecsspath = csspath;
	// The unencoded path is kept separately because csspath now holds the attribute-encoded form.
	csspath = PasstrixliteUtil.encodeHTMLAttribute(csspath);

	String submitType = "submit";
	String slaveTitle="";
	String submitClass = "save_btn";
	String nextClass = "next_spl";
	// On a slave node the submit control becomes a plain button with a not-permitted tooltip and a
	// disabled style, so it cannot submit a form.
	if(ClientUtil.isSlave() || ClientUtil.isMSSQLSlave){
		submitType = "button";
		slaveTitle = " pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this)\" pam-data-mouseout=\"UnTip(this)\""; //NO I18N
		submitClass = "save_btn_disabled";  
		nextClass = "nextd_spl";
	}

// Nonce placed on each script tag below, so that the scripts can run under a content security
// policy that allows only nonce-marked scripts.
String nonceValue = PMPSecurityUtil.getNonceValue(request);

      out.write('\n');
// Everything from here to the end of the page body runs inside this try; any Exception thrown
// while writing is caught below.
try{

String themesDir = AMPPMPIntegUtil.getThemeDirForRequest(request);

      out.write("\n<html>\n<head>\n\t<link href=\"");
      // Each inserted value uses the encoder for its output context: HTML attribute here, CSS for
      // url() values in the style block, URL for the logo inside CSS.
      out.print(PasstrixliteUtil.encodeHTMLAttribute(themesDir));
      out.write("/styles/style.css\" rel=\"stylesheet\" type=\"text/css\"/>\n\t<script nonce=\"");
      out.print(nonceValue);
      out.write("\" src='/framework/javascript/IncludeJS.js' type='text/javascript'></script>\n\t<script nonce=\"");
      out.print(nonceValue);
      out.write("\">includeMainScripts('');</script>\n\t\n\t<!--added for lyte-->\n \t<script nonce=\"");
      out.print(nonceValue);
      out.write("\" src=\"/ciem/ciemapiclient/bower_components/lyte/lyte.min.js\"></script>\n \t<script nonce=\"");
      out.print(nonceValue);
      out.write("\" src=\"/ciem/ciemapiclient/bower_components/lyte/polyfill-bundle.js\"></script>\n\t<script nonce=\"");
      out.print(nonceValue);
      out.write("\" src=\"/ciem/ciemapiclient/app.js\"></script>\n\t<script nonce=\"");
      out.print(nonceValue);
      out.write("\" src=\"/ciem/ciemapiclient/ciemLyteAjax.js\"></script>\n\n<!-- common ui-component files -->\n    <script  nonce=\"");
      out.print(nonceValue);
      out.write("\"  type=\"text/javascript\" src=\"/ciem/ciemapiclient/bower_components/lyte-dom/dist/lyte-dom.js\"> </script>\n    <script  nonce=\"");
      out.print(nonceValue);
      out.write("\"  type=\"text/javascript\" src=\"/ciem/ciemapiclient/bower_components/ui-components/I18n/en_US.js\"> </script>\n    <script  nonce=\"");
      out.print(nonceValue);
      out.write("\"  type=\"text/javascript\" src=\"/ciem/ciemapiclient/bower_components/ui-components/components/helpers/helpers.js\"> </script>\n<!-- Lyte popup -->\n    <script  nonce=\"");
      out.print(nonceValue);
      out.write("\"  type=\"text/javascript\" src=\"/ciem/ciemapiclient/bower_components/ui-components/components/lyte-modal.js\"> </script>\n    <script  nonce=\"");
      out.print(nonceValue);
      out.write("\"  type=\"text/javascript\" src=\"/ciem/ciemapiclient/bower_components/ui-components/components/lyte-wormhole.js\"> </script>\n    <link rel=\"stylesheet\" href=\"/ciem/ciemapiclient/bower_components/ui-components/theme/compiledCSS/default/ltr/lyte-ui-modal.css\"> </link>\n<!--Lyte table-->\n    <script  nonce=\"");
      out.print(nonceValue);
      out.write("\"  type=\"text/javascript\" src=\"/ciem/ciemapiclient/bower_components/ui-components/components/lyte-table.js\"> </script>\n    <script  nonce=\"");
      out.print(nonceValue);
      out.write("\"  type=\"text/javascript\" src=\"/ciem/ciemapiclient/bower_components/ui-components/plugins/lyte-scrollbar.js\"> </script>\n    <link rel=\"stylesheet\" href=\"/ciem/ciemapiclient/bower_components/ui-components/theme/compiledCSS/default/ltr/lyte-ui-table.css\"> </link>\n    <link rel=\"stylesheet\" href=\"/ciem/ciemapiclient/bower_components/ui-components/theme/compiledCSS/default/ltr/lyte-ui-scrollbar.css\"> </link>\n\n    \t<!-- Button components -->\n\t<script  nonce=\"");
      out.print(nonceValue);
      out.write("\"  type=\"text/javascript\" src=\"/ciem/ciemapiclient/bower_components/ui-components/components/lyte-button.js\"></script>\n\t<link rel=\"stylesheet\" href=\"/ciem/ciemapiclient/bower_components/ui-components/theme/compiledCSS/default/ltr/lyte-ui-button.css\">\n\t</link>\n\n</head>\n<script  nonce=\"");
      out.print(nonceValue);
      out.write("\" src='/components/javascript/error.js'></SCRIPT>\n");

	// Logo file name, used both as a CSS background and as the hidden img source in the header.
	String filename = MSPUtil.getLogoFileName();
if(!isXMLHTTP) { 

      out.write("\n\n<style>\nbody {\n\tmargin-left: 0px;\n\tmargin-top: 0px;\n\tmargin-right: 0px;\n\tmargin-bottom: 0px;\n\n}\n.topbg{\n\theight:50px;\n\twidth:auto;\n\tbackground: #2b79b9 url(");
      out.print(PasstrixliteUtil.encodeCSS(themesDir));
      out.write("/images/top_band.gif) no-repeat top right;\n}\n.gray_spacer{\n\tbackground: url(");
      out.print(PasstrixliteUtil.encodeCSS(themesDir));
      out.write("/images/gray_spacer.gif) repeat-x top left;\n\theight:5px;\n\twidth:100%;\n}\n.error_content{\n\tfont: Bold 14px Open Sans; \n\tcolor:#000000;\n\tbackground:#F5F5F5;\n\tborder:1px solid #CCCCCC;\n}\n.error_font, error_font a{\n\tfont:11px Open Sans\n}\n.logo{background:url(/themes/passtrix/images/");
      out.print(PasstrixliteUtil.encodeURL(filename));
      out.write(") 0 0px no-repeat}\n.sec_war_hd{font-size:16px;color:#000}\n.sec_warwrap{width:70%;margin:55px auto 0}\n#SecurityWarningTextId{overflow-y:auto;border:1px solid #ddd;padding:25px;margin:10px 0}\n#SecurityWarningTextId p { line-height: 22px; margin-bottom: 10px;}\n#file_confirm_msg ul li { line-height: 24px; margin-bottom: 8px;}\n.logoutbutton{background:#fff;border:1px solid #ddd;border-radius:3px;padding:4px 10px;float:right;margin-top:11px;font-style:normal;}\n.infoiconalign {\n padding-top: 0px;\n vertical-align: middle;\n}\n</style>\n<script nonce=\"");
      out.print(nonceValue);
      // The product name property is written directly into a JavaScript string literal.
      out.write("\">\nvar productName= \"");
      out.print(PasstrixliteUtil.getSystemProperty("product.name"));
      // The KeyForm has no action; the hidden swarning field is set to on, and the key location is
      // handled by the browser script at the end of the page.
      out.write("\";\nwindow.JumpTo.contentLoaded(productName);\njQuery('.jspLoadingIcon').html('');//NO I18N\nif(jQuery('#loading_screen')){\n\tjQuery('#loading_screen').hide();//NO I18N\n}\n</script>\n<form name=\"KeyForm\" style=\"margin:0px;\">\n<input type='hidden' name='swarning' id='swarning' value=\"on\"/>\n<br>\n<div class=\"tpblueband\" style=\"position:fixed;z-index:10;\">\n<div class=\"tbwrap\">\n<div class=\"logo hand\" id=\"logo_hand\" pam-data-action=\"locationReplace('/');\"><img alt=\"\" src=\"/themes/passtrix/images/");
      out.print(PasstrixliteUtil.encodeHTMLAttribute(filename));
      out.write("\" width=\"210\" height=\"50\" style=\"padding: 4px 0 0 5px;display:none;\"></div>\n<a  pam-data-style-bluelink tabindex=\"0\" pam-data-action=\"SessionLogOut();\"><button type=\"button\" class=\"logoutbutton\">");
      out.print(I18NUserUtil.getMsg(".index.Logout"));
      out.write("</button></a>\n</div>\n</div>\n<div class=\"scrollableDivDashbrd\">\n");
      out.write("<!--$Id$ -->\n\n\n\n\n\n\n\n");

// The working directory is made canonical and its parent taken; for a working directory of
// /opt/app/bin, parentDir is /opt/app, which is later shown in the messages and sent in the hidden
// confpath field.
File currentDir = new File(".");
String isMasterKeyStorageinDB = PassTrixDBOnPremUtil.getMasterKeyStorageType();
String path1 = currentDir.getCanonicalPath();
File canonicalFile = new File(path1); // To get canonical path of the file.
String parentDir = canonicalFile.getParent();
String confPath = parentDir + File.separator + "conf";
// Full path of the current master key file; below it is cut down to the directory that holds the
// file.
String curConfPath = PassTrixEncryptionManager.getMasterKeyFilePath();

if(curConfPath != null){
	// The key file name is chosen by edition, and indexOf(name)-1 also drops the separator before
	// it: for /opt/app/conf/x_key.key the name starts at 14, so substring(0,13) gives
	// /opt/app/conf. The path is expected to contain that name.
	if(FeatureEditionMapper.isPAM())
	curConfPath = curConfPath.substring(0,(curConfPath.indexOf("pam360_key.key")-1));
	else if(StandAloneUtils.isKMPStandalone)
	curConfPath = curConfPath.substring(0,(curConfPath.indexOf("kmp_key.key")-1));
	else if(FeatureEditionMapper.isRAMOnly())
	curConfPath = curConfPath.substring(0,(curConfPath.indexOf("amp_key.key")-1));
	else
	curConfPath = curConfPath.substring(0,(curConfPath.indexOf("pmp_key.key")-1));
}
// An extra warning banner is written only when PMPUtils.isFrom6402PPM reports true.
boolean isPPM6402 = PMPUtils.isFrom6402PPM();
if(isPPM6402){

      out.write("\t\n\t\t<div align=\"center\" style=\"padding-top:12px;\"><span class=\"security_warning\" align=justify>");
      out.print(I18NUserUtil.getMsg("jsp.admin.managekey.managekey.6402Warning"));
      out.write("</span></div>\n\t");

}

      // The success banner is written with the hide class, so it is not displayed when the page
      // loads.
      out.write("\n\t\t<div align=\"center\" class=\"hide\" id=\"Change_PMP_KEY\">\n\t\t<span id=\"Change_PMP_KEY_CONTENT\" class=\"licenseband\" >");
      out.print(I18NUserUtil.getMsg("jsp.admin.managekey.ChangeKey.Encryption_key_settings_saved_successfully"));
      out.write("</span>\n\t</div>\n<div class=\"managekey\">\n\t<div class=\"manageEncTitle\">\n\t\t");
      out.print(I18NUserUtil.getMsg("jsp.admin.managekey.ChangeKey.Managing_the_PMP_encryption_key"));
      out.write("\n\t\t<a  pam-data-style-bluelink tabindex=\"0\" pam-data-action=\"centrePopup('PMPACContextHelp.ma?TARGET=managing_encryption_key','new',800,450,1,1)\"><span class=\"hand icon-help icon_inline infoiconalign\"></span></a></span>\n\t</div>\n\t<span class=\"mainText\">\n\t\t");
      // The explanatory text receives parentDir and the platform separator as message arguments.
      out.print(I18NUserUtil.getMsg("jsp.admin.managekey.ChangeKey.PMP_uses_AES_encryption_to", parentDir, File.separator));
      // The text box is prefilled with the current key directory and given focus by the inline
      // script; the hidden confpath field carries parentDir.
      out.write("\n\t</span>\n\t\t<div class=\"manageFilepath\">\n\t\t<div>\n\t\t\t<input type=\"text\" style=\"width: 532px;height: 35px;\" id=\"enckeypath\" name=\"enckeypath\" class=\"txtbox_temp_m\" value=\"");
      out.print(PasstrixliteUtil.encodeHTMLAttribute(curConfPath));
      out.write("\"/>\n\t\t\t<script  nonce=\"");
      out.print(PMPSecurityUtil.getNonceValue(request));
      out.write("\">document.getElementById('enckeypath').focus();</script>\n\t\t\t<input type=\"hidden\" name=\"confpath\" id=\"confpath\" value=\"");
      out.print(PasstrixliteUtil.encodeHTMLAttribute(parentDir));
      // The checkbox is the only control here wired to enableManageKeySaveBtn; the save button
      // below is written disabled.
      out.write("\"/>\n\t\t</div>\n\t\t<div style=\"padding:5px 0 12px 0\">\n\t\t\t<input type=\"checkbox\" name=\"iaccept\" value=\"iaccept\" pam-data-action=\"enableManageKeySaveBtn();\"id=\"iaccept\">&nbsp;\n\t\t\t<label for=\"iaccept\">");
      out.print(I18NUserUtil.getMsg("jsp.admin.managekey.managekey.text5", new String[]{ProductUtil.getProductName()}));
      out.write("</label>\n\t\t</div>\n\t\t<button valign=\"center\" type=\"button\" ");
 // In demo mode the button gets the demo tooltip and no action; otherwise clicking it runs
 // manageKeyCheck. Both variants start disabled with the disabled style.
 if(ClientUtil.isDemo){
      out.write(" pam-data-mouseout=\"UnTip(this)\" pam-data-mouseover=\"Tip('");
      out.print(ClientUtil.demoMessage);
      out.write("',this)\" type=\"button\" class=\"uni_button_disabled\"");
 }else{ 
      out.write(" pam-data-action=\"manageKeyCheck(this)\" class=\"uni_button_disabled\"");
 } 
      out.write(" disabled id=\"managekeysavebtn\" ><span><em>");
      out.print(I18NUserUtil.getMsg("jsp.admin.managekey.managekey.ChangeLocationBtn"));
      out.write("</em></span></button>\n\t</div>\n</div>\n\n<div class=\"infoManageKey\">\n\t<div class=\"infoTitileManageKey\">\n\t\t");
      out.print(I18NUserUtil.getMsg("mc.Help"));
      out.write("\n\t</div>\n\t<div>\n\t");
      // The help messages are filled with the product name, log file name, parentDir, separator
      // and curConfPath as arguments.
      out.print(I18NUserUtil.getMsg("jsp.admin.managekey.ChangeKey.The_key_is_stored_outside", new String[] {ProductUtil.getProductName(), ProductUtil.getLogFileName()}));
      out.write("\n\t</div>\n\t<div id=\"file_confirm_msg\">\n\t\t\t");
      out.print(I18NUserUtil.getMsg("jsp.admin.managekey.managekey.text6"));
      out.write("\n\t\t\t<ul>\n\t\t\t\t<li>");
      out.print(I18NUserUtil.getMsg("jsp.admin.managekey.managekey.text1", new String[] {parentDir, File.separator, ProductUtil.getProductName(), ProductUtil.getLogFileName()}));
      out.write("</li>\n\t\t\t\t<li>");
      out.print(I18NUserUtil.getMsg("jsp.admin.managekey.managekey.text2", new String[] {parentDir, File.separator, ProductUtil.getProductName(), ProductUtil.getLogFileName()}));
      out.write("</li>\t\n\t\t\t\t<li>");
      out.print(I18NUserUtil.getMsg("jsp.admin.managekey.managekey.text7", new String[] {curConfPath, ProductUtil.getProductName(), ProductUtil.getLogFileName()}));
      out.write("</li>\t\n\t\t\t\t<li>");
      out.print(I18NUserUtil.getMsg("jsp.admin.managekey.managekey.text8", new String[] {ProductUtil.getProductName()}));
      out.write("</li>\t\n\t\t\t\t<li>");
      out.print(I18NUserUtil.getMsg("jsp.admin.managekey.managekey.text3", new String[] {ProductUtil.getProductName(), ProductUtil.getLogFileName()}));
      out.write("</li>\n\t\t\t</ul>\n\t\t</div>\n\t\t<div>\n\t\t");
      out.print(I18NUserUtil.getMsg("jsp.admin.managekey.managekey.text4"));
      out.write("\n\t</div>\n</div>\n</form>\n<script  nonce=\"");
      out.print(PMPSecurityUtil.getNonceValue(request));
      // The dialog width is 70% of the client width (for example 1000 px gives 700).
      // manageKeyCheck handles three results from ChangeMasterKey: PATH_NOT_FOUND shows a
      // move-the-key alert; any other truthy value locks the button, checkbox and text box and
      // shows a dialog with the new path and a home button; a falsy value shows the same-path
      // error. replaceLocation clears two localStorage keys before going to the root.
      out.write("\">\nvar width = document.documentElement.clientWidth;\nsubWidth = width*(0.3);\nwidth = width - subWidth;\n//resizeDialogToFitInScreen(\"SecurityWarningTextId\"); //NO I18N\nsetClientWidth(\"SecurityWarningTextId\",width); //NO I18N\nfunction manageKeyCheck(obj){\n    let result = ChangeMasterKey();\n    if (result == \"PATH_NOT_FOUND\") {\n        alert(I18N.getMsg('js.masterkey.location.move'));\n        return false;\n\t} else if (result) {\n\t\tobj.disabled=true;\n\t\tdocument.getElementById('iaccept').disabled=true;\n\t\tobj.className='uni_button_disabled';\n\t\tvar htmlContent = '<div class=changeKeyConf><span>");
      out.print(I18NUserUtil.getMsg("jsp.admin.managekey.PMP_will_henceforth"));
      out.write("<b><span id=confPath_id></span></b></span><div align=center><button type=button pam-data-action=replaceLocation() class=uni_button><span><em>");
      out.print(I18NUserUtil.getMsg("jsp.ViewError.Go_to_home"));
      out.write("</em></span></button></div></div>'; //NO I18N\n\t\tshowDialog(htmlContent,'title=");
      out.print(I18NUserUtil.getMsg("jsp.admin.managekey.Key_file_location_configured"));
      out.write(",position=absmiddle,width=600,closeOnEscKey=no,closeButton=no');//NO I18N\n\t\tdocument.getElementById('confPath_id').innerHTML=document.getElementById('enckeypath').value;\n\t\tdocument.getElementById('enckeypath').disabled=true;\n\t}else{\n\t\talert(I18N.getMsg('js.general.SameConfPathError'));\n\t\treturn false\n\t}\n}\nfunction replaceLocation()\n{\n\tlocalStorage.removeItem(\"homeTab\");\n\tlocalStorage.removeItem(\"currentView\");\n\tlocation.replace(\"/\");\n}\n</script>\n<style>\n.rtcontent, .rtcontent .row ,.simpletab ul li a.active,.simpletab ul li a:hover{\nbackground-color:#f9f9f9;\n}\nbody{\nbackground-color:#f9f9f9 !important;\n}\n\n</style>\n");
      out.write("\n</div>\n\n");
 }
 }
    catch (final Exception e)
    {
    	// The exception is only printed to standard error; it does not reach the outer handler, so
    	// the client receives whatever was already written.
    	e.printStackTrace();
    }

} catch(Throwable t) {
    // SkipPageException only ends the page and is let through. For any other throwable a committed
    // response is flushed, while an uncommitted buffer is cleared so the error output starts
    // clean; IOExceptions from either step are ignored.
    if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // With a page context the runtime's page-exception handling takes over; without one, the
        // throwable is wrapped in a ServletException for the container.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    }  finally {
      // Runs on every path, including after handlePageException or a rethrow, so the page context
      // is always returned to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
