// Stand-in for the platform outside this project: keeps entities in memory, by @NodeEntity name and @Id value,
// and hands out copies (Java serialization), never the stored objects.
package com.pb.spectrum.api.persistence;

import com.pb.spectrum.api.persistence.query.Delete;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InMemoryEntityManager implements EntityManager {
	private final Map<String, Map<Object, Object>> nodes = new HashMap<>();

	public synchronized void registerEntity(Class<?> type) {
		idField(type);
		node(type);
	}

	public synchronized <T> T find(Class<T> type, Object key) {
		Object stored = node(type).get(key);
		return stored == null ? null : type.cast(copy(stored));
	}

	public synchronized void persist(Object entity) {
		Object key = idOf(entity);
		if (key == null) {
			throw new IllegalArgumentException("Entity has no id: " + entity);
		}
		node(entity.getClass()).put(key, copy(entity));
	}

	public synchronized void remove(Class<?> type, Object key) {
		node(type).remove(key);
	}

	public synchronized void remove(Delete delete) {
		node(delete.getEntityType()).clear();
	}

	public StatementBuilder createStatementBuilder() {
		return new StatementBuilder();
	}

	public <T> Query<T> createQuery(final Select select) {
		return () -> {
			List<T> result = new ArrayList<>();
			synchronized (this) {
				for (Object stored : node(select.getEntityType()).values()) {
					@SuppressWarnings("unchecked")
					T t = (T) copy(stored);
					result.add(t);
				}
			}
			return () -> result;
		};
	}

	private Map<Object, Object> node(Class<?> type) {
		return nodes.computeIfAbsent(nodeName(type), n -> new LinkedHashMap<>());
	}

	private static String nodeName(Class<?> type) {
		NodeEntity node = type.getAnnotation(NodeEntity.class);
		if (node == null) {
			throw new IllegalArgumentException(type + " has no @NodeEntity");
		}
		return node.name();
	}

	private static Field idField(Class<?> type) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(Id.class)) {
					field.setAccessible(true);
					return field;
				}
			}
		}
		throw new IllegalArgumentException(type + " has no @Id field");
	}

	/** The value of the entity's @Id field. */
	public static Object idOf(Object entity) {
		try {
			return idField(entity.getClass()).get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A deep copy made by serializing the (Serializable) entity. */
	@SuppressWarnings("unchecked")
	public static <T> T copy(final T entity) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(entity);
			}
			InputStream in = new ByteArrayInputStream(bytes.toByteArray());
			try (ObjectInputStream objects = new ObjectInputStream(in) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					try {
						return Class.forName(desc.getName(), false, entity.getClass().getClassLoader());
					} catch (ClassNotFoundException e) {
						return super.resolveClass(desc);
					}
				}
			}) {
				return (T) objects.readObject();
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalArgumentException("Cannot copy " + entity, e);
		}
	}
}
