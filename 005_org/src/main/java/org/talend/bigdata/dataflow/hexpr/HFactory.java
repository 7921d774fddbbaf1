/*
 * Turns an Avro schema into a tree of HExpr nodes by recursion. Each create call makes the node
 * for one schema, and for arrays and records it recurses into the element type or into each field,
 * with the new node as parent. Every recursive step goes back through create, so a subclass that
 * overrides it sees each node built.
 */
package org.talend.bigdata.dataflow.hexpr;

import java.util.List;

import org.apache.avro.Schema;

/**
 * This is used to factorize the usual avro recursive expressions parsing
 */
public class HFactory {

    HExpr create(final HExpr parent, final String tag, final Schema schema, final boolean nullable) {
    	
        switch (schema.getType()) {
        case ARRAY:
            return createArray(parent, tag, schema, nullable);
        case BOOLEAN:
        case BYTES:
        case DOUBLE:
        case FIXED:
        case FLOAT:
        case INT:
        case LONG:
        case NULL:
        case STRING:
            return createPrimitive(parent, tag, schema, nullable);
        case ENUM:
            // Enums and maps are rejected, so any schema that contains one makes the whole build
            // fail.
            throw new UnsupportedOperationException("ENUM not supported ...");
        case MAP:
            throw new UnsupportedOperationException("MAP not supported ...");
        case RECORD:
            return createRecord(parent, tag, schema, nullable);
        case UNION:
            // Union flattening controlled or relaxed ?
        	return createUnion(parent, tag, schema);
        }

        return null;
    }

    HExprArray createArray(final HExpr parent, final String tag, final Schema schema, final boolean nullable) {
        final HExprArray hexp = new HExprArray(parent, tag, schema, nullable);
        // The element node gets a null tag and is built as not nullable.
        create(hexp, null, schema.getElementType(), false);
        return hexp;
    }

    HExprPrimitive createPrimitive(final HExpr parent, final String tag, final Schema schema, final boolean nullable) {
        return new HExprPrimitive(parent, tag, schema, nullable);
    }

    HExprRecord createRecord(final HExpr parent, final String tag, final Schema schema, final boolean nullable) {
        final HExprRecord hexp = new HExprRecord(parent, tag, schema, nullable);
        for (final Schema.Field f : schema.getFields()) {
            create(hexp, f.name(), f.schema(), false);
        }
        return hexp;
    }

    HExpr createUnion(final HExpr parent, final String tag, final Schema schema) {
        final List<Schema> possible = schema.getTypes();
        // Only one branch is kept, and it is marked nullable. A leading null is skipped, so [null,
        // string] and [string, null] both give string, while [int, long] gives int.
        return create(parent, tag, (possible.get(0).getType() == Schema.Type.NULL) ? possible.get(1) : possible.get(0), true);
    }

}
