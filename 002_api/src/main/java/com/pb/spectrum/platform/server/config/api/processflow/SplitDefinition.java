/*
 * A serializable value with no fields. Equality depends only on the exact runtime class, and the
 * hash comes from the class name to match it.
 */
package com.pb.spectrum.platform.server.config.api.processflow;

import java.io.Serializable;

/**
 * Holds no state: any two are equal.
 */
public class SplitDefinition implements Serializable {
    @Override
    public boolean equals(final Object o) {
        // A subclass instance never equals a plain one, since the classes must match exactly.
        return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode();
    }
}
