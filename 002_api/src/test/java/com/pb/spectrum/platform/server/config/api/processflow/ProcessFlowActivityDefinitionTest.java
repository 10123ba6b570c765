/*
 * Checks that templateConfig gives a live view of a ProcessFlowActivityDefinition's label and
 * locations. The arrays it hands out cannot change the definition, null outputs read as an empty
 * array, and split and join start as default values and refuse null.
 */
package com.pb.spectrum.platform.server.config.api.processflow;

import static org.junit.Assert.*;

import com.g1.dcg.activity.ActivityLocation;
import com.g1.dcg.activity.TemplateConfig;

import org.junit.Test;

public class ProcessFlowActivityDefinitionTest {
    @Test
    public void templateConfigReadsThroughAsArrays() {
        ProcessFlowActivityDefinition def = new ProcessFlowActivityDefinition();
        ConcreteActivityLocation in = new ConcreteActivityLocation();
        def.setInputs(new ActivityInterfaceLocation[] {in});
        TemplateConfig config = def.templateConfig();
        // The label is set after the view was taken and still shows through it, so the view reads
        // the definition on each call.
        def.setLabel("later");
        assertEquals("later", config.getLabel());
        assertArrayEquals(new ActivityLocation[] {in}, config.getInputLocations());
        // Writing into the returned array leaves the definition's own inputs untouched, so the
        // view hands out a copy.
        config.getInputLocations()[0] = null;
        assertSame(in, def.getInputs()[0]);
        // With outputs set to null, the view returns an empty array rather than null.
        def.setOutputs(null);
        assertEquals(0, config.getOutputLocations().length);
    }

    @Test
    public void splitAndJoinAreNeverNull() {
        ProcessFlowActivityDefinition def = new ProcessFlowActivityDefinition();
        assertEquals(new SplitDefinition(), def.getSplit());
        assertEquals(new JoinDefinition(), def.getJoin());
        // Null is refused with IllegalArgumentException, so getSplit and getJoin never return
        // null.
        assertThrows(IllegalArgumentException.class, () -> def.setSplit(null));
        assertThrows(IllegalArgumentException.class, () -> def.setJoin(null));
    }
}
