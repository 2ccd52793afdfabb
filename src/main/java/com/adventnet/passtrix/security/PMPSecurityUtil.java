/*
 * Checks that a fixed set of security configuration files is unchanged, by comparing each file's
 * SHA-256 hex digest with constants built into the class. Most files are read from the conf
 * directory under the server home. The web-fragment.xml entries are read from PMPWebFragment.jar
 * inside the web application. The public doSecurityChecks runs the private per-file checks in a
 * fixed order, and edition flags from FeatureEditionMapper choose which checks run. The first
 * missing file or mismatched digest throws and stops the remaining checks. No mutable state is
 * shared apart from the logger, and getNonceValue is a separate delegate to StateParserGenerator.
 */
package com.adventnet.passtrix.security;

import com.adventnet.client.view.web.StateParserGenerator;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.digest.DigestUtils;

/**
 *
 * Checks the security configuration files of the application for modifications
 * by comparing their SHA-256 checksums with the expected values.
 * 
 */


public class PMPSecurityUtil{

    /**
     * Checksum mismatches are logged here at SEVERE. A missing or unreadable file is only printed
     * to the console with a stack trace and never reaches this logger.
     */
    private static Logger log = Logger.getLogger(PMPSecurityUtil.class.getName());
    
    /**
     * Each conf file has two accepted digests, a DIRECTBUILD one and a PPMBUILD one, and a check
     * passes if the computed digest equals either. Comparison uses String.equals, so case matters.
     * DigestUtils.sha256Hex yields 64 lowercase hex characters, matching the form of these
     * constants.
     */
    private static final String SHA256SUM_DIRECTBUILD_SECURITY_XML = "61900384725f5c0e35542e4984f23ba6f95037f2bf286c996d7d321d4ce2e5cd";
    private static final String SHA256SUM_PPMBUILD_SECURITY_XML = "9a07ffbd41c2d37e2dc5789fcfd2d4b0c01078d8dcb5da63d5ca71b49dbe4e9f";
    private static final String SHA256SUM_DIRECTBUILD_SECURITY_PKI_XML =  "6d741338b0a120ef7c40f198e1a5b0eb239c665d7cff3424de8d4e6f3ca2b9d7";
    private static final String SHA256SUM_PPMBUILD_SECURITY_PKI_XML = "215592a551fe5b1cd2678312c9dd4df6d633d80d1e6419f428edce31ce34232f";
    /**
     * The two web-fragment digests each have a single accepted value. Which one applies depends on
     * which check method doSecurityChecks calls, not on anything read from the jar.
     */
    private static final String SHA256SUM_WEB_FRAGMENT_XML = "40fee03f4921e497841bc5772ec1d45bbd88455ae64a0c1d8266cc0834121e13";
    private static final String SHA256SUM_WEB_FRAGMENT_PAM_XML = "b8a9af1401e8989c8ff854e14370d787d02076628fe9e3a3098cb2d3e73eca34";
    private static final String SHA256SUM_DIRECTBUILD_SECURITY_API_XML = "2c31f5d4b2a0e0a1e633c8797815326a64f229e7452b39c8923cd02c9ab2bb25";
    private static final String SHA256SUM_PPMBUILD_SECURITY_API_XML = "71ffc5a0603688f4b070aa5d800206ca67e05785968b4e1d7296180799feabd9";
    private static final String SHA256SUM_DIRECTBUILD_SECURITY_PAM_XML = "ad914474e0742abcb98de23d7e638c8ed77e40994596bb05cbd233f168ce6476";
    private static final String SHA256SUM_PPMBUILD_SECURITY_PAM_XML = "34bbdb36e178d2c4bf28058f815a10375165126d42e76f5bc413be32c1db02f6";
    private static final String SHA256SUM_DIRECTBUILD_SECURITY_AMP_XML = "483fc23a23a418be72dcbccfedf5345c27a12d41c66936717d023fc731a8ea49";
    private static final String SHA256SUM_PPMBUILD_SECURITY_AMP_XML = "5924f3dc62f493c00e0ca1680b7dc6fbab3fbba03e445e9bfb28e45dee3558fb";
    private static final String SHA256SUM_DIRECTBUILD_SECURITY_API_TEMPLATES_XML = "dea92fbd468ea50c7bcb311db7d55af42c648b12db1d1059418803cee214c6dc";
    private static final String SHA256SUM_PPMBUILD_SECURITY_API_TEMPLATES_XML = "78a46230249f57489c764955b2296b14c51406d66e12c55de5488b9f861cce65";
 
    private static final String SHA256SUM_DIRECTBUILD_SECURITY_SCIM_API_XML = "752570b6d19a5cd27870f7c291a8e5ee8a0cf8058cc1e63a91f6d95c274032a3";
    private static final String SHA256SUM_PPMBUILD_SECURITY_SCIM_API_XML = "06cd2e6e1bf557aa88cdf0e8adf1bc9a50971281b01bbfa82667caa7b5688712";
    private static final String SHA256SUM_DIRECTBUILD_SECURITY_SCIM_API_TEMPLATES_XML = "d5dad1e0b92e9e643282c4ebfd2ff9a468dab4777dcdfd1edf738cf682e2f0fa";
    private static final String SHA256SUM_PPMBUILD_SECURITY_SCIM_API_TEMPLATES_XML = "bd6d745c0a20fa147a5cceb172ebbe13b40bbd802b7f3651c9b1e29cdc157fd0";
    private static final String SHA256SUM_DIRECTBUILD_SECURITY_AMP_API_TEMPLATES_XML = "c251d013a14c73a309ab154630f976b6b866096f2bc8168463642ab0a2dfe1ec";
    private static final String SHA256SUM_PPMBUILD_SECURITY_AMP_API_TEMPLATES_XML = "a1b9d25f07d4088e72c6b1f0bd7788e65b836c61e91ce9923e294b23e252a481";
    
