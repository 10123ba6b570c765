/*
 * Round-trips values through SerializationMarshallingStrategy: classes resolve through a class
 * loader the caller gives, the thread's context loader is left as it was, non-serializable values
 * fail with MarshallingException, and a serialized MarshalledAttribute brings back only its bytes.
 */
package com.g1.dcg.server.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.g1.dcg.server.security.web.session.marshalling.MarshalledAttribute;
import com.g1.dcg.server.security.web.session.marshalling.MarshallingException;
import com.g1.dcg.server.security.web.session.marshalling.serialization.SerializationMarshallingStrategy;

import java.io.Serializable;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

public class MarshallingTest {
	private final SerializationMarshallingStrategy strategy = new SerializationMarshallingStrategy();

	@SuppressWarnings("serial")
	public static class Box implements Serializable {
	}

	@Test
	public void roundTripResolvesClassesWithTheGivenLoader() throws Exception {
		// Location of the compiled test classes, so a second loader can define Box afresh.
		URL classes = Box.class.getProtectionDomain().getCodeSource().getLocation();
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		// A null parent makes this loader define Box itself, giving a class distinct from
		// Box.class.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes }, null)) {
			byte[] bytes = strategy.marshall(loader, loader.loadClass(Box.class.getName()).newInstance());
			// Marshalling must leave the thread's context class loader as it found it.
			assertSame(context, Thread.currentThread().getContextClassLoader());
			// The unmarshalled object's class must come from the given loader.
			assertSame(loader, strategy.unmarshall(loader, bytes).getClass().getClassLoader());
		}
	}

	@Test(expected = MarshallingException.class)
	public void nonSerializableValueIsRefused() throws Exception {
		strategy.marshall(new Object());
	}

	@Test
	public void marshalledAttributeKeepsOnlyTheMarshalledValue() throws Exception {
		byte[] value = strategy.marshall("value");
		MarshalledAttribute copy = (MarshalledAttribute) strategy.unmarshall(strategy.marshall(new MarshalledAttribute(value, "value")));
		assertArrayEquals(value, (byte[]) copy.getMarshalledValue());
		// After the round trip only the bytes survive, and they still decode to "value".
		assertNull(copy.getUnmarshalledValue());
		assertEquals("value", strategy.unmarshall((byte[]) copy.getMarshalledValue()));
	}
}
