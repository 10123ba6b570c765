/*
 * Base for locations that JAXB can key by their id through @XmlID. Equality needs the exact same
 * runtime class and an equal id, and the hash mixes in the class name so it agrees with that. The
 * default cleanup does nothing, so subclasses with resources override it.
 */
package com.pb.spectrum.platform.server.config.api.processflow;

import com.g1.dcg.activity.ActivityLocation;

import java.util.Objects;

import javax.xml.bind.annotation.XmlID;

/**
 * An input or output of an activity, known in XML by its id.
 */
public abstract class ActivityInterfaceLocation implements ActivityLocation {
    private String id;

    @XmlID
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void cleanup() {
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Because getClass is compared, instances of two different subclasses are never equal,
        // even when their ids match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Objects.equals(this.id, ((ActivityInterfaceLocation) o).id);
    }

    @Override
    public int hashCode() {
        // Hashing the class name as well keeps equal ids in different subclasses apart, matching
        // equals.
        return Objects.hash(getClass().getName(), this.id);
    }
}