    private static final String SHA256SUM_DIRECTBUILD_SECURITY_CIEM_XML = "3a86a24e57c64179e4d656dcea337c699be114cb9f8889fdc4642860b9549b2a";
    private static final String SHA256SUM_PPMBUILD_SECURITY_CIEM_XML = "194c2e8e424d0a5137d41f2937b42f5219949431551420a6beaa1efe605f389d";
    private static final String SHA256SUM_DIRECTBUILD_SECURITY_AMP_API_XML = "2f976dff94fc5c4911022cfe93d17bedbe671eb961337ceb38a19ee7e400f551";
    private static final String SHA256SUM_PPMBUILD_SECURITY_AMP_API_XML = "372054a8e79e9118144e69d04edf5dd52bc4646c92fbfeee7aa70c9e31895fc2";
    private static final String SHA256SUM_DIRECTBUILD_SECURITY_PROPERTIES_XML = "d64bfbc28fad1db6f1a99825528338d4cab332ccc1da53cac378f387a68c8dbe";
    private static final String SHA256SUM_PPMBUILD_SECURITY_PROPERTIES_XML = "23f1ea322afc151a690f37c5a630590ebff7d5c5d355be8c0c4be57b4d875abf";
    
    /**
     * These four are typed Object but hold String literals. shaOfXml.equals(Object) still compares
     * contents, so the checks at 483 and 512 behave like the String-typed ones. The two appgateway
     * values are identical, so that check accepts exactly one digest.
     */
    private static final Object SHA256SUM_DIRECTBUILD_SECURITY_QNTRL_XML = "0c3c3411ffe6f6c9268c65f1b7b6da979483653b11e88e701085a8b0bf5db593";
    private static final Object SHA256SUM_PPMBUILD_SECURITY_QNTRL_XML = "d0896d32a195b8ab23a1c92d6828654992a79cbc5ac70c927a8127e3bb4237ef";
    private static final Object SHA256SUM_DIRECTBUILD_SECURITY_APPGATEWAY_XML = "5600576395071e76118ad3b3c0ac55b58ad42fdcc2d4ff374049d56801562088";
    private static final Object SHA256SUM_PPMBUILD_SECURITY_APPGATEWAY_XML = "5600576395071e76118ad3b3c0ac55b58ad42fdcc2d4ff374049d56801562088";
    
    
    /**
     * These digests are used only by the two pam360-api checks, which resolve the home directory
     * through System.getProperty rather than PasstrixliteUtil.
     */
    private static final String SHA256SUM_DIRECTBUILD_SECURITY_PAM_API_XML = "04c518d4d121495f83d43d4c0f1a1145ee4063300e206cdfb73cc2f72028c879";
    private static final String SHA256SUM_PPMBUILD_SECURITY_PAM_API_XML = "409dbe713fc7c90cbd499056294374975117170e3403c21ffdafa7e46ff01647";
    
    private static final String SHA256SUM_DIRECTBUILD_SECURITY_PAM_API_TEMPLATES_XML = "f9a8cdccc5ed860ddf425e18983f3caff2abc145e0fc2314a2588ae906bdb780";
    private static final String SHA256SUM_PPMBUILD_SECURITY_PAM_API_TEMPLATES_XML = "29bb8ef43f9bcbb9daf2861962170eb64988076b7ddec74da7087630bdabd73a";
    
