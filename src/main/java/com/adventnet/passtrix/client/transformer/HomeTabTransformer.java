/*
 * Fills in table cells for several views by editing the rendered attribute map after the default
 * rendering has run. It also builds an inline script that wires up the clipboard copy buttons.
 * renderCell picks a branch by view id. Three dashboard views replace VALUE with lookups for the
 * row's RESOURCEID. Every other view publishes the row's resource and account ids as request
 * attributes and then rewrites certain columns. getScriptText is static and shares no state with
 * renderCell.
 */
package com.adventnet.passtrix.client.transformer;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.security.PMPSecurityUtil;
import com.adventnet.passtrix.utils.AccessPolicyConditionUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class HomeTabTransformer extends DefaultTransformer
{
  /**
   * Public, non-final static keys for reading associated row properties; the two IIS keys carry
   * the table name, while the others are bare aliases.
   */
  public static String iPTRX_DESC = "PTRX_DESC";
  public static String iPTRX_RID = "PTRX_RID";
  public static String iPTRX_AID = "PTRX_AID";
  public static String iPTRX_OSTYPE = "PTRX_OSTYPE";
  public static String iIISWebsiteList_WEBCONFPATH = "IISWebsiteList.WEBCONFPATH";
  public static String iIISWebsiteList_WEBCONFLINE = "IISWebsiteList.WEBCONFLINE";

  public void renderCell(TransformerContext context) throws Exception
  {
    // Runs first so that the attribute map already holds the default VALUE, which the branches
    // below either read (org_ColValue) or overwrite.
    super.renderCell(context);

    HttpServletRequest request = context.getViewContext().getRequest();
    String viewName = context.getViewContext().getUniqueId();
    HashMap<String, Object> columnProperties = context.getRenderedAttributes();
    String columnAlias = context.getPropertyName();

    // The column alias is not checked in these views, so every column of a dashboard row gets the
    // same lookup result as its VALUE.
    if("PassDashBrdSyncDetails".equals(viewName) || "PassDashBrdExpDetails".equals(viewName) || "PassDashBrdViolDetails".equals(viewName))
    {
      Long resourceId = (Long)context.getAssociatedPropertyValue("RESOURCEID");
      if("PassDashBrdExpDetails".equals(viewName))
      {
        columnProperties.put("VALUE", ResourceUtils.getResExpiredPasswords(resourceId));
      }
      else if("PassDashBrdViolDetails".equals(viewName))
      {
        columnProperties.put("VALUE", PMPUtils.getNonCompliantPasswords(resourceId));
      }
      else if("PassDashBrdSyncDetails".equals(viewName))
      {
        columnProperties.put("VALUE", PMPReportUtils.getOutOfSyncPasswords(resourceId));
      }
    }
    else
    {
      // Each cell overwrites these attributes, so they always hold the ids of the row that is
      // being rendered.
      request.setAttribute("AUTO_RES_ID", context.getAssociatedPropertyValue(iPTRX_RID));
      request.setAttribute("AUTO_ACC_ID", context.getAssociatedPropertyValue(iPTRX_AID));
      // This is the text from the default rendering, and only the PTRX_TIME branch reads it.
      String org_ColValue = (String)columnProperties.get("VALUE");
      if ("PTRX_DESC".equals(columnAlias))
      {
        String sysDesc = (String) context.getAssociatedPropertyValue(iPTRX_DESC);
        columnProperties.put("ACTUAL_VALUE", sysDesc);
        // CSR component views show the description directly. Other views put a single space in
        // VALUE, move the text to TRIMMED_VALUE and use a different message displayer name.
        boolean isEmberView = context.getViewContext().isCSRComponent();
        if(isEmberView)
        {
          columnProperties.put("VALUE", sysDesc);
          columnProperties.put("MESSAGE_DISPLAYER", "showMessageOnTextMouseOver");
        }
        else
        {
          columnProperties.put("VALUE", " ");
          columnProperties.put("TRIMMED_VALUE", sysDesc);
          columnProperties.put("MESSAGE_DISPLAYER", "pmpShowMessageOnTextMouseOver");
        }
      }
      else if("PTRX_OSTYPE".equals(columnAlias)){
        String osType = (String) context.getAssociatedPropertyValue(iPTRX_OSTYPE);
        String osIcon = PMPUtils.getOsIcon(osType);
        columnProperties.put("ICON", osIcon);
        columnProperties.put("VALUE", osType);
      } 
      else if ("PTRX_TIME".equals(columnAlias)){
        String colValue = null;
        
        // On MSSQL the raw value goes through GeneralTransformer.getLastAcessedTime. On other
        // databases it is kept unless it is null or empty, e.g. an empty string renders the
        // localized Not_Accessed message.
        if(PersistenceHandler.isMSSQL){
          colValue = GeneralTransformer.getLastAcessedTime(org_ColValue);
        }
        else{
          if(org_ColValue != null && !org_ColValue.isEmpty()){
            colValue = org_ColValue;
          }
          else{
            colValue = I18NUserUtil.getMsg("java.GeneralTransformer.Not_Accessed");
          }
        }
        columnProperties.put("VALUE", colValue);
      }
      else if("TrustScore".equals(columnAlias))
      {
        // The score is looked up by the row's PTRX_RID and stored as a Long VALUE, not a String.
        Long resoureId = (Long) context.getAssociatedPropertyValue(iPTRX_RID);
        Long trustScore=AccessPolicyConditionUtil.getDeviceTrustScore(resoureId);
        columnProperties.put("VALUE",trustScore);
      }
    }

    // This check stands outside the if/else above, so IISWebsiteList cells first pass through the
    // general branch (request attributes included) and then get these overrides.
    if("IISWebsiteList".equals(viewName)){    
      // Both IIS columns show the full stored text in VALUE and ACTUAL_VALUE, with the same
      // mouse-over displayer.
      if ("IISWebsiteList.WEBCONFPATH".equals(columnAlias))
        {
          String sysDesc = (String) context.getAssociatedPropertyValue(iIISWebsiteList_WEBCONFPATH);
          columnProperties.put("VALUE", sysDesc);
          columnProperties.put("ACTUAL_VALUE", sysDesc);
          columnProperties.put("MESSAGE_DISPLAYER", "showMessageOnTextMouseOver");
        }
      if ("IISWebsiteList.WEBCONFLINE".equals(columnAlias))
        {
          String sysDesc = (String) context.getAssociatedPropertyValue(iIISWebsiteList_WEBCONFLINE);
          columnProperties.put("VALUE", sysDesc);
          columnProperties.put("ACTUAL_VALUE", sysDesc);
	  columnProperties.put("MESSAGE_DISPLAYER", "showMessageOnTextMouseOver");
	}
    }
  }

  /**
   * Returns one script tag that carries the request's nonce so that a nonce-based content security
   * policy will run it. When the page variable isIE is false, it attaches ZeroClipboard to the
   * four copy-button classes on document ready. Password buttons fetch the text with a synchronous
   * AJAX call. Personal-password buttons fetch by MID=<id>. All other buttons copy the hidden
   * copy_text_<id> value. A notice is then shown and hidden after 3000 ms.
   */
  public static String getScriptText(HttpServletRequest request) throws Exception
  {
    String scriptText = "<script nonce='"+ PMPSecurityUtil.getNonceValue(request) + "'>";

    scriptText = scriptText + "if(!isIE){";
    scriptText = scriptText + "jQuery(document).ready(function($) {";
    scriptText = scriptText + "\t\tvar clip = new ZeroClipboard($('.copy_text_to_clipboard,.copy_password_to_clipboard,.copy_text_to_clipboard_passcard,.copy_ppass_text_to_clipboard'), { moviePath: '/javascript/ZeroClipboard.swf' });";
    scriptText = scriptText + "\t\tclip.on( 'onmousedown', function(client, args) {";
    scriptText = scriptText + "\t\t\tif(this.className.indexOf('copy_password_to_clipboard')!=-1){";
    scriptText = scriptText + "\t\t\t\tvar reqParams = document.getElementById('copy_password_' + this.id).value;";
    scriptText = scriptText + "\t\t\t\tvar resText = getAjaxResponsewithCSRFWithLoading('jsp/xmlhttp/PasswdRetriveAjaxResponse.jsp?RequestType=PasswordRetrived', reqParams, false);";
    scriptText = scriptText + "\t\t\t\tclip.setText(trim(resText));";
    scriptText = scriptText + "\t\t\t\tshowClearClipBoardMessage();";
    scriptText = scriptText + "\t\t\t}else if(this.className.indexOf('copy_ppass_text_to_clipboard')!=-1) {";
    scriptText = scriptText + "\t\t\t\tvar reqparams='&MID='+this.id;";
    scriptText = scriptText + "\t\t\t\tvar resText = $.ajax({type: 'GET',url: 'jsp/xmlhttp/PasswdRetriveAjaxResponse.jsp', async: false,data: 'RequestType=RetrivePersonalPassword' + reqparams}).responseText;";
    scriptText = scriptText + "\t\t\t\tclip.setText(trim(resText));";
    scriptText = scriptText + "\t\t\t}else{" ;
    scriptText = scriptText + "\t\t\t\tvar clipData = document.getElementById('copy_text_' + this.id).value;";
    scriptText = scriptText + "\t\t\t\tclip.setText(clipData);         ";
    scriptText = scriptText + "\t\t\t} ";
    scriptText = scriptText + "\t\t\tif(this.className.indexOf('copy_text_to_clipboard_passcard')!=-1){";
    // The class is set to pmpshow and immediately replaced by message_div; the string passed to
    // setTimeout hides the notice again after 3 seconds.
    scriptText = scriptText + "\t\t\tdocument.getElementById('passcardcopy').className='pmpshow';";
    scriptText = scriptText + "\t\t\tdocument.getElementById('passcardcopy').className='message_div';";
    scriptText = scriptText + "\t\t\tsetTimeout(\"document.getElementById('passcardcopy').className='hide';\",3000);";
    scriptText = scriptText + "\t\t\t}else{";
    scriptText = scriptText + "\t\t\tdocument.getElementById('passwordcopy').className='pmpshow';";
    scriptText = scriptText + "\t\t\tdocument.getElementById('passwordcopy').className='message_div';";
    scriptText = scriptText + "\t\t\tsetTimeout(\"document.getElementById('passwordcopy').className='hide';\",3000);";
    scriptText = scriptText + "\t\t\t} ";
    scriptText = scriptText + "\t\t});";
    scriptText = scriptText + "});";
    scriptText = scriptText + "}";
    scriptText = scriptText + "</script>";

    return scriptText;
  }
}
