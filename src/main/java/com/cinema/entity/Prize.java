/*
 * Describes one prize tier: name, level, type, two double probability values, and Min, Max and Win
 * integers.
 */
package com.cinema.entity;

import java.util.UUID;

public class Prize {
	public UUID Id;
	public String Name;
	public String LevelName;
	public int Level;
	public int Type;
	public double Middle;
	public double Probability;
	public int Min;
	public int Max;
	public int Win;
	
}
