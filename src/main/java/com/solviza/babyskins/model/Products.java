/*
 * One skin row; pid is its id and src names its drawable.
 */
package com.solviza.babyskins.model;

public class Products {
    public int pid, favorite, pro, randomNumber;
    public String name, src, src2;
}
