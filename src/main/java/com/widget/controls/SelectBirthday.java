/*
 * An empty class with no fields or methods, holding no behavior.
 */
package com.widget.controls;

public class SelectBirthday {

}
