/*
 * Calls methods by class name and method name through reflection, caching loaded classes and the
 * methods found in them. forName builds an Invoker from a class name and an optional target
 * object, which is null for static methods. invoke splits its arguments into type and value
 * arrays, asks ClassCache for the Method, and calls it. Any failure along the way is rethrown
 * wrapped in ReflectException. ClassCache keeps one entry per class name in a static map, and one
 * Method per method name and argument count.
 */
package info.commonutils.util;

import android.support.v4.util.ArrayMap;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

public class Reflect {

	public static Invoker forName(String className) {
		return forName(className, null);
	}

	public static Invoker forName(String className, Object target) {
		return new Invoker(className, target);
	}

	public static class Invoker {
		String className;
		Object target;

		public Invoker(String className, Object target) {
			if (className == null) {
				throw new RuntimeException("ClassName is not assigned.");
			}
			this.className = className;
			this.target = target;
		}

		public Object invoke(String methodName, Object... args) throws ReflectException {
			try {
				ClassCache classCache = ClassCache.get(className);

				// args alternate between parameter type and value
				Class[] types = null;
				Object[] values = null;
				if (args != null) {
					// Arguments come in type-value pairs, so (int.class, 5) yields types [int] and
					// values [5]. With an odd count, the last type has no value slot, and the
					// resulting index error comes back as a ReflectException.
					types = new Class[args.length / 2];
					values = new Object[args.length / 2];
					for (int i = 0; i < args.length; i += 2) {
						types[i / 2] = (Class) args[i];
						values[i / 2] = args[i + 1];
					}
				}

				Method method = classCache.getMethod(methodName, types);

				return method.invoke(target, values);
			} catch (Exception e) {
				throw new ReflectException(e);
			}
		}
	}

	public static class ReflectException extends Exception {
		public ReflectException(Exception e) {
			super(e);
		}
	}

	private static class ClassCache {

		static Map<String, ClassCache> cache;

		Class clazz;
		Map<String, Method> methods;

		/**
		 * Each class is loaded once per name. If loading throws ClassNotFoundException, nothing is
		 * cached and the next call tries again.
		 */
		public static ClassCache get(String className) throws ClassNotFoundException {
			ClassCache classCache = null;
			if (cache != null) {
				classCache = cache.get(className);
			}
			if (classCache == null) {
				classCache = new ClassCache();
				classCache.loadClass(className);
				if (cache == null) {
					cache = new ArrayMap<>();
				}
				cache.put(className, classCache);
			}
			return classCache;
		}

		ClassCache() {
		}

		private void loadClass(String className) throws ClassNotFoundException {
			this.clazz = Class.forName(className);
		}

		private Method getCachedMethod(String methodName) {
			return methods != null ? methods.get(methodName) : null;
		}

		private void cacheMethod(String methodName, Method method) {
			if (methods == null) {
				methods = new ArrayMap<>();
			}
			if (methods.containsKey(methodName)) {

			}
			methods.put(methodName, method);
		}

		private Method findMethod(String name, Class<?>... parameterTypes) throws NoSuchMethodException {

			Method method = null;

			boolean finished = false;
			Class clazz = this.clazz;
			// Walks from clazz up the superclass chain, returning the first declared match after
			// making it accessible.
			while (!finished && clazz != null) {
				try {
					method = clazz.getDeclaredMethod(name, parameterTypes);
					finished = true;
					method.setAccessible(true);
					return method;
				} catch (NoSuchMethodException ignored) {

				}
				clazz = clazz.getSuperclass();
			}

			// Reached only when no class in the chain declares a method with this name and these
			// parameter types.
			if (method == null) {
				throw new NoSuchMethodException(name + " " + Arrays.toString(parameterTypes));
			}

			return method;
		}

		public Method getMethod(String methodName, Class<?>... parameterTypes) throws NoSuchMethodException {

			// The key is the name plus the parameter count; for example, trimMemory with one int
			// gives "trimMemory1". So the first method found for a name and count is returned for
			// any later call with that count.
			String methodKey = methodName + parameterTypes.length;
			Method method = getCachedMethod(methodKey);
			if (method == null) {

				try {
					// Public methods, inherited ones included, are tried first; findMethod then
					// covers private and protected methods declared anywhere up the class chain.
					method = clazz.getMethod(methodName, parameterTypes);
				} catch (NoSuchMethodException e) {
					method = findMethod(methodName, parameterTypes);
					method.setAccessible(true);
				}
				method.setAccessible(true);

				Preconditions.logIfNull(method, "fail to get method:" + methodName);
				cacheMethod(methodKey, method);
			}

			return method;
		}
	}
}
