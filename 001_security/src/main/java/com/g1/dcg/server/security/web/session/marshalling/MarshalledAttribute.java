/*
 * Holds a value in two forms: the marshalled form, which is serialized along with the holder, and
 * the live object, which is not.
 */
package com.g1.dcg.server.security.web.session.marshalling;

import java.io.Serializable;

@SuppressWarnings("serial")
public class MarshalledAttribute implements Serializable {

    private Serializable marshalledValue;
    /**
     * Being transient, this is null on any instance read back from a stream, so readers must
     * rebuild it from the marshalled value and set it again.
     */
    private transient Serializable unmarshalledValue;

    public MarshalledAttribute() {
    }

    public MarshalledAttribute(Serializable marshalledValue, Serializable value) {
        setMarshalledValue(marshalledValue);
        setUnmarshalledValue(value);
    }

    public void setMarshalledValue(Serializable value) {
        this.marshalledValue = value;
    }

    public Serializable getMarshalledValue() {
        return marshalledValue;
    }

    public Serializable getUnmarshalledValue() {
        return unmarshalledValue;
    }

    public void setUnmarshalledValue(Serializable unmarshalledValue) {
        this.unmarshalledValue = unmarshalledValue;
    }
}
