/*
 * Adapts a ProcessFlowActivityDefinition to the TemplateConfig interface by reading each value
 * from the wrapped definition at call time, so nothing is copied or cached. The activity name
 * serves as the template name.
 */
package com.pb.spectrum.platform.server.config.api.processflow;

import com.g1.dcg.activity.ActivityLocation;
import com.g1.dcg.activity.TemplateConfig;

import java.util.Objects;

public class TemplateConfigImpl implements TemplateConfig {
    private ProcessFlowActivityDefinition def;

    public TemplateConfigImpl(ProcessFlowActivityDefinition definition) {
        this.def = definition;
    }

    public String getName() {
        return def.getActivityName();
    }

    public String getLabel() {
        return def.getLabel();
    }

    public String getSettings() {
        return def.getSettings();
    }

    /**
     * The definition builds a new array on each call, so callers cannot change the stored inputs
     * through it.
     */
    public ActivityLocation[] getInputLocations() {
        return def.getInputs();
    }

    public ActivityLocation[] getOutputLocations() {
        return def.getOutputs();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final TemplateConfigImpl that = (TemplateConfigImpl) o;
        // Two wrappers are equal when their definitions are equal by field comparison, not only
        // when they wrap the same object.
        return Objects.equals(this.def, that.def);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.def);
    }
}
