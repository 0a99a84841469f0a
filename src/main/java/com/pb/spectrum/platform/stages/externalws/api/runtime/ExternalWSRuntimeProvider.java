package com.pb.spectrum.platform.stages.externalws.api.runtime;

import com.g1.dcg.stage.metadata.StageInterface;
import com.pb.spectrum.platform.stages.externalws.api.WebServiceInvokerDefinition;

import java.util.List;
import java.util.Map;

public interface ExternalWSRuntimeProvider {

    void register(WebServiceInvokerDefinition definition);

    void unregister(String name);

    /**
     * Calls the service of the preview's definition once per input row.
     *
     * @return the output rows, each holding every output field of the stage interface
     */
    List<Map<String, Object>> preview(ExternalWSPreview preview, StageInterface stageInterface) throws ExternalWSRuntimeException;
}
