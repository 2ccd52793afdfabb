package com.adventnet.passtrix.role;

import com.adventnet.passtrix.edition.FeatureEditionMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public class Roles {
	
	public static class FeatureRole {
		
		private static Map<String, FeatureRoleDefinition> featureRoleInstances;
				
		public static class FeatureRoleDefinitionEntry {
			private final String productCodename;
			private final byte privilegeValue;
			private final byte edition;
			public FeatureRoleDefinitionEntry() {
				this.productCodename = "";
				this.privilegeValue = 0;
				this.edition = 0;
			}
			public FeatureRoleDefinitionEntry(FeatureEditionMapper.ProductModel productModel, Privilege privilege, byte edition) {
				this.productCodename = productModel.productCodename;
				this.privilegeValue = privilege.privilegeValue;
				this.edition = edition;
			}
			public String getProductCodename() {
				return productCodename;
			}
			public byte getPrivilegeValue() {
				return privilegeValue;
			}
			public byte getEdition() {
				return edition;
			}
		}
		
		/*
		 * Feature Role Population Helper
		 */
		public static class FeatureRoleHelper {
			
			// Loads the role only if it has an entry for the current product, or if the whole role tree is requested
			private static void loadFeatureRoleDefinitionEntry(Map<String, FeatureRoleDefinition> featureRoleMap, String roleName, List<FeatureRoleDefinitionEntry> entryList, boolean loadEntireRoleTree) {
				boolean isSupportedEntryPresent = false;
				for(FeatureRoleDefinitionEntry entry : entryList) {
					if(FeatureEditionMapper.getCurrentProductCodename().equals(entry.getProductCodename())) {
						isSupportedEntryPresent = true;
						break;
					}
				}
				if(isSupportedEntryPresent || loadEntireRoleTree) {
					// Collectors.toMap throws IllegalStateException if two entries share a product
					// codename, so each role may list a product only once.
					loadConstantMap(featureRoleMap, new FeatureRoleDefinition(roleName, entryList.stream().collect(Collectors.toMap(FeatureRoleDefinitionEntry::getProductCodename, Function.identity())), loadEntireRoleTree));
				}
			}
			
			static FeatureRoleDefinition getFromTree(String featureRoleName) {
				initializeFeatureRoleConstantsForTree();
				// An unknown name yields a fresh default FeatureRoleDefinition rather than null,
				// so callers need no null check.
				return Optional.ofNullable(featureRoleInstancesForTree.get(featureRoleName)).orElse(new FeatureRoleDefinition());
			}
			
			static List<FeatureRoleDefinition> getFromTree(String... featureRoleNames) {
				initializeFeatureRoleConstantsForTree();
				// The tree map is initialized before this check, so even an empty call triggers
				// loading.
				if (featureRoleNames == null || featureRoleNames.length == 0) {
					return Collections.emptyList();
				}
				List<FeatureRoleDefinition> ret = new ArrayList<FeatureRoleDefinition>();
				for (String featureRoleName : featureRoleNames) {
					// Unknown names are skipped silently; the result keeps the order of the names
					// given and may be shorter than the input.
					final FeatureRoleDefinition temp = featureRoleInstancesForTree.get(featureRoleName);
					if (temp != null) {
						ret.add(temp);
					}
				}
				return ret;
			}
			
			static Collection<String> roleNamesFromTree() {
				initializeFeatureRoleConstantsForTree();
				// This is a key-set view of the tree map, not a copy.
				return featureRoleInstancesForTree.keySet();
			}
			
			private static Map<String, FeatureRoleDefinition> featureRoleInstancesForTree = null;
		}
		
		public static Collection<String> roleNames() {
			// Unlike get, this does not build the constants map first, so it relies on get having
			// been called earlier.
			return featureRoleInstances.keySet();
		}
		
		public static Collection<FeatureRoleDefinition> values() {
			return featureRoleInstances.values();
		}
		
		public static FeatureRoleDefinition get(String featureRoleName) {
			if (featureRoleInstances == null) {
				FeatureRoleHelper.constructFeatureRoleConstants();
			}
			// Unknown names map to a default definition, never null.
			return Optional.ofNullable(featureRoleInstances.get(featureRoleName)).orElse(new FeatureRoleDefinition());
		}
		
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
			// Since get never returns null, an unknown role is judged by the default definition's
			// isEditionSupported.
			return (role != null) ? role.isEditionSupported() : false; 
		}
		
	}

}
