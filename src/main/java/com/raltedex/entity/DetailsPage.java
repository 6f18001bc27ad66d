/*
 * Declares an empty class with no fields or methods.
 */
package com.raltedex.entity;

public class DetailsPage {
}
