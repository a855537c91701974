/*
 * Empty public class with no fields or methods.
 */
package com.zentadex.xmgjj.entity;

public class EntityMarker {
}
