package com.lanlavia.swing.uia;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

/**
 * Test helper: the one UIASupport of the test JVM, created before any window is shown, and the
 * bridge stand-in's lines captured from System.out.
 */
final class Bridge {
	static final ByteArrayOutputStream captured = new ByteArrayOutputStream();
	static final UIASupport support;

	static {
		PrintStream console = System.out;
		System.setOut(new PrintStream(captured, true) {
			@Override
			public void println(String line) {
				super.println(line);
				console.println(line);
			}
		});
		support = new UIASupport(System.getProperty("uia.bridge"));
	}

	/** The number of lines printed so far; await looks only at lines after such a mark. */
	static int mark() {
		return lines().length;
	}

	static String[] lines() {
		synchronized (captured) {
			String text = captured.toString();
			return text.isEmpty()? new String[0] : text.split("\n");
		}
	}

	/** Waits up to 10 s for a line after the mark that matches regex, and returns its index. */
	static int await(int mark, String regex) {
		Pattern pattern = Pattern.compile(regex);
		for (int tries = 0; tries < 200; ++tries) {
			String[] lines = lines();
			for (int i = mark; i < lines.length; ++i)
				if (pattern.matcher(lines[i]).find())
					return i;
			sleep(50);
		}
		fail("no line matching " + regex + " after line " + mark + " in:\n" + String.join("\n", lines()));
		return -1;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static <T> T edt(Callable<T> callable) {
		AtomicReference<T> result = new AtomicReference<>();
		try {
			EventQueue.invokeAndWait(() -> {
				try {
					result.set(callable.call());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result.get();
	}

	static void run(Runnable runnable) {
		edt(() -> { runnable.run(); return null; });
	}

	/** Shows a roomy frame holding the given components and waits until it has focus. */
	static JFrame show(JMenuBar menuBar, Component... components) {
		JFrame frame = edt(() -> {
			JFrame f = new JFrame("Test");
			f.setJMenuBar(menuBar);
			f.setLayout(new FlowLayout());
			for (Component c : components)
				f.add(c);
			f.setSize(1000, 700);
			f.setVisible(true);
			return f;
		});
		for (int tries = 0; tries < 200 && !edt(frame::isFocused); ++tries)
			sleep(50);
		return frame;
	}

	/** Moves keyboard focus to the component and waits until it has it. */
	static void focus(Component component) {
		run(component::requestFocusInWindow);
		for (int tries = 0; tries < 200; ++tries) {
			if (edt(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner()) == component)
				return;
			sleep(50);
		}
		fail("no focus on " + component);
	}

	/** Calls a method by name, private or not, as the native bridge does through JNI. */
	static Object call(Object target, String name, Object... args) {
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass())
			for (Method method : type.getDeclaredMethods())
				if (method.getName().equals(name) && method.getParameterCount() == args.length) {
					try {
						method.setAccessible(true);
						return method.invoke(target, args);
					} catch (ReflectiveOperationException e) {
						throw new RuntimeException(e);
					}
				}
		throw new IllegalArgumentException(name);
	}

	/** The provider's property, as the bridge reads it: the variant's value. */
	static Object property(UIAProvider provider, int propertyId) {
		WinVariant variant = provider.safeGetPropertyValue(propertyId);
		return (variant == null)? null : variant.value;
	}
}
