/*
 * Applies cluster-wide service registration events to the local runtime provider. Once start has
 * subscribed this listener, each register or unregister event it receives becomes a matching call
 * on the provider. Both setters must run before start, because start, stop and handleEvent use the
 * manager and provider without null checks.
 */
package com.pb.spectrum.platform.stages.externalws.config.impl.event;

import com.pb.spectrum.api.event.ProductEventListener;
import com.pb.spectrum.api.event.ProductEventManager;
import com.pb.spectrum.platform.stages.externalws.api.runtime.ExternalWSRuntimeProvider;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link ProductEventListener} implementation for external service cluster-wide registration.
 */
public class ExternalWSProductEventListener implements ProductEventListener {

    private static final Logger logger = LoggerFactory.getLogger(ExternalWSProductEventListener.class);

    private ExternalWSRuntimeProvider externalWSRuntimeProvider;
    private ProductEventManager productEventManager;

    public void setExternalWSRuntimeProvider(ExternalWSRuntimeProvider externalWSRuntimeProvider) {
        this.externalWSRuntimeProvider = externalWSRuntimeProvider;
    }

    public void setProductEventManager(ProductEventManager productEventManager) {
        this.productEventManager = productEventManager;
    }

    /**
     * Subscribes this same instance for both event classes, so stop must be called on the same
     * instance to remove both subscriptions.
     */
    public void start() {
        productEventManager.registerListener(ExternalWSRegisterEvent.class, this);
        productEventManager.registerListener(ExternalWSUnregisterEvent.class, this);
    }

    public void stop() {
        productEventManager.unregisterListener(ExternalWSRegisterEvent.class, this);
        productEventManager.unregisterListener(ExternalWSUnregisterEvent.class, this);
    }

    @Override
    public void handleEvent(Serializable event) throws Exception {
        ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            // The provider runs with this class's loader as the context loader, so classes it
            // looks up through the context loader come from this module. The caller's loader is
            // put back in finally even when registration throws.
            Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
            if (event instanceof ExternalWSRegisterEvent) {
                ExternalWSRegisterEvent registerEvent = (ExternalWSRegisterEvent) event;
                // An update first removes the existing entry under the definition's name, then
                // registers the new definition.
                if (registerEvent.isUpdate()) {
                    externalWSRuntimeProvider.unregister(registerEvent.getDefinition().getName());
                }
                externalWSRuntimeProvider.register(registerEvent.getDefinition());
            } else if (event instanceof ExternalWSUnregisterEvent) {
                ExternalWSUnregisterEvent unregisterEvent = (ExternalWSUnregisterEvent) event;
                externalWSRuntimeProvider.unregister(unregisterEvent.getName());
            } else {
                // Events of any other class are logged and dropped instead of being thrown back to
                // the caller.
                logger.error("Unsupported event: " + event);
            }
        } finally {
            Thread.currentThread().setContextClassLoader(currentClassLoader);
        }
    }
}
