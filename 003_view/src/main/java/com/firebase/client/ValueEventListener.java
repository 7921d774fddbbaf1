/*
 * Receives a location's current data on change, or its cancellation.
 */
package com.firebase.client;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled();
}
