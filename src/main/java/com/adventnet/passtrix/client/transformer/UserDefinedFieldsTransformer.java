/*
 * Renders user-defined field cells in the resource, password, group, export and personal views
 * listed below; other views get no rendering from this method. After the default rendering it
 * reloads the raw value by column alias and decrypts it. Personal views use a per-user decryption.
 * Otherwise, encrypted text columns go through the crypto utility. For render type 4, outside
 * pdf/csv/xls/Export URIs, values are wrapped in HTML with copy icons, hide/show spans or download
 * links. Date columns are formatted with the user's locale. Other render types pass the value
 * through ClientUtil.decodeToHtmlAlone.
 */
package com.adventnet.passtrix.client.transformer;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.PersonalUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class UserDefinedFieldsTransformer extends DefaultTransformer
{
  @Override
    public void renderCell(TransformerContext context)
    {
      try
      {
      HttpServletRequest request = context.getViewContext().getRequest();
      // The user ID is needed by PersonalUtils.decryptValue in personal views.
      Long userid = PersistenceHandler.getUserId(request);
      String viewName = context.getViewContext().getModel().getViewName();
      String URI = request.getRequestURI();
      String paramURL = request.getParameter("URI");
      // A request without a URI is treated as an xls export, so the export checks below skip all
      // HTML decoration.
      if( URI == null)
      {
          URI = "xls";
          paramURL = "xls";
      }
      String columnAlias = (String)context.getColumnConfigRow().get("COLUMNALIAS");
      // Mixes prefix matches, substring matches and exact names; a view not listed is left
      // untouched, not even default-rendered.
      if(viewName.startsWith("ResourceView") || viewName.startsWith("SharedGroupPasswords") || viewName.startsWith("PasswordGroupView") || viewName.startsWith("PasswordGroupViewKey") || viewName.startsWith("GroupPasswords") || viewName.startsWith("PasswordView") || viewName.startsWith("ResourceHomeView")|| viewName.startsWith("ResourceGroupHomeFilter") || viewName.startsWith("PasswordHomeView") || viewName.startsWith("CriteriaResourceFilter") || viewName.startsWith("ResourceGroupFilter") || viewName.startsWith("UserAccountView") || "MailAccount".equals(viewName)  || "Banking".equals(viewName) || "CreditCard".equals(viewName) || "Contacts".equals(viewName) || viewName.startsWith("CritResOfResourceGroup") || viewName.startsWith("ResOfResourceGroup") || viewName.startsWith("XlsResGrpPasswordList") || viewName.startsWith("ResGrpAccountView") || viewName.indexOf("UDFAccDetails_") != -1 || viewName.startsWith("XlsGroupPasswords") || viewName.startsWith("XlsAllResources") || viewName.startsWith("ExportPasswordView") || viewName.startsWith("ExportRecentPasswords") || viewName.startsWith("ExportFavouritePasswords") || viewName.startsWith("UserFolders"))
      {
           super.renderCell(context);
           HashMap<String, Object> hash = context.getRenderedAttributes();
            // Aliases containing UDF_DATE or C14–C17/A14–A17 are handled as dates in the else
            // branch below; this is a substring test, so any alias containing those letters
            // counts.
            if (columnAlias != null && columnAlias.indexOf("UDF_DATE") == -1 && columnAlias.indexOf("C14") == -1 && columnAlias.indexOf("C15") == -1 && columnAlias.indexOf("C16") == -1 && columnAlias.indexOf("C17") == -1 && columnAlias.indexOf("A14") == -1 && columnAlias.indexOf("A15") == -1 && columnAlias.indexOf("A16") == -1 && columnAlias.indexOf("A17") == -1)
            {

           // Replaces the default-rendered VALUE with the raw associated property, so decryption
           // starts from the stored value.
           Object colValue = context.getAssociatedPropertyValue(columnAlias);
           hash.put("VALUE", colValue);
           String org_ColValue = "";
           // Long values become their decimal string, and other non-null values go through
           // getStringForSCharColumn; null leaves an empty string.
           if(hash.get("VALUE")!= null && (colValue instanceof Long) )
           {
              org_ColValue = colValue.toString();
           }
           else if(hash.get("VALUE")!=null )
           {
              org_ColValue = MSPUtil.getStringForSCharColumn(hash.get("VALUE"));
           }

           if(PersonalUtils.isPersonalView(viewName))
           {
              // TAGS and IS_FAVOURITE are not decrypted in personal views.
              if(!columnAlias.equals("TAGS") && !columnAlias.equals("IS_FAVOURITE"))
                  org_ColValue = PersonalUtils.decryptValue(userid, org_ColValue);
              hash.put("VALUE", org_ColValue);
              if(context.getViewContext().getRenderType() != 4)
                  hash.put("ICON",null);
           }
           else
           {
             // Encrypted text columns are those whose alias contains UDF_SCHAR or A18–A20/C18–C20;
             // empty values are not decrypted.
             if(!"".equals(org_ColValue) && (columnAlias.indexOf("UDF_SCHAR") != -1 || columnAlias.indexOf("A18")!=-1 || columnAlias.indexOf("A19")!=-1 || columnAlias.indexOf("A20")!=-1 ||  columnAlias.indexOf("C18")!=-1 || columnAlias.indexOf("C19")!=-1 || columnAlias.indexOf("C20")!=-1))
         {
           org_ColValue = PasstrixCryptoUtil.decrypt(org_ColValue);
           // && binds tighter than ||, so the URI part reads as null, or not ending in pdf/csv/xls
           // and not containing Export.
           if( (URI == null || !URI.endsWith("pdf") && !URI.endsWith("csv") && !URI.endsWith("xls") && !URI.contains("Export")) && !context.getViewContext().isCSRComponent() && context.getViewContext().getRenderType()==4 && (!"".equals(org_ColValue)))
           {
             int rowIdx = context.getRowIndex(); 
             String iconText = "<div class=\"hand icon-copy icon_inline\" pam-data-action=\"CopyUserToClipBoard('"+PasstrixliteUtil.encodeHTMLAttribute(org_ColValue)+"')\"></div>";      
             // Builds two spans that share the id prefix _PMP_ACC_<alias>_<row>. The hidden one
             // holds the encoded value, and the visible one, with suffix _1, shows asterisks. Both
             // pass both ids to ShowPass_CustomRes to toggle between them. For alias UDF_SCHAR1 on
             // row 3 the ids are _PMP_ACC_UDF_SCHAR1_3 and _PMP_ACC_UDF_SCHAR1_3_1.
             org_ColValue =  "<span title=\""+I18NUserUtil.getMsg("java.AccessControlUtils.Hide_Password")+"\" class=hide pam-data-action=\"ShowPass_CustomRes('_PMP_ACC_"+PasstrixliteUtil.encodeHTMLAttribute(columnAlias)+"_"+rowIdx+"','_PMP_ACC_"+PasstrixliteUtil.encodeHTMLAttribute(columnAlias)+"_"+rowIdx+"_1');\" id=\"_PMP_ACC_"+PasstrixliteUtil.encodeHTMLAttribute(columnAlias)+"_"+rowIdx+"\">"+PasstrixliteUtil.encodeHTMLAttribute(org_ColValue)+"</span><span title=\""+I18NUserUtil.getMsg("java.AccessControlUtils.Show_Password")+"\" class=hand pam-data-action=\"ShowPass_CustomRes('_PMP_ACC_"+PasstrixliteUtil.encodeHTMLAttribute(columnAlias)+"_"+rowIdx+"','_PMP_ACC_"+PasstrixliteUtil.encodeHTMLAttribute(columnAlias)+"_"+rowIdx+"_1');\" id=\"_PMP_ACC_"+PasstrixliteUtil.encodeHTMLAttribute(columnAlias)+"_"+rowIdx+"_1\">****</span>";
              org_ColValue = "<span>"+iconText+" "+org_ColValue+"</span>";
           }
         }
             else
             {
               // For CSR components, other render types or empty values, the plain string is kept
               // unchanged.
               if(context.getViewContext().isCSRComponent() || !(context.getViewContext().getRenderType()==4 && (!"".equals(org_ColValue))))
              {
            
              }
              else
              {
                                       // Account-level file columns link to the download page with
                                       // the account ID; when both PTRX_AID and ACCOUNTID are
                                       // present, ACCOUNTID wins because it is read second.
                                       if ( ( columnAlias.startsWith("UDF_FILE") && viewName.equals("UserAccountView")) || columnAlias.equals("A21") || columnAlias.equals("A22") || columnAlias.equals("A23") || columnAlias.equals("A24") ){
                                           Long uniqueId=null;
                                               if (context.getAssociatedPropertyValue("PTRX_AID") != null)
                                                   uniqueId= (Long)context.getAssociatedPropertyValue("PTRX_AID");
                                               if (context.getAssociatedPropertyValue("ACCOUNTID") != null)
                                                   uniqueId= (Long)context.getAssociatedPropertyValue("ACCOUNTID");
                                               if(uniqueId != null && (URI == null || !URI.endsWith("pdf") && !URI.endsWith("csv") && !URI.endsWith("xls") && !URI.contains("Export"))) {
                                               org_ColValue = "<a href=\"jsp/xmlhttp/DownloadCertificate.jsp?ACCOUNTID="+uniqueId+"&FILENAME="+PasstrixliteUtil.encodeURL(org_ColValue)+"&COLNAME="+PasstrixliteUtil.encodeURL(columnAlias)+"&RequestType=AUDF_FILE\"><span class=\"blueLinks\">"+PasstrixliteUtil.encodeHTMLAttribute(org_ColValue)+"</span></a>";
                                       }
                                       } else if(columnAlias.startsWith("UDF_FILE") || columnAlias.equals("C21") || columnAlias.equals("C22") || columnAlias.equals("C23") || columnAlias.equals("C24")){
                                           // Resource-level file columns follow the same pattern,
                                           // with RESOURCEID taking precedence over PTRX_RID.
                                           Long uniqueId=null;
                                               if (context.getAssociatedPropertyValue("PTRX_RID") != null)
                                                   uniqueId= (Long)context.getAssociatedPropertyValue("PTRX_RID");
                                               if (context.getAssociatedPropertyValue("RESOURCEID") != null)
                                                   uniqueId= (Long)context.getAssociatedPropertyValue("RESOURCEID");
                                               if(uniqueId != null && (URI == null || !URI.endsWith("pdf") && !URI.endsWith("csv") && !URI.endsWith("xls") && !URI.contains("Export"))) {
                                               org_ColValue = "<a href=\"jsp/xmlhttp/DownloadCertificate.jsp?RESOURCEID="+uniqueId+"&FILENAME="+PasstrixliteUtil.encodeURL(org_ColValue)+"&COLNAME="+PasstrixliteUtil.encodeURL(columnAlias)+"&RequestType=UDF_FILE\"><span class=\"blueLinks\">"+PasstrixliteUtil.encodeHTMLAttribute(org_ColValue)+"</span></a>";
                                   }
                                       }else if( URI == null || !URI.endsWith("pdf") && !URI.endsWith("csv") && !URI.endsWith("xls") && !URI.contains("Export")) {
                                           // Remaining plain columns get a copy icon beside the
                                           // HTML-encoded value.
                                           String iconText = "<div class=\"hand icon-copy icon_inline\" pam-data-action=\"CopyUserToClipBoard('"+PasstrixliteUtil.encodeHTMLAttribute(org_ColValue)+"')\"></div>";
                                          org_ColValue = "<span>"+iconText+" "+PasstrixliteUtil.encodeHTMLAttribute(org_ColValue)+"</span>";
                                       }
              }
             }
             // The icon is cleared so only the built text is shown.
             hash.put("VALUE",org_ColValue);
             hash.put("ICON",null);
           }
           // Applies to both the personal and non-personal paths.
           if(context.getViewContext().getRenderType() != 4){
          hash.put("VALUE",ClientUtil.decodeToHtmlAlone(org_ColValue));
           }
            }else if (columnAlias != null){
                // In personal views, date columns are decrypted as strings and not date-formatted.
                if(PersonalUtils.isPersonalView(viewName)){
                    String org_ColValue = "";
                    if(hash.get("VALUE") != null){
                    org_ColValue =  MSPUtil.getStringForSCharColumn(hash.get("VALUE"));
                   org_ColValue = PersonalUtils.decryptValue(userid, org_ColValue);
                   }
                   hash.put("VALUE", org_ColValue);
                   if(context.getViewContext().getRenderType() != 4)
                       hash.put("ICON", null);
                }else if(!context.getViewContext().isCSRComponent()){
                   String org_ColValue = "";
                   Object colValue = context.getAssociatedPropertyValue(columnAlias);
                   if(colValue != null){
                        // The pattern gives an abbreviated month name, the unpadded day and a
                        // four-digit year, in the user's locale.
                        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", I18NUserUtil.getLocale());
                        org_ColValue = sdf.format(colValue);
                   }
                   if(context.getViewContext().getRenderType()==4 && (!"".equals(org_ColValue))&& (URI == null || !URI.endsWith("pdf") && !URI.endsWith("csv") && !URI.endsWith("xls") && !URI.contains("Export"))){
                     String iconText = "<div class=\"hand icon-copy icon_inline\" pam-data-action=\"CopyUserToClipBoard('"+PasstrixliteUtil.encodeHTMLAttribute(org_ColValue)+"')\"></div>";
                     org_ColValue = "<span>"+iconText+" "+org_ColValue+"</span>";
                   }
                   hash.put("VALUE", org_ColValue);
                   hash.put("ICON", null);
                }
            }
        }
      }
      catch(Exception ex){
                // Failures are only printed; whatever VALUE and ICON held at that point stays in
                // the cell.
                ex.printStackTrace();
       }
    }
}
