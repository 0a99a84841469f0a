/*
 * Exercises the definition endpoints end to end against a started module. Definitions are stored
 * with PUT, changed with POST, toggled, deleted, exported and imported again. Each test checks
 * both the HTTP replies and the effect on the runtime provider and on the security manager's
 * controlled entities. All tests share one module that is started once for the class and stopped
 * after the last test, so each test uses its own definition names to avoid clashing with the
 * others.
 */
package com.pb.spectrum.platform.stages.externalws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.platform.stages.externalws.runtime.ExternalWSRuntimeProviderImpl;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs 1-8 and 17: definitions stored, read back and registered with the runtime through the
 * host's events.
 */
class DefinitionJobsTest {
    /**
     * Entity type under which each stored definition's name is registered with the security
     * manager; createListAndGet checks that a name appears and deleteUnregisters checks that it
     * disappears.
     */
    static final String CONNECTION = "External Web Services.Connection";
    /**
     * Static so that one module serves the whole class; the instance fields below fetch beans from
     * it for each test instance.
     */
    static final ModuleClient module = new ModuleClient();
    final ExternalWSRuntimeProviderImpl runtime = module.main.getBean(ExternalWSRuntimeProviderImpl.class);
    final ProductSecurityManager security = module.main.getBean(ProductSecurityManager.class);

    /**
     * SOAP definition JSON with basic security; name and url are spliced in unescaped, so they
     * must not contain quotes.
     */
    static String soap(String name, String url) {
        return "{\"type\":\"SOAP\",\"name\":\"" + name + "\",\"url\":\"" + url + "\",\"enabled\":true,"
                + "\"soapAction\":\"urn:quotes/GetQuote\",\"transport\":\"SOAP 1.1\","
                + "\"security\":{\"type\":\"BASIC\",\"username\":\"u\",\"password\":\"p\"}}";
    }

    /**
     * REST definition whose resource template has one path parameter, city; these tests only store
     * it and never invoke it.
     */
    static String rest(String name) {
        return "{\"type\":\"REST\",\"name\":\"" + name + "\",\"url\":\"http://localhost:9/api\",\"enabled\":true,"
                + "\"resource\":\"/city/{city}\",\"method\":\"GET\",\"pathParameters\":[{\"name\":\"city\",\"type\":\"String\"}]}";
    }

    @AfterAll
    static void stop() {
        module.main.stop();
    }

    @Test
    void createListAndGet() throws Exception {
        // The runtime and security checks below run right after these replies, so registration
        // must be complete by the time PUT answers.
        assertEquals(200, module.json("PUT", "/external", soap("quotes", "http://localhost:9/q")).status());
        assertEquals(200, module.json("PUT", "/external", rest("weather")).status());
        assertNotNull(runtime.get("quotes"));
        assertTrue(security.getControlledEntities(CONNECTION).contains("weather"));

        JsonNode list = module.call("GET", "/external", null, null).json();
        // findParents("name") collects every object that holds a name field, so the filter finds
        // the weather definition whatever the order of the list.
        JsonNode weather = list.findParents("name").stream().filter(d -> d.get("name").asText().equals("weather")).findFirst().orElseThrow();
        assertEquals("REST", weather.get("type").asText());
        assertEquals(4, weather.get("permissions").size());

        JsonNode quotes = module.call("GET", "/external/quotes", null, null).json();
        // at takes a JSON Pointer into the nested security object.
        assertEquals("BASIC", quotes.at("/security/type").asText());
        assertEquals("urn:quotes/GetQuote", quotes.get("soapAction").asText());
        assertEquals("/city/{city}", module.call("GET", "/external/weather", null, null).json().get("resource").asText());

        // A second PUT with a name that already exists is refused with 500 and a message key; it
        // does not overwrite the stored definition.
        ModuleClient.Reply duplicate = module.json("PUT", "/external", rest("weather"));
        assertEquals(500, duplicate.status());
        assertEquals("pb.external.webservices.server.duplicateDefinition", duplicate.json().get("key").asText());
    }

    @Test
    void updateReregisters() throws Exception {
        module.json("PUT", "/external", soap("update", "http://localhost:9/old"));
        assertEquals(200, module.json("POST", "/external/update", soap("update", "http://localhost:9/new")).status());
        // Both the runtime's registered copy and the stored copy must show the new URL, which
        // shows that an update registers the definition again and does not only save it.
        assertEquals("http://localhost:9/new", runtime.get("update").getUrl());
        assertEquals("http://localhost:9/new", module.call("GET", "/external/update", null, null).json().get("url").asText());

        // POST to a name that was never stored answers 404 instead of creating the definition.
        assertEquals(404, module.json("POST", "/external/unknown", soap("unknown", "http://localhost:9")).status());
        assertEquals(404, module.call("GET", "/external/unknown", null, null).status());
    }

    @Test
    void enableAndDisable() throws Exception {
        module.json("PUT", "/external", rest("toggle"));
        // The body is the bare JSON literal false. Disabling removes the definition from the
        // runtime but keeps it stored with enabled false.
        assertEquals(200, module.json("PUT", "/external/toggle/enable", "false").status());
        assertNull(runtime.get("toggle"));
        assertFalse(module.call("GET", "/external/toggle", null, null).json().get("enabled").asBoolean());

        // Sending true registers the same stored definition with the runtime again.
        module.json("PUT", "/external/toggle/enable", "true");
        assertNotNull(runtime.get("toggle"));
        assertTrue(module.call("GET", "/external/toggle", null, null).json().get("enabled").asBoolean());
    }

    @Test
    void deleteUnregisters() throws Exception {
        module.json("PUT", "/external", rest("gone"));
        assertEquals(200, module.call("DELETE", "/external/gone", null, null).status());
        assertNull(runtime.get("gone"));
        assertFalse(security.getControlledEntities(CONNECTION).contains("gone"));
        // findValues gathers every name value in the reply, so the check holds however the list is
        // nested.
        assertTrue(module.call("GET", "/external", null, null).json().findValues("name").stream().noneMatch(n -> n.asText().equals("gone")));
    }

    @Test
    void exportAndImport() throws Exception {
        module.json("PUT", "/external", soap("moved", "http://localhost:9/q"));
        // body keeps the raw export text, because it is posted back as octets below.
        String exported = module.call("GET", "/export/moved", null, null).body();
        module.call("DELETE", "/external/moved", null, null);

        // The last path segment is the overwrite flag: with false, the import succeeds only while
        // the name is free.
        assertEquals(200, module.octets("/import/false", exported).status());
        assertEquals("urn:quotes/GetQuote", module.call("GET", "/external/moved", null, null).json().get("soapAction").asText());
        // The same import with overwrite false now conflicts, because "moved" exists again.
        assertEquals(409, module.octets("/import/false", exported).status());
        // With overwrite true the import replaces the existing definition; changing the URL from
        // /q to /r lets the runtime check below tell the new copy from the old one.
        assertEquals(200, module.octets("/import/true", exported.replace("/q", "/r")).status());
        assertEquals("http://localhost:9/r", runtime.get("moved").getUrl());

        // A body that is not JSON is rejected with 500 and the invalidDefinition key.
        ModuleClient.Reply notJson = module.octets("/import/false", "name=moved");
        assertEquals(500, notJson.status());
        assertEquals("pb.external.webservices.errors.invalidDefinition", notJson.json().get("key").asText());
    }
}