    /**
     * Although the name says MD5, this hashes conf/security.xml with SHA-256. It is the template
     * the other conf checks repeat: resolve the home directory, open the file, hash the whole
     * stream, compare with the two constants, and throw on mismatch. A missing or unreadable file
     * is turned into a generic Exception. The stream is closed in every outcome.
     */
    private static void doSecurityXMLMD5SumCheck() throws Exception {
        String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
        // server.dir wins when set. Otherwise server.home is used. If both are null, string
        // concatenation produces a path starting with "null", the open at 86 fails, and the caller
        // sees the "file not available" exception.
        homeDir = (homeDir == null) ? PasstrixliteUtil.getSystemProperty("server.home") : homeDir;
        // Example: with server.dir unset and server.home set to /opt/app on a Unix separator, the
        // path becomes /opt/app/conf/security.xml.
        String securityXMLPath = ( homeDir + File.separator +  "conf" +  File.separator + "security.xml" );
        InputStream fis = null;
        String secmd5=null;
        String errMsg = null;
        try{
            // A missing file raises FileNotFoundException, which is an IOException, so it lands in
            // the catch at 95 rather than escaping as-is.
            fis =  new FileInputStream(securityXMLPath);
            // sha256Hex reads the stream to its end, so the digest covers the whole file byte for
            // byte. Any whitespace or line-ending change produces a mismatch.
            secmd5=DigestUtils.sha256Hex(fis);
            // The file is rejected only when its digest equals neither accepted value. Matching
            // either the DIRECTBUILD or the PPMBUILD constant is enough to pass.
            if(!secmd5.equals(SHA256SUM_DIRECTBUILD_SECURITY_XML) && !secmd5.equals(SHA256SUM_PPMBUILD_SECURITY_XML)){
            	errMsg = I18NUserUtil.getMsg("java.PMPSecurityUtil.security_configuration_modified", new String[] {"Security.xml"});
                log.log(Level.SEVERE, errMsg);
                ConsoleOut.println(errMsg);
                // This Exception is thrown inside the try but is not an IOException, so the catch
                // below skips it. It propagates to doSecurityChecks and its caller, and the
                // finally block still closes the stream.
                throw new Exception(errMsg);
            }
        }
        catch(IOException ie){
        	ConsoleOut.println("security.xml file not available in "+ securityXMLPath);
        	ie.printStackTrace();
        	throw new Exception("security.xml file not available in "+ securityXMLPath);
        }
        finally{
        	// fis is still null when the constructor at 86 failed. safeClose tolerates null and
        	// never throws, so closing cannot replace the exception already propagating.
        	safeClose(fis);
        }
    }
    /**
     * Same pattern as the security.xml check, applied to conf/security-api.xml. The message
     * argument is capitalised "Security-api.xml" while the path on disk is lower-case. It runs for
     * every edition.
     */
    private static void doSecurityAPIXMLMD5SumCheck() throws Exception {
        String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
        homeDir = (homeDir == null) ? PasstrixliteUtil.getSystemProperty("server.home") : homeDir;
        String securityXMLPath = ( homeDir + File.separator +  "conf" +  File.separator + "security-api.xml" );
        InputStream fis = null;
        String secmd5=null;
        String errMsg = null;
        try{
            fis =  new FileInputStream(securityXMLPath);
            secmd5=DigestUtils.sha256Hex(fis);
            if(!secmd5.equals(SHA256SUM_DIRECTBUILD_SECURITY_API_XML) && !secmd5.equals(SHA256SUM_PPMBUILD_SECURITY_API_XML)){
            	errMsg = I18NUserUtil.getMsg("java.PMPSecurityUtil.security_configuration_modified", new String[] {"Security-api.xml"});
                log.log(Level.SEVERE, errMsg);
                ConsoleOut.println(errMsg);
                throw new Exception(errMsg);
            }
        }
        catch(IOException ie){
        	ConsoleOut.println("security-api.xml file not available in "+ securityXMLPath);
        	ie.printStackTrace();
        	throw new Exception("security-api.xml file not available in "+ securityXMLPath);
        }
        finally{
        	safeClose(fis);
        }    	
    }
    
    /**
     * Same pattern for conf/security-pki.xml with its own pair of constants. doSecurityChecks
     * calls it for every edition, right after the edition-dependent web-fragment check.
     */
    private static void doSecurityPKIXMLMD5SumCheck() throws Exception {
       String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
       homeDir = (homeDir == null) ? PasstrixliteUtil.getSystemProperty("server.home") : homeDir;
       String securityXMLPath = ( homeDir + File.separator +  "conf" +  File.separator + "security-pki.xml" );
       InputStream fis = null;
       String secmd5=null;
       String errMsg = null;
       try{
            fis =  new FileInputStream(securityXMLPath);
            secmd5=DigestUtils.sha256Hex(fis);
            if(!secmd5.equals(SHA256SUM_DIRECTBUILD_SECURITY_PKI_XML) && !secmd5.equals(SHA256SUM_PPMBUILD_SECURITY_PKI_XML) 
                    ){ 
            	errMsg = I18NUserUtil.getMsg("java.PMPSecurityUtil.security_configuration_modified", new String[] {"Security-pki.xml"});
                log.log(Level.SEVERE, errMsg);
                ConsoleOut.println(errMsg);
                throw new Exception(errMsg);
            }
        }
        catch(IOException ie){
        	ConsoleOut.println("security-pki.xml file not available in "+ securityXMLPath);
        	ie.printStackTrace();
        	throw new Exception("security-pki.xml file not available in "+ securityXMLPath);
        }
        finally{
        	safeClose(fis);
        }
     }
    
