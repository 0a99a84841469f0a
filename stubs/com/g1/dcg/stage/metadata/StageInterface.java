// Stand-in for the host platform's stage interface: the typed input and output fields of a stage.
package com.g1.dcg.stage.metadata;

import java.util.List;

public class StageInterface {
    private final List<Field> inputFields;
    private final List<Field> outputFields;

    public StageInterface(List<Field> inputFields, List<Field> outputFields) {
        this.inputFields = inputFields;
        this.outputFields = outputFields;
    }

    public List<Field> getInputFields() {
        return inputFields;
    }

    public List<Field> getOutputFields() {
        return outputFields;
    }

    public static class Field {
        private final String name;
        private final String type;
        private final List<Field> fields;

        public Field(String name, String type, List<Field> fields) {
            this.name = name;
            this.type = type;
            this.fields = fields;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public List<Field> getFields() {
            return fields;
        }
    }
}
