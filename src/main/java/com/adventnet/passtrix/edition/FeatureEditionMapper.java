/*
 * Works out which product model and license edition this install runs, and answers feature and
 * component checks from that. The static initializer calls setCurrentProductModel. It maps the
 * product name to a ProductModel and a component bitmask, and setCurrentEdition then turns the
 * license category into a one-bit edition number: 1 shifted by the category's index in the model's
 * license list. For the PassTrix product name, the Keymanager module properties can then move the
 * model to an SSL or KMP variant. All results live in static fields shared by every caller.
 * getCurrentEdition and getProductCategoryString rerun the whole setup when the cached value is
 * unusable.
 */
package com.adventnet.passtrix.edition;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.PMPLicenseUtil;
import com.manageengine.passtrix.framework.license.LicenseManager;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Holds only static state and static methods; the private constructor keeps it from being
 * instantiated.
 */
public class FeatureEditionMapper {
    private static final Logger LOG  = Logger.getLogger(FeatureEditionMapper.class.getName());
    /**
     * Each component owns one bit of a component mask, set as 1 shifted left by bitPosition:
     * PMP=1, SSL=2, SSH=4, RAM=8, CIEM=16.
     */
    public enum ProductComponent
    {
        PMP((byte)0),
        SSL((byte)1),
        SSH((byte)2),
        RAM((byte)3),
        CIEM((byte) 4);
        
        public final byte bitPosition;
        /**
         * License module name and property for this component, read-only because it is wrapped
         * with Collections.unmodifiableMap.
         */
        public final Map<String,String> mainComponentName;
        