    /**
     * Opens webapps/<ProductUtil.getHomeDirectory()>/WEB-INF/lib/PMPWebFragment.jar under the home
     * directory and walks every entry. Each entry whose name ends with web-fragment.xml is hashed
     * and compared with the single non-PAM digest. If no entry matches the suffix, the method
     * returns normally without checking anything. A missing jar fails in the JarFile constructor
     * and is reported by the catch at 184.
     */
    private static void doWebFragmentXMLMD5SumCheck() throws Exception {
        String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
        homeDir = (homeDir == null) ? PasstrixliteUtil.getSystemProperty("server.home") : homeDir;
        String jarFile = ( homeDir + File.separator +  "webapps" +  File.separator + ProductUtil.getHomeDirectory() +
        		File.separator + "WEB-INF" + File.separator + "lib" + File.separator + "PMPWebFragment.jar" );
        JarFile jar = null;
        InputStream fis = null;
        String errMsg = null;
        try{
            jar = new JarFile(jarFile);
			Enumeration<JarEntry> enumEntries = jar.entries();
			while (enumEntries.hasMoreElements()) {
				JarEntry file = enumEntries.nextElement();
				// Suffix matching accepts an entry at any depth, for example
				// META-INF/web-fragment.xml, and also any name ending with that text.
				if (file.getName().endsWith("web-fragment.xml")) {
					fis = jar.getInputStream(file);   
		            String webfragmd5=DigestUtils.sha256Hex(fis);
		            if(!(webfragmd5.equals(SHA256SUM_WEB_FRAGMENT_XML))){
		            	// Unlike the conf-file checks, this message key receives no file-name
		            	// argument.
		            	errMsg = I18NUserUtil.getMsg("java.PMPSecurityUtil.webfragmentxml_configuration_modified");
		                log.log(Level.SEVERE, errMsg);
		                ConsoleOut.println(errMsg);
		                throw new Exception(errMsg);
		            }
				}
			}
        }
        catch(IOException ie){
        	ConsoleOut.println("PMPWebFragment.jar file not available in "+ jarFile);
        	ie.printStackTrace();
        	throw new Exception("PMPWebFragment.jar file not available in "+ jarFile);
        }
        finally{
        	// JarFile.close also closes any entry streams obtained from it through getInputStream.
        	// The explicit stream close comes first, and the jar close covers anything left open.
        	safeClose(fis);
        	safeClose(jar);
        }
     }

    /**
     * Same pattern for conf/security-pam360.xml. It runs only in the isPAM branch of
     * doSecurityChecks.
     */
    private static void doSecurityPAMXMLMD5SumCheck() throws Exception {
        String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
        homeDir = (homeDir == null) ? PasstrixliteUtil.getSystemProperty("server.home") : homeDir;
        String securityXMLPath = ( homeDir + File.separator +  "conf" +  File.separator + "security-pam360.xml" );
        InputStream fis = null;
        String secmd5=null;
        String errMsg = null;
        try{
            fis =  new FileInputStream(securityXMLPath);
            secmd5=DigestUtils.sha256Hex(fis);
            if(!secmd5.equals(SHA256SUM_DIRECTBUILD_SECURITY_PAM_XML) && !secmd5.equals(SHA256SUM_PPMBUILD_SECURITY_PAM_XML)){
            	errMsg = I18NUserUtil.getMsg("java.PMPSecurityUtil.security_configuration_modified", new String[] {"Security-pam360.xml"});
                log.log(Level.SEVERE, errMsg);
                ConsoleOut.println(errMsg);
                throw new Exception(errMsg);
            }
        }
        catch(IOException ie){
        	ConsoleOut.println("security-pam360.xml file not available in "+ securityXMLPath);
        	ie.printStackTrace();
        	throw new Exception("security-pam360.xml file not available in "+ securityXMLPath);
        }
        finally{
        	safeClose(fis);
        }
    }
    
    /**
     * Same pattern for conf/security-amp.xml. doSecurityChecks calls it from the isPAM branch and
     * from the isRAMOnly branch, so either flag causes it to run.
     */
    private static void doSecurityAMPXMLMD5SumCheck() throws Exception {
        String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
        homeDir = (homeDir == null) ? PasstrixliteUtil.getSystemProperty("server.home") : homeDir;
        String securityXMLPath = ( homeDir + File.separator +  "conf" +  File.separator + "security-amp.xml" );
        InputStream fis = null;
        String secmd5=null;
        String errMsg = null;
        try{
            fis =  new FileInputStream(securityXMLPath);
            secmd5=DigestUtils.sha256Hex(fis);
            if(!secmd5.equals(SHA256SUM_DIRECTBUILD_SECURITY_AMP_XML) && !secmd5.equals(SHA256SUM_PPMBUILD_SECURITY_AMP_XML)){
            	errMsg = I18NUserUtil.getMsg("java.PMPSecurityUtil.security_configuration_modified", new String[] {"Security-amp.xml"});
                log.log(Level.SEVERE, errMsg);
                ConsoleOut.println(errMsg);
                throw new Exception(errMsg);
            }
        }
        catch(IOException ie){
        	ConsoleOut.println("security-amp.xml file not available in "+ securityXMLPath);
        	ie.printStackTrace();
        	throw new Exception("security-amp.xml file not available in "+ securityXMLPath);
        }
        finally{
        	safeClose(fis);
        }
    }
    
    /**
     * Identical to the check at 159, with the same jar path and suffix scan, but it compares
     * against the PAM digest. doSecurityChecks uses isPAM to choose between the two, so an
     * edition's jar must match the digest for its edition. As at 159, a jar with no matching entry
     * passes.
     */
    private static void doPAMWebFragmentXMLSHA256SumCheck() throws Exception {
        String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
        homeDir = (homeDir == null) ? PasstrixliteUtil.getSystemProperty("server.home") : homeDir;
        String jarFile = ( homeDir + File.separator +  "webapps" +  File.separator + ProductUtil.getHomeDirectory() +
        		File.separator + "WEB-INF" + File.separator + "lib" + File.separator + "PMPWebFragment.jar" );
        JarFile jar = null;
        InputStream fis = null;
        String errMsg = null;
        try{
            jar = new JarFile(jarFile);
			Enumeration<JarEntry> enumEntries = jar.entries();
			while (enumEntries.hasMoreElements()) {
				JarEntry file = enumEntries.nextElement();
				if (file.getName().endsWith("web-fragment.xml")) {
					fis = jar.getInputStream(file);   
		            String webfragmd5=DigestUtils.sha256Hex(fis);
		            if(!(webfragmd5.equals(SHA256SUM_WEB_FRAGMENT_PAM_XML))){
		            	errMsg = I18NUserUtil.getMsg("java.PMPSecurityUtil.webfragmentxml_configuration_modified");
		                log.log(Level.SEVERE, errMsg);
		                ConsoleOut.println(errMsg);
		                throw new Exception(errMsg);
		            }
				}
			}
        }
        catch(IOException ie){
        	ConsoleOut.println("PMPWebFragment.jar file not available in "+ jarFile);
        	ie.printStackTrace();
        	throw new Exception("PMPWebFragment.jar file not available in "+ jarFile);
        }
        finally{
        	safeClose(fis);
        	safeClose(jar);
        }
     }
    
