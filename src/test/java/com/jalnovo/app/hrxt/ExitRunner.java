/*
 * Routes System.exit to a static method that only writes the status into the hrxt.exit property.
 * The runner appends an Exit interceptor for java.lang.System.exit to the inherited ones. Both the
 * Function from handle and the MethodHandle from getMethodHandle lead to that method.
 */
package com.jalnovo.app.hrxt;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

/**
 * Robolectric runner under which System.exit, called from a class that the test's @Config(instrumentedPackages)
 * names, ends nothing but records its status in the system property hrxt.exit (MineCenter's logout ends the process).
 */
public class ExitRunner extends RobolectricTestRunner {
	public ExitRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected Collection<Interceptor> findInterceptors() {
		// Copied into a new list so the inherited interceptors stay and Exit is added after them.
		List<Interceptor> list = new ArrayList<Interceptor>(super.findInterceptors());
		list.add(new Exit());
		return list;
	}

	public static class Exit extends Interceptor {
		public Exit() {
			super(new MethodRef("java.lang.System", "exit"));
		}

		public Function<Object, Object> handle(MethodSignature signature) {
			return (theClass, value, params) -> {
				exit((Integer) params[0]);
				return null;
			};
		}

		public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
			// The lookup reuses the intercepted call's MethodType, (int)void for System.exit, so
			// it resolves ExitRunner.exit.
			return MethodHandles.lookup().findStatic(ExitRunner.class, "exit", type);
		}
	}

	public static void exit(int status) {
		System.setProperty("hrxt.exit", String.valueOf(status));
	}
}
