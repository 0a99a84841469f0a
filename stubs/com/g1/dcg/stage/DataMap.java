// Stand-in for the host platform's data-flow row: field names to values, a list of rows for
// nested data.
package com.g1.dcg.stage;

import java.util.LinkedHashMap;

public class DataMap extends LinkedHashMap<String, Object> {
}