    /**
     * Same pattern for conf/security-api-templates.xml. It runs for every edition, after
     * security-api.xml.
     */
    private static void doSecurityAPITEMPLATESXMLMD5SumCheck() throws Exception {
        String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
        homeDir = (homeDir == null) ? PasstrixliteUtil.getSystemProperty("server.home") : homeDir;
        String securityXMLPath = ( homeDir + File.separator +  "conf" +  File.separator + "security-api-templates.xml" );
        InputStream fis = null;
        String secmd5=null;
        String errMsg = null;
        try{
            fis =  new FileInputStream(securityXMLPath);
            secmd5=DigestUtils.sha256Hex(fis);
            if(!secmd5.equals(SHA256SUM_DIRECTBUILD_SECURITY_API_TEMPLATES_XML) && !secmd5.equals(SHA256SUM_PPMBUILD_SECURITY_API_TEMPLATES_XML)){
            	errMsg = I18NUserUtil.getMsg("java.PMPSecurityUtil.security_configuration_modified", new String[] {"Security-api-templates.xml"});
                log.log(Level.SEVERE, errMsg);
                ConsoleOut.println(errMsg);
                throw new Exception(errMsg);
            }
        }
        catch(IOException ie){
        	ConsoleOut.println("security-api-templates.xml file not available in "+ securityXMLPath);
        	ie.printStackTrace();
        	throw new Exception("security-api-templates.xml file not available in "+ securityXMLPath);
        }
        finally{
        	safeClose(fis);
        }    	
     	}
    /**
     * Same pattern for conf/security-scim-api.xml. It is part of the set that runs regardless of
     * edition.
     */
    private static void doSecuritySCIM_API_XML_SHA256SumCheck() throws Exception {
        String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
        homeDir = (homeDir == null) ? PasstrixliteUtil.getSystemProperty("server.home") : homeDir;
        String securityXMLPath = ( homeDir + File.separator +  "conf" +  File.separator + "security-scim-api.xml" );
        InputStream fis = null;
        String secmd5=null;
        String errMsg = null;
        try{
            fis =  new FileInputStream(securityXMLPath);
            secmd5=DigestUtils.sha256Hex(fis);
            if(!secmd5.equals(SHA256SUM_DIRECTBUILD_SECURITY_SCIM_API_XML) && !secmd5.equals(SHA256SUM_PPMBUILD_SECURITY_SCIM_API_XML)){
            	errMsg = I18NUserUtil.getMsg("java.PMPSecurityUtil.security_configuration_modified", new String[] {"Security-scim-api.xml"});
                log.log(Level.SEVERE, errMsg);
                ConsoleOut.println(errMsg);
                throw new Exception(errMsg);
            }
        }
        catch(IOException ie){
        	ConsoleOut.println("security-scim-api.xml file not available in "+ securityXMLPath);
        	ie.printStackTrace();
        	throw new Exception("security-scim-api.xml file not available in "+ securityXMLPath);
        }
        finally{
        	safeClose(fis);
        }    	
     }
    
    /**
     * Same pattern for conf/security-scim-api-templates.xml. It is the last check that runs for
     * every edition before the edition branches in doSecurityChecks.
     */
    private static void doSecuritySCIM_API_TEMPLATES_XML_SHA256SumCheck() throws Exception {
        String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
        homeDir = (homeDir == null) ? PasstrixliteUtil.getSystemProperty("server.home") : homeDir;
        String securityXMLPath = ( homeDir + File.separator +  "conf" +  File.separator + "security-scim-api-templates.xml" );
        InputStream fis = null;
        String secmd5=null;
        String errMsg = null;
        try{
            fis =  new FileInputStream(securityXMLPath);
            secmd5=DigestUtils.sha256Hex(fis);
            if(!secmd5.equals(SHA256SUM_DIRECTBUILD_SECURITY_SCIM_API_TEMPLATES_XML) && !secmd5.equals(SHA256SUM_PPMBUILD_SECURITY_SCIM_API_TEMPLATES_XML)){
            	errMsg = I18NUserUtil.getMsg("java.PMPSecurityUtil.security_configuration_modified", new String[] {"Security-scim-api-templates.xml"});
                log.log(Level.SEVERE, errMsg);
                ConsoleOut.println(errMsg);
                throw new Exception(errMsg);
            }
        }
        catch(IOException ie){
        	ConsoleOut.println("security-scim-api-templates.xml file not available in "+ securityXMLPath);
        	ie.printStackTrace();
        	throw new Exception("security-scim-api-templates.xml file not available in "+ securityXMLPath);
        }
        finally{
        	safeClose(fis);
        }    	
     }
    
