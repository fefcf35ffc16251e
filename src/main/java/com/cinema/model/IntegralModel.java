/*
 * Carries a single int result, which is 0 until it is assigned.
 */
package com.cinema.model;

public class IntegralModel {
    public int result;
}
