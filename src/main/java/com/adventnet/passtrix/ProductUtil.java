package com.adventnet.passtrix;

import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.logging.Logger;

public class ProductUtil {
	
	private static final Logger LOG = Logger.getLogger(ProductUtil.class.getName());
	
	public static final String PAM_SUPPORT_MAILID = 	"pam-support@vendor.example";
	public static final String PMP_SUPPORT_MAILID = 	"pmp-support@vendor.example";
	public static final String AMP_SUPPORT_MAILID = 	"amp-support@vendor.example";

	
	public static final String PAM ="PAM360";
	public static final String PMP ="PMP";
	public static final String AMP = "AMP";

	
	public static final String PAM_FULLNAME = "PAM360";
	public static final String PMP_FULLNAME = "Password Manager Pro";
	public static final String AMP_FULLNAME = "Access Manager Plus";

	
	public static final String PMP_LOG_FILENAME = "pmp";
	public static final String PAM_LOG_FILENAME = "pam";
	public static final String AMP_LOG_FILENAME = "amp";
	public static final String PMP_HOME_DIRECTORY = "PassTrix";
	public static final String PAM_HOME_DIRECTORY = "PAM360";
	public static final String AMP_HOME_DIRECTORY = "Amp";

	
	public static final String PAM_WEBSITE_URL = 	"https://www.vendor.example/privileged-access-management";
	public static final String PMP_WEBSITE_URL = 	"https://www.vendor.example/products/passwordmanagerpro";
	public static final String AMP_WEBSITE_URL = 	"https://www.vendor.example/privileged-session-management/";
	
	public static final String PAM_EVAL_EMAIL = 	"pam-eval@vendor.example";
	public static final String PMP_EVAL_EMAIL = 	"pmp-eval@vendor.example";
	public static final String AMP_EVAL_EMAIL = 	"amp-eval@vendor.example";

	
	public static final String PAM_COPYRIGHT_YEAR = "2026";
	public static final String PMP_COPYRIGHT_YEAR = "2025";
	public static final String AMP_COPYRIGHT_YEAR = "2025";

	public static final String KMP_SUPPORT_MAILID = 	"kmp-support@vendor.example";
	public static final String KMP = "KMP";
	public static final String KMP_FULLNAME = "Key Manager Plus";
	public static final String KMP_LOG_FILENAME = "pki";
	/**
	 * KMP reuses its log file name as its home directory.
	 */
	public static final String KMP_HOME_DIRECTORY = KMP_LOG_FILENAME;
	public static final String KMP_WEBSITE_URL = 	"https://www.vendor.example/key-manager";
	public static final String KMP_EVAL_EMAIL = 	"kmp-eval@vendor.example";
	public static final String KMP_COPYRIGHT_YEAR = "2019";

