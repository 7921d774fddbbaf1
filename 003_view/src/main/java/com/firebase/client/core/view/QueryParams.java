package com.firebase.client.core.view;

/**
 * The constraints of a query. A default view has none.
 */
public class QueryParams {
}
