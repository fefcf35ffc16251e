/*
 * Empty base type that lets entities such as Film share InfoResult's TEnity array.
 */
package com.cinema.entity;

public class TEnity {
}