        ProductComponent(byte bitPosition) {
            Map<String,String> PMP_COMPONENT_JSON = new HashMap<String,String>();
            Map<String,String> SSH_COMPONENT_JSON = new HashMap<String,String>();
            Map<String,String> SSL_COMPONENT_JSON = new HashMap<String,String>();
            Map<String,String> RAM_COMPONENT_JSON = new HashMap<String,String>();
            Map<String, String> CIEM_COMPONENT_JSON = new HashMap<String, String>();
            
            PMP_COMPONENT_JSON.put("ComponentName","Users");
            PMP_COMPONENT_JSON.put("ComponentProperty","admin");
            
            SSL_COMPONENT_JSON.put("ComponentName","Keymanager");
            SSL_COMPONENT_JSON.put("ComponentProperty","NumberOfKeys");
            
            SSH_COMPONENT_JSON.put("ComponentName","Keymanager");
            SSH_COMPONENT_JSON.put("ComponentProperty","NumberOfKeys");
            
            RAM_COMPONENT_JSON.put("ComponentName","AccessManager");
            RAM_COMPONENT_JSON.put("ComponentProperty","ConnectionUsers");

            CIEM_COMPONENT_JSON.put("ComponentName","CIEM");
            CIEM_COMPONENT_JSON.put("ComponentProperty","Cloud Account");
            
            this.bitPosition=bitPosition;
            // Picks one of the five maps built above by bit position; SSL and SSH share the
            // Keymanager/NumberOfKeys pair, and position 0 falls to the default PMP map.
            switch (this.bitPosition) 
            {
                case 1 : this.mainComponentName = Collections.unmodifiableMap(SSL_COMPONENT_JSON);
                         break;
                case 2 : this.mainComponentName = Collections.unmodifiableMap(SSH_COMPONENT_JSON);
                         break;        
                case 3 : this.mainComponentName = Collections.unmodifiableMap(RAM_COMPONENT_JSON);
                	break;
                case 4 : this.mainComponentName = Collections.unmodifiableMap(CIEM_COMPONENT_JSON);
                	break;
                default: this.mainComponentName = Collections.unmodifiableMap(PMP_COMPONENT_JSON);
                         break;        
            }
        }
    }
    /**
     * Each model pairs a component mask with an ordered license list. A list entry at index i has
     * edition number 1<<i, so for PMP_StandAlone StandardNG=1, Standard=2, PremiumNG=4, Premium=8
     * and Enterprise=16, which matches the *_EDITION_NUMBER constants. Reordering a list changes
     * every edition number for that model.
     */
    public enum ProductModel
    {
        PMP_StandAlone(
            powerOf2(ProductComponent.PMP.bitPosition),
            new String[]{
                "StandardNG","Standard","PremiumNG","Premium","Enterprise"
            },
            "SecureCentral PassTrix",
            "PMP_StandAlone_ONPREMISE"),
        RAM_StandAlone(
            powerOf2(ProductComponent.RAM.bitPosition),
            new String[]{
                "Free","Standard"
            },
            "AccessManagerPlus",
            "RAM_StandAlone_ONPREMISE"),
        /**
         * Mask 1+2=3; it can reuse PMP_StandAlone's list because that constant is declared earlier
         * and is already built when this argument is evaluated.
         */
        PMP_With_SSL_Only(
            (byte)(powerOf2(ProductComponent.PMP.bitPosition)+powerOf2(ProductComponent.SSL.bitPosition)),
            PMP_StandAlone.licenses.toArray(new String[0]),
            "SecureCentral PassTrix",
            "PMP_With_SSL_Only_ONPREMISE"),
        /**
         * Mask 1+2+4=7.
         */
        PMP_With_KMP(
            (byte)(powerOf2(ProductComponent.PMP.bitPosition)+powerOf2(ProductComponent.SSL.bitPosition)+powerOf2(ProductComponent.SSH.bitPosition)),
            PMP_StandAlone.licenses.toArray(new String[0]),
            "SecureCentral PassTrix",
            "PMP_With_KMP_ONPREMISE"),
        /**
         * Mask 1+2+4+8=15; with only two entries, StandardNG is 1 and Enterprise is 2.
         */
        PAM360(
            (byte)(powerOf2(ProductComponent.PMP.bitPosition)+powerOf2(ProductComponent.SSL.bitPosition)+powerOf2(ProductComponent.SSH.bitPosition)+powerOf2(ProductComponent.RAM.bitPosition)),
            new String[]{
                "StandardNG","Enterprise"
            },
            "PAM360",
            "PAM360_ONPREMISE"),
        /**
         * The CLOUD constants repeat the masks of the on-premise ones and differ only in codename.
         */
        PMP_StandAlone_CLOUD(
            powerOf2(ProductComponent.PMP.bitPosition),
            new String[]{
                "StandardNG","Standard","PremiumNG","Premium","Enterprise"
            },
            "SecureCentral PassTrix",
            "PMP_StandAlone_CLOUD"),
        RAM_StandAlone_CLOUD(
            powerOf2(ProductComponent.RAM.bitPosition),
            new String[]{
                "Free","Standard"
            },
            "AccessManagerPlus",
            "RAM_StandAlone_CLOUD"),
        PMP_With_SSL_Only_CLOUD(
            (byte)(powerOf2(ProductComponent.PMP.bitPosition)+powerOf2(ProductComponent.SSL.bitPosition)),
            PMP_StandAlone.licenses.toArray(new String[0]),
            "SecureCentral PassTrix",
            "PMP_With_SSL_Only_CLOUD"),
        PMP_With_KMP_CLOUD(
            (byte)(powerOf2(ProductComponent.PMP.bitPosition)+powerOf2(ProductComponent.SSL.bitPosition)+powerOf2(ProductComponent.SSH.bitPosition)),
            PMP_StandAlone.licenses.toArray(new String[0]),
            "SecureCentral PassTrix",
            "PMP_With_KMP_CLOUD"),
        PAM360_CLOUD(
            (byte)(powerOf2(ProductComponent.PMP.bitPosition)+powerOf2(ProductComponent.SSL.bitPosition)+powerOf2(ProductComponent.SSH.bitPosition)+powerOf2(ProductComponent.RAM.bitPosition)),
            new String[]{
                "StandardNG","Enterprise"
            },
            "PAM360",
            "PAM360_CLOUD");
        public static final String ENTERPRISE="Enterprise";
        public static final String PREMIUM="Premium";
        public static final String PREMIUMNG="PremiumNG";
        public static final String STANDARD="Standard";
        public static final String STANDARDNG="StandardNG";
        public static final String FREE="Free";
        
