package com.firebase.client;

import com.firebase.client.core.Path;
import com.firebase.client.core.Repo;
import com.firebase.client.core.view.QueryParams;

/**
 * The data at one path of a database, as a view listens to it.
 */
public class Query {
    private final Repo repo;
    private final Path path;
    private final QueryParams params;

    public Query(Repo repo, Path path, QueryParams params) {
        this.repo = repo;
        this.path = path;
        this.params = params;
    }

    public QueryParams getParams() {
        return this.params;
    }

    public Repo getRepo() {
        return this.repo;
    }

    public Path getPath() {
        return this.path;
    }
}