    /**
     * Same pattern for conf/security-amp-api-templates.xml. Unlike the other AMP files, it is
     * called only from the isRAMOnly branch.
     */
    private static void doSecurityAMP_API_TEMPLATES_XML_SHA256SumCheck() throws Exception {
        String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
        homeDir = (homeDir == null) ? PasstrixliteUtil.getSystemProperty("server.home") : homeDir;
        String securityXMLPath = ( homeDir + File.separator +  "conf" +  File.separator + "security-amp-api-templates.xml" );
        InputStream fis = null;
        String secmd5=null;
        String errMsg = null;
        try{
            fis =  new FileInputStream(securityXMLPath);
            secmd5=DigestUtils.sha256Hex(fis);
            if(!secmd5.equals(SHA256SUM_DIRECTBUILD_SECURITY_AMP_API_TEMPLATES_XML) && !secmd5.equals(SHA256SUM_PPMBUILD_SECURITY_AMP_API_TEMPLATES_XML)){
            	errMsg = I18NUserUtil.getMsg("java.PMPSecurityUtil.security_configuration_modified", new String[] {"Security-amp-api-templates.xml"});
                log.log(Level.SEVERE, errMsg);
                ConsoleOut.println(errMsg);
                throw new Exception(errMsg);
            }
        }
        catch(IOException ie){
        	ConsoleOut.println("security-amp-api-templates.xml file not available in "+ securityXMLPath);
        	ie.printStackTrace();
        	throw new Exception("security-amp-api-templates.xml file not available in "+ securityXMLPath);
        }
        finally{
        	safeClose(fis);
        }    	
     }
    
  /**
   * Same pattern for conf/security-ciem.xml. It runs only in the isPAM branch.
   */
  private static void doSecurityCIEMXMLMD5SumCheck() throws Exception {
        String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
        homeDir = (homeDir == null) ? PasstrixliteUtil.getSystemProperty("server.home") : homeDir;
        String securityXMLPath = ( homeDir + File.separator +  "conf" +  File.separator + "security-ciem.xml" );
        InputStream fis = null;
        String secmd5=null;
        String errMsg = null;
        try{
            fis =  new FileInputStream(securityXMLPath);
            secmd5=DigestUtils.sha256Hex(fis);
            if(!secmd5.equals(SHA256SUM_DIRECTBUILD_SECURITY_CIEM_XML) && !secmd5.equals(SHA256SUM_PPMBUILD_SECURITY_CIEM_XML)){
            	errMsg = I18NUserUtil.getMsg("java.PMPSecurityUtil.security_configuration_modified", new String[] {"Security-ciem.xml"});
                log.log(Level.SEVERE, errMsg);
                ConsoleOut.println(errMsg);
                throw new Exception(errMsg);
            }
        }
        catch(IOException ie){
        	ConsoleOut.println("security-ciem.xml file not available in "+ securityXMLPath);
        	ie.printStackTrace();
        	throw new Exception("security-ciem.xml file not available in "+ securityXMLPath);
        }
        finally{
        	safeClose(fis);
        }
    }
    /**
     * Same pattern for conf/security-properties.xml. doSecurityChecks calls it first, so a change
     * here stops all later checks before any other file is read.
     */
    private static void doSecurityPROPERTIESXMLSHA256SumCheck() throws Exception {
       String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
       homeDir = (homeDir == null) ? PasstrixliteUtil.getSystemProperty("server.home") : homeDir;
       String securityXMLPath = ( homeDir + File.separator +  "conf" +  File.separator + "security-properties.xml" );
       InputStream fis = null;
       String secmd5=null;
       String errMsg = null;
       try{
            fis =  new FileInputStream(securityXMLPath);
            secmd5=DigestUtils.sha256Hex(fis);
            if(!secmd5.equals(SHA256SUM_DIRECTBUILD_SECURITY_PROPERTIES_XML) && !secmd5.equals(SHA256SUM_PPMBUILD_SECURITY_PROPERTIES_XML)) {
            	errMsg = I18NUserUtil.getMsg("java.PMPSecurityUtil.security_configuration_modified", new String[] {"Security-properties.xml"});
                log.log(Level.SEVERE, errMsg);
                ConsoleOut.println(errMsg);
                throw new Exception(errMsg);
            }
        }
        catch(IOException ie){
        	ConsoleOut.println("security-properties.xml file not available in "+ securityXMLPath);
        	ie.printStackTrace();
        	throw new Exception("security-properties.xml file not available in "+ securityXMLPath);
        }
        finally{
        	safeClose(fis);
        }
     }
    
