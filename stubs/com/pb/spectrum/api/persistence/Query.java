// Stand-in for the host platform's query over the in-memory entity manager.
package com.pb.spectrum.api.persistence;

import java.util.List;
import java.util.function.Supplier;

public class Query<T> {
    private final Supplier<List<T>> rows;

    Query(Supplier<List<T>> rows) {
        this.rows = rows;
    }

    public Result<T> execute() {
        return new Result<>(rows.get());
    }

    public static class Result<T> {
        private final List<T> rows;

        Result(List<T> rows) {
            this.rows = rows;
        }

        public List<T> asList() {
            return rows;
        }
    }
}
