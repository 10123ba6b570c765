/*
 * Checks that a ResourceConnectionDefinition turns its option map into ordered name/value options
 * and gets a new id on each construction. It also checks that it reports a fixed type string, that
 * its text names it, its type and its options, and that renaming changes the identifier but keeps
 * the id.
 */
package com.pb.spectrum.platform.server.config.api.connection;

import static org.junit.Assert.*;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class ResourceConnectionDefinitionTest {
    @Test
    public void optionsFromMapAndIdentifiedByName() {
        // LinkedHashMap keeps insertion order, so "port" is reliably the option at index 1.
        Map<String, String> options = new LinkedHashMap<>();
        options.put("host", "h");
        options.put("port", "1");
        ResourceConnectionType type = new ResourceConnectionType("JDBC");
        ResourceConnectionDefinition def = new ResourceConnectionDefinition("conn", false, type, options);
        assertEquals("port", def.getOptions().get(1).getName());
        assertEquals("1", def.getOptions().get(1).getValue());
        // Two definitions built from identical arguments still get different ids.
        assertNotEquals(def.getId(), new ResourceConnectionDefinition("conn", false, type, options).getId());
        assertEquals("Resource Connection.Data Source", def.getType());
        String text = def.toString();
        assertTrue(text, text.contains("conn") && text.contains("JDBC") && text.contains("port"));
        String id = def.getId();
        def.setName("renamed");
        assertEquals("renamed", def.getIdentifier());
        assertEquals(id, def.getId());
    }
}
