package com.adventnet.passtrix.serializers;

public class PMPDefaultSerializer {
	/* Override this class for Custom Serializers Implementation.
     * Serialize and deserialize Method for all type of data */
	public Object deserialize(byte[] data) {
         // Uses the platform default charset, the same one serialize encodes with.
         return new String(data);
	}
	
	/**
	 * Null input throws NullPointerException from toString.
	 */
	public byte[] serialize(Object object){
		return object.toString().getBytes();
	}
}
