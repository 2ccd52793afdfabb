/*
 * Collects the string keys, flags and fixed page addresses that the web API uses to build JSON for
 * the profile, header icons, personalization, tabs, languages and side panel, grouped into nested
 * holder classes. Many groups line up with one another: Personalization.SKIN, THEME and NIGHTMODE
 * name the same fields as Skin.DEFAULT_SKIN_JSON, and Charts names the paths inside
 * BASE_ACCESS_STATS_JSON. The only logic is a static initializer that builds
 * BASE_ACCESS_STATS_JSON, a line-chart template, once when the class loads. It calls I18NUserUtil
 * at that point, so if that lookup throws, the class fails to initialize.
 */
package com.adventnet.passtrix.constants;

import com.adventnet.passtrix.I18NUserUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PMPWebAPIConstants {
	/**
	 * Keys for the flags that tell whether the user is an administrator, has mobile access and may
	 * use remote connect.
	 */
	public static final String IS_ADMIN_USER="isAdminUser";
	public static final String ISMOBILEACCESS="isMobileAccess";
	public static final String ISREMOTECONNECTACCESS="isRemoteConnect";
	/**
	 * Fixed external page addresses stored as full literals, so changing a target means editing
	 * the string here.
	 */
	public static final String CONTACT_US_URL="https://www.vendor.example/privileged-access-management/support.html";
	public static final String ASSISTANCE_URL="https://www.vendor.example/privileged-access-management/trial-service-request.html";
	public static final String DEMO_URL="https://www.vendor.example/privileged-access-management/demo-request.html?new-homepage";
	public static final String GET_QUOTE="https://www.vendor.example/privileged-access-management/get-quote.html";

	/**
	 * JSON keys for the help entries, plus a flag key saying whether chat is online.
	 */
	public static final class ASSISTANCE{
		public static final String CONTACT_US="contactUs";
		public static final String NEEDASSISTANCE="needAssistance";
		public static final String IS_CHAT_ONLINE="isChatOnline";
		public static final String DEMO="demo";
	}

	/**
	 * ISSHOW, CHROME and FIREFOX are JSON keys, and the two URL fields hold full store page
	 * addresses for the browser extension.
	 */
	public static final class EXTENSION{
		public static final String ISSHOW="isShow";
		public static final String CHROME="chrome";
		public static final String FIREFOX="firefox";
		public static final String CHROMEURL="https://chromewebstore.google.com/detail/vendor-extension/EXTENSION_ID?utm_source=ext_app_menu";
		public static final String FIREFOXURL="https://addons.mozilla.org/firefox/addon/vendor-extension/?utm_source=addons.mozilla.org&utm_medium=referral&utm_content=search";
	}
	
	/**
	 * Keys for the profile JSON: section keys such as profileInfo and userSetting, and field keys
	 * for name, initials, role, last access, and the change-password and single sign-on flags.
	 */
	public static final class Profile {
		public static final String PROFILEINFO="profileInfo";
		public static final String USERSETTING="userSetting";
		public static final String PERSONALIZEINFO="personalizeInfo";
		public static final String ACCESSPATTERN="accessPattern";
		public static final String ISSHOWACCESSSTATS="isShowAccessStats";
		public static final String APPS="apps";
		public static final String ISSHOWFOLLOWUS="isShowFollowUs";
		public static final String USERNAME="userName";
		public static final String LOGIN_NAME="loginName";
		public static final String USERNAMEATTR="userNameAttr";
		public static final String PROFILEINITIAL="profileInitial";
		public static final String USERROLE="userRole";
		public static final String USERROLEATTR="userRoleAttr";
		public static final String LASTACCESS="lastAccess";
		public static final String ISSHOWCHANGEPASS="isShowChangePass";
		public static final String ISSINGLESIGNONCALL="isSingleSignOnCall";
		/**
		 * Has the same text as ISSINGLESIGNONCALL, so both constants name the one JSON key
		 * isSingleSignOnCall.
		 */
		public static final String ISSINGLESIGNON="isSingleSignOnCall";
		
		/**
		 * A private constructor blocks instantiation outside PMPWebAPIConstants, because only the
		 * enclosing class can reach it.
		 */
		private Profile() {}
	}
	/**
	 * Keys for the booleans that show or hide each header icon and menu option, plus message-board
	 * state.
	 */
	public static final class Icons{
		public static final String ISHELPICONVISIBLE= "isHelpIconVisible";
		public static final String IS_SHOW_NEED_ASSISTANCE= "isShowNeedAssistance";
		public static final String ISQUICKLINKICONVISIBLE="isQuickLinkIconVisible";
		public static final String ISMSGBOARDCONTAINMSG="isMsgBoardContainMsg";
		/**
		 * The value spells MSG in capitals, unlike isMsgBoardContainMsg. org.json keys are
		 * case-sensitive, so only this exact spelling matches.
		 */
		public static final String ISMSGBOARDUNREAD="isMSGBoardUnread";
		public static final String ISPRODUCTANNOUNCEMENTICONVISIBLE="isProductAnnouncementIconVisible";
		public static final String ISSUPPORTICONVISIBLE="isSupportIconVisible";
		public static final String ISFEEDBACKICONVISIBLE="isFeedBackIconVisible";
		public static final String ISAUTHTOKENVISIBLE="isAuthTokenVisible";
		public static final String ISUSERCONVISIBLE="isUserConVisible";
		public static final String ISLICENSEOPTIONVISIBLE="isLicenseOptionVisible";
		public static final String ISABOUTVISIBLE="isAboutVisible";
		public static final String ISWCGAVISIBLE="isWCGAVisible";
		public static final String ISEXPORTSETTINGVISIBLE="isExportSettingVisible";

		private Icons() {}
	}
	/**
	 * Keys for the personalization section: tabs and tab details, language info, skin, theme,
	 * night mode, feedback address, the lists of skins and themes, and the selected tab with its
	 * value.
	 */
	public static final class Personalization{
		public static final String TABS="tabs";	
		public static final String TABS_INFO="tabsInfo";
		public static final String LANGUAGEINFO="languageInfo";
		public static final String SKIN="skin";
		public static final String THEME="theme";
		public static final String NIGHTMODE="nightmode";
		public static final String FEEDBACKURL="feedbackUrl";
		public static final String SKINS="skins";
		public static final String THEMES="themes";
		public static final String SELECTED_TAB="selectedTab";
		public static final String SELECTED_TAB_VALUE="selectedTabValue";
		
		private Personalization() {}
	}

	/**
	 * Chart template with four top-level parts, metadata, seriesdata, chart and canvas, all filled
	 * by the static block below. It is one shared JSONObject, so an entry any reader puts into it
	 * is seen by every other reader.
	 */
	public static final JSONObject BASE_ACCESS_STATS_JSON=new JSONObject();
	static {
	// metadata describes the axes and the data columns they draw from.
	JSONObject metadata=new JSONObject();
	
	// Axis entries are column indexes that match the dataindex values below: x plots column 0
	// (Day), y holds one series from column 1, and the tooltip shows column 1.
	JSONObject axes=new JSONObject().put("x", new JSONArray().put(0)).put("y", new JSONArray().put(new JSONArray().put(1))).put("tooltip", new JSONArray().put(1));
	metadata.put("axes", axes);
	
	JSONArray columns = new JSONArray();
    JSONObject obj2=new JSONObject();
    // Column 0 is the day, typed as time.
    obj2.put("dataindex",0);
    obj2.put("columnname","Day");
    obj2.put("datatype","time");
    obj2.put("time", new JSONObject().put("subfunction","ABSDAY"));
    
    JSONObject obj3=new JSONObject();
    obj3.put("dataindex", 1);
    // The title comes from I18NUserUtil once, during class initialization, so the template holds
    // fixed text and does not look it up per request.
    obj3.put("columnname", I18NUserUtil.getI18NMsg("java.profile.label.timespended" ));
    obj3.put("datatype", "numeric");
    JSONObject format=new JSONObject();
    format.put("customFormat", "");
    // Nests the format as numeric.format.customFormat for column 1.
    obj3.put("numeric", new JSONObject().put("format",format));
    
    columns.put(obj2);
    columns.put(obj3);
    metadata.put("columns", columns);
	
    BASE_ACCESS_STATS_JSON.put("metadata",metadata);
    
   JSONObject seriesdata=new JSONObject();
   JSONObject chartData=new JSONObject();
   chartData.put("type", "line");
   // One line series whose data starts as a single empty array. Charts.SERIES_DATA, CHART_DATA and
   // DATA spell the path to it: seriesdata.chartdata[0].data.
   chartData.put("data", new JSONArray().put( new JSONArray()));
   seriesdata.put("chartdata",new JSONArray().put(chartData));
   BASE_ACCESS_STATS_JSON.put("seriesdata",seriesdata);
    	
   JSONObject chart=new JSONObject();
   // The x axis has empty label text, rotated tick labels, a visible axis line and a solid grid.
   JSONObject xaxis=new JSONObject().put("label",new JSONObject().put("text","")).put("ticklabel", new JSONObject().put("alignMode","rotate")).put("axisline", new JSONObject().put("strokeWidth",1).put("show",true).put("color","#C9B9B9")).put("grid",new JSONObject().put("color","#ECECEC").put("style","solid").put("strokeWidth",1));
   // The y axis is a one-element array: the axis, its baseline, axis line and minor grid are all
   // hidden, and it is not reversed.
   JSONArray yaxis=new JSONArray().put(new JSONObject().put("label", new JSONObject().put("text","")).put("show",false).put("baseline",new JSONObject().put("show",false).put("value",0)).put("axisline",new JSONObject().put("show",false)).put("minorGrid",new JSONObject().put("show",false)).put("reversed",false).put("maxRange", 1500));
   JSONObject axes_chart=new JSONObject().put("rotated",false).put("xaxis",xaxis).put("yaxis",yaxis);
   chart.put("axes",axes_chart);
   
   JSONObject plot=new JSONObject();
   // The plot border is hidden, and line markers are small with a white inner fill, both normally
   // and on hover.
   JSONObject border=new JSONObject().put("show",false).put("color","#E5D9D9").put("size",0);
   JSONObject marker=new JSONObject().put("innerFillColor","white").put("size",1.5 );
   JSONObject hoveroptions=new JSONObject().put("innerFillColor","white");
   JSONObject line=new JSONObject().put("marker", marker).put("hoveroptions", hoveroptions);
   JSONObject plotoptions=new JSONObject().put("line", line);
   plot.put("border", border);
   plot.put("plotoptions", plotoptions);
   chart.put("plot", plot);
   BASE_ACCESS_STATS_JSON.put("chart",chart);
   
   // The canvas hides the title, subtitle, border and shadow.
   JSONObject canvas=new JSONObject();
   canvas.put("title",new JSONObject().put("show",false) );
   canvas.put("border",new JSONObject().put("show",false) );
   canvas.put("subtitle",new JSONObject().put("show", false));
   canvas.put("shadow", new JSONObject().put("show", false));
   BASE_ACCESS_STATS_JSON.put("canvas",canvas);
	}

   /**
    * Keys naming the three regions of the right side panel.
    */
   public static final class SidePanel {

	    public static final String RIGHT_TOP = "right_top";
	    /**
	     * The text is right_Mid with a capital M, unlike its siblings, so refer to this constant
	     * rather than retyping the key.
	     */
	    public static final String RIGHT_MID = "right_Mid";
	    public static final String RIGHT_BOTTOM = "right_bottom";
	    
	    private SidePanel() {}

	}

	/**
	 * Keys for the remote connection address and for the flag saying whether to show it.
	 */
	public static final class RemoteConnection{
		public static final String REMOTECONURL="remoteConURL";
		public static final String ISSHOWREMOTECONURL="isShowRemoteConURL";

		private RemoteConnection() {}
	}
	
	/**
	 * Shared literals. TRUE and FALSE are strings, not booleans, for values carried as text.
	 */
	public static final class CommonStrings{
		
		public static final String SPACE=" ";
		public static final String TRUE="true";
		public static final String FALSE="false";
		public static final String EMPTY_STRING="";
		public static final String SUCCESS="SUCCESS";
		public static final String FAILURE="FAILURE";

		private CommonStrings() {}
	}
	public static final class DateTime {
        /**
         * Read as a Java date pattern: two-digit month and day, four-digit year, then a 12-hour
         * clock with the AM/PM marker directly after the minutes and no space.
         */
        public static final String DATE_FORMAT = "MM/dd/yyyy hh:mma";
        public static final int DEFAULT_DAYS = 7;
        private DateTime() {}
    }
   
	/**
	 * Keys for the skin picker, with COLOR_CLASSES listing each skin's CSS class and label key.
	 */
	public static final class Skin {
		public static final String COLOR_CLASS="colorClass";
		public static final String SELECTED="selected";
		public static final String ARIAL_LABEL="arialLabel";
		
		/**
		 * Default personalization JSON whose skin, theme and nightmode fields match the
		 * Personalization keys. nightmode is the string false, not a boolean. The skin uses the
		 * pmp_ prefix while every COLOR_CLASSES entry uses pr_, and Prefix defines both.
		 */
		public static final String DEFAULT_SKIN_JSON="{\"skin\":\"pmp_ltblue\",\"theme\":\"dark\",\"nightmode\":\"false\"}";		
		private Skin() {}

		/**
		 * Each constant pairs a pr_ CSS class with a dotted aria label key, and values() returns
		 * them in declaration order.
		 */
		public static enum COLOR_CLASSES {

		    LIGHTPURPLE("pr_ltpurple", "js.arialabel.skin-theme.lightpurple"),
		    LIGHTBLUE("pr_ltblue", "js.arialabel.skin-theme.lightblue"),
		    TURGREEN("pr_turgreen", "js.arialabel.skin-theme.turgreen"),
		    YELLOW("pr_yellow", "js.arialabel.skin-theme.yellow"),
		    LIGHTRED("pr_ltred", "js.arialabel.skin-theme.lightred"),
		    BLACK("pr_black", "js.arialabel.skin-theme.black"),
		    PURPLE("pr_purple", "js.arialabel.skin-theme.purple"),
		    BLUE("pr_blue", "js.arialabel.skin-theme.blue"),
		    GREEN("pr_green", "js.arialabel.skin-theme.green"),
		    ORANGE("pr_orange", "js.arialabel.skin-theme.orange"),
		    MEROWN("pr_merown", "js.arialabel.skin-theme.merown"),
		    URBANBROWN("pr_urbanbrown", "js.arialabel.skin-theme.urbanbrown");

		    private final String cssClass;
		    private final String colorName;

		    private COLOR_CLASSES(String cssClass, String colorName) {
		        this.cssClass = cssClass;
		        this.colorName = colorName;
		    }

		    public String getCssClass() {
		        return cssClass;
		    }

		    /**
		     * Despite its name, this returns the label key string, for example
		     * js.arialabel.skin-theme.black for BLACK, not display text.
		     */
		    public String getColorName() {
		        return colorName;
		    }
		}

	}
	/**
	 * Keys for the theme picker. LIGHT_THEME has the same text as SidebarTheme.LIGHT's theme name.
	 */
	public static final class Theme {
		public static final String THEME="theme";
		public static final String SELECTED="selected";
		public static final String ARIAL_LABEL="arialLabel";
		public static final String ACTION_ENABLE="actionEnable";
		public static final String LIGHT_THEME="light";
		private Theme() {}
		
		/**
		 * The two sidebar themes, each with the theme name stored in JSON and its aria label key.
		 */
		public static enum SidebarTheme {
			DARK("dark", "js.arialabel.sidebar_theme.dark"),
			LIGHT("light", "js.arialabel.sidebar_theme.light");

			private final String themeName;
			private final String ariaLabel;

			SidebarTheme(String themeName, String ariaLabel) {
				this.themeName = themeName;
				this.ariaLabel = ariaLabel;
			}

			public String getThemeName() {
				return themeName;
			}

			public String getAriaLabel() {
				return ariaLabel;
			}
		}
		
	}
    /**
     * Tab identifiers, plus VALUE and LABEL keys for describing each tab as a value/label pair.
     */
    public static final class Tabs{
		public static final String MOST_VISITED = "MostVisited";
	    public static final String PASS_TRIX_QUICK_VIEW = "PassTrixQuickView";
	    public static final String PASSWORD_FULL_VIEW = "PasswordFullView";
	    public static final String GROUPS = "Groups";
	    public static final String CONNECTION_VIEW = "ConnectionView";
	    /**
	     * Differs from CONNECTION_VIEW only by the s, so the two are distinct identifiers.
	     */
	    public static final String CONNECTIONS_VIEW = "ConnectionsView";
	    public static final String CONNECTION_DASHBOARD = "ConnectionDashboard";
	    public static final String ACCOUNT_GROUPS = "AccountGroups";
	    public static final String ANALYTICS_QUICK_VIEW = "AnalyticsQuickView";
	    public static final String AUTO_LOGON_FULL_VIEW = "AutoLogonFullView";
	    public static final String SSH_KEYS_VIEW = "SSHKeysView";
	    public static final String SSL_CERTIFICATES_VIEW = "SSLCertificatesView";
	    public static final String USER_QUICK_VIEW = "UserQuickView";
	    /**
	     * The only identifier in this group written in lower case.
	     */
	    public static final String ADMIN = "admin";
	    public static final String AUDIT_QUICK_VIEW = "AuditQuickView";
	    public static final String REPORT_QUICK_VIEW = "ReportQuickView";
	    public static final String PERSONAL_TAB_VIEW = "PersonalTabView";

	    public static final String VALUE = "value";
	    public static final String LABEL = "label";
		
		private Tabs() {}
	 }
    /**
     * Keys for the language chooser: whether to show it, the allowed list, the previous language
     * code, and value, label and selected keys for each option.
     */
    public static final class Language {
        public static final String SHOW_LANGUAGE_OPTIONS="showLanguageOptions";
        public static final String ALLOWED_LANGUAGES="allowedLanguages";
        public static final String OLD_LANGUAGE_CODE="oldLanguageCode";
        public static final String VALUE = "value";
	    public static final String LABEL = "label";
	    public static final String SELECTED = "selected";
    	private Language() {}
	}
    /**
     * The two skin class prefixes used in Skin: pmp_ in DEFAULT_SKIN_JSON and pr_ in
     * COLOR_CLASSES.
     */
    public static final class Prefix{
    	public static final String PMP_PREFIX="pmp_";
    	public static final String PR_PREFIX="pr_";
    	
    	private Prefix() {}
    }
    /**
     * Request parameter names, written in upper case, unlike the camelCase JSON keys elsewhere in
     * this class.
     */
    public static final class RequestParams {
        public static final String PROPERTY = "PROPERTY";
        public static final String VALUE = "VALUE";
        public static final String LANGUAGE="LANGUAGE";
        private RequestParams() {}
    }
    /**
     * Keys for the access-stats chart data. Three of them trace seriesdata.chartdata[].data in
     * BASE_ACCESS_STATS_JSON, and TOTAL_HOURS has no counterpart in that template.
     */
    public static final class Charts {
        public static final String SERIES_DATA = "seriesdata";
        public static final String CHART_DATA = "chartdata";
        public static final String TOTAL_HOURS = "totalHours";
        public static final String DATA = "data";
        private Charts() {}
    }
}
