// Stands in for Jira's IssueService, the marker service that makes @JiraImport count.
package com.atlassian.jira.bc.issue;

public interface IssueService {
}
