/*
 * Checks EntityType trees. A copy is deep, and its children point at the copy. addChild ignores a
 * later child whose name is already present. getAllParents is the stored parents list plus the
 * parent's name. Equality uses the name alone, and JSON output includes children but not the
 * parent link.
 */
package com.pb.spectrum.platform.server.config.api.metadata.entity;

import static org.junit.Assert.*;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class EntityTypeTest {
    /**
     * Children are set only when some are given, so a leaf keeps its default children list, which
     * reads as empty.
     */
    private static EntityType type(String name, EntityType... children) {
        EntityType type = new EntityType();
        type.setName(name);
        if (children.length > 0) {
            // setChildren also links each child back to this type; the later getAllParents checks
            // depend on that.
            type.setChildren(new ArrayList<>(Arrays.asList(children)));
        }
        return type;
    }

    @Test
    public void copyIsDeepAndItsChildrenPointAtTheCopy() {
        EntityType root = type("root", type("a", type("a1")));
        EntityType copy = new EntityType(root);
        copy.setName("copy");
        EntityType a = copy.getChildren().get(0);
        a.setName("copyA");
        assertEquals("a", root.getChildren().get(0).getName());
        // The copied child reports "copy", the name given to the copy after copying, so it is
        // linked to the copy object itself and not to root.
        assertEquals(Arrays.asList("copy"), a.getAllParents());
        assertEquals(Arrays.asList("copyA"), a.getChildren().get(0).getAllParents());
        assertTrue(a.getChildren().get(0).getChildren().isEmpty());
    }

    @Test
    public void addChildKeepsTheFirstOfAName() {
        EntityType root = type("root");
        assertFalse(root.hasChild("a"));
        EntityType first = type("a");
        root.addChild(first);
        root.addChild(type("a"));
        assertEquals(1, root.getChildren().size());
        assertSame(first, root.getChildren().get(0));
        assertEquals(Arrays.asList("root"), first.getAllParents());
        assertTrue(root.hasChild("a"));
    }

    @Test
    public void allParentsAppendsTheParentToACopyOfParents() throws Exception {
        // Read from JSON with stored parents ["x"] and no parent object, so getAllParents is just
        // ["x"].
        EntityType child = new ObjectMapper().readValue("{\"name\":\"c\",\"parents\":[\"x\"]}", EntityType.class);
        assertEquals(Arrays.asList("x"), child.getAllParents());
        type("p", child);
        // Once "p" adopts it, the result is ["x", "p"] while getParents stays ["x"]. The parent
        // name is appended to a copy, not to the stored list.
        assertEquals(Arrays.asList("x", "p"), child.getAllParents());
        assertEquals(Arrays.asList("x"), child.getParents());
    }

    @Test
    public void equalByNameOnly() {
        EntityType a = type("a", type("x"));
        EntityType b = type("a");
        b.setLabel("other");
        // The label and the children differ, yet the two are equal and hash alike because only the
        // name counts.
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, type("b"));
    }

    @Test
    public void jsonLeavesTheParentOut() throws Exception {
        String json = new ObjectMapper().writeValueAsString(type("root", type("a", type("a1"))));
        // No "parent" key is written, which matters because a written parent link would lead from
        // each child back up the tree.
        assertFalse(json.contains("\"parent\""));
        assertTrue(json.contains("\"name\":\"a1\""));
    }
}
