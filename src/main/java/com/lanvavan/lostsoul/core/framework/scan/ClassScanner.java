package com.lanvavan.lostsoul.core.framework.scan;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Finds classes in jar files, and fields and constructors by reflection.
 *
 */
public class ClassScanner {

	/**
	 * Finds every concrete subclass of the type in the jar files of the folder. The classes of each
	 * jar are loaded by a class loader of their own, whose parent is the loader of the reference class;
	 * it stays open while the classes live. Other files, and classes that can't be loaded, are passed over.
	 * 
	 * @param type the type the classes must extend
	 * @param reference the class whose loader the jars' loaders delegate to
	 * @param folder the folder holding the jar files
	 * @return the classes found
	 */
	@SuppressWarnings({ "unchecked", "resource" })
	public static <T> List<Class<T>> scan(Class<T> type, Class<?> reference, File folder) {
		List<Class<T>> found = new ArrayList<Class<T>>();
		File[] files = folder.listFiles();
		if (files == null) {
			return found;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (!file.isFile() || !file.getName().endsWith(".jar")) {
				continue;
			}
			try (JarFile jar = new JarFile(file)) {
				ClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, reference.getClassLoader());
				for (JarEntry entry : Collections.list(jar.entries())) {
					String name = entry.getName();
					if (!name.endsWith(".class")) {
						continue;
					}
					try {
						Class<?> clazz = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader);
						if (type.isAssignableFrom(clazz) && !clazz.isInterface() && !Modifier.isAbstract(clazz.getModifiers())) {
							found.add((Class<T>) clazz);
						}
					} catch (Throwable t) {
						// not a class of the jar's own
					}
				}
			} catch (IOException e) {
				// not a readable jar
			}
		}
		return found;
	}

	/**
	 * Finds a field declared by the class or one of its superclasses.
	 * 
	 * @param clazz the class to search
	 * @param name the name of the field
	 * @param accessible whether the field is made accessible
	 * @return the field, or null if there is none
	 */
	public static Field findField(Class<?> clazz, String name, boolean accessible) {
		for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
			try {
				Field field = current.getDeclaredField(name);
				field.setAccessible(accessible);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}

	/**
	 * Finds the constructor with these parameter types and makes it accessible.
	 * 
	 * @param clazz the class to search
	 * @param parameterTypes the types of the constructor's parameters
	 * @return the constructor, or null if there is none
	 */
	public static Constructor<?> findConstructor(Class<?> clazz, Class<?>[] parameterTypes) {
		try {
			Constructor<?> constructor = clazz.getDeclaredConstructor(parameterTypes);
			constructor.setAccessible(true);
			return constructor;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}
}
