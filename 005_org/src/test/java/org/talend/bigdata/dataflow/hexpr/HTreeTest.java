/*
 * Tests HTree, which is built from a root tag and a schema. The tests cover its parent-first
 * iteration order, lookup by path, and queries for fields and children by kind. They also check
 * how unions, enums and maps are handled, and the record schemas that HExprUtil builds from
 * expressions.
 */
package org.talend.bigdata.dataflow.hexpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.junit.Test;

public class HTreeTest {

    /**
     * Maps expressions to their paths so that whole sequences can be compared as lists of strings.
     */
    private static List<String> names(Iterable<HExpr> exprs) {
        List<String> names = new ArrayList<String>();
        for (HExpr e : exprs) {
            names.add(e.getFullyQualifiedName());
        }
        return names;
    }

    @Test
    public void walksTheTreeParentsFirstAndFindsExpressionsByPath() {
        HTree tree = new HTree("root", Schemas.MESSAGE);
        // every nullable field once; the array's element shares the array's name and comes after it
        assertEquals(List.of("root", "root/header", "root/header/createdAt", "root/header/id", "root/body",
                "root/body/items", "root/body/items", "root/body/items/name", "root/body/items/qty", "root/body/note"),
                names(tree));

        // Lookup by path returns the array node, not its element, although both share the name.
        HExpr items = tree.getExpression("root/body/items");
        assertTrue(items.isArray());
        assertEquals("items", items.getName());
        HExpr id = tree.getExpression("root/header/id");
        assertTrue(id.isPrimitive());
        // id is declared with optionalString, a union with null, yet its expression carries the
        // plain STRING schema.
        assertEquals(Schema.Type.STRING, id.getSchema().getType());
        assertSame(tree.getExpression("root/header"), id.getParent());

        HExpr body = tree.getExpression("root/body");
        assertEquals(List.of("root/body/items", "root/body/note"), names(tree.getFields(body)));
        // Of body's two fields only note is primitive; items is an array and is listed by
        // getChildrenArray instead.
        assertEquals(List.of("root/body/note"), names(tree.getFieldsPrimitive(body)));
        assertEquals(List.of("root/body/items"), names(tree.getChildrenArray(body)));
        assertEquals(List.of("root/header", "root/body"), names(tree.getChildrenRecord(tree.getExpression("root"))));
        // an array answers its elements' fields
        assertEquals(List.of("root/body/items/name", "root/body/items/qty"), names(tree.getFields(items)));
        // A primitive has neither fields nor children, and both answers are empty lists rather
        // than null.
        assertTrue(tree.getFields(id).isEmpty());
        assertTrue(tree.getChildren(id).isEmpty());
    }

    @Test
    public void unionsKeepOneBranchAndEnumsAndMapsAreRefused() {
        Schema union = Schema.createUnion(Schema.create(Schema.Type.INT), Schema.create(Schema.Type.STRING));
        Schema s = Schema.createRecord("R", null, null, false,
                List.of(new Schema.Field("u", union, null, (Object) null)));
        // From the union of int and string, the expression keeps INT, the union's first branch
        // here.
        assertEquals(Schema.Type.INT, new HTree("r", s).getExpression("r/u").getSchema().getType());

        for (Schema bad : new Schema[] { Schema.createEnum("E", null, null, List.of("A")),
                Schema.createMap(Schema.create(Schema.Type.INT)) }) {
            try {
                // Enum and map schemas make the constructor throw UnsupportedOperationException;
                // reaching the next line fails the test.
                new HTree("r", bad);
                throw new AssertionError(bad);
            } catch (UnsupportedOperationException expected) {
            }
        }
    }

    @Test
    public void recordSchemasFromExpressions() {
        HTree tree = new HTree("root", Schemas.MESSAGE);
        // Fields are named from the prefix plus each expression's position, so f0 takes
        // createdAt's LONG and f1 takes the items ARRAY.
        Schema s = HExprUtil.createRecordSchema("f", tree.getExpression("root/header/createdAt"),
                tree.getExpression("root/body/items"));
        assertEquals(2, s.getFields().size());
        assertEquals(Schema.Type.LONG, s.getField("f0").schema().getType());
        assertEquals(Schema.Type.ARRAY, s.getField("f1").schema().getType());
        // With no expressions the record has no fields.
        assertTrue(HExprUtil.createRecordSchema("f").getFields().isEmpty());

        // Builds three STRING fields named c0, c1 and c2.
        Schema strings = HExprUtil.createGenericStringRecordSchema("c", 3);
        assertEquals(List.of("c0", "c1", "c2"), List.of(strings.getFields().get(0).name(),
                strings.getFields().get(1).name(), strings.getFields().get(2).name()));
        assertEquals(Schema.Type.STRING, strings.getField("c2").schema().getType());
    }
}