        /**
         * PAM360's entry-level edition shares the StandardNG name.
         */
        public static final String PAM360FREE=STANDARDNG;
        
        public static final String PRODUCT_NAME_PMP = "SecureCentral PassTrix";
        public static final String PRODUCT_NAME_RAM_STANDALONE = "AccessManagerPlus";
        public static final String PRODUCT_NAME_PAM360 = "PAM360";
        public static final String PRODUCT_NAME_KMP = "ManageEngine Key Manager Plus";
        public static final String PRODUCT_NAME_PAM360CLOUD = "PAM360 Cloud";
        
        public final List<String> licenses;
        public final byte productComponents;
        public final String productName;
        public final String productCodename;
       
        
        /**
         * Arrays.asList gives a fixed-size list backed by the given array; the constants that
         * reuse PMP_StandAlone's list pass a fresh array from toArray.
         */
        ProductModel(byte compositions, String[] modifiableArray, String productName, String productCodename) {
            licenses = Arrays.asList(modifiableArray);
            this.productComponents = compositions;
            this.productName = productName;
            this.productCodename = productCodename;
        }
        /**
         * indexOf returns -1 for an edition absent from the list, and that stays -1 after the
         * cast.
         */
        public byte getEditionBitPosition(String edition){
            return (byte)this.licenses.indexOf(edition);
        }
        /**
         * powerOf2 turns anything at or below 0 into 1, so an absent edition (index -1) yields 1,
         * the same number as the list's first entry.
         */
        byte getEdition(String edition){
            return powerOf2((byte)(this.licenses.indexOf(edition)));
        }
        /**
         * Only PAM360 translates editions; every other model returns the input unchanged. On
         * PAM360, Enterprise maps to the last entry of compareTo's list, for example Enterprise
         * for PMP_StandAlone or Standard for RAM_StandAlone. Any other value maps to the first
         * entry, StandardNG or Free.
         */
        public String getSubProductEditionEquivalency(String thisModelEdition, ProductModel compareTo)
        {
            if(this != PAM360){
                return thisModelEdition;
            }
            switch (thisModelEdition) {
            // Equivalency for PRODUCT_MODEL_PAM360
            case ENTERPRISE:
                return compareTo.licenses.get(compareTo.licenses.size()-1);
                default:
                return compareTo.licenses.get(0);
        }
    }
        
        /**
         * Scans in declaration order, so a mask shared by an on-premise and a CLOUD constant
         * returns the on-premise one, e.g. 15 gives PAM360; an unknown mask returns null.
         */
        public static ProductModel getProductModel(byte composition){
            for(ProductModel product : values()){
                if(product.productComponents == composition){
                    return product;
                }
            }
            return null;
        }
        
    }
    /**
     * 0 means no edition was resolved; a resolved value has exactly one bit set.
     */
    private static byte currentEdition = 0;
    private static byte currentProductComponents = 0;
    private static ProductModel currentProductModel = null;
    /**
     * Raw category text as returned by the license utility, still carrying any MSP prefix.
     */
    private static String productCategoryString = null;
    public static String pmpKeyFileName;

    private FeatureEditionMapper() {}
    
    public static final byte ENTERPRISE_EDITION_NUMBER = 16;
    public static final byte PREMIUM_EDITION_NUMBER = 8;
    public static final byte PREMIUMNG_EDITION_NUMBER = 4;
    public static final byte STANDARD_EDITION_NUMBER = 2;
    public static final byte STANDARDNG_EDITION_NUMBER = 1;
    
