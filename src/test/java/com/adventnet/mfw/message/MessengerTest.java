package com.adventnet.mfw.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.OperationInfo;
import com.adventnet.persistence.Row;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class MessengerTest
{
	private static OperationInfo change(String table) throws Exception
	{
		DataObject dobj = DataAccess.constructDataObject();
		dobj.addRow(new Row(table));
		return new OperationInfo(dobj);
	}

	@Test
	void aChangeOfAListedTableReachesTheListenerAndOthersDoNot() throws Exception
	{
		List<Object> received = new CopyOnWriteArrayList<>();
		CountDownLatch done = new CountDownLatch(1);
		MessageListener listener = message -> {
			received.add(message);
			done.countDown();
		};
		DataObjectFilter filter = new DataObjectFilter();
		filter.setTableList(Arrays.asList("Task_Input"));
		Messenger.subscribe("H7TestTopic", listener, true, filter);
		OperationInfo other = change("Ptrx_Other");
		OperationInfo wanted = change("Task_Input");
		Messenger.publish("H7TestTopic", other);
		Messenger.publish("H7TestTopic", wanted);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		Messenger.unsubscribe("H7TestTopic", listener);
		Messenger.publish("H7TestTopic", change("Task_Input"));
		CountDownLatch drained = new CountDownLatch(1);
		Messenger.subscribe("H7TestTopic2", m -> drained.countDown(), false, null);
		Messenger.publish("H7TestTopic2", "after");
		assertTrue(drained.await(10, TimeUnit.SECONDS));
		assertEquals(1, received.size());
		assertSame(wanted, received.get(0));
	}

	@Test
	void aFailingListenerDoesNotStopTheNext() throws Exception
	{
		CountDownLatch done = new CountDownLatch(1);
		Messenger.subscribe("H7FailTopic", m -> {
			throw new IllegalStateException("boom");
		}, false, null);
		Messenger.subscribe("H7FailTopic", m -> done.countDown(), false, null);
		Messenger.publish("H7FailTopic", Arrays.asList(change("Task_Input")));
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}
}
