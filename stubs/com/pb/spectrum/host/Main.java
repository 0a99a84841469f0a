// Stand-in for the host platform's start: creates the host services, loads the module's wiring and
// serves its JAX-RS service under /webservices on the port of the setting "port" (default 8080).
package com.pb.spectrum.host;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import com.pb.spectrum.api.event.ProductEventManager;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.security.ProductAclManager;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.platform.stages.externalws.config.ws.ExternalWSConfigurationJAXRSService;

import java.net.URI;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

import com.sun.net.httpserver.HttpServer;

public class Main {
    private final ClassPathXmlApplicationContext context;
    private final HttpServer server;

    public Main(int port) {
        GenericApplicationContext host = new GenericApplicationContext();
        ObjectMapper objectMapper = new ObjectMapper();
        host.registerBean("objectMapper", ObjectMapper.class, () -> objectMapper);
        host.registerBean("entityManager", EntityManager.class);
        host.registerBean("productSecurityManager", ProductSecurityManager.class);
        host.registerBean("productEventManager", ProductEventManager.class);
        host.registerBean("productAclManager", ProductAclManager.class);
        host.refresh();
        context = new ClassPathXmlApplicationContext(new String[] { "META-INF/spring/externalws-config.xml" }, host);
        ResourceConfig resources = new ResourceConfig()
                .register(context.getBean(ExternalWSConfigurationJAXRSService.class))
                .register(new JacksonJsonProvider(objectMapper));
        server = JdkHttpServerFactory.createHttpServer(URI.create("http://localhost:" + port + "/"), resources);
    }

    public <T> T getBean(Class<T> type) {
        return context.getBean(type);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        context.close();
    }

    public static void main(String[] args) {
        Main main = new Main(Integer.parseInt(System.getProperty("port", "8080")));
        System.out.println("Serving /webservices on port " + main.getPort());
    }
}
