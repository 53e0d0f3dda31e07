/*
 * Declares a class whose main method accepts arguments and does nothing.
 */
package com.alledor.activity;

public class test {

    public static void main(String[] args) {
    }
}
