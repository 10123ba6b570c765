package com.g1.dcg.server.security.web.session.marshalling;

/**
 * Converts objects to bytes and back. The class-loader overloads let callers choose which loader
 * resolves classes instead of using the calling thread's context loader.
 */
public interface MarshallingStrategy {

    /**
     * Marshalls the specified object.
     *
     * @param object
     * @return The marshalled object
     * @throws MarshallingException
     */
    byte[] marshall(Object object) throws MarshallingException;

    /**
     * Marshalls the specified object with the specified class loader.
     *
     * @param cl Thread context class loader.
     * @param object
     * @return The marshalled object
     * @throws MarshallingException
     */
    byte[] marshall(ClassLoader cl, Object object) throws MarshallingException;

    /**
     * Unmarshalls the specified object.
     *
     * @param object The marshalled object
     * @return The unmarshalled object.
     * @throws MarshallingException
     */
    Object unmarshall(byte[] object) throws MarshallingException;

    /**
     * Unmarshalls the specified object with the specified class loader.
     *
     * @param cl Thread context class loader.
     * @param object The marshalled object
     * @return The unmarshalled object.
     * @throws MarshallingException
     */
    Object unmarshall(ClassLoader cl, byte[] object) throws MarshallingException;
}