	/**
	 * Values returned by getMETrackProductName; for the PAM edition that method returns the PAM
	 * short code instead.
	 */
	public static final String METRACK_AMP_PRODUCTNAME = "AccessManagerPlus";
	public static final String METRACK_KMP_PRODUCTNAME = "ManageEngine Key Manager Plus";
	public static final String METRACK_PMP_PRODUCTNAME = "SecureCentral PassTrix";

	
	/**
	 * Set once at class load, so changing kmp.standalone afterwards affects no getter.
	 */
	static boolean isKMP = false;
	static {
		// Only the text true, in any letter case, enables KMP; an absent or different value leaves
		// the flag false.
		if(PasstrixliteUtil.getSystemProperty("kmp.standalone") != null && Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("kmp.standalone", "false"))) {
			isKMP = true;
		}
	}

	/**
	 * Short edition code; getProdDetailsUpdatedProperty also uses it lower-cased for {995}.
	 */
	public static String getProductName()
	{		
			if(FeatureEditionMapper.isPAM())
			{
				return PAM;
			}
			else if(FeatureEditionMapper.isRAMOnly())
			{
				return AMP;
			}
			else if(isKMP){
				return KMP;
			}
			else
				return PMP;		
	}
	
	public static String getProductFullName()
	{			
			if(FeatureEditionMapper.isPAM())
			{
				return PAM_FULLNAME;
			}
			else if(FeatureEditionMapper.isRAMOnly())
			{
				return AMP_FULLNAME;
			}
			else if(isKMP){
				return KMP_FULLNAME;
			}
			else
				return PMP_FULLNAME;		
	}
	
	public static String getSupportMailID(){		
			if(FeatureEditionMapper.isPAM())
			{
				return PAM_SUPPORT_MAILID;
			}
			else if(FeatureEditionMapper.isRAMOnly())
			{
				return AMP_SUPPORT_MAILID;
			}
			else if(isKMP){
				return KMP_SUPPORT_MAILID;
			}
			else
				return PMP_SUPPORT_MAILID;		
	}
	
	public static String getLogFileName(){
		
			if(FeatureEditionMapper.isPAM())
			{
				return PAM_LOG_FILENAME;
			}
			else if(FeatureEditionMapper.isRAMOnly())
			{
				return AMP_LOG_FILENAME;
			}
			else if(isKMP){
				return KMP_LOG_FILENAME;
			}
			else
				return PMP_LOG_FILENAME;		
	}

	public static String getHomeDirectory(){
		
			if(FeatureEditionMapper.isPAM())
			{
				return PAM_HOME_DIRECTORY;
			}
			else if(FeatureEditionMapper.isRAMOnly())
			{
				return AMP_HOME_DIRECTORY;
			}
			else if(isKMP){
				return KMP_HOME_DIRECTORY;
			}
			else
				return PMP_HOME_DIRECTORY;		
	}
	
	public static String getWebsiteURL(){
		
			if(FeatureEditionMapper.isPAM())
			{
				return PAM_WEBSITE_URL;
			}
			else if(FeatureEditionMapper.isRAMOnly())
			{
				return AMP_WEBSITE_URL;
			}
			else if(isKMP){
				return KMP_WEBSITE_URL;
			}
			else
				return PMP_WEBSITE_URL;		
	}
	
	public static String getEvalMail(){
		
			if(FeatureEditionMapper.isPAM())
			{
				return PAM_EVAL_EMAIL;
			}
			else if(FeatureEditionMapper.isRAMOnly())
			{
				return AMP_EVAL_EMAIL;
			}
			else if(isKMP){
				return KMP_EVAL_EMAIL;
			}
			else
				return PMP_EVAL_EMAIL;		
	}
	
	/**
	 * Has no KMP branch, so a standalone KMP install gets the PMP login text. Failures from the
	 * message lookup propagate.
	 */
	public static String getLoginPageContent() throws Exception
	{
			if(FeatureEditionMapper.isPAM())
			{
				return I18NUtil.getMsg("jsp.login.pam360.overview");
			}
			else if(FeatureEditionMapper.isRAMOnly())
			{
				return I18NUtil.getMsg("jsp.login.amp.overview");
			}
			else
			{
				return I18NUtil.getMsg("jsp.login.passwordmanagerpro.overview");
			}	
	}
	
	/**
	 * Uses the same precedence as the other getters; the year comes from the matching constant.
	 */
	public static String getCopyRightYear(){
			if(FeatureEditionMapper.isPAM())
			{
				return PAM_COPYRIGHT_YEAR;
			}
			else if(FeatureEditionMapper.isRAMOnly())
			{
				return AMP_COPYRIGHT_YEAR;
			}
			else if(isKMP){
				return KMP_COPYRIGHT_YEAR;
			}
			else
			{
				return PMP_COPYRIGHT_YEAR;
			}
	}

	/**
	 * Replaces each placeholder with the current edition's value. On the PMP edition, "{999} logs
	 * in {996}" becomes "PMP logs in pmp". Null input returns null. The values go in as regex
	 * replacement text, so a $ or backslash in them would be read specially.
	 */
	public static String getProdDetailsUpdatedProperty(String applicationPropertyValue){
		return applicationPropertyValue == null ? null :
					applicationPropertyValue
					.replaceAll("\\{998\\}",ProductUtil.getProductFullName())
					.replaceAll("\\{999\\}",ProductUtil.getProductName())
					.replaceAll("\\{997\\}",ProductUtil.getSupportMailID())
					.replaceAll("\\{996\\}",ProductUtil.getLogFileName())
					.replaceAll("\\{995\\}",ProductUtil.getProductName().toLowerCase())
					.replaceAll("\\{994\\}",ProductUtil.getWebsiteURL())
					.replaceAll("\\{993\\}",ProductUtil.getCopyRightYear())
					;
	}

	/**
	 * Uses the same precedence, but returns the short code for PAM and the longer tracking names
	 * for the other editions.
	 */
	public static String getMETrackProductName()
	{		
			if(FeatureEditionMapper.isPAM())
			{
				return PAM;
			}
			else if(FeatureEditionMapper.isRAMOnly())
			{
				return METRACK_AMP_PRODUCTNAME;
			}
			else if(isKMP){
				return METRACK_KMP_PRODUCTNAME;
			}
			else
				return METRACK_PMP_PRODUCTNAME;		
	}

}
