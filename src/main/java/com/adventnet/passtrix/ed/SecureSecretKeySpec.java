/*
 * Holds secret key bytes in a direct ByteBuffer instead of the SecretKeySpec array, and zeroes the
 * caller's array on construction. getEncoded copies the bytes out of the buffer until destroy()
 * zeroes and drops it. After that, isDestroyed is true and getEncoded returns null, which is also
 * what equals and hashCode use.
 */
package com.adventnet.passtrix.ed;

import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.DestroyFailedException;

class SecureSecretKeySpec extends SecretKeySpec {
    private ByteBuffer keyBuffer;

    public SecureSecretKeySpec(byte[] key, String algorithm) {
        // The parent gets zeros of the same length, as its own copy could not be cleared.
        super(new byte[key.length], algorithm);
        // A direct buffer is used because clearBuffer only zeroes direct buffers.
        this.keyBuffer = ByteBuffer.allocateDirect(key.length);
        keyBuffer.put(key);
        // The caller's array is wiped, so after construction the only copy held here is in
        // keyBuffer.
        Arrays.fill(key, (byte) 0);
    }

    @Override
    public void destroy() throws DestroyFailedException {
        // The null check lets destroy() be called more than once without error.
        if (keyBuffer != null) {
            clearBuffer(keyBuffer);
            keyBuffer = null;
        }
        byte[] parentKey = super.getEncoded();
        if (parentKey != null) {
            Arrays.fill(parentKey, (byte) 0);
        }
    }

    @Override
    public boolean isDestroyed() {
        return keyBuffer == null;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (!isDestroyed()) {
                destroy();
            }
        } finally {
            super.finalize();
        }
    }

	@Override
    public byte[] getEncoded() {
		// After destroy() this returns null, so two destroyed keys compare equal and both hash to
		// 0.
		if (keyBuffer == null) {
            return null;
        }
        // Returns a new array each call; capacity equals the original key length because the
        // buffer was sized to it.
        byte[] copyKey = new byte[keyBuffer.capacity()];
        keyBuffer.rewind();
        keyBuffer.get(copyKey);
        return copyKey;
    }
	
	@Override
    public SecureSecretKeySpec clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("Cloning is not supported for security reasons.");
    }

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
            return true;
        }
        // Equality needs the exact same class, so a plain SecretKeySpec with the same bytes is not
        // equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SecureSecretKeySpec that = (SecureSecretKeySpec) obj;
        return Arrays.equals(this.getEncoded(), that.getEncoded());
	}
	
	@Override
    public int hashCode() {
        return Arrays.hashCode(getEncoded());
    }
	
	private void clearBuffer(ByteBuffer buffer) {
		// Writes zeros over the whole capacity, then clears the position again.
		if (buffer.isDirect()) {
            buffer.clear();
            byte[] zeros = new byte[buffer.capacity()];
            buffer.put(zeros);
            buffer.clear();
        }
	}
}
