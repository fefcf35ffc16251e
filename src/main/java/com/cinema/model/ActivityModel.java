/*
 * Describes one activity: name, id, time strings, type byte, two paths and a result flag.
 */
package com.cinema.model;

import java.util.UUID;

public class ActivityModel {
	public String Name;
    public UUID Id;

    public String BeginTime;

    public String EndTime;

    public String TimeLong;

    public byte Type;

    public String MinPath;

    public String MaxPath;

    public Boolean Result;
}