    /**
     * Component masks built from ProductComponent bits: PMP=1, PMP+SSL=3, PMP+SSL+SSH=7, RAM
     * alone=8, all four=15.
     */
    public static final byte PRODUCT_MODEL_PMP = 1;
    public static final byte PRODUCT_MODEL_SSL_PMP = 3;
    public static final byte PRODUCT_MODEL_SSH_SSL_PMP = 7;
    public static final byte PRODUCT_MODEL_RAM = 8;
    public static final byte PRODUCT_MODEL_RAM_SSH_SSL_PMP = 15;
    
    static {
        // Runs when the class loads; if setCurrentProductModel throws here, class initialization
        // fails.
        setCurrentProductModel();
        pmpKeyFileName = "amp_key.key";
    }
    
    /**
     * Must run after the model is chosen, because the category is looked up in
     * currentProductModel's license list. If neither category source gives a value, the edition is
     * reset to 0 and productCategoryString stays null. If the category matches no list entry,
     * currentEdition keeps whatever value it had before.
     */
    private static void setCurrentEdition() {
        productCategoryString = PMPLicenseUtil.getProductCategory();
        if (productCategoryString == null) {
            productCategoryString = PMPLicenseUtil.getProductCategoryDuringPMPServerShutdown();
            if (productCategoryString == null) {
                currentEdition = 0;
                return;
            }
        }
        // Sets the MSP flag but never clears it.
        if(productCategoryString.startsWith("MSP")) {
            MSPUtil.isMSPEnabled = true;
        }
        for (final String categoryString : currentProductModel.licenses) {
            // replaceAll drops every "MSP" occurrence before matching, so on PMP_StandAlone
            // "MSPEnterprise" becomes "Enterprise" at index 4, giving edition 16.
            if(categoryString.equals(productCategoryString.replaceAll("MSP", ""))){
                currentEdition = powerOf2((byte)currentProductModel.licenses.indexOf(categoryString));
            }
        }
    }

    private static void setMasterKeyName() {
    }

    /**
     * A name that matches no case leaves the previous model and mask in place. Switching on a null
     * name throws NullPointerException.
     */
    public static void setCurrentProductModel() {
        String currentProductName = PMPLicenseUtil.getCurrentProductName();
        switch(currentProductName)
        {
            case ProductModel.PRODUCT_NAME_RAM_STANDALONE:
                currentProductModel = ProductModel.RAM_StandAlone;
                currentProductComponents = PRODUCT_MODEL_RAM;
                break;
            case ProductModel.PRODUCT_NAME_PAM360:
                currentProductModel = ProductModel.PAM360;
                currentProductComponents = PRODUCT_MODEL_RAM_SSH_SSL_PMP;
                break;
            case ProductModel.PRODUCT_NAME_PMP:
                currentProductModel = ProductModel.PMP_StandAlone;
                currentProductComponents = PRODUCT_MODEL_PMP;
                break;
            // The Key Manager name gets model PMP_With_KMP but mask 3, not that model's own mask
            // of 7.
            case ProductModel.PRODUCT_NAME_KMP:
                currentProductModel = ProductModel.PMP_With_KMP;
                currentProductComponents = PRODUCT_MODEL_SSL_PMP;
                break;
            // The cloud name gets mask 1 (PMP only) while the model is PAM360_CLOUD; isPAM handles
            // this by checking the model itself.
            case ProductModel.PRODUCT_NAME_PAM360CLOUD:
                currentProductModel = ProductModel.PAM360_CLOUD;
                currentProductComponents = PRODUCT_MODEL_PMP;
                break;
            default:
                break;
        }
        boolean isKMP = false;
        // True only when the property exists and parses as "true"; any other text counts as false.
        if ((PasstrixliteUtil.getSystemProperty("kmp.standalone") != null) && Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("kmp.standalone", "false"))) {
            isKMP = true;
        }
        // A missing model is tolerated only on a Key Manager standalone install.
        if(currentProductModel==null && !isKMP) {
            throw new NullPointerException("Cannot determine the Product Model");
        }
        // The edition is resolved here, before the Keymanager block below, because that block's
        // edition checks read it.
        setCurrentEdition();
        
