/*
 * Adds or edits a custom landing-server map. It validates the map name, optionally takes one
 * uploaded image, and writes it into the theme's images folder as mapName_orgId plus the
 * extension. When an edit only renames the map, it renames the stored image file instead. After
 * that it upserts the Ptrx_LSCustomMap row keyed by the old map name, writes an add or modify
 * audit entry, and forwards to the map view with ADDMAPRESULT set to Success or Failure.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.LandingServerUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AddLSMapAction extends DefaultViewController implements WebConstants
{

    /**
     * The logger is created once in the static initializer and shared by all instances. It is used
     * only for the finest-level map name trace.
     */
    private static java.util.logging.Logger logger;	
    static{
        logger = Logger.getLogger(AddLSMapAction.class.getName());
    }
   
    @Override
    public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest req, HttpServletResponse res, String eventName) throws Exception
    {
        String userName = PasstrixliteUtil.getUserName(req);
        String ip = ClientUtil.getRemoteHost(req);
        
        String contentType = req.getContentType();
        // Edit mode is on only when isEdit is exactly "true". Any other value, or no value,
        // handles the request as an add.
        String edit=req.getParameter("isEdit");
        boolean isEdit=false;
        if("true".equals(edit))
        {
            isEdit=true;
        }
        String oldMapName=req.getParameter("OLDMAPNAME");
        String oldFileName=req.getParameter("OLDFILENAME");
        String mapName = "";
        String fileName = "";
        // These built-in maps cannot be edited. An edit request naming one as the old map is
        // audited as forbidden and sent back with a failure result.
        ArrayList<String> defaultMapNames=new ArrayList<>(Arrays.asList("United States of America","Europe","World"));
       
        if(isEdit && defaultMapNames.contains(oldMapName)){
        	PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ip, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
            return new ActionForward("/LandingServerMapView.cc?ADDMAPRESULT=Failure&ISEDIT=true"); //No I18N
        }
        // With no mapName parameter, the whole upload and rename block is skipped. The else branch
        // near the end then keeps the old name and file name.
        if(req.getParameter("mapName")!=null){
        mapName = req.getParameter("mapName"); //No I18N
        mapName=ClientUtil.getUTFString(mapName);

        // The duplicate-name check applies only when adding. An edit may keep its current name.
        if(!isEdit && LandingServerUtils.isLSMapNameExists(mapName))
        {
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ip, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
            return new ActionForward("/LandingServerMapView.cc?ADDMAPRESULT=Failure"); //No I18N
        }
        
        logger.log(Level.FINEST,"Map Name : {0}",mapName);
        boolean xssWhiteListError = false;
        boolean xssBlackListError = false;
        if(mapName!=null)
        {
            xssWhiteListError=ClientUtil.isWhiteListed(mapName);
            xssBlackListError =ClientUtil.isBlackListed(mapName);
        }
        // A true result from either ClientUtil check counts as harmful content. The attempt is
        // audited with the offending name, and a failure response is returned before any file
        // work.
        if(xssWhiteListError || xssBlackListError)
        {
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ip, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in")+mapName);
            return WebViewAPI.sendResponse(req,res,false,I18NUserUtil.getMsg("java.PMPAPIUtils.PMP_detected_harmful_content_in"),null);
        }
        String ImageContentType = "";
        String ImageFileName = "";
        InputStream ImageContents = null;
        String ImageExtension  = "";
        boolean isUploadError = false;
        if(req.getAttribute("MULTIPART_FORM_REQUEST")!=null)
        {
            ArrayList<UploadedFileItem> filesList = (ArrayList)req.getAttribute("MULTIPART_FORM_REQUEST");
            // Each uploaded item replaces the stream, name, content type and error flag. When
            // several items are posted, only the last one's values remain for the checks below.
            for(UploadedFileItem uploadedFileItem:filesList)
            {
                File uploadedFile = uploadedFileItem.getUploadedFile();
                ImageContents = new FileInputStream(uploadedFile);						
                ImageFileName = uploadedFileItem.getFileName();
                ImageContentType = uploadedFileItem.getRequestContentType();
                isUploadError = uploadedFileItem.hasErrors();
            }
        }			
        byte[] ImageByteArray = null;
        if(!isUploadError && ImageFileName!=null && !"".equals(ImageFileName))
        {
            // The extension is taken from the last dot and includes the dot, for example ".png"
            // from "map.v2.png". A file name with no dot makes lastIndexOf return -1, and
            // substring then throws.
            ImageExtension = ImageFileName.substring(ImageFileName.lastIndexOf("."));            
            // The type check is a substring match on the request content type, e.g. "image/png",
            // and the extension must be one of the accepted image extensions.
            if(ImageContentType.contains("image") && isImageExtension(ImageExtension))
            {
                if(ImageContents != null)
                {
                    // The buffer is sized from available(). The limit 8388608 equals 8 × 1024 ×
                    // 1024 bytes, and anything larger is refused after the stream is closed.
                    ImageByteArray = new byte[ImageContents.available()];
                    if(ImageByteArray.length <= 8388608)
                    {
                        ImageContents.read(ImageByteArray);
                    }
                    else{
                        ImageContents.close();
                        return WebViewAPI.sendResponse(req, res,false,I18NUserUtil.getMsg("java.AddResourceAction.Resource_addition_failed_16mb"),null);
                    }

                }
            }
            else{	
                // This failure is returned when the content type lacks "image" or the extension is
                // not in the accepted list.
                return WebViewAPI.sendResponse(req, res,false,I18NUserUtil.getMsg("java.ImportResourcesAction.Improper_File_Format"),null);	
            }
        }
        
        Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
        String home = PasstrixliteUtil.getSystemProperty("server.dir"); //No I18N
        // The CSS path falls back to the request's THEME_DIR attribute. The resulting folder is
        // server.dir/webapps/home directory/css path/images/.
        String csspath = PasstrixliteUtil.getSystemProperty("css.path", ""+(String)req.getAttribute("THEME_DIR")); //No I18N
        String filePath = home +File.separator+"webapps"+File.separator+ProductUtil.getHomeDirectory()+File.separator +  csspath   + File.separator + "images" +  File.separator;

        // A missing upload, an upload error or an empty file leaves no bytes, so control goes to
        // the rename branch.
        if(ImageByteArray!=null && ImageByteArray.length != 0){
            // For example, map "Asia" in organization 5 with ".png" gives "Asia_5.png". Adding the
            // org id keeps maps of different organizations from sharing a file.
            fileName = mapName + "_" + orgId + ImageExtension;

            File imagefile = new File(filePath+fileName);

            // The home-directory containment check runs only before a new file is created. The
            // access check that follows applies to both new and existing files.
            if(!imagefile.exists())
            {
                if(!PMPCodeViolationCheck.isFileInsideHomeDir(filePath, imagefile.getPath()))
                {
                	PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.AddAccountAction.NA"), userName, ip, AuditConstants.accessForbidden, "Tried to create file "+imagefile.getPath()+ "under unauthorized directory" + filePath + "while configuring Landing Server Map.");
                    throw new Exception("Tried to create file "+imagefile.getPath()+ "under unauthorized directory" + filePath + "while configuring Landing Server Map.");
                }
                imagefile.createNewFile();
            }
            if(!PMPCodeViolationCheck.isFileAccessAllowed(filePath, imagefile.getPath(), false)){
            	PersistenceHandler.userAudit("System", userName, ip, AuditConstants.accessForbidden, "Tried to access unauthorized file " + imagefile.getPath() + "while configuring Landing Server Map.");
                throw new Exception("Tried to access unauthorized file " + imagefile.getPath() + " while configuring Landing Server Map.");
            }
            // An existing file with the same name is overwritten, which is how a new image for the
            // same map name replaces the old one.
            FileOutputStream imageFos = new FileOutputStream(imagefile);
            try{
                imageFos.write(ImageByteArray);
                imageFos.close();
            }catch(Exception ex){
                ex.printStackTrace();
            }finally{
                    imageFos.close();
                }                    

        }else{
                // With no new image, a file is renamed only on an edit whose name changed. The
                // comparison ignores case, so a case-only change keeps the old file name on disk.
                // Both the new and the old path must pass the access check before renameTo.
                if(isEdit && !mapName.equalsIgnoreCase(oldMapName))
                {
                        // The renamed file keeps the extension of the old file, because no new
                        // image supplies one.
                        ImageExtension = oldFileName.substring(oldFileName.lastIndexOf("."));            
                        fileName = mapName + "_" + orgId + ImageExtension;
                        File newFile=new File(filePath+fileName);
                        File oldFile=new File(filePath+oldFileName);
                        if(!PMPCodeViolationCheck.isFileAccessAllowed(filePath, newFile.getPath(), false)){
                            PersistenceHandler.userAudit("System", userName, ip, AuditConstants.accessForbidden, "Tried to access unauthorized file " + newFile.getPath() + "while configuring Landing Server Map.");
                            throw new Exception("Tried to access unauthorized file " + newFile.getPath() + " while configuring Landing Server Map.");
                        }
                        if(!PMPCodeViolationCheck.isFileAccessAllowed(filePath, oldFile.getPath(), false)){
                            PersistenceHandler.userAudit("System", userName, ip, AuditConstants.accessForbidden, "Tried to access unauthorized file " + oldFile.getPath() + "while configuring Landing Server Map.");
                            throw new Exception("Tried to access unauthorized file " + oldFile.getPath() + " while configuring Landing Server Map.");
                        }
                        oldFile.renameTo(newFile);
                }
             }
        // The stream stays open through the size check and the write. It is closed here on every
        // path that gets this far.
        if(ImageContents!= null)
        {
            ImageContents.close();
        }
        }
        else
        {
            // Without a mapName parameter, the stored name and file name are written back
            // unchanged.
            mapName = oldMapName;
            fileName=oldFileName;
        }
        // The database row is updated only after the file work succeeds. Any exception thrown
        // above leaves the table untouched.
        updateMapDetails(mapName, fileName, oldMapName);
        String rootURL = "";
        // Both branches audit the same label. Only the audit constant and the ISEDIT flag in the
        // forward URL differ.
        if(isEdit)
        {
        PersistenceHandler.resourceAudit(mapName + " - "+"(" + I18NUserUtil.getMsg("java.AddLSMapAction.Landing_Server_Map") + ")", I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ip, AuditConstants.landingServerMapModified);
        rootURL="/LandingServerMapView.cc?ADDMAPRESULT=Success&ISEDIT=true"; //No I18N
        }
        else
        {
        PersistenceHandler.resourceAudit(mapName + " - "+"(" + I18NUserUtil.getMsg("java.AddLSMapAction.Landing_Server_Map") + ")", I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ip, AuditConstants.landingServerMapAdded);
        rootURL="/LandingServerMapView.cc?ADDMAPRESULT=Success"; //No I18N   
        }
        return new ActionForward(rootURL);
    }
    /**
     * The check ignores case under the English locale and expects the leading dot, so ".PNG"
     * passes and "png" does not.
     */
    private static boolean isImageExtension(String extension)
    {
        return Arrays.asList(".png", ".jpg", ".jpeg", ".gif", ".bmp").contains(extension.toLowerCase(java.util.Locale.ENGLISH)); //No I18N
    }
    /**
     * The lookup is keyed by oldMapName. If a row matches, the first matching row is updated; if
     * none does, a new row is added. The same DataObject is then saved in one update call.
     */
    private void updateMapDetails(String mapName,String fileName,String oldMapName) throws Exception
    {
  
                Criteria cr=new Criteria(new Column("Ptrx_LSCustomMap","MAPNAME"),oldMapName,2); 
                DataObject dObj=PersistenceHandler.getObjects("Ptrx_LSCustomMap",cr); //No I18N
                if(dObj.containsTable("Ptrx_LSCustomMap")){	 //No I18N
                    Row r=dObj.getFirstRow("Ptrx_LSCustomMap"); //No I18N
                    r.set("MAPNAME",mapName); //No I18N
                    // FILENAME is left alone when the name is unchanged (case ignored) and no file
                    // name was produced. An edit without a new image therefore keeps the stored
                    // image reference.
                    if(!oldMapName.equalsIgnoreCase(mapName) || !"".equals(fileName))
                    {
                    r.set("FILENAME",fileName); //No I18N            
                    }
                    dObj.updateRow(r);
                    
                }else{	                    
                    // A newly inserted row always gets FILENAME set. That value is the empty
                    // string when the map was added without an image.
                    Row r=new Row("Ptrx_LSCustomMap"); //No I18N
                    r.set("MAPNAME",mapName); //No I18N
                    r.set("FILENAME",fileName); //No I18N            
                    dObj.addRow(r);
                }
                 PersistenceHandler.persistence.update(dObj);
        
    }
}
