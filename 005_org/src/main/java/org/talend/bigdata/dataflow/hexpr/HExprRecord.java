/*
 * An expression node for a record schema; it differs from HExpr only by answering isRecord true.
 */
package org.talend.bigdata.dataflow.hexpr;

import org.apache.avro.Schema;

public class HExprRecord extends HExpr {

    HExprRecord(HExpr parent, String tag, Schema schema, boolean nullable) {
        super(parent, tag, schema, nullable);
    }

    @Override
    public boolean isRecord() {
        return true;
    }
}
