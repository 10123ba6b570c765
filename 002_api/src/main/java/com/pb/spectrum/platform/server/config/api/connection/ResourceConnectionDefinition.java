/*
 * Describes a named resource connection: an id, a name, a read-only flag, a connection type and an
 * ordered list of name/value options, kept as a mutable bean that extends Securable. Constructors
 * take the options either as a list, which is stored as given, or as a map, which is turned into
 * OptionValue entries. The constructors that take no id create one from a random UUID and then
 * call the matching id-taking constructor. getIdentifier and getType are hidden from Jackson, so
 * only the bean properties are written to JSON.
 */
package com.pb.spectrum.platform.server.config.api.connection;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;
import com.pb.spectrum.api.security.Securable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ResourceConnectionDefinition extends Securable
{
    /**
     * Set by the caller or created as a random UUID string; it is separate from the name that
     * getIdentifier returns.
     */
    private String id;
    private String name;
    /**
     * One option as a name/value pair; in list form, names may repeat and order is kept as
     * supplied.
     */
    public static class OptionValue
    {
        public OptionValue()
        {
        }

        public OptionValue(String name, String value)
        {
            this.name = name;
            this.value = value;
        }

        public String getName()
        {
            return this.name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String getValue()
        {
            return this.value;
        }

        public void setValue(String value)
        {
            this.value = value;
        }

        /**
         * Returns a string representation of this object; useful for testing and debugging.
         *
         * @return A string representation of this object.
         */
        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder(
                    "ResourceConnectionDefinition{");
            sb.append("Name='").append(name).append('\'');
            sb.append(", Value=").append(value);
            sb.append('}');

            return sb.toString();
        }
        private String name;
        private String value;
    }

    /**
     * Defaults to false, but the argument constructors store whatever they are given, including
     * null.
     */
    private Boolean readOnly=false;
    private ResourceConnectionType resourceConnectionType;
    private List<OptionValue> options;
    public ResourceConnectionDefinition()
    {
        this.readOnly=false;
    }



    public ResourceConnectionDefinition(String id, String name, Boolean readOnly, ResourceConnectionType type,
                                        List<OptionValue> options)
    {
        this.id=id;
        this.name = name;
        this.readOnly=readOnly;
        this.resourceConnectionType = type;
        // The caller's list is stored itself, not copied, so later changes by the caller show up
        // here.
        this.options = options;
    }

    public ResourceConnectionDefinition(String id, String name, Boolean readOnly, ResourceConnectionType type,
                                        Map<String, String> options) {
        this.id=id;
        this.name = name;
        this.readOnly=readOnly;
        this.resourceConnectionType = type;
        // Entries are added in the map's entrySet iteration order; with a HashMap that order is
        // unspecified.
        this.options = new ArrayList<>();
        // A null options map throws NullPointerException here; an empty map gives an empty list.
        for (Map.Entry<String, String> entry : options.entrySet()) {
            this.options.add(new OptionValue(entry.getKey(), entry.getValue()));
        }
    }
    public ResourceConnectionDefinition(String name, Boolean readOnly, ResourceConnectionType type,
                                        List<OptionValue> options)
    {
        // Each call creates a new UUID, so two definitions built from identical arguments get
        // different ids.
        this(UUID.randomUUID().toString(),name,readOnly,type,options);
    }

    public ResourceConnectionDefinition(String name, Boolean readOnly, ResourceConnectionType type,
                                        Map<String, String> options) {
        this(UUID.randomUUID().toString(),name,readOnly,type,options);
    }
    /**
     * Identifies the connection by its name rather than its id, so renaming changes the
     * identifier.
     */
    @JsonIgnore
    public Serializable getIdentifier() {
        return this.getName();
    }

    /**
     * The same fixed string for every instance; ignored by Jackson, so it never appears in JSON.
     */
    @JsonIgnore
    public String getType() {
        return "Resource Connection.Data Source";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }

    public ResourceConnectionType getResourceConnectionType()
    {
        return this.resourceConnectionType;
    }

    public void setResourceConnectionType(ResourceConnectionType type)
    {
        this.resourceConnectionType = type;
    }

    /**
     * Returns the live list, which may be null after the no-argument constructor.
     */
    public List<OptionValue> getOptions()
    {
        return this.options;
    }

    public void setOptions(List<OptionValue> options)
    {
        this.options = options;
    }

    /**
     * Returns a string representation of this object; useful for testing and debugging.
     *
     * @return A string representation of this object.
     */
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder(
                "ResourceConnectionDefinition{");
        sb.append("Name='").append(name).append('\'');
        sb.append("ReadOnly='").append(readOnly).append('\'');
        sb.append(", ResourceConnectionType=").append(resourceConnectionType);
        sb.append('\'');
        sb.append(", Options=").append(options);
        sb.append('\'');
        sb.append('}');

        return sb.toString();
    }
}
