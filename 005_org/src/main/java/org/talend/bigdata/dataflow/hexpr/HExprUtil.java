/*
 * Builds anonymous Avro record schemas whose fields are named by a prefix plus a zero-based index.
 */
package org.talend.bigdata.dataflow.hexpr;

import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;

public class HExprUtil {

    /**
     * Record schema without name (anonymous) containing the different
     * non-overlapping hexpr.
     */
    public static Schema createRecordSchema(final String fieldPrefix, final HExpr... hexprs) {
        final List<Schema.Field> fields = new ArrayList<Schema.Field>();

        for (int i = 0; i < hexprs.length; i++) {
            // Field i takes the schema of hexprs[i], with no doc or default, so prefix "f" and two
            // expressions give fields f0 and f1.
            fields.add(new Schema.Field(fieldPrefix + i, hexprs[i].getSchema(), null, null));
        }

        return Schema.createRecord(fields);
    }

    public static Schema createGenericStringRecordSchema(final String fieldPrefix, final int size) {
        final List<Schema.Field> fields = new ArrayList<Schema.Field>();
        for (int i = 0; i < size; i++) {
            // Every field is a string, and a size of 0 yields a record without fields.
            fields.add(new Schema.Field(fieldPrefix + i, Schema.create(Schema.Type.STRING), null, null));
        }

        return Schema.createRecord(fields);
    }
}
