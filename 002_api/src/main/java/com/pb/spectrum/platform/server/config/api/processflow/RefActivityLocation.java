/*
 * An activity location that points to another ActivityInterfaceLocation and forwards location
 * queries to it. In XML, the target is written as an IDREF attribute that holds the target's ID
 * instead of a nested copy.
 */
package com.pb.spectrum.platform.server.config.api.processflow;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.g1.dcg.activity.DataSourceLocation;

import java.net.URL;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@JsonTypeName
@XmlRootElement
@XmlType(name = "RefActivityLocation")
public class RefActivityLocation extends ActivityInterfaceLocation {

    private ActivityInterfaceLocation ref;

    public RefActivityLocation() {

    }

    @Override
    public DataSourceLocation getLocation() {
        // Returns null when no reference is set instead of following it.
        return (ref != null) ? ref.getLocation() : null;
    }

    @Override
    public boolean isLocalClientLocation(URL testUrl) {
        // Forwards without a null check, so ref must be set before this is called.
        return ref.isLocalClientLocation(testUrl);
    }
    
    @XmlAttribute
    @XmlIDREF
    public ActivityInterfaceLocation getRef() {
        return ref;
    }

    public void setRef(ActivityInterfaceLocation output) {
        this.ref = output;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        final RefActivityLocation that = (RefActivityLocation) o;
        // Compares the targets with their own equals, so two references to equal locations are
        // equal.
        return Objects.equals(this.ref, that.ref);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), this.ref);
    }
}
