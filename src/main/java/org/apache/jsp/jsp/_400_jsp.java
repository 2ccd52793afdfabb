/*
 * Produces the response for a request that ended in a 400 error, choosing one of four forms. On
 * cloud deployments a security error code may become a JSON reply. A rule path containing "/scim/"
 * gets a SCIM-style error body, and one containing "api/pki" gets the bare message. Anything else
 * gets a full HTML error page. The service method reads a security exception and a URL rule from
 * request attributes, derives the rule path from them, and lets that path pick the form; the page
 * context taken at the start is released in the finally block on every exit.
 */
package org.apache.jsp.jsp;

import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.scim.utils.ScimUtils;
import com.adventnet.passtrix.security.PMPSecurityUtil;
import com.adventnet.passtrix.security.SecurityErrorHandlerUtil;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import javax.servlet.ServletException;

import org.json.JSONObject;

/**
 * Servlet for the 400 error page; it keeps no per-request fields, so every request's variables
 * live inside _jspService and concurrent requests share only the lazily built EL and
 * instance-manager objects.
 */
public final class _400_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * One factory shared by all instances; it hands out and takes back the page context for each
   * request.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Nothing in this class assigns this map, so getDependants returns null.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // Imports reported to the JSP runtime for expression resolution; LinkedHashSet keeps them in
    // insertion order, and the capacity of 12 leaves room for the nine entries.
    _jspx_imports_packages = new java.util.LinkedHashSet<>(12);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("com.adventnet.iam.security.IAMSecurityException");
    _jspx_imports_packages.add("com.adventnet.iam.security");
    _jspx_imports_packages.add("java.io");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("com.adventnet.passtrix");
    _jspx_imports_packages.add("com.adventnet.passtrix.utils");
    // Class-level imports, eleven entries held in a set sized for 15.
    _jspx_imports_classes = new java.util.LinkedHashSet<>(15);
    _jspx_imports_classes.add("com.manageengine.passtrix.framework.persistence.PasstrixliteUtil");
    _jspx_imports_classes.add("com.adventnet.passtrix.edition.FeatureEditionMapper");
    _jspx_imports_classes.add("com.adventnet.iam.security.IAMSecurityException");
    _jspx_imports_classes.add("org.json.JSONObject");
    _jspx_imports_classes.add("com.adventnet.passtrix.I18NUserUtil");
    _jspx_imports_classes.add("com.adventnet.client.themes.web.ThemesAPI");
    _jspx_imports_classes.add("com.adventnet.passtrix.client.util.ClientUtil");
    _jspx_imports_classes.add("com.adventnet.passtrix.scim.utils.ScimUtils");
    _jspx_imports_classes.add("com.adventnet.passtrix.security.SecurityErrorHandlerUtil");
    _jspx_imports_classes.add("com.adventnet.passtrix.AMPPMPIntegUtil");
    _jspx_imports_classes.add("com.adventnet.passtrix.security.PMPSecurityUtil");
  }

  /**
   * Both fields are volatile because the double-checked locking below needs it: without it a
   * thread could see a non-null reference to an object not yet fully built.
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
   * Builds the expression factory on first use from the application's JSP context; the second null
   * check inside the lock stops two threads that both saw null from each assigning one.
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
   * Same lazy, locked pattern as the expression factory, with the instance manager taken from this
   * servlet's config.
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

  /**
   * Empty hook: the page sets nothing up at init and releases nothing in _jspDestroy.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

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

    // getThrowable looks for an exception forwarded to this page through the request's error
    // attributes; when one is there the status becomes 500 before any output, though the JSON
    // branch below can still override it.
    java.lang.Throwable exception = org.apache.jasper.runtime.JspRuntimeLibrary.getThrowable(request);
    if (exception != null) {
      response.setStatus(javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
    try {
      response.setContentType("text/html");
      // The arguments mean no error page URL, a session is required, output is buffered in 8192
      // bytes, and the buffer autoflushes when full.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;


// These newlines land in the buffer, not on the wire, so headers such as the content type can
// still change further down.
out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");


    // Theme directory prefixed to every stylesheet and image URL in the HTML branch.
    String csspath =  AMPPMPIntegUtil.getThemeDirForRequest(request) ;
    String contextPath = request.getContextPath();
    String logoFileName = MSPUtil.getLogoFileName();

    String path = null;
    String errMsg = null;
    
	// The exception is stored as a request attribute keyed by its class's fully qualified name; it
	// is null when none was stored.
	IAMSecurityException iamEx = (IAMSecurityException)request.getAttribute(IAMSecurityException.class.getName());
    
    if( iamEx != null) {
    	// The rule path is read only when an exception exists; otherwise path stays null and both
    	// path checks below fail, so the HTML page is chosen.
    	ActionRule actionRule = (ActionRule) request.getAttribute("urlrule");
    	path = actionRule.getPath();
    }
    
    // Cloud only: the handler maps the error code to a JSON reply. A non-null reply replaces the
    // whole page; null falls through to the normal 400 output.
    if (StandAloneUtils.IS_CLOUD && (iamEx != null)) {
    	String errorCode = iamEx.getErrorCode();
    	JSONObject jsonresp = PasstrixliteUtil.getAuthUtilAccessAPIImpl().handleIAMExceptionForMFA(errorCode);
    	if (jsonresp != null) {
    		response.setContentType("application/json");
    		// Forces 200 even if a 500 was set above, and returns before any HTML is written; the
    		// finally block still releases the page context.
    		response.setStatus(200);
    		response.getWriter().print(jsonresp);
    		return;
    	}
    }
    
    // The handler's message is HTML-encoded once here, and all three output branches below reuse
    // this encoded text.
    errMsg=PasstrixliteUtil.encodeHTML(SecurityErrorHandlerUtil.handle400ErrorMessage(request));

    // The SCIM test runs first, so a path such as "/api/pki/scim/x" gets the SCIM body, not the
    // bare PKI message. "/scim/v2/Users" also lands here.
    if (path != null && path.contains("/scim/")) {
        // The error body is built from the encoded message with the code "400" passed as text.
        String json_encoded = ScimUtils.scimErrorResponse(errMsg, "400");//NO I18N
        out.write('\n');
        out.write('	');
        out.write('	');
        out.print(json_encoded);
        out.write("\n    ");
    } else if(path != null && path.contains("api/pki")) {
        out.write("\n        ");
        out.print(errMsg );
        out.write('\n');
    } else {
        // Each script tag carries the request's nonce so a nonce-based content security policy
        // lets it load.
        out.write("\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n<script src=\"/components/javascript/ember/jquery-3.7.1.min.js\" type='text/javascript'></script>\n<script src=\"/components/javascript/ember/jquery-migrate-3.4.0.min.js\" type='text/javascript'></script>\n<script language=\"javascript\" src=\"/javascript/EventHandler.js\" nonce=\"");
        out.print(PMPSecurityUtil.getNonceValue(request));
        out.write("\"></script>\n<script src='/javascript/general.js' type='text/javascript' nonce=\"");
        out.print(PMPSecurityUtil.getNonceValue(request));
        out.write("\"></script>\n<script src='/framework/javascript/AjaxAPI.js' type='text/javascript' nonce=\"");
        out.print(PMPSecurityUtil.getNonceValue(request));
        out.write("\"></script>\n<link href='");
        // In attribute context the theme path goes through encodeHTMLAttribute.
        out.print(PasstrixliteUtil.encodeHTMLAttribute(csspath));
        out.write("/styles/pmp.css'  rel='stylesheet' type='text/css'>\n<!-- link href='");
out.write("/styles/ember/bootstrap.min.css'  rel='stylesheet' type='text/css'-->\n<link href='");
        out.print(PasstrixliteUtil.encodeHTMLAttribute(csspath));
        out.write("/styles/pmpmain.css'  rel='stylesheet' type='text/css'>\n<style>\n.warnmsg_wrap{border-radius:3px;margin:10px auto;padding:20px;width:90%}\n.warnicon{background:#f86074;border-radius:40px;padding:5px;width:20px;height:20px;color:#fff;text-align:center;font-weight:bold;display:inline-block}\n.icontop{vertical-align:top;display:inline-block}\n.warncont{vertical-align:top;display:table-cell;padding-left:45px;}\n.warnmsg_wrap h1{font-size:20px;font-weight:normal;margin-top:0;padding-top:0;display:inline-block;padding-left:10px}\n.warnmsg_wrap h2{font-size:12px;margin-top:0;padding-top:0}\n.warnmsg_wrap p{font-size:11px;}\nbody {\n        margin-left: 0px;\n        margin-top: 0px;\n        margin-right: 0px;\n        margin-bottom: 0px;\n\n}\n.topbg{\n        height:50px;\n        width:auto;\n        background: #2b79b9 url(");
        // Inside CSS url() values the theme path goes through encodeCSS instead of the attribute
        // encoder, because each output context needs its own escaping.
        out.print(PasstrixliteUtil.encodeCSS(csspath));
out.write("/images/top_band.gif) no-repeat top right;\n}\n.gray_spacer{\n        background: url(");
        out.print(PasstrixliteUtil.encodeCSS(csspath));
out.write("/images/gray_spacer.gif) repeat-x top left;\n        height:5px;\n        width:100%;\n}\n.error_content{\n        font: Bold 14px Open Sans;\n        color:#000000;\n        background:#F5F5F5;\n        border:1px solid #CCCCCC;\n}\n.error_font, error_font a{\n        font:11px Open Sans;\n}\n.DialogBox .gray_spacer, .DialogBox .topbg {display: none;}\n.errorImg{\n\tbackground: url(");
        out.print(PasstrixliteUtil.encodeCSS(csspath));
out.write("/images/invalid-data1.png) no-repeat;\n    width: 157px;\n    height: 100px;\n    display: inline-block;\n    float: left;\n }\n.errorImgAuth{\n\tbackground: url(");
        out.print(PasstrixliteUtil.encodeCSS(csspath));
out.write("/images/unauthorized-access.png) no-repeat;\n\t    width: 99px;\n    height: 78px;\n    margin-left: 17px;\n}\n</style>\n</head>\n<body>\n<div class=\"hide\">");

                        // Only the attribute's presence matters, not its value: any non-null
                        // AUTHORIZATION_ERROR selects the forbidden text for the hidden div, else
                        // the invalid-input text.
                        if(request.getAttribute("AUTHORIZATION_ERROR") != null)
                        {
                            out.write('\n');
                            out.print(I18NUserUtil.getMsg("java.AuditConstants.Access_Forbidden"));
                            out.write('\n');
                        }
                        else
                        {
                            out.write('\n');
                            out.print(I18NUserUtil.getMsg("jsp.400.invalid_content_in_the_input"));
                            out.write(' ');
                        }

out.write("\n</div>\n<div class=\"errorOuterWrap\">\n");

                // SCOPE_AUTHORIZATION_ERROR is tested first, but it and AUTHORIZATION_ERROR both
                // yield the unauthorized icon; only when neither is set does the invalid-data
                // image show.
                if(request.getAttribute("SCOPE_AUTHORIZATION_ERROR") != null)
                {
                	out.write("\n<span class=\"errorImgAuth\"></span>\n");
                }
                else if(request.getAttribute("AUTHORIZATION_ERROR") != null)
                {
                	out.write("\n<span class=\"errorImgAuth\"></span>\n");
                }
                else
                {
                	out.write("\n<span class=\"errorImg\"></span> ");
                }

out.write("\n\t<span class=\"errorContentMsg\">");
        out.print( I18NUserUtil.getMsg("jsp.CSSError.This_can_happen_due_to_one_of_the_following_reasons"));
        out.write("</span>\n\t<br>\n\t<span class=\"errorContentMsg\">");
        // Printed without further escaping because errMsg was HTML-encoded when assigned.
        out.print( errMsg );
        // The logout button names UnAuthorizedSessionLogOut, which the inline script at the end of
        // the page defines.
        out.write("</span>\n</div>\n<div id=\"goToHome\" class=\"queryRepButton\" align=\"center\">\n<button type=\"button\" class=\"uni_button\" pam-data-action=\"UnAuthorizedSessionLogOut();\"><span><em>");
        out.print( I18NUserUtil.getMsg(".index.Logout"));
        out.write("</em></span></button></div>\n<div id=\"close\" style=\"display:block;width: 100%; text-align: center;padding-top:10px\"><button type=\"button\" class=\"uni_button\" {{action \"closeDialog\"}}><span><em>");
        out.print( I18NUserUtil.getMsg("jsp.License.Close"));
        out.write("</em></span></button></div>\n<script nonce=\"");
        out.print(PMPSecurityUtil.getNonceValue(request));
        // The script shows the logout block and hides the close block. The POST helper appends the
        // pmpcc cookie's value as the pmpcp parameter. Both helpers return result, which is set
        // only if the response has arrived by the time they return, as with a synchronous call.
        out.write("\">\n    document.getElementById(\"goToHome\").style.display = \"block\";//NO I18N\n    document.getElementById(\"close\").style.display = \"none\";//NO I18N\n\n    var jsIsMSP = false;\n    function getAjaxResponsewithCSRF(url,params,asynchronous)\n    {\n        var xmlHTTPReqObj, result;\n        xmlHTTPReqObj = xhr();\n        xmlHTTPReqObj.open('POST',url, asynchronous);\n        xmlHTTPReqObj.setRequestHeader (\"Content-Type\", \"application/x-www-form-urlencoded\");\n        params=params+\"&pmpcp=\"+Get_Cookie('pmpcc'); //NO I18N\n        xmlHTTPReqObj.onreadystatechange = function()\n        {\n            if (xmlHTTPReqObj.readyState == 4)\n            {\n                if (xmlHTTPReqObj.responseText)\n                {\n                    result=trim(xmlHTTPReqObj.responseText);\n                }\n            }\n        }\n        xmlHTTPReqObj.send(params);\n        return result;\n    }\n\nfunction getAjaxResponse(url,params,asynchronous)\n{\n    var xmlHTTPReqObj, result;\n    xmlHTTPReqObj = xhr();\n    xmlHTTPReqObj.open('GET',url+\"?\"+params, asynchronous);\n");
        // The logout function clears onbeforeunload so no leave-page prompt blocks navigation,
        // shows the grey loading overlay with the given text, then calls LoutOutSession.
        out.write("    xmlHTTPReqObj.setRequestHeader (\"Content-Type\", \"application/x-www-form-urlencoded\");\n    xmlHTTPReqObj.onreadystatechange = function()\n    {\n        if (xmlHTTPReqObj.readyState == 4)\n        {\n            if (xmlHTTPReqObj.responseText)\n            {\n                result=trim(xmlHTTPReqObj.responseText);\n            }\n        }\n    }\n    xmlHTTPReqObj.send();\n    return result;\n}\n\n    function UnAuthorizedSessionLogOut(){\n        window.onbeforeunload = undefined;\n        var msg = 'Logging Out';//NO I18N\n        showGreyOutLoadingScreenJS(msg);\n        LoutOutSession();\n        //deleteAllCookies();\n    }\n\n\tfunction showGreyOutLoadingScreenJS(displayText) {\n    var element = document.createElement('div');\n    element.id = 'loadingScreen';\n    element.style.margin = '0 auto';// NO I18N\n    element.style.display = 'block';\n    element.style.marginTop = 'calc(25% - 60px)';// NO I18N\n    element.align = 'center';\n    element.innerHTML = \"<div class='loading_screen_background' style='z-index:100'>\" +\n                       \"<div style='z-index:101;margin-top:25%;'>\" +\n");
        out.write("                       \"<span class='pmp_loader'><span class='icon-resource'></span></span>\" +\n                       \"<span class='pmp_loader'><span class='icon-computer'></span></span>\" +\n                       \"<span class='pmp_loader'><span class='icon-autologon'></span></span>\" +\n                       \"<span class='pmp_loader'><span class='icon-pwd-acc-ctrl'></span></span>\" +\n                       \"<span class='pmp_loader'><span class='icon-user'></span></span>\" +\n                       \"<span class='pmp_loader'><span class='icon-barchart'></span></span>\" +\n                       \"<div style='font-size: 21px;margin-top: 26px;'>\" + displayText + \"</div>\" +\n                       \"</div></div>\";\n\n    document.querySelector('body').appendChild(element);// NO I18N\n\n    }\n</script>\n</body>\n</html>\n");
 
    }
    
 
out.write('\n');
out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException means the page chose to stop, so it is neither reported nor rethrown.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        // If headers are already committed, the buffered part is flushed; otherwise the buffer is
        // cleared so error handling starts with empty output. An IOException here is dropped so
        // the original throwable is the one handled.
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // With a page context, the throwable goes to the JSP error handling; if the failure came
        // before the context existed, it is wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every exit, including the early JSON return, so the buffered writer and page
      // context go back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
