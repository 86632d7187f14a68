/*
 * Kinds of permission a request can be made for.
 */
package com.solviza.babyskins.model;

public enum PermissionType {
    LOCATION, CALL, STORAGE
}