        // Only the PassTrix product name is refined by the Keymanager module. With no paid keys
        // and no live trial, meaning no trial keys or a trial date that is missing, past or
        // unparsable, the model falls back to standalone with mask 1. A PremiumNG, Premium or
        // Enterprise edition gets PMP_With_KMP with mask 7. Other editions get PMP_With_SSL_Only
        // with mask 3. If the module properties are null, the model from the switch stands.
        if(ProductModel.PRODUCT_NAME_PMP.equals(currentProductName)) {
            Properties KMP = LicenseManager.getModuleProp("Keymanager");
            long noOfKeys = 0L;
            long noOfTrialKeys = 0L;
            if(KMP!=null) {
                try{
                    String noOfKeysString = KMP.getProperty("NumberOfKeys");
                    String noOfTrialKeysString = KMP.getProperty("NoOfTrialKeys");
                    if(noOfKeysString!=null) {
                        noOfKeys = Long.parseLong(noOfKeysString);
                    }
                    if(noOfTrialKeysString!=null) {
                        noOfTrialKeys = Long.parseLong(noOfTrialKeysString);
                    }
                }
                catch(NumberFormatException e) {
                    LOG.info(e.getMessage());
                }
                if(noOfKeys<=0L&&(noOfTrialKeys<=0L||isExpired(KMP.getProperty("KeysTrialDate")))) {
                    currentProductModel = ProductModel.PMP_StandAlone;
                    currentProductComponents = PRODUCT_MODEL_PMP;
                }
                else if(isPremiumNGEdition()||isEnterpriseEdition()) {
                     currentProductModel = ProductModel.PMP_With_KMP;
                     currentProductComponents = PRODUCT_MODEL_SSH_SSL_PMP;
                }else{
                    currentProductModel = ProductModel.PMP_With_SSL_Only;
                    currentProductComponents = PRODUCT_MODEL_SSL_PMP;
                }
            }
        }
        // Called last, once the model, mask and edition are all final.
        Roles.FeatureRole.FeatureRoleHelper.reloadFeatureRoleConstants();
    }
    /**
     * A missing or unparsable date counts as expired.
     */
    private static boolean isExpired(final String dateStr) {
        if(dateStr==null) {
            return true;
        }
        final DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            final Date expiredDate = format.parse(dateStr);
            // The pattern parses to the start of that day, so a trial dated today already counts
            // as expired.
            return expiredDate.before(new Date()) ? true : false;
        }
        catch (final ParseException e) {
            LOG.info(e.getMessage());
            return true;
        }
        
    }
    public static byte getCurrentEdition() {
        // x & -x keeps only the lowest set bit, so the test passes only for a single bit. For
        // example, 16 & -16 = 16 is kept, while 6 & -6 = 2 triggers a full reload.
        if (currentEdition == 0 || ((currentEdition & -currentEdition) != currentEdition)) {
            setCurrentProductModel();
        }
        return currentEdition;
    }

    public static byte getCurrentProductComponents() {
        return currentProductComponents;
    }

    public static ProductModel getCurrentProductModel() {
        return currentProductModel;
    }
    public static String getCurrentProductCodename()
    {
        // Needs a non-null model, which the Key Manager standalone path can leave unset.
        return currentProductModel.productCodename;
    }
    public static String getProductCategoryString() {
        // Repeats the full setup for as long as no category could be read.
        if(productCategoryString==null) {
            setCurrentProductModel();
        }
        return productCategoryString;
    }
    /**
     * featureEdition is a mask of the editions allowed. For example, 24 (Premium 8 + Enterprise
     * 16) is true for current edition 16 and false for 2.
     */
    public static boolean featureEnabled(byte featureEdition) {
        return (featureEdition & getCurrentEdition()) != 0; 
    }
    
    public static String getCurrentEditionString() {
        return getEditionString(getCurrentEdition());
    }
    
    /**
     * Returns 0 for null, empty or unknown text. Only a leading "MSP" is stripped, so "MSPPremium"
     * on PMP_StandAlone gives index 3 and number 8.
     */
    public static byte getEditionNumber(String editionString) {
        if (editionString == null || "".equals(editionString)) {
            return 0;
        }
        editionString = editionString.substring(editionString.startsWith("MSP") ? 3 : 0);
        final byte editionBitPosistion = currentProductModel.getEditionBitPosition(editionString);
        return editionBitPosistion!=-1?powerOf2(editionBitPosistion):0;
    }
    /**
     * Returns -1 for 0 or for any value with more than one bit set.
     */
    public static byte getEditionIndexInLicenseArray(byte editionNumber) {
        if (editionNumber == 0 || (editionNumber & -editionNumber) != editionNumber) {
            return -1;
        }
        byte lowestBitPosition = 0;
        byte highestBitPosition = (byte) currentProductModel.licenses.size();
        // Binary search for the bit position matching the edition number
        byte middleBitPosition = (byte) ((highestBitPosition + lowestBitPosition) / 2);
        // Binary search over bit positions 0 to the list size for the position whose power of two
        // equals editionNumber. For 16 on a five-entry list, the middle is 2 (value 4), which is
        // smaller, so low becomes 3 and the new middle, 4, matches.
        while (lowestBitPosition <= highestBitPosition && (editionNumber != powerOf2(middleBitPosition))) {
            if (editionNumber < powerOf2(middleBitPosition)) {
                highestBitPosition = (byte) (middleBitPosition - 1);
            } else {
                lowestBitPosition = (byte) (middleBitPosition + 1);
            }
            middleBitPosition = (byte) ((highestBitPosition + lowestBitPosition) / 2);
        }
        return middleBitPosition;
    }
    /**
     * Inverse of getEditionNumber; for example, 16 on PMP_StandAlone gives "Enterprise", or
     * "MSPEnterprise" when the MSP flag is set.
     */
    public static String getEditionString(final byte editionNumber) {
        final byte arrayIndex = getEditionIndexInLicenseArray(editionNumber);
        if(arrayIndex==-1){
            return null;
        }
        if(MSPUtil.isMSPEnabled){
            return "MSP"+currentProductModel.licenses.get(arrayIndex);
        }
        return currentProductModel.licenses.get(arrayIndex);
    }
    public static boolean isEnterpriseEdition() {
        if(currentProductModel.equals(ProductModel.RAM_StandAlone)){
            return getCurrentEdition() == currentProductModel.getEdition(ProductModel.PREMIUM);
        }
        // On PMP_StandAlone, both 16 (Enterprise) and 8 (Premium) count as enterprise.
        return getCurrentEdition() == currentProductModel.getEdition(ProductModel.ENTERPRISE)||getCurrentEdition() == currentProductModel.getEdition(ProductModel.PREMIUM);
    }

    public static boolean isPremiumNGEdition() {
        if(currentProductModel.equals(ProductModel.RAM_StandAlone)){
            return getCurrentEdition() == currentProductModel.getEdition(ProductModel.PREMIUM);
        }
        // On PMP_StandAlone this is true only for edition 4.
        return getCurrentEdition() == currentProductModel.getEdition(ProductModel.PREMIUMNG);
    }

    public static boolean isStandardEdition() {
        if(currentProductModel.equals(ProductModel.RAM_StandAlone)){
            return getCurrentEdition() == currentProductModel.getEdition(ProductModel.STANDARD);
        }
        // Both branches compare against Standard's number, which is 2 in both PMP_StandAlone and
        // RAM_StandAlone because it sits at index 1 in each list.
        return getCurrentEdition() == currentProductModel.getEdition(ProductModel.STANDARD);
    }

    public static boolean isStandardNGEdition() {
        if(currentProductModel.equals(ProductModel.RAM_StandAlone)){
            // RAM_StandAlone has no StandardNG entry, so this is always false for it.
            return false;
        }
        return getCurrentEdition() == currentProductModel.getEdition(ProductModel.STANDARDNG);
    }
    public static boolean isMSPEdition(){
        // Reflects the flag that setCurrentEdition sets when the category starts with "MSP".
        return MSPUtil.isMSPEnabled;
    }

    /**
     * Values at or below 0 give 1, so positions 0 and -1 both map to 1. Position 3 gives 8, and
     * position 7 wraps to -128 after the byte cast.
     */
    private static byte powerOf2(byte byteVal) {
        if (byteVal <= 0) {
            return 1;
        }
        return (byte) (1 << byteVal);
    }
    
    /**
     * These checks test single bits of the cached mask: SSL 2, SSH 4, PMP 1, RAM 8.
     */
    public static boolean isSSLLicensed() {
        return (currentProductComponents&powerOf2(ProductComponent.SSL.bitPosition)) != 0;
    }
    
    public static boolean isSSHLicensed() {
        return (currentProductComponents&powerOf2(ProductComponent.SSH.bitPosition)) != 0;
    }


    public static boolean isPMPLicensed() {

        return (currentProductComponents&powerOf2(ProductComponent.PMP.bitPosition)) != 0;
    }

    public static boolean isRAMLicensed() {
        return (currentProductComponents&powerOf2(ProductComponent.RAM.bitPosition)) != 0;
    }

    public static boolean isCIEMLicensed() {
    	return true;
    }
    public static boolean isRAMOnly() {
        // True only when the mask is exactly 8, meaning RAM with no other component.
        return currentProductComponents == powerOf2(ProductComponent.RAM.bitPosition) ;
    }



    public static boolean isPMPOnly() {
        // For example, mask 7 gives true, while mask 15 gives false because its RAM bit is set.
        return isPMPLicensed() && !(isRAMLicensed()) ;
    }

    /**
     * Joins the names of the set components with '_' in declaration order, so mask 7 gives
     * "PMP_SSL_SSH" and mask 0 gives an empty string.
     */
    public static String getCurrentProductModelString() {
        final StringBuilder build = new StringBuilder();
        for(final ProductComponent product: ProductComponent.values()) {
            if ((currentProductComponents & (powerOf2(product.bitPosition))) != 0L) {
                if (build.length() != 0) {
                    build.append('_');
                }
                build.append(product.name());
            }
        }
        return build.toString();
    }

    /**
     * Inverse of getCurrentProductModelString: token order does not matter, so "SSL_PMP" gives 3.
     * Matching is exact and case-sensitive, unknown tokens add nothing, and CIEM is never counted.
     */
    public static byte getProductModelFromString(final String product) {
        if (product == null) {
            return 0;
        }
        final List<String> splittedStringsList = Arrays.asList(product.split("_"));

        return(byte) ((splittedStringsList.contains(ProductComponent.SSH.name())?powerOf2(ProductComponent.SSH.bitPosition):0) + 
                (splittedStringsList.contains(ProductComponent.SSL.name())?powerOf2(ProductComponent.SSL.bitPosition):0) + 
                (splittedStringsList.contains(ProductComponent.PMP.name())?powerOf2(ProductComponent.PMP.bitPosition):0) +
                (splittedStringsList.contains(ProductComponent.RAM.name())?powerOf2(ProductComponent.RAM.bitPosition):0));
    }

    public static boolean isPAM(){
        // Checked by identity because the cloud product name sets the mask to 1, which would fail
        // the bit test below.
        if (currentProductModel == ProductModel.PAM360_CLOUD) {
            return true;
        }
        // Otherwise all four component bits must be set, as in mask 15.
        return isPMPLicensed() && isSSLLicensed() && isSSHLicensed() && isRAMLicensed();
    }
}
