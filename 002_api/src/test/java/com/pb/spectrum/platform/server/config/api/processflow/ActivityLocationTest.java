/*
 * Checks the two ActivityInterfaceLocation kinds: a concrete one that holds a DataSourceLocation
 * and a ref one that resolves through another location. It covers the local-client check by URL
 * scheme, cleanup passing down to the data source, and equality by class, id and target. It also
 * checks that JAXB writes a ref as the target's id and reads it back as a link to the very object
 * read for that id.
 */
package com.pb.spectrum.platform.server.config.api.processflow;

import static org.junit.Assert.*;

import com.g1.dcg.activity.DataSourceLocation;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.junit.Test;

public class ActivityLocationTest {
    /**
     * JAXB root element with a list of the base type. The context built later names the concrete
     * subclasses so the list can hold them.
     */
    @XmlRootElement
    public static class Holder {
        @XmlElement
        public List<ActivityInterfaceLocation> locations = new ArrayList<>();
    }

    /**
     * A URL with a custom scheme needs its own handler or construction fails. Only the URL's parts
     * are checked, so the handler refuses to open connections. Port -1 means no port.
     */
    private static URL esclient() throws Exception {
        return new URL("esclient", "host", -1, "/f", new URLStreamHandler() {
            protected URLConnection openConnection(URL u) {
                throw new UnsupportedOperationException();
            }
        });
    }

    private static ConcreteActivityLocation concrete(String id, DataSourceLocation location) {
        ConcreteActivityLocation concrete = new ConcreteActivityLocation();
        concrete.setId(id);
        concrete.setLocation(location);
        return concrete;
    }

    private static RefActivityLocation ref(String id, ActivityInterfaceLocation target) {
        RefActivityLocation ref = new RefActivityLocation();
        ref.setId(id);
        ref.setRef(target);
        return ref;
    }

    @Test
    public void concreteIsLocalForEsclientAndPassesCleanupOn() throws Exception {
        // A one-element array lets the anonymous class count calls, since captured locals must
        // stay effectively final.
        int[] cleaned = {0};
        ConcreteActivityLocation concrete = concrete("c", new DataSourceLocation() {
            public void cleanup() {
                cleaned[0]++;
            }
        });
        // Only the esclient scheme counts as local. An http URL and a null URL both give false,
        // with no exception for null.
        assertTrue(concrete.isLocalClientLocation(esclient()));
        assertFalse(concrete.isLocalClientLocation(new URL("http://host/f")));
        assertFalse(concrete.isLocalClientLocation(null));
        concrete.cleanup();
        assertEquals(1, cleaned[0]);
        // Cleanup with no data source must not throw.
        concrete("empty", null).cleanup();
    }

    @Test
    public void refGoesThroughItsReference() throws Exception {
        JdbcDataSourceLocation jdbc = new JdbcDataSourceLocation();
        // A ref with no target has no location.
        RefActivityLocation ref = ref("r", null);
        assertNull(ref.getLocation());
        // The chain is ref to ref to concrete. getLocation follows it to the jdbc object, and the
        // local-client check goes through the chain too.
        ref.setRef(ref("inner", concrete("c", jdbc)));
        assertSame(jdbc, ref.getLocation());
        assertTrue(ref.isLocalClientLocation(esclient()));
    }

    @Test
    public void equalByClassIdAndContent() {
        JdbcDataSourceLocation jdbc = new JdbcDataSourceLocation();
        assertEquals(concrete("a", jdbc), concrete("a", jdbc));
        assertEquals(concrete("a", jdbc).hashCode(), concrete("a", jdbc).hashCode());
        assertNotEquals(concrete("a", jdbc), concrete("b", jdbc));
        // Two fresh JdbcDataSourceLocation objects count as different, so equal default field
        // values do not make the holders equal.
        assertNotEquals(concrete("a", jdbc), concrete("a", new JdbcDataSourceLocation()));
        assertEquals(ref("r", concrete("a", jdbc)), ref("r", concrete("a", jdbc)));
        assertNotEquals(ref("r", concrete("a", jdbc)), ref("r", concrete("b", jdbc)));
        // The same id "a" does not make a ref and a concrete location equal, because their classes
        // differ.
        assertNotEquals(ref("a", null), new ConcreteActivityLocation() {{ setId("a"); }});
    }

    @Test
    public void xmlWritesTheReferenceAsTheReferencedId() throws Exception {
        JdbcDataSourceLocation jdbc = new JdbcDataSourceLocation();
        jdbc.setConnectionName("db");
        jdbc.setDatabaseEntity("t");
        jdbc.setDatabaseEntityType(3);
        jdbc.setWhereClause("a > 1");
        ConcreteActivityLocation out = concrete("out1", jdbc);
        Holder holder = new Holder();
        holder.locations.add(ref("in1", out));
        holder.locations.add(out);
        JAXBContext context = JAXBContext.newInstance(Holder.class, ConcreteActivityLocation.class,
                RefActivityLocation.class, JdbcDataSourceLocation.class);
        StringWriter xml = new StringWriter();
        context.createMarshaller().marshal(holder, xml);
        // The ref is written as an attribute holding the target's id "out1", not as a nested copy
        // of the target.
        assertTrue(xml.toString(), xml.toString().contains("ref=\"out1\""));
        Holder back = (Holder) context.createUnmarshaller().unmarshal(new StringReader(xml.toString()));
        RefActivityLocation in = (RefActivityLocation) back.locations.get(0);
        // After reading, the ref points at the very object read as the second entry, since JAXB
        // resolves the id to it.
        assertSame(back.locations.get(1), in.getRef());
        JdbcDataSourceLocation read = (JdbcDataSourceLocation) in.getLocation();
        // All four data-source fields survive the round trip; joining them with spaces checks them
        // in one assert.
        assertEquals("db t 3 a > 1", read.getConnectionName() + " " + read.getDatabaseEntity() + " "
                + read.getDatabaseEntityType() + " " + read.getWhereClause());
    }
}
