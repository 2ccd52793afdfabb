/*
 * Builds and serves a catalogue of feature-role definitions keyed by role name, using the role
 * names declared as static String fields of FeatureRoleNames. Two maps are built: a
 * product-specific map, filled when FeatureRole is initialised, and a tree map that takes every
 * role's values from the PAM360 entry and is built lazily on the first getFromTree call. get,
 * values and roleNames read the product-specific map, while the Roles constants are resolved
 * against the tree map at class load. Each definition can then be checked against the running
 * product, edition and MSP status.
 */
package com.adventnet.passtrix.role;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.edition.FeatureEditionMapper.ProductModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Collection;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public class Roles {

	/**
	 * Each name is looked up in the tree map; a name absent from the tree yields the default
	 * definition's roleName instead of failing.
	 */
	public static final List<String>	HELPER_FEATURE_ROLES				= Collections.unmodifiableList(Arrays.asList(FeatureRole.FeatureRoleHelper.getFromTree("Admin_Title_Tab").roleName, FeatureRole.FeatureRoleHelper.getFromTree("WebNotification").roleName));
	/**
	 * isEditionSupported rejects these two roles unless MSPUtil.isMSPEnabled is true.
	 */
	private static final List<String>	NON_MSP_UNWANTED_FEATURE_ROLES		= Collections.unmodifiableList(Arrays.asList(FeatureRole.FeatureRoleHelper.getFromTree("MSPOrg_Manage").roleName, FeatureRole.FeatureRoleHelper.getFromTree("MSPOrg_ReplicateSettings").roleName));
	public static final String[]		SSH_KEY_CONTROLLABLE_FEATURE_ROLES	= { FeatureRole.FeatureRoleHelper.getFromTree("SSHKey").roleName, FeatureRole.FeatureRoleHelper.getFromTree("SSHKey_Manage").roleName, FeatureRole.FeatureRoleHelper.getFromTree("Key_Report").roleName };
	public static final String[]		SSL_CERTIFICATE_CONTROLLABLE_FEATURE_ROLES	= {FeatureRole.FeatureRoleHelper.getFromTree("SSLCertificate").roleName,FeatureRole.FeatureRoleHelper.getFromTree("SSL_Report").roleName};
	/**
	 * Ends up holding six names in order: Personal, the three SSH key roles, then the two SSL
	 * certificate roles.
	 */
	public static List<String> user_Controllable_Feature_Roles	= null;

	static { //Populating user controllable feature roles
		user_Controllable_Feature_Roles	= new ArrayList<String>();
		Collections.addAll(user_Controllable_Feature_Roles, new String[]{ FeatureRole.FeatureRoleHelper.getFromTree("Personal").roleName});
		Collections.addAll(user_Controllable_Feature_Roles, SSH_KEY_CONTROLLABLE_FEATURE_ROLES);
		Collections.addAll(user_Controllable_Feature_Roles, SSL_CERTIFICATE_CONTROLLABLE_FEATURE_ROLES);
		// Wrapped last so the list can be filled above and is read-only afterwards; add calls on
		// it then throw UnsupportedOperationException.
		user_Controllable_Feature_Roles = Collections.unmodifiableList(user_Controllable_Feature_Roles);
	}

	/**
	 * Definitions store only privilegeValue, so the byte values 0 and 1 are what comparisons such
	 * as isTechnicianLevelRole match.
	 */
	public static enum Privilege{
		TECHNICIAN(0),
		NORMAL_USER(1);

		public final byte privilegeValue;
		Privilege(int value){ privilegeValue = (byte) value; }
	}

	public static class FeatureRole{

		/**
		 * Product-specific map, built once in the static initialiser below and shared by
		 * roleNames, values and get.
		 */
		private static Map<String, FeatureRoleDefinition> featureRoleInstances;
		public static class FeatureRoleDefinition{

			public final String roleName;
			public final byte privilege;
			public final String productCodename;
			public final byte edition;

			/**
			 * All three checks must pass. The edition test treats edition as a bit set that must
			 * contain every bit of the current edition: edition 0b0110 with current 0b0010 gives
			 * 0b0010, which is supported, while current 0b1000 gives 0, which is not.
			 */
			public final boolean isEditionSupported(){
				boolean isSupportedForCurrentProductModel	= FeatureEditionMapper.getCurrentProductCodename().equals(productCodename);
				boolean isSupportedForCurrentEdition		= (edition & FeatureEditionMapper.getCurrentEdition()) == FeatureEditionMapper.getCurrentEdition();
				boolean isSupportedForCurrentMSPStatus		= MSPUtil.isMSPEnabled || !NON_MSP_UNWANTED_FEATURE_ROLES.contains(roleName);
				return isSupportedForCurrentProductModel && isSupportedForCurrentEdition && isSupportedForCurrentMSPStatus;
			}

			public final boolean isTechnicianLevelRole(){
				return privilege == Privilege.TECHNICIAN.privilegeValue;
			}

			public FeatureRoleDefinition(){
				roleName			= "";
				privilege			= (byte) 0x00;
				productCodename		= "";
				edition				= (byte) 0x00;
			}

			@Deprecated
			public FeatureRoleDefinition(String role, Privilege privilege, ProductModel productModel, byte edition){
				this.roleName			= role;
				this.privilege			= privilege.privilegeValue;
				this.productCodename	= productModel.productCodename;
				this.edition			= edition;
			}

			/**
			 * Copies product, privilege and edition from one entry of entryMap: the PAM360 entry
			 * when loadEntireRoleTree is true, otherwise the entry for the current product
			 * codename. The chosen key must be present, since a missing one leaves the entry null
			 * and the getter call throws NullPointerException.
			 */
			public FeatureRoleDefinition(String featureRoleName,Map<String, FeatureRoleDefinitionEntry> entryMap, boolean loadEntireRoleTree){
				this.roleName = featureRoleName;
				if (loadEntireRoleTree) {
				String productCodeNameWithEntireRoleTree = ProductModel.PAM360.productCodename;
				FeatureRoleDefinitionEntry entryForLoadingEntireRoleTree = entryMap.get(productCodeNameWithEntireRoleTree);
				this.productCodename = entryForLoadingEntireRoleTree.getProductCodename();
				this.privilege = entryForLoadingEntireRoleTree.getPrivilegeValue();
				this.edition = entryForLoadingEntireRoleTree.getEdition();
				} else {
					String currentProductCodename	= FeatureEditionMapper.getCurrentProductCodename();
					FeatureRoleDefinitionEntry entryForCurrentProductModel = entryMap.get(currentProductCodename);
					this.productCodename	= entryForCurrentProductModel.getProductCodename();
					this.privilege			= entryForCurrentProductModel.getPrivilegeValue();
					this.edition			= entryForCurrentProductModel.getEdition();
				}
			}

		}

		/**
		 * Holds one product model's privilege and edition for a role; a definition picks one such
		 * entry by product codename.
		 */
		public static class FeatureRoleDefinitionEntry{

			private final String productCodename;
			private final byte privilegeValue;
			private final byte edition;

			public FeatureRoleDefinitionEntry(){
				productCodename		= "";
				privilegeValue		= (byte) 0x00;
				edition				= (byte) 0x00;
			}
			public FeatureRoleDefinitionEntry(FeatureEditionMapper.ProductModel productModel, Privilege privilege, byte edition) {
				this.productCodename = productModel.productCodename;
				this.privilegeValue = privilege.privilegeValue;
				this.edition = edition;
			}

			public String getProductCodename(){
				return productCodename;
			}

			public byte getPrivilegeValue(){
				return privilegeValue;
			}

			public byte getEdition(){
				return edition;
			}
		}
		
		/*
		 * Feature Role Population Helper
		 */
		public static class FeatureRoleHelper {

			private static Map<String, FeatureRoleDefinition> featureRoleInstancesForTree = null;

			private static void loadConstantMap(Map<String, FeatureRoleDefinition> featureRoleInstances, FeatureRoleDefinition fr){
				featureRoleInstances.put(fr.roleName, fr);
			}

			private static void removeConflictRoles(Map<String, FeatureRoleDefinition> featureRoleInstances, FeatureRoleDefinition fr){
				featureRoleInstances.remove(fr.roleName);
			}

			/**
			 * Builds the tree map at most once while it stays null, and wraps it unmodifiable.
			 */
			synchronized static void loadFeatureRoleConstantsForTree(){
				if(featureRoleInstancesForTree==null){
					featureRoleInstancesForTree = Collections.unmodifiableMap(constructFeatureRoleConstants(true));
				}
			}

			/**
			 * After this, the next getFromTree or roleNamesFromTree call rebuilds the tree map.
			 */
			static void flushFeatureRoleConstantsForTree(){
				featureRoleInstancesForTree = null;
			}

			/**
			 * Calling loadFeatureRoleConstantsForTree from here is fine because both methods hold
			 * the same class lock.
			 */
			synchronized static void initializeFeatureRoleConstantsForTree(){
				if(featureRoleInstancesForTree==null){
					loadFeatureRoleConstantsForTree();
				}
			}

			static synchronized void constructFeatureRoleConstants(){
				if(FeatureRole.featureRoleInstances!=null){
					return;
				}
				reloadFeatureRoleConstants();
			}

			/**
			 * Builds the map only while it is null; once it is set, a further call keeps the
			 * existing map.
			 */
			public static synchronized void reloadFeatureRoleConstants(){
				if(FeatureRole.featureRoleInstances==null){
					FeatureRole.featureRoleInstances = Collections.unmodifiableMap(constructFeatureRoleConstants(false));
				}
			}
			
			// No product and edition matrix of the feature roles ships with the program, so every FeatureRoleNames name is
			// defined for every product model as a technician-level role of the Enterprise edition, the tier that holds every
			// feature: no lower edition gains a feature its licence may lack.
			private static Map<String, FeatureRoleDefinition> constructFeatureRoleConstants(boolean loadEntireRoleTree) {
				Map<String, FeatureRoleDefinition> featureRoleMap = new java.util.LinkedHashMap<>();
				// One entry per ProductModel value, so every role gets the same entry list.
				List<FeatureRoleDefinitionEntry> entries = Arrays.stream(ProductModel.values()).map(model -> new FeatureRoleDefinitionEntry(model, Privilege.TECHNICIAN, FeatureEditionMapper.ENTERPRISE_EDITION_NUMBER)).collect(Collectors.toList());
				// Only static String fields are read, which is why field.get(null) works. An
				// IllegalAccessException is rethrown unchecked and fails the whole build.
				Arrays.stream(com.adventnet.passtrix.role.constants.FeatureRoleNames.class.getFields()).filter(field -> field.getType() == String.class && java.lang.reflect.Modifier.isStatic(field.getModifiers()))
						.forEach(field -> { try { loadFeatureRoleDefinitionEntry(featureRoleMap, (String) field.get(null), entries, loadEntireRoleTree); } catch (IllegalAccessException e) { throw new IllegalStateException(e); } });
				return featureRoleMap;
			}

			// Loads the role only if it has an entry for the current product, or if the whole role tree is requested
			private static void loadFeatureRoleDefinitionEntry(Map<String, FeatureRoleDefinition> featureRoleMap, String roleName, List<FeatureRoleDefinitionEntry> entryList, boolean loadEntireRoleTree) {
				// The flag is true whenever the current product codename matches one of the
				// ProductModel codenames in entryList; when it is false and the tree is not
				// requested, the role is skipped.
				boolean isSupportedEntryPresent = false;
				for(FeatureRoleDefinitionEntry entry : entryList) {
					if(FeatureEditionMapper.getCurrentProductCodename().equals(entry.getProductCodename())) {
						isSupportedEntryPresent = true;
						break;
					}
				}
				if(isSupportedEntryPresent || loadEntireRoleTree) {
					// Collectors.toMap throws IllegalStateException if two entries share a
					// codename. A repeated role name replaces the earlier definition in the map.
					loadConstantMap(featureRoleMap, new FeatureRoleDefinition(roleName, entryList.stream().collect(Collectors.toMap(FeatureRoleDefinitionEntry::getProductCodename, Function.identity())), loadEntireRoleTree));
				}
			}
			
			static FeatureRoleDefinition getFromTree(String featureRoleName) {
				initializeFeatureRoleConstantsForTree();
				// Never returns null: an unknown name yields a new default definition.
				return Optional.ofNullable(featureRoleInstancesForTree.get(featureRoleName)).orElse(new FeatureRoleDefinition());
			}
			
			/**
			 * Unknown names are dropped, so the list may be shorter than the arguments. A null or
			 * empty array gives an immutable empty list. A single String argument resolves to the
			 * one-argument overload instead.
			 */
			static List<FeatureRoleDefinition> getFromTree(String... featureRoleNames) {
				initializeFeatureRoleConstantsForTree();
				if (featureRoleNames == null || featureRoleNames.length == 0) {
					return Collections.emptyList();
				}
				List<FeatureRoleDefinition> ret = new ArrayList<FeatureRoleDefinition>();
				for (String featureRoleName : featureRoleNames) {
					final FeatureRoleDefinition temp = featureRoleInstancesForTree.get(featureRoleName);
					if (temp != null) {
						ret.add(temp);
					}
				}
				return ret;
			}
			
			static Collection<String> roleNamesFromTree() {
				initializeFeatureRoleConstantsForTree();
				// Returns a read-only view of the tree map's keys.
				return featureRoleInstancesForTree.keySet();
			}

		}

		static {
			// The result is discarded; the edition lookup runs before the product-specific map is
			// built.
			FeatureEditionMapper.getCurrentEdition();
			// Building here lets roleNames and values read featureRoleInstances directly.
			FeatureRoleHelper.constructFeatureRoleConstants();
		}
		
		public static Collection<String> roleNames() {
			// Unlike get, this does not build the constants map first; the class initialisation
			// has built it.
			return featureRoleInstances.keySet();
		}
		
		public static Collection<FeatureRoleDefinition> values() {
			// Read-only view of the product-specific map's definitions.
			return featureRoleInstances.values();
		}
		
		public static FeatureRoleDefinition get(String featureRoleName) {
			if (featureRoleInstances == null) {
				FeatureRoleHelper.constructFeatureRoleConstants();
			}
			// Same fallback as getFromTree, but against the product-specific map, which holds only
			// roles loaded for the current product.
			return Optional.ofNullable(featureRoleInstances.get(featureRoleName)).orElse(new FeatureRoleDefinition());
		}
		
		/**
		 * Follows the same rules as the array form of getFromTree, against the product-specific
		 * map.
		 */
		public static List<FeatureRoleDefinition> get(String... featureRoleNames) {
			if (featureRoleInstances == null) {
				FeatureRoleHelper.constructFeatureRoleConstants();
			}
			if (featureRoleNames == null || featureRoleNames.length == 0) {
				return Collections.emptyList();
			}
			List<FeatureRoleDefinition> ret = new ArrayList<FeatureRoleDefinition>();
			for (String featureRoleName : featureRoleNames) {
				final FeatureRoleDefinition temp = featureRoleInstances.get(featureRoleName);
				if (temp != null) {
					ret.add(temp);
				}
			}
			return ret;
		}
		
		public static boolean doesEditionSupportFeatureRole(String featureRoleName) {
			FeatureRoleDefinition role = get(featureRoleName);
			// get never returns null, so for an unknown name the answer comes from the default
			// definition's isEditionSupported.
			return (role != null) ? role.isEditionSupported() : false; 
		}
	}

}
