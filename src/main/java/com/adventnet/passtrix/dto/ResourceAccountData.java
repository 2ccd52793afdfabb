/*
 * Pairs a resource id with a map from account id to a string array; the static factory stores both
 * references exactly as given.
 */
package com.adventnet.passtrix.dto;

import java.util.Map;

public class ResourceAccountData {
   public Long resourceId;
   public Map<Long, String[]> accountIdWithNamePassword;
   public static ResourceAccountData of(Long resourceId, Map<Long, String[]> accountIdWithNamePassword) {
      ResourceAccountData rad = new ResourceAccountData();
      rad.resourceId = resourceId;
      rad.accountIdWithNamePassword = accountIdWithNamePassword;
      return rad;
   }
}