    /**
     * Same pattern for conf/security-amp-api.xml, reached from both the isPAM and isRAMOnly
     * branches.
     */
    private static void doSecurityAMPAPIXMLSHA256SumCheck() throws Exception {
       String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
       homeDir = (homeDir == null) ? PasstrixliteUtil.getSystemProperty("server.home") : homeDir;
       String securityXMLPath = ( homeDir + File.separator +  "conf" +  File.separator + "security-amp-api.xml" );
       InputStream fis = null;
       String shaOfXml=null;
       String errMsg = null;
       try{
            fis =  new FileInputStream(securityXMLPath);
            shaOfXml = DigestUtils.sha256Hex(fis);
            if(!shaOfXml.equals(SHA256SUM_DIRECTBUILD_SECURITY_AMP_API_XML) && !shaOfXml.equals(SHA256SUM_PPMBUILD_SECURITY_AMP_API_XML)) {
            	errMsg = I18NUserUtil.getMsg("java.PMPSecurityUtil.security_configuration_modified", new String[] {"Security-amp-api.xml"});
                log.log(Level.SEVERE, errMsg);
                ConsoleOut.println(errMsg);
                throw new Exception(errMsg);
            }
        }
        catch(IOException ie){
        	ConsoleOut.println("security-amp-api.xml file not available in "+ securityXMLPath);
        	ie.printStackTrace();
        	throw new Exception("security-amp-api.xml file not available in "+ securityXMLPath);
        }
        finally{
        	safeClose(fis);
        }
     }
    
    
    /**
     * Same pattern for conf/security-qntrl.xml. The comparison targets are the Object-typed
     * constants, which still compare by string content.
     */
    private static void doSecurityQNTRLXMLSHA256SumCheck() throws Exception {
      String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
      homeDir = (homeDir == null) ? PasstrixliteUtil.getSystemProperty("server.home") : homeDir;
      String securityXMLPath = ( homeDir + File.separator +  "conf" +  File.separator + "security-qntrl.xml" );
      InputStream fis = null;
      String shaOfXml=null;
      String errMsg = null;
      try{
           fis =  new FileInputStream(securityXMLPath);
           shaOfXml = DigestUtils.sha256Hex(fis);
           if(!shaOfXml.equals(SHA256SUM_DIRECTBUILD_SECURITY_QNTRL_XML) && !shaOfXml.equals(SHA256SUM_PPMBUILD_SECURITY_QNTRL_XML)) {
           	errMsg = I18NUserUtil.getMsg("java.PMPSecurityUtil.security_configuration_modified", new String[] {"Security-qntrl.xml"});
               log.log(Level.SEVERE, errMsg);
               ConsoleOut.println(errMsg);
               throw new Exception(errMsg);
           }
       }
       catch(IOException ie){
       	ConsoleOut.println("security-qntrl.xml file not available in "+ securityXMLPath);
       	ie.printStackTrace();
       	throw new Exception("security-qntrl.xml file not available in "+ securityXMLPath);
       }
       finally{
       	safeClose(fis);
       }
    }
    
    
    /**
     * Same pattern for conf/security-appgateway.xml. Its two constants hold one value, so in
     * practice a single digest is accepted. The message argument here is lower-case, unlike most
     * checks.
     */
    private static void doSecurityAppGatewayXMLSHA256SumCheck() throws Exception {
    	
       	String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
       	homeDir = (homeDir == null) ? PasstrixliteUtil.getSystemProperty("server.home") : homeDir;
       	String securityXMLPath = ( homeDir + File.separator +  "conf" +  File.separator + "security-appgateway.xml" );
       	InputStream fis = null;
       	String shaOfXml=null;
       	String errMsg = null;
       	try{
            fis =  new FileInputStream(securityXMLPath);
            shaOfXml = DigestUtils.sha256Hex(fis);
            if(!shaOfXml.equals(SHA256SUM_DIRECTBUILD_SECURITY_APPGATEWAY_XML) && !shaOfXml.equals(SHA256SUM_PPMBUILD_SECURITY_APPGATEWAY_XML)) {
            	errMsg = I18NUserUtil.getMsg("java.PMPSecurityUtil.security_configuration_modified", new String[] {"security-appgateway.xml"});
                log.log(Level.SEVERE, errMsg);
                ConsoleOut.println(errMsg);
                throw new Exception(errMsg);
            }
        }
        catch(IOException ie){
        	ConsoleOut.println("security-appgateway.xml file not available in "+ securityXMLPath);
        	ie.printStackTrace();
        	throw new Exception("security-appgateway.xml file not available in "+ securityXMLPath);
        }
        finally{
        	safeClose(fis);
        }
	}
    
    /**
     * Same pattern for conf/security-pam360-api.xml. The home directory is read straight from JVM
     * system properties instead of through PasstrixliteUtil.getSystemProperty, so it follows
     * whatever server.dir and server.home hold there.
     */
    private static void doSecurityPAM_API_XML_SHA256SumCheck() throws Exception {
        String homeDir = System.getProperty("server.dir");
        homeDir = (homeDir == null) ? System.getProperty("server.home") : homeDir;
        String securityXMLPath = ( homeDir + File.separator +  "conf" +  File.separator + "security-pam360-api.xml" );
        InputStream fis = null;
        String secmd5=null;
        String errMsg = null;
        try{
            fis =  new FileInputStream(securityXMLPath);
            secmd5=DigestUtils.sha256Hex(fis);
            if(!secmd5.equals(SHA256SUM_DIRECTBUILD_SECURITY_PAM_API_XML) && !secmd5.equals(SHA256SUM_PPMBUILD_SECURITY_PAM_API_XML)){
            	errMsg = I18NUserUtil.getMsg("java.PMPSecurityUtil.security_configuration_modified", new String[] {"security-pam360-api.xml"});
                log.log(Level.SEVERE, errMsg);
                ConsoleOut.println(errMsg);
                throw new Exception(errMsg);
            }
        }
        catch(IOException ie){
        	ConsoleOut.println("security-pam360-api.xml file not available in "+ securityXMLPath);
        	ie.printStackTrace();
        	throw new Exception("security-pam360-api.xml file not available in "+ securityXMLPath);
        }
        finally{
        	safeClose(fis);
        }    	
     	}
    
