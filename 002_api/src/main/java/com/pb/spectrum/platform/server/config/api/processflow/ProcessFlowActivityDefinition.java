/*
 * Defines one activity in a process flow: ids, name, type, label, settings, split and join
 * definitions, and lists of input and output locations. Persistence annotations map it to a stored
 * "ProcessFlowActivity" entity with an index on type. The constructor and the setters keep split
 * and join non-null and the location lists non-null. Locations are exposed as arrays copied from
 * the internal lists. templateConfig wraps the definition in a TemplateConfigImpl view that reads
 * from it.
 */
package com.pb.spectrum.platform.server.config.api.processflow;

import com.g1.dcg.activity.TemplateConfig;
import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.Index;
import com.pb.spectrum.api.persistence.Indexes;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlID;

@NodeEntity(name = "ProcessFlowActivity")
@Indexes(@Index(fields = "type"))
public class ProcessFlowActivityDefinition implements Serializable {
    /**
     * Marked for automatic generation on save; it is distinct from activityId, which getActivityId
     * exposes as the XML ID.
     */
    @Id(autoGenerate = true)
    @Property(name = "id")
    private String id;

    @Property(name = "activityId")
    private String activityId;

    @Property(name = "activityName")
    private String activityName;

    @Property(name = "type")
    private String type;

    @Property(name = "split")
    private SplitDefinition split;

    @Property(name = "join")
    private JoinDefinition join;

    @Property(name = "label")
    private String label;

    @Property(name = "settings")
    private String settings;

    @Property(name = "inputs")
    private List<ActivityInterfaceLocation> inputs;
    @Property(name = "outputs")
    private List<ActivityInterfaceLocation> outputs;

    /**
     * Starts with an empty split, join and location lists, so getters never see null for these.
     */
    public ProcessFlowActivityDefinition() {
        this.split = new SplitDefinition();
        this.join = new JoinDefinition();
        this.inputs = new ArrayList<>();
        this.outputs = new ArrayList<>();
    }

    @XmlID
    public String getActivityId() {
        return activityId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setActivityId(String id) {
        this.activityId = id;
    }

    public void setActivityName(String name) {
        this.activityName = name;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSettings() {
        return settings;
    }

    public void setSettings(final String settings) {
        this.settings = settings;
    }

    public JoinDefinition getJoin() {
        return join;
    }

    /**
     * Rejecting null keeps the non-null invariant set up in the constructor; setSplit does the
     * same.
     */
    public void setJoin(final JoinDefinition join) {
        if (join == null) {
            throw new IllegalArgumentException("Cannot set join to null");
        }

        this.join = join;
    }

    public SplitDefinition getSplit() {
        return split;
    }

    public void setSplit(final SplitDefinition split) {
        if (split == null) {
            throw new IllegalArgumentException("Cannot set split to null");
        }

        this.split = split;
    }

    /**
     * Builds a new array on each call, so changes to the returned array do not reach the stored
     * list. A null list gives an empty array.
     */
    public ActivityInterfaceLocation[] getInputs() {
        return (inputs != null)
                ? inputs.toArray(new ActivityInterfaceLocation[inputs.size()])
                : new ActivityInterfaceLocation[0];
    }

    /**
     * Copies the given elements into a fresh list; a null argument clears the inputs rather than
     * storing null.
     */
    public void setInputs(ActivityInterfaceLocation[] inputs) {
        this.inputs = new ArrayList<>();
        if (inputs != null) {
            Collections.addAll(this.inputs, inputs);
        }
    }

    public ActivityInterfaceLocation[] getOutputs() {
        return (outputs != null)
                ? outputs.toArray(new ActivityInterfaceLocation[outputs.size()])
                : new ActivityInterfaceLocation[0];
    }

    public void setOutputs(ActivityInterfaceLocation[] outputs) {
        this.outputs = new ArrayList<>();
        if (outputs != null) {
            Collections.addAll(this.outputs, outputs);
        }
    }

    /**
     * Each call returns a new wrapper that reads from this definition live, so later changes show
     * up through it.
     */
    public TemplateConfig templateConfig() {
        return new TemplateConfigImpl(this);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final ProcessFlowActivityDefinition that = (ProcessFlowActivityDefinition) o;
        // Compares every field, including the generated id. Two otherwise identical activities
        // with different ids are therefore unequal.
        return Objects.equals(this.id, that.id)
                && Objects.equals(this.activityId, that.activityId)
                && Objects.equals(this.activityName, that.activityName)
                && Objects.equals(this.type, that.type)
                && Objects.equals(this.split, that.split)
                && Objects.equals(this.join, that.join)
                && Objects.equals(this.label, that.label)
                && Objects.equals(this.settings, that.settings)
                && Objects.equals(this.inputs, that.inputs)
                && Objects.equals(this.outputs, that.outputs);
    }

    @Override
    public int hashCode() {
        return Objects.hash(
                this.id,
                this.activityId,
                this.activityName,
                this.type,
                this.split,
                this.join,
                this.label,
                this.settings,
                this.inputs,
                this.outputs);
    }
}
