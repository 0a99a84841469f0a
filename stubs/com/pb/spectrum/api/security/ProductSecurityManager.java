// Stand-in for the host platform's security manager: controlled entity types and their entities.
package com.pb.spectrum.api.security;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ProductSecurityManager {
    private final Map<String, Set<String>> controlledEntities = new ConcurrentHashMap<>();

    public void registerControlledEntityType(String type, ProductSecurityPermission[] permissions) {
        controlledEntities.putIfAbsent(type, ConcurrentHashMap.newKeySet());
    }

    public void createControlledEntity(String type, String name) {
        controlledEntities.get(type).add(name);
    }

    public void deleteControlledEntity(String type, String name) {
        controlledEntities.get(type).remove(name);
    }

    public Set<String> getControlledEntities(String type) {
        return controlledEntities.get(type);
    }
}