  /**
   * Same pattern and the same JVM system-property lookup as the pam360-api check, for
   * conf/security-pam360-api-templates.xml. It is the last check in the isPAM branch.
   */
  private static void doSecurityPAM_API_TEMPLATES_XML_SHA256SumCheck() throws Exception {
        String homeDir = System.getProperty("server.dir");
        homeDir = (homeDir == null) ? System.getProperty("server.home") : homeDir;
        String securityXMLPath = ( homeDir + File.separator +  "conf" +  File.separator + "security-pam360-api-templates.xml" );
        InputStream fis = null;
        String secmd5=null;
        String errMsg = null;
        try{
            fis =  new FileInputStream(securityXMLPath);
            secmd5=DigestUtils.sha256Hex(fis);
            if(!secmd5.equals(SHA256SUM_DIRECTBUILD_SECURITY_PAM_API_TEMPLATES_XML) && !secmd5.equals(SHA256SUM_PPMBUILD_SECURITY_PAM_API_TEMPLATES_XML)){
            	errMsg = I18NUserUtil.getMsg("java.PMPSecurityUtil.security_configuration_modified", new String[] {"security-pam360-api-templates.xml"});
                log.log(Level.SEVERE, errMsg);
                ConsoleOut.println(errMsg);
                throw new Exception(errMsg);
            }
        }
        catch(IOException ie){
        	ConsoleOut.println("security-pam360-api-templates.xml file not available in "+ securityXMLPath);
        	ie.printStackTrace();
        	throw new Exception("security-pam360-api-templates.xml file not available in "+ securityXMLPath);
        }
        finally{
        	safeClose(fis);
        }    	
     	}
    
    /**
     * Close failures are printed and swallowed. Because this runs inside finally blocks, letting
     * it throw would replace a pending checksum or missing-file exception.
     */
    private static void safeClose(InputStream fis){
    	try {
    		if (fis != null) {
    			fis.close();
    		}
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    /**
     * The JarFile overload follows the same rule: null is ignored and a close failure is only
     * printed, so the web-fragment checks keep their own exception.
     */
    private static void safeClose(JarFile jar){
        try {
            if (jar != null) {
            	jar.close();
            }
	    } catch (IOException e) {
		    e.printStackTrace();
	    }
    }
	/* Verifies the SHA-256 checksums of the security configuration files
	*  that apply to the current edition; throws if a file was modified or is missing.
	*/
	
	public static void doSecurityChecks() throws Exception {
		// Checks run strictly in sequence, and the first exception ends the call. This order
		// decides which file is reported when several have changed.
		doSecurityPROPERTIESXMLSHA256SumCheck();
		doSecurityXMLMD5SumCheck();
		// isPAM selects which web-fragment digest applies. For this branch and the one at 616,
		// doSecurityChecks runs exactly one of the two web-fragment checks for a given isPAM
		// result.
		if(!FeatureEditionMapper.isPAM()){
	            doWebFragmentXMLMD5SumCheck();
		}
		// These four checks, plus properties and security.xml above, run for every edition.
		doSecurityPKIXMLMD5SumCheck();
		doSecurityAPIXMLMD5SumCheck();
		doSecurityAPITEMPLATESXMLMD5SumCheck();
		doSecuritySCIM_API_XML_SHA256SumCheck();
		doSecuritySCIM_API_TEMPLATES_XML_SHA256SumCheck();
        	// PAM editions add the PAM web-fragment digest and the pam360, amp, ciem, amp-api,
        	// qntrl, appgateway and pam360-api files.
        	if(FeatureEditionMapper.isPAM()){
		        doPAMWebFragmentXMLSHA256SumCheck();
		        doSecurityPAMXMLMD5SumCheck();
		        doSecurityAMPXMLMD5SumCheck();
			doSecurityCIEMXMLMD5SumCheck();		
			doSecurityAMPAPIXMLSHA256SumCheck();
	        	doSecurityQNTRLXMLSHA256SumCheck();	
	        	doSecurityAppGatewayXMLSHA256SumCheck();
	        	doSecurityPAM_API_XML_SHA256SumCheck();
	        	doSecurityPAM_API_TEMPLATES_XML_SHA256SumCheck();
		}
		// RAM-only editions check the AMP files, including amp-api-templates, which no other
		// branch verifies.
		if(FeatureEditionMapper.isRAMOnly()){
			doSecurityAMPXMLMD5SumCheck();
			doSecurityAMPAPIXMLSHA256SumCheck();
			doSecurityAMP_API_TEMPLATES_XML_SHA256SumCheck();
		}
	}
	
	/**
	 * Unrelated to the checksum checks, this returns whatever
	 * StateParserGenerator.getEncodedNonceValue produces for the given request.
	 */
	public static String getNonceValue(HttpServletRequest request){
		return StateParserGenerator.getEncodedNonceValue(request);
	}

}
