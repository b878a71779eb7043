/*
 * Checks that UIASupport.invokeOnEDT runs work on the event dispatch thread and wraps checked
 * failures in a RuntimeException. It also checks that the call gives up on a blocked thread after
 * more than four seconds, and that notifications and spoken text reach the bridge as printed
 * lines.
 */
package com.lanlavia.swing.uia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

/**
 * Calls marshalled onto the event dispatch thread, notifications and speech.
 */
class MarshallingTest {

	@Test
	void callsRunOnTheEventDispatchThread() throws Exception {
		assertEquals(true, UIASupport.invokeOnEDT(EventQueue::isDispatchThread));
		RuntimeException failure = assertThrows(RuntimeException.class,
				() -> UIASupport.invokeOnEDT(() -> { throw new IOException("broken"); }));
		assertInstanceOf(IOException.class, failure.getCause());
	}

	@Test
	void blockedDispatchThreadTimesOut() throws Exception {
		UIAProvider element = UIAProvider.safeCreate(new JButton("Blocked"));
		CountDownLatch release = new CountDownLatch(1);
		// Blocks the dispatch thread on the latch. The finally releases it even if an assertion
		// fails, so later tests still get a working thread.
		EventQueue.invokeLater(() -> {
			try {
				release.await();
			} catch (InterruptedException e) {
			}
		});
		try {
			long start = System.nanoTime();
			Exception timeout = assertThrows(Exception.class, () -> UIASupport.invokeOnEDT(() -> 1));
			assertEquals("call to EventDispatchThread timed out", timeout.getMessage());
			assertTrue(System.nanoTime() - start > 4_000_000_000L);
			// A safe* call made while the thread is blocked returns null instead of throwing.
			assertNull(element.safeGetPropertyValue(30005));
		} finally {
			release.countDown();
		}
	}

	@Test
	void notificationsAndSpeechReachTheBridge() {
		int mark = Bridge.mark();
		JButton button = new JButton("Save");
		UIAProvider.raiseNotificationEvent(button.getAccessibleContext(), "Saved", "save");
		Bridge.await(mark, "^uia notification 0 0 \"Saved\" \"save\" 50000 \"Save\"$");
		// sayIt formats like String.format, so 3 gives "3 items".
		UIASupport.sayIt("%d items", 3);
		Bridge.await(mark, "^uia say \"3 items\"$");
	}
}
