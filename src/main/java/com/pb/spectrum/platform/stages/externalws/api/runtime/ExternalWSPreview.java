package com.pb.spectrum.platform.stages.externalws.api.runtime;

import com.pb.spectrum.platform.stages.externalws.api.WebServiceInvokerDefinition;

import java.util.List;
import java.util.Map;

/**
 * A definition and the input rows to call it with.
 */
public class ExternalWSPreview {
    private WebServiceInvokerDefinition definition;
    private List<Map<String, Object>> rows;

    public WebServiceInvokerDefinition getDefinition() {
        return definition;
    }

    public List<Map<String, Object>> getRows() {
        return rows;
    }
}
