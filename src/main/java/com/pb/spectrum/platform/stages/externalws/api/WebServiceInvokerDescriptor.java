/*
 * Read-only summary of a definition: name, url, type and enabled are fixed by the constructor.
 * Only the permission set changes, through setPermissions from the Securable interface.
 */
package com.pb.spectrum.platform.stages.externalws.api;

import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.api.security.Securable;

import java.util.Set;

/**
 * The summary of a stored definition that the list shows.
 */
public class WebServiceInvokerDescriptor implements Securable {
    private final String name;
    private final String url;
    private final String type;
    private final boolean enabled;
    /**
     * The constructor does not set this, so getPermissions returns null until setPermissions is
     * called; the set is stored as given, without copying.
     */
    private Set<ProductSecurityPermission> permissions;

    public WebServiceInvokerDescriptor(String name, String url, String type, boolean enabled) {
        this.name = name;
        this.url = url;
        this.type = type;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Set<ProductSecurityPermission> getPermissions() {
        return permissions;
    }

    @Override
    public void setPermissions(Set<ProductSecurityPermission> permissions) {
        this.permissions = permissions;
    }
}
