package com.firebase.client;

import com.firebase.client.core.Path;
import com.firebase.client.core.Repo;
import com.firebase.client.core.view.QueryParams;

/**
 * A reference to one path of a database: the query of all data there.
 */
public class Firebase extends Query {
    public Firebase(Repo repo, Path path) {
        super(repo, path, new QueryParams());
    }
}
