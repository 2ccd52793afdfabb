/*
 * Immutable snapshot of one ephemeral account row joined with its account record: requester,
 * resource, account, request and creation times, check-in and remote-deletion flags, login name
 * and password id.
 */
package com.adventnet.passtrix.remote;

public class EphemeralAccountState {
    public final long userId;
    public final long resId;
    public final long accountId;
    public final long createdAt;
    public final long passwdId;
    public final long requestAt;
    public final boolean isCheckedIn;
    public final boolean isDeletedInRemote;
    public final String accountName;

    public  EphemeralAccountState(long userId, long resId, long accountId, long createdAt, long requestAt, boolean isCheckedIn, boolean isDeletedInRemote, String accountName, long passwdId)
    {
        this.userId = userId;
        this.resId = resId;
        this.accountId = accountId;
        this.isCheckedIn = isCheckedIn;
        this.createdAt = createdAt;
        this.requestAt = requestAt;
        this.isDeletedInRemote = isDeletedInRemote;
        this.accountName = accountName;
        this.passwdId = passwdId;
    }

    /**
     * All-zero state with no name; callers tell it apart from a real row by resId being 0.
     */
    public EphemeralAccountState()
    {
        this(0L, 0L, 0L, 0L, 0L,false, false, null, 0L);
    }
}
