// Stand-in for the maker's persistence framework: transactions of one JDBC connection bound to the
// thread; DataAccess and RelationalAPI.getConnection() use that connection while one is open.
package com.adventnet.persistence.internal;

import com.adventnet.db.api.RelationalAPI;

import jakarta.transaction.HeuristicMixedException;
import jakarta.transaction.HeuristicRollbackException;
import jakarta.transaction.InvalidTransactionException;
import jakarta.transaction.NotSupportedException;
import jakarta.transaction.RollbackException;
import jakarta.transaction.Status;
import jakarta.transaction.Synchronization;
import jakarta.transaction.SystemException;
import jakarta.transaction.Transaction;
import jakarta.transaction.TransactionManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.transaction.xa.XAResource;

public class LocalTransactionManager implements TransactionManager {

    private static final LocalTransactionManager INSTANCE = new LocalTransactionManager();

    private final ThreadLocal<LocalTransaction> current = new ThreadLocal<LocalTransaction>();

    public static LocalTransactionManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void begin() throws NotSupportedException, SystemException {
        if (current.get() != null) {
            throw new NotSupportedException("A transaction is already open on this thread");
        }
        try {
            Connection conn = RelationalAPI.getInstance().getPhysicalConnection();
            conn.setAutoCommit(false);
            LocalTransaction tx = new LocalTransaction(conn);
            current.set(tx);
            RelationalAPI.getInstance().bindTransactionConnection(conn);
        } catch (SQLException e) {
            throw system(e);
        }
    }

    @Override
    public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SystemException {
        LocalTransaction tx = end();
        tx.commit();
    }

    @Override
    public void rollback() throws SystemException {
        LocalTransaction tx = end();
        tx.rollback();
    }

    private LocalTransaction end() {
        LocalTransaction tx = current.get();
        if (tx == null) {
            throw new IllegalStateException("No transaction on this thread");
        }
        current.remove();
        RelationalAPI.getInstance().bindTransactionConnection(null);
        return tx;
    }

    @Override
    public int getStatus() {
        LocalTransaction tx = current.get();
        return tx == null ? Status.STATUS_NO_TRANSACTION : tx.getStatus();
    }

    @Override
    public Transaction getTransaction() {
        return current.get();
    }

    @Override
    public void resume(Transaction tobj) throws InvalidTransactionException, SystemException {
        if (!(tobj instanceof LocalTransaction)) {
            throw new InvalidTransactionException("Not a transaction of this manager");
        }
        if (current.get() != null) {
            throw new IllegalStateException("A transaction is already open on this thread");
        }
        current.set((LocalTransaction) tobj);
        RelationalAPI.getInstance().bindTransactionConnection(((LocalTransaction) tobj).conn);
    }

    @Override
    public void setRollbackOnly() {
        LocalTransaction tx = current.get();
        if (tx == null) {
            throw new IllegalStateException("No transaction on this thread");
        }
        tx.setRollbackOnly();
    }

    /**
     * The timeout is ignored in this stub, so no transaction ever times out, whereas the JTA
     * TransactionManager contract has the value bound the transactions this thread begins later.
     */
    @Override
    public void setTransactionTimeout(int seconds) {
    }

    @Override
    public Transaction suspend() {
        LocalTransaction tx = current.get();
        if (tx != null) {
            current.remove();
            RelationalAPI.getInstance().bindTransactionConnection(null);
        }
        return tx;
    }

    private static SystemException system(Exception e) {
        SystemException se = new SystemException(e.getMessage());
        se.initCause(e);
        return se;
    }

    static final class LocalTransaction implements Transaction {

        private final Connection conn;
        private int status = Status.STATUS_ACTIVE;
        private final List<Synchronization> synchronizations = new ArrayList<Synchronization>();

        LocalTransaction(Connection conn) {
            this.conn = conn;
        }

        @Override
        public void commit() throws RollbackException, SystemException {
            if (status == Status.STATUS_MARKED_ROLLBACK) {
                rollback();
                throw new RollbackException("The transaction was marked for rollback");
            }
            for (Synchronization s : synchronizations) {
                s.beforeCompletion();
            }
            try {
                conn.commit();
                status = Status.STATUS_COMMITTED;
            } catch (SQLException e) {
                rollback();
                RollbackException re = new RollbackException(e.getMessage());
                re.initCause(e);
                throw re;
            } finally {
                finish();
            }
        }

        @Override
        public void rollback() throws SystemException {
            try {
                conn.rollback();
                status = Status.STATUS_ROLLEDBACK;
            } catch (SQLException e) {
                throw system(e);
            } finally {
                finish();
            }
        }

        private void finish() {
            RelationalAPI.getInstance().release(conn);
            for (Synchronization s : synchronizations) {
                s.afterCompletion(status);
            }
            synchronizations.clear();
        }

        /**
         * No XAResource is ever enlisted or delisted in this stub: both methods always return
         * false, whereas under JTA enlisting adds the resource to the transaction's two-phase work
         * and returns true when that succeeds.
         */
        @Override
        public boolean delistResource(XAResource xaRes, int flag) {
            return false;
        }

        @Override
        public boolean enlistResource(XAResource xaRes) {
            return false;
        }

        @Override
        public int getStatus() {
            return status;
        }

        @Override
        public void registerSynchronization(Synchronization sync) {
            synchronizations.add(sync);
        }

        @Override
        public void setRollbackOnly() {
            status = Status.STATUS_MARKED_ROLLBACK;
        }
    }
}
