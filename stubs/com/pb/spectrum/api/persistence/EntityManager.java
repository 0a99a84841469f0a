// Stand-in for the host platform's persistence: registered entity types kept in memory by their
// @Id field, handed out as copies as a database would.
package com.pb.spectrum.api.persistence;

import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.persistence.Id;

public class EntityManager {
    private final Map<Class<?>, Map<Object, byte[]>> tables = new ConcurrentHashMap<>();

    public void registerEntity(Class<?> entityClass) {
        tables.putIfAbsent(entityClass, new ConcurrentHashMap<>());
    }

    public StatementBuilder createStatementBuilder() {
        return new StatementBuilder();
    }

    @SuppressWarnings("unchecked")
    public <T> Query<T> createQuery(Select select) {
        return new Query<>(() -> tables.get(select.getEntityClass()).values().stream()
                .map(data -> (T) read(data))
                .filter(entity -> select.getClause().matches(entity))
                .collect(Collectors.toList()));
    }

    public <T> T find(Class<T> entityClass, Object id) {
        byte[] data = tables.get(entityClass).get(id);
        return data == null ? null : entityClass.cast(read(data));
    }

    public void persist(Object entity) {
        tables.get(entity.getClass()).put(idOf(entity), write(entity));
    }

    public void remove(Class<?> entityClass, Object id) {
        tables.get(entityClass).remove(id);
    }

    private static Object idOf(Object entity) {
        try {
            Field field = Arrays.stream(entity.getClass().getDeclaredFields())
                    .filter(f -> f.isAnnotationPresent(Id.class)).findFirst().orElseThrow();
            field.setAccessible(true);
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] write(Object entity) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject((Serializable) entity);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static Object read(byte[] data) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
