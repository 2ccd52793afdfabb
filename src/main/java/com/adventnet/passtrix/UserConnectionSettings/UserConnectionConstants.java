/*
 * Gathers the message lookups and the keyboard layout catalogue for the user connection settings.
 * Messages are held as Supplier, Function and BiFunction lambdas, so each lookup runs through
 * getConfKey when the constant is invoked rather than once at class loading, and any failure there
 * becomes an empty string. The keyboard enum maps each layout's string id to a display title and
 * offers listing, validation and title lookup by id, all by scanning values() in declaration
 * order.
 */
package com.adventnet.passtrix.UserConnectionSettings;

import com.adventnet.passtrix.I18NUserUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import org.json.JSONObject;

/**
 * This class is used for all Constants of UserConnectionSettings
 */
public class UserConnectionConstants {

    /**
     * All the constants for UserConnectionSettings
     *
     */
    public static class JSONConstants {

        /**
         * Each get() performs a fresh lookup and never throws, since getConfKey turns errors into
         * an empty string.
         */
        public static final Supplier<String> KEYBOARD_INVALID_OPTION = () -> UserConnectionConstants.getConfKey("java.settings.UserConnectionSettings.Keyboard.Invalid_Option");
        public static final Supplier<String> ADD_UPDATE_EXCEPTION =  () -> UserConnectionConstants.getConfKey("java.settings.UserConnectionSettings.Add_Update_Database_Exception");
        public static final Supplier<String> ADDED_SUCCESSFULLY =  () -> UserConnectionConstants.getConfKey("java.settings.UserConnectionSettings.Added_Successfully");
        public static final Supplier<String> UPDATED_SUCCESSFULLY = () -> UserConnectionConstants.getConfKey("java.settings.UserConnectionSettings.Updated_Successfully");
        /**
         * Passes the layout text as the single message argument, e.g. apply(title) hands over the
         * array {title}.
         */
        public static final Function<String, String> AUDIT_ADDED_SUCCESSFUL = keyboardLayout -> UserConnectionConstants.getConfKey("java.settings.UserConnectionSettings.Audit_Added_Successful", new String[]{keyboardLayout});
        /**
         * Argument order matters: the old layout goes first and the new one second, matching the
         * array given to getConfKey.
         */
        public static final BiFunction<String, String, String> AUDIT_UPDATED_SUCCESSFUL =  (oldkeyboard, newkeyboard) -> UserConnectionConstants.getConfKey("java.settings.UserConnectionSettings.Audit_Updated_Successful", new String[]{oldkeyboard, newkeyboard});
        /**
         * Plain JSON key names; UserConnectionDbUtil writes the same literals when it builds its
         * response.
         */
        public static final String MULTI_MONITOR_ENABLED = "isMultiMonitorEnabled";
        public static final String NEED_MULTI_MONITOR = "needMultiMonitor";
        public static final Function<String, String> MULTI_MONITOR_AUDIT = status -> UserConnectionConstants.getConfKey("java.settings.UserConnectionSettings.Multi_Monitor_Audit_Added_Successful", new String[]{status});
    }

    /**
    *This enum is used for KeyboardLayout constants.
    */
    public static enum keyboard {

        English_US("1033","English(United States)"), English_UK("2057","English (United Kingdom)"),English_CF("4105","English (Canadian French)"),
        Unicode_Universal("99999","Unicode (Universal)"),Arabic("1025","Arabic (Saudi Arabia)"),Danish("1030","Danish (Danish)"),
        Dutch_Netherlands("1043","Dutch (Netherlands)"),Dutch_Belgium("2067","Dutch (Belgium)"),
        /**
         * Ids are kept as strings, so a value such as 3759015940, above the int maximum of
         * 2147483647, needs no numeric conversion.
         */
        Chinese_Simplified("2052","Chinese (Simplified)"), Chinese_Traditional("1028","Chinese (Traditional)"),Chinese_Microsoft("3759015940","Chinese (Traditional) Microsoft Pinyin IME 3.0"),
        French_Belgium("2060","French (Belgium)"), French_CanadaLegacy("3084","French (Canada Legacy)"),
        French_France("1036","French (France)"),French_Switzerland("4108","French (Switzerland)"),
        German_Germany("1031","German (Germany)"),German_Switzerland("2055","German (Switzerland)"),German_Ibm("66567","German (IBM)"),
        Hebrew("1037","Hebrew"),Icelandic("1039","Icelandic"),Irish("6153","Irish (Ireland)"),
        Italian_Italy("1040","Italian (Italy)"),Italian_142("66576","Italian (142) (Italy)"),
        Japanese("3758162961","Japanese (Japan)"),Korean("3758162962","Korean (Korea)"),
        Norwegian_Bokmal("1044","Norwegian (Bokmal)"),Norwegian_Sami("1083","Norwegian with Sami"),
        Polish("1045","Polish"),Portuguese("2070","Portuguese"),
        Portuguese_ABNT("1046","Portuguese (Brazil ABNT)"),Portuguese_ABNT2("66582","Portuguese (Brazil ABNT2)"),
        Russian("1049","Russian (Russia)"),Spanish_International("1034","Spanish (International Sort)"),
        Spanish_Variation("66570","Spanish (Variation)"),Spanish_Mexico("2058","Spanish (Mexico/Latin American)"),
        Swedish("1053","Swedish (Sweden)"),Turkish("1055","Turkish");

        /**
         * Compared with equals by every lookup below; each id appears once in the list, so at most
         * one constant matches.
         */
        String keyboardId;
        String title;

        keyboard(String value, String displayName){
            this.keyboardId = value;
            this.title = displayName;
        }

        /**
         * Returns a new list in declaration order, one object per constant with its id under value
         * and its label under title.
         */
        public static ArrayList<JSONObject> getKeyboardData(){
            ArrayList<JSONObject> viewArray = new ArrayList<>();
            Arrays.stream(keyboard.values()).forEach(keyboardData -> {
                JSONObject viewObj = new JSONObject();
                viewObj.put("value", keyboardData.keyboardId);
                viewObj.put("title", keyboardData.title);
                viewArray.add(viewObj);
            });
            return viewArray;
        }

        /**
         * Exact, case-sensitive match on the id; a null argument matches nothing and gives false,
         * because equals is called on each constant's id.
         */
        public static Boolean isValidKeyboard(final String keyboardId){
            return Arrays.stream(keyboard.values()).anyMatch(keyboardData -> keyboardData.keyboardId.equals(keyboardId));
        }

        /**
         * An unknown or null id leaves the Optional empty and get() throws NoSuchElementException,
         * which isValidKeyboard lets a caller rule out beforehand.
         */
        public static String getKeyboardLayoutName(final String keyboardId){
           return Arrays.stream(keyboard.values()).filter(keyboardData -> keyboardData.keyboardId.equals(keyboardId)).findFirst().get().title;
        }

    }

    /**
    * This method is used to get the localized message for the given key
    * @param keyboardStr
    * @return String
    */
    public static final String getConfKey(final String keyboardStr){
        // Any exception from the lookup is swallowed and an empty string returned, so the message
        // constants never pass errors on to the settings code.
        try{
            return I18NUserUtil.getMsg(keyboardStr);
        }catch(Exception e){
            return "";
        }
    }

    /**
    * This method is used to get the localized message for the given key with multiple values
    * @param keyboardStr
    * @param values
    * @return String
    */
    public static final String getConfKey(final String keyboardStr, final String[] values){
        // Same empty-string fallback as the single-key form; values are handed on in array order.
        try{
               return I18NUserUtil.getMsg(keyboardStr, values);
        }catch(Exception e){
            return "";
        }
    }
}
