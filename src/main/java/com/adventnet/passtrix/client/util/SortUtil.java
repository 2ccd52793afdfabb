/*
 * Sorting helpers for lists, sets and maps, most ordering by value and several comparing strings
 * without regard to case. The list-building overloads of getSortedStringHash resolve ids to names
 * through PMPUtils or pair keys with values, load them into a Hashtable and pass it to the
 * Hashtable overload, which sorts its entries with SortComparator. The map sorters copy entries
 * into a list, sort it and rebuild a LinkedHashMap whose insertion order carries the result. All
 * methods are static and keep no state between calls.
 */
package com.adventnet.passtrix.client.util;

import com.adventnet.passtrix.PMPUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class SortUtil {

    /**
     * Returns the audit names of the given user ids, optionally sorted.
     */
    public static ArrayList getUserNameListFromUserId(ArrayList userIdList, boolean sort) throws Exception {
        ArrayList sortedUserNameList = new ArrayList();
        if (userIdList != null) {
            int size = userIdList.size();
            for (int i = 0; i < size; i++) {
            	// toString followed by Long.valueOf accepts Long elements or numeric strings;
            	// anything else throws NumberFormatException. Names that come back null are left
            	// out.
            	String user = PMPUtils.getUserAuditName(Long.valueOf(userIdList.get(i).toString()));
                if (user != null) {
                    sortedUserNameList.add(user);
                }
                // Sorting runs after every addition, in natural String order, so it is
                // case-sensitive, unlike sortArrayList; the final order is the same as one sort at
                // the end.
                if(sort) {
                	Collections.sort(sortedUserNameList);
                }
            }
        }
        return sortedUserNameList;
    }
    
    /**
     * Sorts the list in place, ignoring case.
     */
    public static ArrayList sortArrayList(ArrayList groupNameList) throws Exception {
        if (groupNameList != null && groupNameList.size() > 1) {
            // IgnoreCaseComparator turns each element into text with String.valueOf, so non-string
            // elements and nulls (as "null") are ordered by that text; the caller's list itself is
            // reordered.
            Collections.sort(groupNameList, new IgnoreCaseComparator());
        }
        return groupNameList;
    }

    /**
     * Returns group id / group name entries sorted by group name.
     */
    public static ArrayList<Map.Entry> getSortedStringHash(ArrayList groupIDList) throws Exception {
        Hashtable<String, String> sortedHash = new Hashtable<String, String>();
        ArrayList<Map.Entry> entrySet = new ArrayList<Map.Entry>();
        if (groupIDList != null) {
            int count = groupIDList.size();
            for (int i = 0; i < count; i++) {
                // Elements must be Long objects or the cast throws; repeated ids collapse into one
                // entry, and a null group name makes Hashtable.put throw NullPointerException.
                Long groupID = (Long) groupIDList.get(i);
                String groupName = PMPUtils.getGroupName(groupID);
                sortedHash.put(String.valueOf(groupID), groupName);
            }
            entrySet = SortUtil.getSortedStringHash(sortedHash);
        }
        return entrySet;
    }

    /**
     * Pairs keys with values by index and returns the entries sorted by value.
     */
    public static ArrayList<Map.Entry> getSortedStringHash(ArrayList keyList, ArrayList valueList) throws Exception {

        Hashtable<String, String> sortedHash = new Hashtable<String, String>();
        ArrayList<Map.Entry> entrySet = new ArrayList<Map.Entry>();
        if (keyList != null && valueList != null) {
            int size = keyList.size();
            for (int i = 0; i < size; i++) {
                // Pairs are matched by index over keyList's length, so a shorter valueList throws
                // IndexOutOfBoundsException and extra values are ignored. Pairs with a null side
                // are skipped because a Hashtable cannot hold nulls, and a repeated key keeps its
                // last value.
                if (keyList.get(i) != null && valueList.get(i) != null) {
                    sortedHash.put(String.valueOf(keyList.get(i)), (String) valueList.get(i));
                }
            }
            entrySet = SortUtil.getSortedStringHash(sortedHash);
        }
        return entrySet;
    }

    /**
     * Returns the entries sorted by value, ignoring case.
     */
    public static ArrayList<Map.Entry> getSortedStringHash(Hashtable<String, String> unSortedHash) throws Exception {

        // Collections.sort is stable, so values equal ignoring case keep the Hashtable's iteration
        // order, which is not defined.
        ArrayList entrySet = new ArrayList(unSortedHash.entrySet());
        Collections.sort(entrySet, new SortComparator());
        return entrySet;
    }

    /**
     * Returns the entries sorted by value, ignoring case.
     */
    public static ArrayList<Map.Entry> getSortedStringHash(HashMap<String, String> unSortedHash) throws Exception {

        // Same as the Hashtable overload; ties keep the HashMap's iteration order.
        ArrayList entrySet = new ArrayList(unSortedHash.entrySet());;
        Collections.sort(entrySet, new SortComparator());
        return entrySet;
    }

    /**
     * used for sorting strings hashmap
     */
    static class SortComparator implements Comparator {

        public int compare(Object obj1, Object obj2) {
            int result = 0;
            Map.Entry entry1 = (Map.Entry) obj1;
            Map.Entry entry2 = (Map.Entry) obj2;
            // Both values must be non-null Strings; a null value makes compareToIgnoreCase throw
            // NullPointerException.
            String value1 = (String) entry1.getValue();
            String value2 = (String) entry2.getValue();
            result = value1.compareToIgnoreCase(value2);
            return result;
        }
    }
    
    
    /**
     * used for sorting array list
     */
    static class IgnoreCaseComparator implements Comparator {

        public int compare(Object obj1, Object obj2) {
            int result = 0;
            String value1 = String.valueOf(obj1);
            String value2 = String.valueOf(obj2);
            result = value1.compareToIgnoreCase(value2);
            return result;
        }
    }

    /**
     * sorts hashmap with string as keys by value, ignoring case
     */
    public static HashMap<String, String> sortHashMapByValues(HashMap<String, String> unsortedMap) {

        Set<Map.Entry<String, String>> entry = unsortedMap.entrySet();
        Comparator<Map.Entry<String, String>> comparator = new Comparator<Map.Entry<String, String>>() {
            public int compare(Map.Entry<String, String> val1, Map.Entry<String, String> val2) {
                String value1 = val1.getValue();
                String value2 = val2.getValue();
                return value1.compareToIgnoreCase(value2);
            }
        };
        List<Map.Entry<String, String>> sortedSet = new ArrayList<Map.Entry<String, String>>(entry);
        Collections.sort(sortedSet, comparator);
        // A LinkedHashMap keeps the sorted insertion order; copying the result into a plain
        // HashMap would lose it.
        HashMap<String, String> sortedMap = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> entry1 : sortedSet) {
            sortedMap.put(entry1.getKey(), entry1.getValue());
        }
        return sortedMap;
    }


    /**
     * Sorts the map by value in ascending order.
     */
    
    public static LinkedHashMap<String, Integer> sortHashMapByValuesInteger(HashMap<String, Integer> unsortedMap) {

        // Values and keys are sorted separately. Each value, smallest first, is paired with the
        // first remaining key in ascending key order whose map value equals it, and that key is
        // removed so duplicate values go to distinct keys. Example: {b=2, a=1, c=2} gives values
        // [1,2,2] and keys [a,b,c], producing a=1, b=2, c=2, so ties are broken by key. The nested
        // scan can take time proportional to the square of the map size.
        List<String> mapKeys = new ArrayList<String>(unsortedMap.keySet());
        List<Integer> mapValues = new ArrayList<Integer>(unsortedMap.values());
        Collections.sort(mapValues);
        Collections.sort(mapKeys);

        LinkedHashMap<String, Integer> sortedMap = new LinkedHashMap<String, Integer>();

        Iterator<Integer> valueIt = mapValues.iterator();
        while (valueIt.hasNext()) {
            Integer val = valueIt.next();
            Iterator<String> keyIt = mapKeys.iterator();

            while (keyIt.hasNext()) {
                String key = keyIt.next();
                Integer comp1 = unsortedMap.get(key);
                Integer comp2 = val;

                if (comp1.equals(comp2)) {
                    keyIt.remove();
                    sortedMap.put(key, val);
                    break;
                }
            }

        }

        return sortedMap;
    }
    
    public static LinkedHashMap<String, Integer> sortHashMapByValuesIntegerDesc(HashMap<String, Integer> unsortedMap) {

        List<String> mapKeys = new ArrayList<String>(unsortedMap.keySet());
        List<Integer> mapValues = new ArrayList<Integer>(unsortedMap.values());
        // Same pairing with both lists reversed, so ties go to the larger key: {a=1, b=2, c=2}
        // yields c=2, b=2, a=1.
        Collections.sort(mapValues, Collections.reverseOrder());
        Collections.sort(mapKeys, Collections.reverseOrder());

        LinkedHashMap<String, Integer> sortedMap = new LinkedHashMap<String, Integer>();

        Iterator<Integer> valueIt = mapValues.iterator();
        while (valueIt.hasNext()) {
            Integer val = valueIt.next();
            Iterator<String> keyIt = mapKeys.iterator();

            while (keyIt.hasNext()) {
                String key = keyIt.next();
                Integer comp1 = unsortedMap.get(key);
                Integer comp2 = val;

                if (comp1.equals(comp2)) {
                    keyIt.remove();
                    sortedMap.put(key, val);
                    break;
                }
            }

        }

        return sortedMap;
    }


    /**
     * sorts hashmap with long as key and takes boolean flag to use
     * case-sensitive sort or not
     */
    public static HashMap<Long, String> sortMapByValues(HashMap<Long, String> unsortedMap, boolean isCaseSensitive) {

        Set<Map.Entry<Long, String>> entry = unsortedMap.entrySet();
        Comparator<Map.Entry<Long, String>> comparator = new Comparator<Map.Entry<Long, String>>() {
            public int compare(Map.Entry<Long, String> val1, Map.Entry<Long, String> val2) {
                String value1 = val1.getValue();
                String value2 = val2.getValue();
                // Case-sensitive compareTo orders by UTF-16 code units, so "Zed" sorts before
                // "apple"; the case-insensitive comparator puts "apple" first.
                return value1.compareTo(value2);
            }
        };
        Comparator<Map.Entry<Long, String>> comparatorCaseInsensitive = new Comparator<Map.Entry<Long, String>>() {
            public int compare(Map.Entry<Long, String> val1, Map.Entry<Long, String> val2) {
                String value1 = val1.getValue();
                String value2 = val2.getValue();
                return value1.compareToIgnoreCase(value2);
            }
        };
        List<Map.Entry<Long, String>> sortedSet = new ArrayList<Map.Entry<Long, String>>(entry);
        Collections.sort(sortedSet, isCaseSensitive ? comparator : comparatorCaseInsensitive);
        HashMap<Long, String> sortedMap = new LinkedHashMap<Long, String>();
        for (Map.Entry<Long, String> entry1 : sortedSet) {
            sortedMap.put(entry1.getKey(), entry1.getValue());
        }
        return sortedMap;
    }
    
    /**
     * The desc flag picks the direction: false sorts ascending through Map.Entry.comparingByValue,
     * true swaps the operands for descending order; a null value throws NullPointerException in
     * either comparator.
     */
    public static <K, V extends Comparable<? super V>> HashMap<K, V> sortMapByValuesDesc(HashMap<K, V> unsortedMap, boolean desc) {
		 Set<Map.Entry<K, V>> entry = unsortedMap.entrySet();
		 Comparator<Map.Entry<K, V>> comparator = Map.Entry.comparingByValue();
		 Comparator<Map.Entry<K, V>> comparatorDescending = (val1, val2) -> val2.getValue().compareTo(val1.getValue());
		 List<Map.Entry<K, V>> sortedSet = new ArrayList<Map.Entry<K, V>>(entry);
		 Collections.sort(sortedSet, desc ? comparatorDescending : comparator);
		 HashMap<K, V> sortedMap = new LinkedHashMap<K, V>();
		 for(Map.Entry entry1 : sortedSet) {
			 sortedMap.put((K) entry1.getKey(),(V) entry1.getValue());
		 }
		 return sortedMap;
	 }
    
    /**
     * compares strings by the number formed from their digits; strings
     * without digits count as 0.
     */
    public static class StringSortComparatorWithInteger implements Comparator<String> {
        @Override
        public int compare(String obj1,String obj2)
        {
            // Both extracted numbers lie between 0 and Integer.MAX_VALUE because a minus sign is
            // stripped with the other non-digits, so the subtraction cannot overflow.
            return extractInt(obj1)-extractInt(obj2);
        }

        int extractInt(String str)
        {
            // All non-digits are dropped and the remaining digits joined, so "a10b2" becomes 102.
            // A digit run above Integer.MAX_VALUE, such as "9999999999", throws
            // NumberFormatException, and a null string throws NullPointerException.
            String num = str.replaceAll("\\D", "");
            return num.isEmpty() ? 0 : Integer.parseInt(num);
        }

    }
    public static Set sortSetByOrder(Set set, boolean desc) {
    	// Elements must be mutually Comparable for the natural-order sort; a LinkedHashSet is
    	// returned so that iteration follows the sorted order.
    	List arrayList = new ArrayList(set);
    	if(desc) {
    		Collections.sort(arrayList, Collections.reverseOrder());
    	}else {
    		Collections.sort(arrayList);
    	}
    	Set sortedSet = new LinkedHashSet(arrayList);
    	return sortedSet;
    }
}
