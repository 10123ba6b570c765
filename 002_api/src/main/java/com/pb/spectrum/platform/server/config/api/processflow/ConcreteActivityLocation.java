/*
 * An activity input or output location that holds its DataSourceLocation directly, where a
 * reference location delegates to another location. JAXB and Jackson annotations let it be written
 * as XML and JSON, with the location nested as the "location" element. Cleanup and equality both
 * build on the held location.
 */
package com.pb.spectrum.platform.server.config.api.processflow;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.g1.dcg.activity.DataSourceLocation;

import java.net.URL;
import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@JsonTypeName
@XmlRootElement
@XmlType(name = "ConcreteActivityLocation")
public class ConcreteActivityLocation extends ActivityInterfaceLocation {
    private DataSourceLocation location;

    public ConcreteActivityLocation() {
    }

    @Override
    @XmlElement(name = "location")
    public DataSourceLocation getLocation() {
        return location;
    }

    @Override
    public boolean isLocalClientLocation(URL testUrl) {
    	if ((testUrl != null) && (testUrl.getProtocol() != null)
    			&& (testUrl.getProtocol().startsWith("esclient")))
    		return true;
    	else {
    		return false;
    	}
    }
    
    public void setLocation(DataSourceLocation location) {
        this.location = location;
    }

    /**
     * Passes cleanup on to the held location and does nothing when no location is set.
     */
    @Override
    public void cleanup() {
        if (location != null) {
            location.cleanup();
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Equality also requires the superclass fields to match, and hashCode mixes in
        // super.hashCode() in the same way.
        if (!super.equals(o)) {
            return false;
        }
        final ConcreteActivityLocation that = (ConcreteActivityLocation) o;
        return Objects.equals(this.location, that.location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), this.location);
    }
}
