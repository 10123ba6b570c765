/*
 * Declares what a dataflow configuration service offers: look up a dataflow version definition and
 * its remote server stages by dataflow name, validate or export a definition, register and
 * unregister templates, check whether a dataflow is exposed, and update a definition together with
 * an expose flag. The two constants are ACL type strings, one for dataflows and one for their
 * exposure.
 */
package com.pb.spectrum.platform.server.config.api.dataflow;

import com.pb.spectrum.platform.server.common.validation.ValidationException;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;

import java.util.Collection;
import java.util.Map;

public interface DataflowConfigurationProvider {
    public static final String DATAFLOW_ACL_TYPE = "Platform.Dataflow";
    public static final String DATAFLOW_EXPOSE_ACL_TYPE = "Platform.DataflowExpose";

    DataflowVersionDefinition getDataflow(String dataflowName) throws DataflowConfigurationException;

    Map<String, Collection<RemoteServerStage>> getRemoteServerStages(String dataflowName) throws
            DataflowConfigurationException;

    /**
     * Returns its findings as ValidationResults and declares no checked exception, unlike
     * updateDataflow.
     */
    ValidationResults validateDataflow(DataflowVersionDefinition definition);

    String exportDataflow(DataflowVersionDefinition definition) throws DataflowConfigurationException;

    void register(DataflowTemplateConfiguration template) throws DataflowConfigurationException;

    void unregister(DataflowTemplateConfiguration template) throws DataflowConfigurationException;

    boolean isDataFlowExposed(String dataflowName) throws DataflowConfigurationException;

    /**
     * Can fail through ValidationException as well as DataflowConfigurationException.
     */
    void updateDataflow(DataflowVersionDefinition definition, boolean expose) throws ValidationException,
            DataflowConfigurationException;
}
