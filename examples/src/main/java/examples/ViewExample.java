/*
 * Builds a before and an after version of a scoreboard tree from leaf and children nodes. It opens
 * a view on /players seeded with the before subtree and registers a child listener and a value
 * listener, each printing what it receives. The two whole trees are then diffed from the root, and
 * only the changes reported at /players are handed to the view through processChanges. The
 * listener output therefore shows how those changes become events.
 */
package examples;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.ValueEventListener;
import com.firebase.client.core.ChildListenerContainer;
import com.firebase.client.core.Context;
import com.firebase.client.core.Path;
import com.firebase.client.core.Repo;
import com.firebase.client.core.ValueListenerContainer;
import com.firebase.client.core.view.DefaultView;
import com.firebase.client.core.view.SnapshotDiffer;
import com.firebase.client.core.view.View;
import com.firebase.client.snapshot.ChildrenNode;
import com.firebase.client.snapshot.EmptyNode;
import com.firebase.client.snapshot.LeafNode;
import com.firebase.client.snapshot.Node;

import java.util.Map;

/** Diffs two versions of a scoreboard into a view and prints the events its listeners receive. */
public class ViewExample {
    /**
     * The priority is itself a leaf node with no priority of its own. Each player gets a priority
     * equal to the score, so in the first version ada has 30, bob 20 and cy 10.
     */
    static Node leaf(Object value, long priority) {
        return new LeafNode(value, new LeafNode(priority, EmptyNode.Empty()));
    }

    /**
     * The children are wrapped with an empty priority.
     */
    static Node children(Map<String, Node> children) {
        return new ChildrenNode(children, EmptyNode.Empty());
    }

    public static void main(String[] args) {
        // From before to after under players, ada stays at 30, bob goes from 20 to 40, cy is gone
        // and dee is new at 25. Outside players, the title changes from Round 1 to Round 2.
        Node before = children(Map.of(
                "players", children(Map.of("ada", leaf(30L, 30), "bob", leaf(20L, 20), "cy", leaf(10L, 10))),
                "title", new LeafNode("Round 1", EmptyNode.Empty())));
        Node after = children(Map.of(
                "players", children(Map.of("ada", leaf(30L, 30), "bob", leaf(40L, 40), "dee", leaf(25L, 25))),
                "title", new LeafNode("Round 2", EmptyNode.Empty())));

        Path players = new Path("/players");
        // The view starts from the before players subtree, so the changes passed to it later are
        // measured against that state.
        View view = new DefaultView(new Firebase(new Repo(), players), before.getChild(players), new Context(Runnable::run));
        view.addCallback(new ChildListenerContainer(new ChildEventListener() {
            public void onChildAdded(DataSnapshot s, String prev) { System.out.println("added   " + s.getName() + "=" + s.getValue() + " after " + prev); }
            public void onChildChanged(DataSnapshot s, String prev) { System.out.println("changed " + s.getName() + "=" + s.getValue() + " after " + prev); }
            public void onChildRemoved(DataSnapshot s) { System.out.println("removed " + s.getName()); }
            public void onChildMoved(DataSnapshot s, String prev) { System.out.println("moved   " + s.getName() + " after " + prev); }
            public void onCancelled() { System.out.println("cancelled"); }
        }));
        view.addCallback(new ValueListenerContainer(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { System.out.println("value   " + s.getName() + " " + s.getValue()); }
            public void onCancelled() { System.out.println("cancelled"); }
        }));
        view.markComplete();

        System.out.println("-- update");
        // Every path the diff calls back for is printed, but only the callback for /players
        // reaches the view. A callback for any other path, such as one for the title, just prints
        // its path.
        SnapshotDiffer.diff(before, after, new Path("/"), null, (path, node, changes) -> {
            System.out.println("diff at " + path);
            if(path.equals(players)) {
                view.processChanges(node, changes);
            }
        });
    }
}
