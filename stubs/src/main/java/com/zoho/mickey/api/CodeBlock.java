// Stand-in for the maker's server framework: runs a block of code in its own transaction.
package com.zoho.mickey.api;

import com.adventnet.persistence.DataAccess;

import jakarta.transaction.Transaction;
import jakarta.transaction.TransactionManager;

public class CodeBlock
{
	@FunctionalInterface
	public interface Block
	{
		void run() throws Exception;
	}

	private boolean newTransaction;

	public static CodeBlock newBlock()
	{
		return new CodeBlock();
	}

	public CodeBlock withNewTransaction()
	{
		newTransaction = true;
		return this;
	}

	/**
	 * Runs the block; with a new transaction, the caller's transaction (if any) is suspended, the
	 * block's work is committed when it returns and rolled back when it throws, and the caller's
	 * transaction is resumed.
	 */
	public void execute(Block block) throws Exception
	{
		if (!newTransaction)
		{
			block.run();
			return;
		}
		TransactionManager tm = DataAccess.getTransactionManager();
		Transaction outer = tm.getTransaction() != null ? tm.suspend() : null;
		try
		{
			tm.begin();
			try
			{
				block.run();
			}
			catch (Exception | Error ex)
			{
				tm.rollback();
				throw ex;
			}
			tm.commit();
		}
		finally
		{
			if (outer != null)
			{
				tm.resume(outer);
			}
		}
	}
}
