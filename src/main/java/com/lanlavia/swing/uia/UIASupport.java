package com.lanlavia.swing.uia;

import com.sun.java.accessibility.util.EventQueueMonitor;

import java.awt.EventQueue;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class UIASupport extends Thread
{
	static UIASupport me;
	EventHandler events;

	//
	// Natives
	//

	static void LoadNatives(final String pathToDll)
	{
		AccessController.doPrivileged(new PrivilegedAction<Object>()
		{
			public Object run()
			{
				System.load(pathToDll);
				return null;
			}
		});
	}

	public UIASupport(String pathToDllContainingNatives)
	{
		// Only the first instance records itself and loads the natives; later instances skip the
		// load.
		if (UIASupport.me == null)
		{
			UIASupport.me = this;
			UIASupport.LoadNatives(pathToDllContainingNatives);
		}

		Runtime.getRuntime().addShutdownHook(this);

		EventQueueMonitor.isGUIInitialized();

		this.events = new EventHandler();
		this.events.addJavaEventNotifications();
		this.events.addAccessibilityEventNotifications();
	}

	public void run()
	{
		UIASupport.onShutdown();
	}

	static native void onShutdown();
	static native void handlePendingSendMessages();
	private static native void sayString(String string);
	public static void sayIt(String format, Object... args)
	{
		String string = String.format(format, args);
		UIASupport.sayString(string);
	}

	//
	// EDT marshall
	//

	public static Exception throwException(Throwable ex)
	{
		// Always throws. Unchecked exceptions pass through as they are, and checked ones are
		// wrapped. The return type only lets callers write throw throwException(...).
		if (ex instanceof RuntimeException)
		{
			throw (RuntimeException)ex;
		}
		throw new RuntimeException(ex);
	}

	/**
	 * Waits at most 50 polls of 100 ms, about 5 seconds, and then throws. A failure inside the
	 * task is rethrown as its cause.
	 */
	public static <T> T waitForResult(FutureTask<T> result) throws Exception
	{
		try
		{
			for (int i = 0; i < 50; ++i)
			{
				try
				{
					return result.get(100, TimeUnit.MILLISECONDS);
				}
				catch (TimeoutException ex)
				{
					// process pending native send messages while waiting for the EDT
					UIASupport.handlePendingSendMessages();
				}
			}
		}
		catch (ExecutionException ee)
		{
			throw UIASupport.throwException(ee.getCause());
		}

		throw new Exception("call to EventDispatchThread timed out");
	}

	/**
	 * Synchronously execute the {@code Callable} given on the Swing event dispatch thread.
	 * <p>
	 * If the current thread is not the event dispatch thread, then it will run the provided callable
	 * in the event dispatch thread, wait for it to complete, and return the result.
	 * <p>
	 * If the current thread is the event dispatch thread, then this method will simply execute
	 * the callable directly for convenience.
	 * 
	 * @param callable
	 * @return the result of calling the callable
	 * @throws Exception
	 */
	public static <T> T invokeOnEDT(Callable<T> callable) throws Exception
	{
		// On the dispatch thread the callable runs directly, because queuing it and waiting would
		// block forever with nothing left to run it.
		if (EventQueue.isDispatchThread())
		{
			try
			{
				return callable.call();
			}
			catch (Exception e)
			{
				throw UIASupport.throwException(e);
			}
		}
		else
		{
			FutureTask<T> result = new FutureTask<T>(callable);
			// invokeLater leaves this thread free to poll with a timeout in waitForResult.
			EventQueue.invokeLater(result);
			try
			{
				return UIASupport.waitForResult(result);
			}
			catch (ExecutionException ee)
			{
				throw UIASupport.throwException(ee.getCause());
			}
		}
	}
}
