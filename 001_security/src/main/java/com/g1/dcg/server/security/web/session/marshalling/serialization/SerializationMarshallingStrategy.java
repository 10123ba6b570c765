/*
 * Turns objects into byte arrays and back with standard Java serialization. The methods without a
 * loader pass the current thread's context class loader to the loader-taking ones. Writing
 * temporarily installs the given loader as the thread's context loader and restores the previous
 * one in a finally block. Reading resolves classes through a nested stream that tries the given
 * loader, then the context loader, then the default lookup. IOException, and on reading
 * ClassNotFoundException, are wrapped in MarshallingException.
 */
package com.g1.dcg.server.security.web.session.marshalling.serialization;

import com.g1.dcg.server.security.web.session.marshalling.MarshallingException;
import com.g1.dcg.server.security.web.session.marshalling.MarshallingStrategy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import org.apache.commons.io.IOUtils;

public class SerializationMarshallingStrategy implements MarshallingStrategy {

    public byte[] marshall(Object value) throws MarshallingException {
        return marshall(Thread.currentThread().getContextClassLoader(), value);
    }

    public byte[] marshall(ClassLoader cl, Object value) throws MarshallingException {
        // The previous loader is saved so the finally block can put it back even when writing
        // fails, leaving the thread's context loader as it was before the call.
        final ClassLoader currentContextClassLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(cl);

        ByteArrayOutputStream byteStream = null;
        ObjectOutputStream os = null;
        try {
            byteStream = new ByteArrayOutputStream();
            try {
                os = new ObjectOutputStream(byteStream);
                os.writeObject(value);
                // Reset clears the stream's table of objects already written; the bytes written so
                // far stay in the buffer.
                os.reset();
            }
            catch(IOException e) {
                throw new MarshallingException(e);
            }

            // The array holds the stream header plus the whole serialized object graph, so
            // unmarshall needs nothing else to rebuild the value.
            return byteStream.toByteArray();
        } finally {
            IOUtils.closeQuietly(os);
            IOUtils.closeQuietly(byteStream);
            Thread.currentThread().setContextClassLoader(currentContextClassLoader);
        }
    }

    public Object unmarshall(byte[] object) throws MarshallingException {
        return unmarshall(Thread.currentThread().getContextClassLoader(), object);
    }

    /**
     * Unlike marshall, this leaves the thread's context class loader unchanged; the given loader
     * is used only inside resolveClass.
     */
    public Object unmarshall(ClassLoader cl, byte[] object) throws MarshallingException {
        ClassLoaderAwareObjectInputStream is = null;
        ByteArrayInputStream bais = new ByteArrayInputStream(object);

        Object value = null;
        try {
            is = new ClassLoaderAwareObjectInputStream(cl, bais);

            value = is.readObject();
        }
        catch (IOException | ClassNotFoundException e) {
            throw new MarshallingException(e);
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(bais);
        }

        return value;
    }

    private class ClassLoaderAwareObjectInputStream extends ObjectInputStream {
        private ClassLoader cl;

        public ClassLoaderAwareObjectInputStream(ClassLoader cl, InputStream is) throws IOException {
            super(is);
            this.cl = cl;
        }

        /**
         * Resolves classes with the given class loader first, then with the thread context
         * class loader, and finally with the default resolution of {@link ObjectInputStream}.
         */
        @Override
        protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            // Try the passed in CL first
            String name = desc.getName();
            try {
                // Passing false loads the class without running its static initializers; a
                // ClassNotFoundException here just moves on to the next loader.
                return Class.forName(name, false, cl);
            } catch (ClassNotFoundException e) {
                // Ignore
            }

            // Fall back to the context CL
            try {
                final ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
                // A null context loader skips straight to the default resolution of
                // ObjectInputStream.
                if (contextClassLoader != null) {
                    return Class.forName(name, false, contextClassLoader);
                }
            }
            catch (ClassNotFoundException ex) {
                // Ignore
            }

            return super.resolveClass(desc);
        }

    }

}
