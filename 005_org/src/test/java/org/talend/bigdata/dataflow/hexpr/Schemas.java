/*
 * Shared fixtures for the hexpr tests. They hold Avro schemas for a message with a header and a
 * body that contains an array of items, plus builders for item and message records.
 */
package org.talend.bigdata.dataflow.hexpr;

import java.util.Arrays;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;

/** A message schema with nested records, nullable fields and an array of records, and one record of it. */
final class Schemas {
    static final Schema ITEM = SchemaBuilder.record("Item").fields()
            .requiredString("name").requiredInt("qty").endRecord();
    /**
     * optionalString makes id a union with null, which HTreeTest checks is unwrapped to STRING.
     */
    static final Schema HEADER = SchemaBuilder.record("Header").fields()
            .requiredLong("createdAt").optionalString("id").endRecord();
    static final Schema BODY = SchemaBuilder.record("Body").fields()
            .name("items").type().array().items(ITEM).noDefault().optionalString("note").endRecord();
    static final Schema MESSAGE = SchemaBuilder.record("Message").fields()
            .name("header").type(HEADER).noDefault().name("body").type(BODY).noDefault().endRecord();

    static GenericRecord item(String name, int qty) {
        GenericRecord item = new GenericData.Record(ITEM);
        item.put("name", name);
        item.put("qty", qty);
        return item;
    }

    /**
     * note is never set, so it stays null; id may be null because its schema allows it; the items
     * become a list backed by the varargs array.
     */
    static GenericRecord message(long createdAt, String id, GenericRecord... items) {
        GenericRecord header = new GenericData.Record(HEADER);
        header.put("createdAt", createdAt);
        header.put("id", id);
        GenericRecord body = new GenericData.Record(BODY);
        body.put("items", Arrays.asList(items));
        GenericRecord message = new GenericData.Record(MESSAGE);
        message.put("header", header);
        message.put("body", body);
        return message;
    }

    /**
     * The constructor is private so this holder cannot be instantiated.
     */
    private Schemas() {
    }
}
