package com.firebase.client.core;

/**
 * The connection to one database that references and queries belong to.
 */
public class Repo {
}
