/*
 * A customer-service scene held as two strings, its name and its flag.
 */
package com.ixnetro.lot.model;

public class CustomerSceneModel {
    public String name;
    public String flag;
}
