/*
 * Response that adds a list of ActivityItem entries to the AppResultBase status fields.
 */
package com.app.results;

import com.cinema.entity.ActivityItem;

import java.util.ArrayList;

/**
 * @类名 ActivitySelectResult
 */
public class ActivitySelectResult extends AppResultBase {
    public ArrayList<ActivityItem> ActivityItems;
}
