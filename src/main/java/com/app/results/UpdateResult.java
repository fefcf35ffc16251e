/*
 * Response that wraps an UpdateCheckResult in Data, on top of the AppResultBase status.
 */
package com.app.results;

/**
 * @类名 UpdateResult
 */
public class UpdateResult extends AppResultBase {
    public UpdateCheckResult Data;
}
