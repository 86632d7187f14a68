/*
 * One category row; cid is its id and img names its drawable.
 */
package com.solviza.babyskins.model;

public class Category {
    public int cid, freeSkin, randomNumber;
    public String name, img;
}
